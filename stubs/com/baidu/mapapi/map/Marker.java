/* Stand-in for the Baidu map SDK's Marker (not served by any registry): an icon placed on the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private float alpha = 1.0f;
    private boolean draggable;
    private boolean perspective;

    Marker(LatLng position, BitmapDescriptor icon, boolean draggable, boolean perspective) {
        this.position = position;
        this.icon = icon;
        this.draggable = draggable;
        this.perspective = perspective;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isPerspective() {
        return perspective;
    }
}

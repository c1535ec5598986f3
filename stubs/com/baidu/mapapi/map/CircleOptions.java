/* Stand-in for the Baidu map SDK's CircleOptions (not served by any registry). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private int fillColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /** The renderer draws no outline. */
    public CircleOptions stroke(Stroke stroke) {
        // The Stroke is dropped here, whereas the Baidu SDK's CircleOptions keeps it as the
        // circle's outline.
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (center == null) {
            throw new IllegalArgumentException("circle's center can not be null");
        }
        return new Circle(center, radius, fillColor);
    }
}

/* Stand-in for the Baidu map SDK's Overlay (not served by any registry): what every overlay on the map keeps. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    private boolean visible = true;
    private Bundle extraInfo;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The renderer draws overlays in the order they were added. */
    public void setZIndex(int zIndex) {
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}

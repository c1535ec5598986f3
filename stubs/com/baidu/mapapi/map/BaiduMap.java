/* Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps the overlays and the map status,
   moves the status as the map does and reports it to the listeners on the main thread; its MapView draws it.
   For runs and tests: getOverlays(), performMarkerClick(Marker) and dragTo(LatLng) act as a user would. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<Runnable> deferred = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean paused;
    MapView view;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions item : options) {
            added.add(addOverlay(item));
        }
        return added;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the map once the main thread is free; the listener hears start, change and finish. */
    public void animateMapStatus(final MapStatusUpdate update) {
        animate(new Runnable() {
            @Override
            public void run() {
                // The map jumps in one step, so the listener hears one change, where the SDK's
                // animation reports many.
                moveTo(update.applyTo(status), OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
            }
        });
    }

    /** Stand-in only: the overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Stand-in only: a tap on a marker; only visible markers on the map take taps. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && marker.isVisible() && overlays.contains(marker)
                && markerClickListener.onMarkerClick(marker);
    }

    /** Stand-in only: a user's drag that ends with the given point at the centre. */
    public void dragTo(LatLng target) {
        moveTo(new MapStatus(target, status.zoom), OnMapStatusChangeListener.REASON_GESTURE);
    }

    void zoomBy(final float delta) {
        animate(new Runnable() {
            @Override
            public void run() {
                float zoom = Math.max(4, Math.min(21, status.zoom + delta));
                moveTo(new MapStatus(status.target, zoom), OnMapStatusChangeListener.REASON_API_ANIMATION);
            }
        });
    }

    /** A paused map (MapView.onPause) holds its animations until it resumes. */
    void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            for (Runnable step : deferred) {
                animate(step);
            }
            deferred.clear();
        }
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        deferred.clear();
        overlays.clear();
        markerClickListener = null;
        statusChangeListener = null;
    }

    private void animate(final Runnable step) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    deferred.add(step);
                } else {
                    step.run();
                }
            }
        });
    }

    private void moveTo(MapStatus target, int reason) {
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, reason);
        }
        status = target;
        view.invalidate();
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}

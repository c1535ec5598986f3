/* Stand-in for the Baidu map SDK's MapView (not served by any registry): a plain FrameLayout holding the BaiduMap
   and its zoom buttons; it draws no tiles, only its circles and visible markers around the map centre. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private final ZoomControls zoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map.view = this;
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.zoomBy(1);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.zoomBy(-1);
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        MapStatus status = map.getMapStatus();
        double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(status.target.latitude))
                / Math.pow(2, status.zoom) / getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Circles are drawn even when set invisible, and only their fill is painted. The SDK hides
        // invisible overlays and also draws a circle's stroke outline.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                float[] c = toPixels(circle.getCenter(), status, metresPerPixel);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c[0], c[1], (float) (circle.getRadius() / metresPerPixel), paint);
            } else if (overlay instanceof Marker && overlay.isVisible()) {
                Marker marker = (Marker) overlay;
                BitmapDescriptor icon = marker.getIcon();
                Bitmap bitmap = icon.getBitmap() != null ? icon.getBitmap()
                        : BitmapFactory.decodeResource(getResources(), icon.getResourceId());
                float[] p = toPixels(marker.getPosition(), status, metresPerPixel);
                paint.setColor(0xFF000000);
                paint.setAlpha((int) (marker.getAlpha() * 255));
                canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() / 2f, p[1] - bitmap.getHeight(), paint);
            }
        }
        super.dispatchDraw(canvas);
    }

    private float[] toPixels(com.baidu.mapapi.model.LatLng point, MapStatus status, double metresPerPixel) {
        double dx = (point.longitude - status.target.longitude) * 111320 * Math.cos(Math.toRadians(point.latitude));
        double dy = (point.latitude - status.target.latitude) * 110540;
        return new float[]{(float) (getWidth() / 2f + dx / metresPerPixel), (float) (getHeight() / 2f - dy / metresPerPixel)};
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        map.setPaused(false);
    }

    public void onPause() {
        map.setPaused(true);
    }

    public void onDestroy() {
        map.destroy();
    }
}

/* Stand-in for MPAndroidChart 3's LineChart (not served by any registry): a plain renderer of what the app's
 * chart shows. onDraw plots the lines (fill, line, circles), the values as the data set's value formatter gives
 * them, and the x axis labels as its formatter gives them; the left axis sets the y range. What the app turns
 * off (legend, description, borders, y axis labels, grid and axis lines) is never drawn. No gestures (zoom,
 * drag, highlight). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the app's line chart directly on a plain View. onDraw finds the data's range, has the axes
 * set their ranges and x label values, sizes the content area to fit those labels, and then draws
 * each data set and the x labels.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in draws no description. */
    public void setDescription(Description description) {
    }

    /** The stand-in draws no borders. */
    public void setDrawBorders(boolean enabled) {
    }

    /** With touch off the chart leaves touches to its parents (e.g. pull to refresh). */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The stand-in has no zoom, so double taps never zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are only consumed or passed on, never acted on, unlike MPAndroidChart, whose
        // chart drags, zooms and highlights on touch when touch is enabled.
        return touchEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = xMax = yMin = yMax = 0f;
        }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
        float[] xLabels = xAxis.computeEntries();
        float offset = 10 * dp;
        float side = xAxis.isEnabled() ? Math.max(offset, labelsWidth(xLabels, dp) / 2f) : offset;
        float xLabelHeight = xAxis.isEnabled() ? xAxis.getTextSize() * dp * 1.5f : 0f;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(side, offset + (bottom ? 0f : xLabelHeight), side,
                offset + (bottom ? xLabelHeight : 0f));
        RectF c = viewPortHandler.getContentRect();

        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            drawDataSet(canvas, sets.get(s), s, c, dp);
        }

        if (xAxis.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(xAxis.getTextSize() * dp);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = bottom ? c.bottom + paint.getTextSize() * 1.2f : c.top - paint.getTextSize() * 0.4f;
            for (float v : xLabels) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), xPixel(v, c), y, paint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, RectF c, float dp) {
        int count = set.getEntryCount();
        if (count == 0) return;
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(xPixel(e.getX(), c), yPixel(e.getY(), c));
            } else {
                line.lineTo(xPixel(e.getX(), c), yPixel(e.getY(), c));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xPixel(set.getEntryForIndex(count - 1).getX(), c), c.bottom);
            fill.lineTo(xPixel(set.getEntryForIndex(0).getX(), c), c.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * dp);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius() * dp;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPixel(e.getX(), c);
            float y = yPixel(e.getY(), c);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2f, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * dp);
        paint.setColor(set.getValueTextColor());
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            String text = set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler);
            if (text != null && !text.isEmpty()) {
                canvas.drawText(text, xPixel(e.getX(), c), yPixel(e.getY(), c) - radius - 4 * dp, paint);
            }
        }
    }

    private float labelsWidth(float[] xLabels, float dp) {
        paint.setTextSize(xAxis.getTextSize() * dp);
        float width = 0f;
        for (float v : xLabels) {
            width = Math.max(width, paint.measureText(xAxis.getValueFormatter().getFormattedValue(v, xAxis)));
        }
        return width;
    }

    private float xPixel(float x, RectF c) {
        return c.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * c.width();
    }

    private float yPixel(float y, RectF c) {
        return c.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * c.height();
    }
}

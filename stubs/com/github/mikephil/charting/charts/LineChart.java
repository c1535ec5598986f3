/* Stand-in for MPAndroidChart 3's LineChart (not served by any registry): a plain renderer. It keeps the
 * data and settings, and onDraw plots the lines (fill, line, circles), the values as the data set's value
 * formatter gives them, and the axis labels as the axes' formatters give them. No gestures (zoom, drag,
 * highlight). */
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

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private boolean drawBorders;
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

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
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
        axisRight.calculate(yMin, yMax);
        float[] xLabels = xAxis.computeEntries();
        float offset = 10 * dp;
        float left = offset + labelsWidth(axisLeft, dp);
        float right = offset + labelsWidth(axisRight, dp);
        if (xAxis.isEnabled()) {
            float half = labelsWidth(xAxis, dp) / 2f;
            left = Math.max(left, half);
            right = Math.max(right, half);
        }
        float xLabelHeight = xAxis.isEnabled() ? xAxis.getTextSize() * dp * 1.5f : 0f;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float legendHeight = legend.isEnabled() ? legend.getTextSize() * dp * 1.5f : 0f;
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(left, offset + (bottom ? 0f : xLabelHeight), right,
                offset + (bottom ? xLabelHeight : 0f) + legendHeight);
        RectF c = viewPortHandler.getContentRect();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xLabels) {
                canvas.drawLine(xPixel(v, c), c.top, xPixel(v, c), c.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (float v : axisLeft.computeEntries()) {
                canvas.drawLine(c.left, yPixel(v, c), c.right, yPixel(v, c), paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = bottom ? c.bottom : c.top;
            canvas.drawLine(c.left, y, c.right, y, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.top, c.left, c.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.right, c.top, c.right, c.bottom, paint);
        }
        if (drawBorders) {
            canvas.drawRect(c, paint);
        }

        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            drawDataSet(canvas, sets.get(s), s, c, dp);
        }

        paint.setStyle(Paint.Style.FILL);
        if (xAxis.isEnabled()) {
            setText(xAxis, dp, Paint.Align.CENTER);
            float y = bottom ? c.bottom + paint.getTextSize() * 1.2f : c.top - paint.getTextSize() * 0.4f;
            for (float v : xLabels) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), xPixel(v, c), y, paint);
            }
        }
        drawYLabels(canvas, axisLeft, c.left - 4 * dp, Paint.Align.RIGHT, c, dp);
        drawYLabels(canvas, axisRight, c.right + 4 * dp, Paint.Align.LEFT, c, dp);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            setText(description, dp, Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - offset, getHeight() - offset, paint);
        }
        if (legend.isEnabled()) {
            setText(legend, dp, Paint.Align.LEFT);
            float x = c.left;
            float size = legend.getTextSize() * dp;
            for (LineDataSet set : sets) {
                if (set.getLabel() == null) continue;
                paint.setColor(set.getColor());
                canvas.drawRect(x, getHeight() - offset - size, x + size, getHeight() - offset, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x + size * 1.5f, getHeight() - offset, paint);
                x += size * 3f + paint.measureText(set.getLabel());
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

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align, RectF c, float dp) {
        if (!axis.isEnabled()) return;
        setText(axis, dp, align);
        for (float v : axis.computeEntries()) {
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), x,
                    yPixel(v, c) + paint.getTextSize() / 3f, paint);
        }
    }

    private float labelsWidth(AxisBase axis, float dp) {
        if (!axis.isEnabled()) return 0f;
        paint.setTextSize(axis.getTextSize() * dp);
        float width = 0f;
        for (float v : axis.computeEntries()) {
            width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        }
        return width;
    }

    private void setText(ComponentBase component, float dp, Paint.Align align) {
        paint.setTextSize(component.getTextSize() * dp);
        paint.setColor(component.getTextColor());
        paint.setTextAlign(align);
    }

    private float xPixel(float x, RectF c) {
        return c.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * c.width();
    }

    private float yPixel(float y, RectF c) {
        return c.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * c.height();
    }
}

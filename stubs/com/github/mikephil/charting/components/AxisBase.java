/* Stand-in for MPAndroidChart 3's AxisBase (not served by any registry): the range of an axis, where its
 * labels go (always as forced labels, the app's only use: evenly from minimum to maximum) and the formatter
 * that labels them (set by the app; there is no default). Grid and axis lines are not drawn. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected float mAxisMinimum;
    protected float mAxisMaximum;
    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    /** Clamped to 2..25 labels, as in the library; they are placed as forced whatever force says. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    /** Forced labels take no granularity. */
    public void setGranularity(float granularity) {
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** The stand-in draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** The stand-in draws no axis line. */
    public void setDrawAxisLine(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Sets the range from the data unless fixed; an empty range is widened by 1 on each side. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max == min) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** The axis values that get a label, for the range set by calculate. */
    public float[] computeEntries() {
        float range = mAxisMaximum - mAxisMinimum;
        float[] entries = new float[labelCount];
        for (int i = 0; i < labelCount; i++) {
            entries[i] = mAxisMinimum + range / (labelCount - 1) * i;
        }
        return entries;
    }
}

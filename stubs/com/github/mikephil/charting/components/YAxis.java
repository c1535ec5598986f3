/* Stand-in for MPAndroidChart 3's YAxis (not served by any registry): leaves 10% of the range free above
 * and below the data, as the library does. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        float range = mAxisMaximum - mAxisMinimum;
        if (!mCustomAxisMin) {
            mAxisMinimum -= range * 0.1f;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum += range * 0.1f;
        }
    }
}

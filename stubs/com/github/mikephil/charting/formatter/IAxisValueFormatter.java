/* Stand-in for MPAndroidChart 3's IAxisValueFormatter (not served by any registry): labels axis values. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}

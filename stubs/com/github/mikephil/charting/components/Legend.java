/* Stand-in for MPAndroidChart 3's Legend (not served by any registry): the data set labels under the chart,
 * which the stand-in chart does not draw (the app turns the legend off). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

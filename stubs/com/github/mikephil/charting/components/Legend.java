/* Stand-in for MPAndroidChart 3's Legend (not served by any registry): the data set labels under the chart. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

/* Stand-in for MPAndroidChart 3's Description (not served by any registry): the text in the chart's corner,
 * which the stand-in chart does not draw (the app sets it empty). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    public void setText(String text) {
    }
}

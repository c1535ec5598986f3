/* Stand-in for com.lihb.library.CustomViewPager (not served by any registry): a support ViewPager, made
 * from the layout; MainActivity uses only ViewPager's own members. */
package com.lihb.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

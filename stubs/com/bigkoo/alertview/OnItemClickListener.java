/* Stand-in for AlertView's OnItemClickListener (not served by any registry): o is the AlertView, position
 * the index of the chosen option, or AlertView.CANCELPOSITION for cancel. */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}

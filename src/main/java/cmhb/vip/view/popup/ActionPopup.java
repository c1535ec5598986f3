/*
 * A focusable PopupWindow inflated from popup_action, whose items are TextViews appended to
 * ll_items. addItem fixes each item's position at the moment it is added. setAnchorView must be
 * called before show, which drops the menu below that view.
 */
package cmhb.vip.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cmhb.vip.R;

/**
 * Drop-down menu under an anchor view; a tap on an item closes the menu and reports the item and
 * its position.
 */
public class ActionPopup extends PopupWindow {
    private Context context;
    private LinearLayout itemLayout;
    private View anchorView;
    private ActionPopupListener listener;

    public ActionPopup(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_action, null);
        itemLayout = contentView.findViewById(R.id.ll_items);
        setContentView(contentView);
        // A background, even a transparent one, lets the window close on an outside tap or Back,
        // together with the two flags below.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addItem(final ActionPopupItem item) {
        // The child count before adding, so positions are 0-based in the order of the addItem
        // calls.
        final int position = itemLayout.getChildCount();
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_action_popup, itemLayout, false);
        itemView.setText(item.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        itemLayout.addView(itemView);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setActionPopupListener(ActionPopupListener listener) {
        this.listener = listener;
    }

    public void show() {
        showAsDropDown(anchorView);
    }

    public interface ActionPopupListener {
        void onItemClick(ActionPopupItem item, int position);
    }
}

/* Stand-in for the AlertView library (not served by any registry): a plain dialog that lists the title,
 * message, options and cancel (at the bottom of the screen for an action sheet); a tap closes it and
 * hands the option's position (CANCELPOSITION for cancel) to the listener. */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

    public static final int CANCELPOSITION = -1;

    public enum Style { ActionSheet, Alert }

    private final Builder builder;
    private Dialog dialog;

    public AlertView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    private Dialog createDialog() {
        // Shown as a platform Dialog with no animation. The library's AlertView instead adds its
        // own view to the activity's content view and animates it in and out.
        final Dialog dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addText(layout, builder.title, Color.GRAY, null);
        addText(layout, builder.message, Color.GRAY, null);
        if (builder.others != null) {
            for (int i = 0; i < builder.others.length; i++) {
                addText(layout, builder.others[i], Color.rgb(0x00, 0x7a, 0xff), clickAt(dialog, i));
            }
        }
        addText(layout, builder.cancel, Color.rgb(0xff, 0x3b, 0x30), clickAt(dialog, CANCELPOSITION));
        dialog.setContentView(layout);
        if (builder.style == Style.ActionSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View.OnClickListener clickAt(final Dialog dialog, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onItemClick(AlertView.this, position);
                }
            }
        };
    }

    private void addText(LinearLayout layout, String text, int color, View.OnClickListener click) {
        if (text == null) return;
        TextView view = new TextView(layout.getContext());
        int padding = (int) (14 * layout.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setText(text);
        view.setOnClickListener(click);
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static class Builder {

        private Context context;
        private Style style = Style.Alert;
        private String title;
        private String message;
        private String cancel;
        private String[] others;
        private OnItemClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}

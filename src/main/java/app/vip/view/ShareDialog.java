/*
 * Shows a full-width share sheet anchored at the bottom of the screen, with two options, and
 * reports each tap to OnShareListener with a type code: 0 for the chat option and 1 for the circle
 * option. A tap does not dismiss the dialog itself, so closing it after a choice is left to the
 * listener.
 */
package app.vip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cmhb.vip.R;
import app.vip.utils.ScreenUtil;

public class ShareDialog extends Dialog {
    private OnShareListener listener;

    public ShareDialog(Context context, OnShareListener listener) {
        super(context, R.style.dialog_no_dim);
        this.listener = listener;
        setupView(context);
    }

    private void setupView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share,null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareDialog.this.listener != null) {
                    // Any view other than tv_share_chat maps to 1; only the two option views are
                    // given this listener.
                    ShareDialog.this.listener.onShareClick(ShareDialog.this, v, v.getId() == R.id.tv_share_chat ? 0 : 1);
                }
            }
        };
        contentView.findViewById(R.id.tv_share_chat).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_share_circle).setOnClickListener(listener);
        setCancelable(true);
        setContentView(contentView);
        // The window width comes from the screen width so the sheet spans edge to edge, and the
        // keyboard is kept hidden.
        getWindow().getAttributes().width = ScreenUtil.getScreenWidth(context);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnShareListener {
        void onShareClick(ShareDialog dialog, View v, int type);
    }
}

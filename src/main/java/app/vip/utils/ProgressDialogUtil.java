/*
 * Keeps at most one loading dialog in a static field: showProgress first dismisses any earlier
 * dialog, so callers hold no handle, and dismissProgress does nothing when none is showing.
 */
package app.vip.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared loading dialog: a new showProgress replaces the one on screen.
 */
public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    public static void showProgress(Context context, String text) {
        dismissProgress();
        // A finishing activity gets no new dialog; the earlier one has already been dismissed by
        // then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}

/*
 * Shows toasts on the application context from any thread; a call made off the main thread is
 * posted to the main looper.
 */
package app.vip.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cmhb.vip.App;

public class ToastUtil {

    // Short toast
    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    // Long toast, about three seconds
    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // On the main thread the toast is shown at once. On any other thread a Handler on the main
        // looper runs the same code later, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getInstance(), msg, duration).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), msg, duration).show();
            }
        });
    }
}

/*
 * Runtime permission requests for an activity or a support fragment, set up through chained
 * setters and started by request. When every permission is already granted the callback runs at
 * once, with no dialog. Otherwise the helper is parked in a static table under a fresh request
 * code and the platform dialog is shown. The hosting screen's result handler must pass that code
 * to onResult, which removes the helper and calls deliver. deliver reads the grant state again
 * instead of using the dialog's answers, then reports granted, refused or denied.
 */
package cmhb.vip.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for an activity or a fragment; the base classes hand the result
 * back through onResult.
 */
public class PermissionHelper {
    /**
     * Shared by all helpers; an entry stays here until onResult receives its code, so a result
     * that never arrives leaves the helper held.
     */
    private static final SparseArray<PermissionHelper> pending = new SparseArray<>();
    private static int lastRequestCode;

    private final Activity activity;
    private final Fragment fragment;
    private String[] permissions = new String[0];
    private boolean required;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionHelper(Fragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    public PermissionHelper setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        if (getDenied().length == 0) {
            deliver();
            return;
        }
        // Cycles through 1..255 and never yields 0: 254 gives 255, and 255 gives 255 % 255 + 1 =
        // 1. After 255 requests a code comes round again, and put replaces any helper still
        // waiting under it.
        lastRequestCode = lastRequestCode % 0xff + 1;
        pending.put(lastRequestCode, this);
        if (fragment != null) {
            fragment.requestPermissions(permissions, lastRequestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, lastRequestCode);
        }
    }

    public static void onResult(int requestCode) {
        PermissionHelper helper = pending.get(requestCode);
        if (helper != null) {
            pending.remove(requestCode);
            helper.deliver();
        }
    }

    /**
     * With no callback the result is dropped, although the dialog was still shown.
     */
    private void deliver() {
        if (callback == null) {
            return;
        }
        String[] denied = getDenied();
        if (denied.length == 0) {
            callback.onGranted();
        } else if (required && isNeverAskAgain(denied)) {
            // Only required requests report a permission that can no longer be asked for; the same
            // denial on a request that is not required goes to onDenied.
            callback.onRefused();
        } else {
            callback.onDenied(denied);
        }
    }

    private String[] getDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    // True when one of them may no longer be asked for
    private boolean isNeverAskAgain(String[] denied) {
        for (String permission : denied) {
            boolean rationale = fragment != null ? fragment.shouldShowRequestPermissionRationale(permission)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (!rationale) {
                return true;
            }
        }
        return false;
    }
}

package cmhb.vip.utils.permission;

public interface PermissionCallback {
    /**
     * Every permission is held, also when none had to be asked for.
     */
    void onGranted();

    void onDenied(String[] permissions);

    // A required permission was denied with "don't ask again"
    void onRefused();
}

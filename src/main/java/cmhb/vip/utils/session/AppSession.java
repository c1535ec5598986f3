/*
 * Static accessors over one private SharedPreferences file, reached through the App instance on
 * every call. The file holds the signed-in user's fields, a device id, and cached ad and distance
 * settings. Writes use apply, so a new value can be read at once while the disk write finishes
 * later. String getters return null for a key that was never set.
 */
package cmhb.vip.utils.session;

import android.content.Context;
import android.content.SharedPreferences;

import cmhb.vip.App;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * The signed-in user's session and the cached app settings, kept in SharedPreferences.
 */
public class AppSession {
    private static final String PREFS = "app_session";

    /**
     * App.getInstance must already be set, since every accessor goes through here.
     */
    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        // Reads false until setLoggedIn(true) has been called.
        return prefs().getBoolean("logged_in", false);
    }

    public static void setToken(String token) {
        put("token", token);
    }

    public static String getToken() {
        return get("token");
    }

    public static void setUserId(String userId) {
        put("user_id", userId);
    }

    public static String getUserId() {
        return get("user_id");
    }

    public static void setUserName(String userName) {
        put("user_name", userName);
    }

    public static String getUserName() {
        return get("user_name");
    }

    public static void setHeadIcon(String headIcon) {
        put("head_icon", headIcon);
    }

    public static String getHeadIcon() {
        return get("head_icon");
    }

    // Visible distance in metres; -1 when not known
    public static void setAvailDistance(float distance) {
        prefs().edit().putFloat("avail_distance", distance).apply();
    }

    /**
     * The cast truncates toward zero: 1500.5 gives 1500, and an unset distance gives -1.
     */
    public static int getRange() {
        return (int) prefs().getFloat("avail_distance", -1F);
    }

    // The distance without a trailing ".0", e.g. 1500.5 -> "1500.5", 800.0 -> "800"
    public static String getRangeText() {
        // An unset distance formats as "-1".
        return new DecimalFormat("0.##").format(prefs().getFloat("avail_distance", -1F));
    }

    public static void setMoney(String money) {
        put("money", money);
    }

    public static String getMoney() {
        return get("money");
    }

    // A random id made on first use and kept from then on
    public static String getDeviceId() {
        // The first call stores a new UUID; later calls, even after a restart, read the same id
        // until the preferences are cleared.
        String id = get("device_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            put("device_id", id);
        }
        return id;
    }

    public static void setAdImgUrl(String url) {
        put("ad_img_url", url);
    }

    public static String getAdImgUrl() {
        return get("ad_img_url");
    }

    public static void setAdJumpUrl(String url) {
        put("ad_jump_url", url);
    }

    public static String getAdJumpUrl() {
        return get("ad_jump_url");
    }

    // Seconds the splash ad shows; 0 for no ad
    public static void setAdDisplayTime(int seconds) {
        prefs().edit().putInt("ad_display_time", seconds).apply();
    }

    public static int getAdDisplayTime() {
        // A value never written also reads as 0, the same as no ad.
        return prefs().getInt("ad_display_time", 0);
    }
}

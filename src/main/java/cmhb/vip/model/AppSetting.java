/*
 * Holds application settings as plain fields with direct getters and setters and no logic: a
 * packet display period, is_audit, and the open_app_ad display time, image URL and jump URL.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class AppSetting extends BaseModel {

    private int display_packet_period;
    /**
     * is_audit is a String, not a boolean, so callers compare its text, and an unset value reads
     * null.
     */
    private String is_audit;
    /**
     * Unset int fields read 0, so a display time of 0 cannot be told apart from one that was never
     * set.
     */
    private int open_app_ad_display_time;
    private String open_app_ad_img_url;
    private String open_app_ad_jump_url;

    public int getDisplay_packet_period() {
        return display_packet_period;
    }

    public String getIs_audit() {
        return is_audit;
    }

    public int getOpen_app_ad_display_time() {
        return open_app_ad_display_time;
    }

    public String getOpen_app_ad_img_url() {
        return open_app_ad_img_url;
    }

    public String getOpen_app_ad_jump_url() {
        return open_app_ad_jump_url;
    }

    public void setDisplay_packet_period(int display_packet_period) {
        this.display_packet_period = display_packet_period;
    }

    public void setIs_audit(String is_audit) {
        this.is_audit = is_audit;
    }

    public void setOpen_app_ad_display_time(int open_app_ad_display_time) {
        this.open_app_ad_display_time = open_app_ad_display_time;
    }

    public void setOpen_app_ad_img_url(String open_app_ad_img_url) {
        this.open_app_ad_img_url = open_app_ad_img_url;
    }

    public void setOpen_app_ad_jump_url(String open_app_ad_jump_url) {
        this.open_app_ad_jump_url = open_app_ad_jump_url;
    }
}

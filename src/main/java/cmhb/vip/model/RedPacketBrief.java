/*
 * Holds a short summary of one packet: its id, a password with an expiry time, a user name and
 * head icon, a category, the time left and a packet type. All members are plain fields with
 * getters and setters and no checks.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class RedPacketBrief extends BaseModel {
    private String packet_id;
    private String password;
    private String user_name;
    private String packet_category;

    private String head_icon;

    /**
     * time_left is an int and password_expired_time is a long; this class never derives one from
     * the other, so callers keep them consistent.
     */
    private int time_left;

    private long password_expired_time;

    public int getPacket_type() {
        return packet_type;
    }

    public void setPacket_type(int packet_type) {
        this.packet_type = packet_type;
    }

    /**
     * packet_type is declared after its accessors, and field order in the source has no effect on
     * them.
     */
    private int packet_type;

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPacket_category() {
        return packet_category;
    }

    public void setPacket_category(String packet_category) {
        this.packet_category = packet_category;
    }

    public int getTime_left() {
        return time_left;
    }

    public void setTime_left(int time_left) {
        this.time_left = time_left;
    }

    public long getPassword_expired_time() {
        return password_expired_time;
    }

    public void setPassword_expired_time(long password_expired_time) {
        this.password_expired_time = password_expired_time;
    }
}

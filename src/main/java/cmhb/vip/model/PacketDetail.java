/*
 * Holds the full detail of one packet: sender, type, text, images, links for each platform, money,
 * receivers and like state. Besides plain getters and setters, getRangeString maps
 * visible_distance_type to a Chinese range label. Any value other than 0, 1 and 2 falls to the
 * nationwide label. Nothing is validated, so unset ints read 0 and unset objects read null.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class PacketDetail extends BaseModel {

    private String packet_id;
    private String send_user_id;
    private String send_user_name;
    /**
     * packet_type is an int here, unlike the String packet_type in ListRedPacketBean.
     */
    private int packet_type;
    /**
     * An unset value reads 0, so a missing field shows the one-kilometre range.
     */
    private int visible_distance_type;//0一公里 1全区/县 2全市 其他全国
    private String packet_text;
    /**
     * imgs is one String rather than a list, so any splitting into several images is left to the
     * caller.
     */
    private String imgs;
    private String stock;
    /**
     * Android and iOS links and their titles are separate fields, and nothing in this class picks
     * one by platform.
     */
    private String android_link;
    private String ios_link;
    private String money;
    private String send_head_icon;
    private String ios_link_title;
    private String android_link_title;

    /**
     * The setter stores and the getter returns the same List reference, so changes made through
     * the getter's result show up in this object.
     */
    private List<String> receiver_icon_arr;
    private String receive_history_id;
    private String user_receive_id;
    private String total_receive_amount;
    /**
     * is_like and total_like_amount are independent ints; setting one does not update the other,
     * so callers keep them in step.
     */
    private int is_like;
    private int total_like_amount;


    public String getAndroid_link() {
        return android_link;
    }

    public String getAndroid_link_title() {
        return android_link_title;
    }

    public String getImgs() {
        return imgs;
    }

    public String getIos_link() {
        return ios_link;
    }

    public String getIos_link_title() {
        return ios_link_title;
    }

    public void setAndroid_link(String android_link) {
        this.android_link = android_link;
    }

    public void setAndroid_link_title(String android_link_title) {
        this.android_link_title = android_link_title;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setIos_link(String ios_link) {
        this.ios_link = ios_link;
    }

    public void setIos_link_title(String ios_link_title) {
        this.ios_link_title = ios_link_title;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getTotal_like_amount() {
        return total_like_amount;
    }

    public void setTotal_like_amount(int total_like_amount) {
        this.total_like_amount = total_like_amount;
    }

    public String getSend_head_icon() {
        return send_head_icon;
    }

    public void setSend_head_icon(String send_head_icon) {
        this.send_head_icon = send_head_icon;
    }

    public int getVisible_distance_type() {
        return visible_distance_type;
    }

    public void setVisible_distance_type(int visible_distance_type) {
        this.visible_distance_type = visible_distance_type;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    public String getSend_user_name() {
        return send_user_name;
    }

    public void setSend_user_name(String send_user_name) {
        this.send_user_name = send_user_name;
    }

    public int getPacket_type() {
        return packet_type;
    }

    public void setPacket_type(int packet_type) {
        this.packet_type = packet_type;
    }

    public String getPacket_text() {
        return packet_text;
    }

    public void setPacket_text(String packet_text) {
        this.packet_text = packet_text;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }


    public List<String> getReceiver_icon_arr() {
        return receiver_icon_arr;
    }

    public void setReceiver_icon_arr(List<String> receiver_icon_arr) {
        this.receiver_icon_arr = receiver_icon_arr;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getReceive_history_id() {
        return receive_history_id;
    }

    public void setReceive_history_id(String receive_history_id) {
        this.receive_history_id = receive_history_id;
    }

    public String getUser_receive_id() {
        return user_receive_id;
    }

    public void setUser_receive_id(String user_receive_id) {
        this.user_receive_id = user_receive_id;
    }

    public String getTotal_receive_amount() {
        return total_receive_amount;
    }

    public void setTotal_receive_amount(String total_receive_amount) {
        this.total_receive_amount = total_receive_amount;
    }

    /**
     * Switches on visible_distance_type: 0 gives "一公里", 1 gives "全区/县", 2 gives "全市", and any
     * other value, such as 3 or -1, falls to default and gives "全国". A new range type needs its
     * own case before default, or it will show the nationwide label.
     */
    public String getRangeString() {
        switch (visible_distance_type) {
            case 0:
                return "一公里";
            case 1:
                return "全区/县";
            case 2:
                return "全市";
            default:
                return "全国";
        }
    }
}

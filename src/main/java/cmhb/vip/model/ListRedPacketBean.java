/*
 * Carries the display data for one packet entry: who sent it, receiver and history ids, an image,
 * a creation time, counts and money amounts. Every member is a plain field with a direct getter
 * and setter. Nothing is validated or converted, so values come back exactly as they were set, or
 * as null or 0 if never set.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class ListRedPacketBean extends BaseModel {

    private String send_user_name;
    /**
     * stock is kept as a String like the other amounts, so its numeric meaning is left to the
     * caller.
     */
    private String stock;
    private String receive_history_id;
    private String first_img;
    /**
     * created_time is the only numeric field here; as a long it holds values beyond int range, and
     * it reads 0 when unset.
     */
    private long created_time;
    private String receive_user_id;
    /**
     * packet_type is a String here while PacketDetail stores packet_type as an int, so code moving
     * a value between the two must convert it.
     */
    private String packet_type;
    /**
     * The like, view and comment counts are Strings, so comparing them as text puts "10" before
     * "9"; parse them before any numeric sort or sum.
     */
    private String total_like_amount;
    private String total_view_amount;
    private String total_comment_amount;
    private String packet_brief;//摘要

    /**
     * 发送人头像地址
     */
    private String send_head_icon;
    /**
     * total_money, like the other money values, stays a String and is null until set.
     */
    private String total_money;
    private String packet_id;
    private String send_user_id;

    public String getSend_user_name() {
        return send_user_name;
    }

    public String getStock() {
        return stock;
    }

    public String getReceive_history_id() {
        return receive_history_id;
    }

    public String getFirst_img() {
        return first_img;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getReceive_user_id() {
        return receive_user_id;
    }

    public String getPacket_type() {
        return packet_type;
    }

    public String getTotal_like_amount() {
        return total_like_amount;
    }

    public String getTotal_view_amount() {
        return total_view_amount;
    }

    public String getTotal_comment_amount() {
        return total_comment_amount;
    }

    public String getPacket_brief() {
        return packet_brief;
    }

    public void setPacket_brief(String packet_brief) {
        this.packet_brief = packet_brief;
    }

    public String getSend_head_icon() {
        return send_head_icon;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_name(String send_user_name) {
        this.send_user_name = send_user_name;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setReceive_history_id(String receive_history_id) {
        this.receive_history_id = receive_history_id;
    }

    public void setFirst_img(String first_img) {
        this.first_img = first_img;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setReceive_user_id(String receive_user_id) {
        this.receive_user_id = receive_user_id;
    }

    public void setPacket_type(String packet_type) {
        this.packet_type = packet_type;
    }

    public void setTotal_like_amount(String total_like_amount) {
        this.total_like_amount = total_like_amount;
    }

    public void setTotal_view_amount(String total_view_amount) {
        this.total_view_amount = total_view_amount;
    }

    public void setTotal_comment_amount(String total_comment_amount) {
        this.total_comment_amount = total_comment_amount;
    }

    public void setSend_head_icon(String send_head_icon) {
        this.send_head_icon = send_head_icon;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }
}

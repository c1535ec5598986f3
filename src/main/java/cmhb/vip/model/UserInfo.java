/*
 * Carries a user's profile and session fields for the replies of getUserInfo, signIn, addBlackList
 * and reportPacket. ApiClient's Gson has no naming policy, so each snake_case field name must
 * match its JSON key exactly. Renaming a field leaves it unset without any error.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class UserInfo extends BaseModel {
    /**
     * Primitive, so a key absent from the JSON leaves 0 rather than null; the same holds for
     * created_time.
     */
    private float avail_distance;
    private String black_user_id;
    private long created_time;
    private String gender;
    private String head_icon;
    /**
     * Held as a string here and in WalletInfo, so callers must parse it before any numeric use.
     */
    private String stock_num;
    /**
     * Only a value carried in the reply; the LM-Token header that ApiClient adds is read from
     * AppSession, not from this object.
     */
    private String token;
    private String user_icon;
    private String user_id;
    private String user_name;
    private String wechat_open_id;

    public float getAvail_distance() {
        return this.avail_distance;
    }

    public String getBlack_user_id() {
        return this.black_user_id;
    }

    public long getCreated_time() {
        return this.created_time;
    }

    public String getGender() {
        return this.gender;
    }

    public String getHead_icon() {
        return this.head_icon;
    }

    public String getStock_num() {
        return this.stock_num;
    }

    public String getToken() {
        return this.token;
    }

    public String getUser_icon() {
        return this.user_icon;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public String getUser_name() {
        return this.user_name;
    }

    public String getWechat_open_id() {
        return this.wechat_open_id;
    }

    public void setAvail_distance(float avail_distance) {
        this.avail_distance = avail_distance;
    }

    public void setBlack_user_id(String black_user_id) {
        this.black_user_id = black_user_id;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * From here the setters take camelCase parameter names, but the fields they assign keep the
     * snake_case JSON keys.
     */
    public void setHead_icon(String headIcon) {
        this.head_icon = headIcon;
    }

    public void setStock_num(String stockNum) {
        this.stock_num = stockNum;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_icon(String userIcon) {
        this.user_icon = userIcon;
    }

    public void setUser_id(String userId) {
        this.user_id = userId;
    }

    public void setUser_name(String userName) {
        this.user_name = userName;
    }

    public void setWechat_open_id(String wechatOpenId) {
        this.wechat_open_id = wechatOpenId;
    }
}

package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to sending a packet. When the balance is short, need_extra_pay is true and the other
 * fields are the WeChat app-pay parameters of the prepay order.
 */
public class SendRedPacketPrepay extends BaseModel {

    /**
     * When false, the pay fields below are not needed because the balance covered the packet.
     */
    private boolean need_extra_pay;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * "package" is a Java keyword, so the JSON key is mapped to another field name.
     */
    @SerializedName("package")
    private String package_value;
    private String noncestr;
    private String timestamp;
    private String sign;

    public boolean isNeed_extra_pay() {
        return need_extra_pay;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage_value() {
        return package_value;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

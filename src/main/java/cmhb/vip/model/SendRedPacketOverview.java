/*
 * Holds two totals for sent red packets, total_receiver_amountt and total_send_money. Both are
 * strings filled by Gson under those exact field names, so any arithmetic on them needs parsing
 * first.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class SendRedPacketOverview extends BaseModel {
    private String total_receiver_amountt;
    private String total_send_money;

    public String getTotal_receiver_amountt() {
        return this.total_receiver_amountt;
    }

    public String getTotal_send_money() {
        return this.total_send_money;
    }

    public void setTotal_receiver_amountt(String total_receiver_amountt) {
        this.total_receiver_amountt = total_receiver_amountt;
    }

    public void setTotal_send_money(String total_send_money) {
        this.total_send_money = total_send_money;
    }
}

/*
 * Holds one page of ListRedPacketBean entries together with send and receive totals and a wallet
 * amount, all as plain fields with no logic.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class ListRedPacket extends BaseModel {
    /**
     * Money totals are Strings, so any arithmetic needs parsing first, and a null value means the
     * field was never set.
     */
    private String total_send_money;
    private String total_receiver_amount;
    private String total_receive_money;
    /**
     * page is an int and reads 0 when unset, unlike the String fields, which read null.
     */
    private int page;
    private String wallet_money;//钱包
    private List<ListRedPacketBean> list;

    public String getTotal_send_money() {
        return total_send_money;
    }

    public String getTotal_receiver_amount() {
        return total_receiver_amount;
    }

    public String getTotal_receive_money() {
        return total_receive_money;
    }

    public int getPage() {
        return page;
    }

    public String getWallet_money() {
        return wallet_money;
    }

    public void setWallet_money(String wallet_money) {
        this.wallet_money = wallet_money;
    }

    public List<ListRedPacketBean> getList() {
        return list;
    }

    public void setTotal_send_money(String total_send_money) {
        this.total_send_money = total_send_money;
    }

    public void setTotal_receiver_amount(String total_receiver_amount) {
        this.total_receiver_amount = total_receiver_amount;
    }

    public void setTotal_receive_money(String total_receive_money) {
        this.total_receive_money = total_receive_money;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setList(List<ListRedPacketBean> list) {
        this.list = list;
    }
}

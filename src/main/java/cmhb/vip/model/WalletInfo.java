/*
 * Holds the wallet figures from getWalletInfo: money, pre_deposit, stock_num, stock_price and
 * user_id. Each is a plain string that Gson binds by field name, so any arithmetic needs parsing
 * first.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class WalletInfo extends BaseModel {
    private String money;
    private String pre_deposit;
    private String stock_num;
    /**
     * A string here but a double in StockTrend, so prices from the two types must be converted
     * before they are compared.
     */
    private String stock_price;
    private String user_id;

    public String getMoney() {
        return money;
    }

    public String getPre_deposit() {
        return pre_deposit;
    }

    public String getStock_num() {
        return stock_num;
    }

    public String getStock_price() {
        return stock_price;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPre_deposit(String pre_deposit) {
        this.pre_deposit = pre_deposit;
    }

    public void setStock_num(String stock_num) {
        this.stock_num = stock_num;
    }

    public void setStock_price(String stock_price) {
        this.stock_price = stock_price;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}

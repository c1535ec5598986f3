/*
 * Holds one page of money records with summary totals: received, sent and withdrawn amounts, a
 * stock count and price, a page number and a list of RecordListBean rows. Both the outer class and
 * the nested bean are plain holders with getters and setters and no logic.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class RecordList extends BaseModel {

    /**
     * The totals are Strings, so they must be parsed before sums or comparisons, and they are null
     * until set.
     */
    private String total_receive_money;
    private String total_send_money;
    private String total_withdraw;
    /**
     * stock_num and stock_price are also Strings, so multiplying them needs both parsed first.
     */
    private String stock_num;
    private String stock_price;
    private int page;
    private List<RecordListBean> list;

    public String getTotal_receive_money() {
        return total_receive_money;
    }

    public String getTotal_send_money() {
        return total_send_money;
    }

    public String getTotal_withdraw() {
        return total_withdraw;
    }

    public String getStock_num() {
        return stock_num;
    }

    public String getStock_price() {
        return stock_price;
    }

    public int getPage() {
        return page;
    }

    public List<RecordListBean> getList() {
        return list;
    }

    public void setTotal_receive_money(String total_receive_money) {
        this.total_receive_money = total_receive_money;
    }

    public void setTotal_send_money(String total_send_money) {
        this.total_send_money = total_send_money;
    }

    public void setTotal_withdraw(String total_withdraw) {
        this.total_withdraw = total_withdraw;
    }

    public void setStock_num(String stock_num) {
        this.stock_num = stock_num;
    }

    public void setStock_price(String stock_price) {
        this.stock_price = stock_price;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setList(List<RecordListBean> list) {
        this.list = list;
    }

    /**
     * RecordListBean is a static nested class and, unlike RecordList, does not extend BaseModel.
     */
    public static class RecordListBean {
        private long created_time;
        private String money;
        /**
         * method and reason are free Strings, and nothing here restricts their values.
         */
        private String method;
        private String stock;
        private String stock_price;
        private String reason;
        private String send_user_name;
        /**
         * type is an int that reads 0 when unset, so a real type 0 and a missing one look the
         * same.
         */
        private int type;

        public long getCreated_time() {
            return created_time;
        }

        public String getMoney() {
            return money;
        }

        public String getMethod() {
            return method;
        }

        public String getStock() {
            return stock;
        }

        public String getStock_price() {
            return stock_price;
        }

        public String getReason() {
            return reason;
        }

        public String getSend_user_name() {
            return send_user_name;
        }

        public void setStock_price(String stock_price) {
            this.stock_price = stock_price;
        }

        public int getType() {
            return type;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setSend_user_name(String send_user_name) {
            this.send_user_name = send_user_name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}

/*
 * One point of a stock trend, as getStockTrend returns them in a list: a day held as a long and
 * stock_price held as a double.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class StockTrend extends BaseModel {
    private long day;
    private double stock_price;

    public long getDay() {
        return day;
    }

    public double getStock_price() {
        return stock_price;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public void setStock_price(double stock_price) {
        this.stock_price = stock_price;
    }
}

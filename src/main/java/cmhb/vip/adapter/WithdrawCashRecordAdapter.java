/*
 * Binds one row of a record list, with a type from 0 to 4 choosing which fields go into the title,
 * time and money views. The types match the tab types of WithdrawCashRecordActivity. Times are
 * seconds, converted to milliseconds and formatted to the minute.
 */
package cmhb.vip.adapter;

import cmhb.vip.R;
import cmhb.vip.base.BaseAdapter;
import cmhb.vip.model.RecordList;

import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawCashRecordAdapter extends BaseAdapter {

    /**
     * Fixed for each adapter, so every row in one list takes the same case.
     */
    private int type;

    private SimpleDateFormat dateFormat;

    public WithdrawCashRecordAdapter(int type) {
        super(R.layout.item_withdraw_cash_record);

        this.type = type;

        dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd HH:mm");
    }

    protected void bindRecord(BaseViewHolder helper, RecordList.RecordListBean bean) {

        // Most cases fill these three values and share the setText call at the end.
        String title = null;
        String time = null;
        String money = null;
        switch (type) {
            case 0: // 红包股价值
                title = bean.getReason();
                time = dateFormat.format(new Date(bean.getCreated_time() * 1000L));
                // Money amounts get the 元 suffix; the stock count shown for type 1 has no unit.
                money = bean.getMoney() + "元";
                break;
            case 1: // 红包股数
                title = bean.getSend_user_name();
                time = dateFormat.format(new Date(bean.getCreated_time() * 1000L));
                money = bean.getStock();
                break;
            case 2: // 红包股价

                // The price history has no title: this case sets the time and price itself, hides
                // the title, and returns before the shared setText.
                helper.setText(R.id.tv_time, dateFormat.format(new Date(bean.getCreated_time() * 1000L)))
                        .setText(R.id.tv_money, bean.getStock_price() + "元")
                        .setGone(R.id.tv_title, false);

                return;
            case 3: // 发红包
                title = "发红包";
                time = dateFormat.format(new Date(bean.getCreated_time() * 1000L));
                money = bean.getMoney() + "元";
                break;
            case 4: // 提现记录
                // The title joins a fixed prefix with the withdrawal method.
                title = "提现到" +  bean.getMethod();
                time = dateFormat.format(new Date(bean.getCreated_time() * 1000L));
                money = bean.getMoney() + "元";
                break;

            default:
                // An unknown type leaves the row as the layout or a previous bind left it.
                return;
        }

        helper.setText(R.id.tv_title, title)
                .setText(R.id.tv_time, time)
                .setText(R.id.tv_money, money);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be RecordListBean, or the cast fails.
        bindRecord(helper, (RecordList.RecordListBean) item);
    }
}

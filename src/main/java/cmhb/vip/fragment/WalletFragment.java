/*
 * Shows the wallet: the balance, the stock count, today's price and a line chart of the stock
 * price trend. loadWalletData zips the wallet-info and stock-trend requests into one two-item
 * list, so the screen updates once both have answered. Each half is then checked and applied on
 * its own. A successful wallet load saves the balance to AppSession and posts MoneyChangedEvent.
 * Data loads on resume for a logged-in user and on pull-to-refresh, and the number views and the
 * withdraw button open their matching screens.
 */
package cmhb.vip.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;

import cmhb.vip.R;
import cmhb.vip.activity.WithdrawCashActivity;
import cmhb.vip.activity.WithdrawCashRecordActivity;
import cmhb.vip.base.BaseFragment;
import cmhb.vip.event.MoneyChangedEvent;
import cmhb.vip.model.StockTrend;
import cmhb.vip.model.WalletInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.LoadingObserver;
import app.vip.utils.EventBusUtil;
import app.vip.utils.ScreenUtil;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.session.AppSession;
import app.vip.view.FixNumberRunningTextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import io.reactivex.functions.BiFunction;
import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 钱包
 */
public class WalletFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private FixNumberRunningTextView moneyView, todayPriceView, myCountView;
    private Button withdrawButton;
    private LineChart chartView;

    /**
     * 显示股票走势图
     */
    private void showStockChart(List<StockTrend> trends) {
        // An empty list returns early, leaving whatever chart was drawn before.
        if (trends.isEmpty()) return;
        final List<String> labels = new ArrayList<>();
        List<Entry> values = new ArrayList<>();
        SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
        formatter.applyPattern("MM-dd");
        for (int i = 0; i < trends.size(); i++) {
            StockTrend trend = trends.get(i);
            // getDay() is in seconds; multiplying by 1000L gives milliseconds as a long for the
            // formatter. Each entry's x is its index, so labels.get(i) matches entry i.
            labels.add(formatter.format(trend.getDay() * 1000L));
            values.add(new Entry(i, (float) trend.getStock_price()));
        }
        LineDataSet lineDataSet = new LineDataSet(values, null);
        int lineColor = getResources().getColor(R.color.c_d95941);
        lineDataSet.setValueTextColor(getResources().getColor(R.color.c_333333));
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setColor(lineColor);
        lineDataSet.setCircleColor(lineColor);
        lineDataSet.setDrawCircleHole(false);
        // Line width and circle radius are converted from dp to pixels for the current screen.
        lineDataSet.setLineWidth(ScreenUtil.dip2px(context, 0.5f));
        lineDataSet.setCircleRadius(ScreenUtil.dip2px(context, 1f));
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(getResources().getColor(R.color.c_f4f4f4));
        lineDataSet.setFillAlpha(255);
        // 只显示首尾两个点的数值
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Only the first and last points show their price. With 7 trends x runs 0 to 6, so
                // points 0 and 6 get text and points 1 to 5 get an empty string.
                if (entry.getX() == 0 || entry.getX() == (labels.size() - 1)) {
                    return entry.getY() + "";
                }
                return "";
            }
        });
        LineData lineData = new LineData(lineDataSet);
        chartView.setData(lineData);
        chartView.getLegend().setEnabled(false);
        chartView.setDrawBorders(false);
        chartView.setTouchEnabled(false);
        Description description = new Description();
        description.setText("");
        chartView.setDescription(description);
        chartView.getAxisLeft().setEnabled(false);
        chartView.getAxisRight().setEnabled(false);
        chartView.setDoubleTapToZoomEnabled(false);
        XAxis xAxis = chartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴的位置
        xAxis.setGranularity(1f);
        // Forcing the label count to the number of points, with the axis fixed from 0 to size - 1,
        // puts one label on each point. With 5 trends the axis spans 0 to 4 and shows five labels.
        xAxis.setLabelCount(labels.size(), true);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(labels.size() - 1);
        xAxis.setTextColor(getResources().getColor(R.color.c_666666));
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // With a single trend the axis minimum and maximum are both 0, so any value the
                // axis asks for maps to the one label.
                if (labels.size() == 1) {
                    return labels.get(0);
                }
                // Values outside the label range get an empty label instead of an index error.
                if (index >= labels.size() || index < 0) {
                    return "";
                }
                return labels.get(index);
            }
        });
        chartView.invalidate();
    }

    /**
     * 加载钱包数据
     */
    private void loadWalletData() {
        // zip emits once, when both requests have emitted, pairing their responses through the
        // BiFunction.
        Observable.zip(ApiClient.getService().getWalletInfo(),
                ApiClient.getService().getStockTrend(),
                new BiFunction<BaseResponse<WalletInfo>, BaseResponse<List<StockTrend>>, List<BaseResponse>>() {
                    @Override
                    public List<BaseResponse> apply(BaseResponse<WalletInfo> walletInfoBaseResponse, BaseResponse<List<StockTrend>> listBaseResponse) throws Exception {
                        List<BaseResponse> responses = new ArrayList<>();
                        responses.add(walletInfoBaseResponse);
                        // The order of this list matters: onSuccess reads wallet info at index
                        // 0 and the trend at index 1.
                        responses.add(listBaseResponse);
                        return responses;
                    }
                })
                .compose(rxTransformer())
                .subscribe(new LoadingObserver<List<BaseResponse>>(context, false) {

                    @Override
                    public void onSuccess(List<BaseResponse> results) {
                        BaseResponse<WalletInfo> walletInfoResponse = results.get(0);
                        BaseResponse<List<StockTrend>> stockTrendResponse = results.get(1);
                        // The two halves are handled separately: if one reports failure its error
                        // message is shown, but the other is still applied.
                        if (walletInfoResponse.isSuccess()) {
                            WalletInfo walletInfo = walletInfoResponse.getData();
                            String money = walletInfo.getMoney();
                            // The balance is saved to the session before the event is posted,
                            // because HomeFragment's handler reads it from AppSession.
                            AppSession.setMoney(money);
                            moneyView.setContent(money);
                            EventBusUtil.post(new MoneyChangedEvent());
                            myCountView.setContent(walletInfo.getStock_num());
                            todayPriceView.setContent(walletInfo.getStock_price());
                        } else {
                            ToastUtil.showLong(walletInfoResponse.getErrorMessage());
                        }
                        if (stockTrendResponse.isSuccess()) {
                            List<StockTrend> trends = stockTrendResponse.getData();
                            showStockChart(trends);
                        } else {
                            ToastUtil.showLong(stockTrendResponse.getErrorMessage());
                        }
                    }

                    @Override
                    protected boolean isSuccessful(List<BaseResponse> data) {
                        // Success only means both slots are present; the per-response success
                        // flags are checked in onSuccess.
                        return data.size() >= 2;
                    }

                    @Override
                    protected String getFailureMessage(List<BaseResponse> data) {
                        // A fixed message for the case where isSuccessful returns false.
                        return "请求失败";
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner whether the load came from pull-to-refresh or
                        // from onResume.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }


    @Override
    protected void initData() {
        super.initData();
        withdrawButton.setOnClickListener(this);
        moneyView.setOnClickListener(this);
        todayPriceView.setOnClickListener(this);
        myCountView.setOnClickListener(this);
        // Pull-to-refresh loads without the login check that onResume applies.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWalletData();
            }
        });
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        refreshLayout = findView(R.id.srl);
        moneyView = findView(R.id.tv_money);
        todayPriceView = findView(R.id.tv_today_price);
        myCountView = findView(R.id.tv_my_count);
        withdrawButton = findView(R.id.btn_withdraw_cash);
        chartView = findView(R.id.line_chart);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_withdraw_cash: {//提现
                WithdrawCashActivity.start(context);
                break;
            }
            case R.id.tv_money: {//当前余额流水
                // The second argument selects the record list: 0 for the balance, 1 for the stock
                // count, 2 for the price.
                WithdrawCashRecordActivity.start(context, 0);
                break;
            }
            case R.id.tv_my_count: {//我的股票数量流水
                WithdrawCashRecordActivity.start(context, 1);
                break;
            }
            case R.id.tv_today_price: {//今日股价流水
                WithdrawCashRecordActivity.start(context, 2);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the withdraw screen reloads the figures, but
        // only for a logged-in user.
        if (AppSession.isLoggedIn()) {
            loadWalletData();
        }
    }
}

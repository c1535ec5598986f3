/*
 * Shows five paged record lists in a ViewPager under a TabLayout, one per record type, with a
 * header that gives the selected tab's title and a summary amount. The arrays adapters, titles,
 * defaultMoneys and pages are all indexed by the same type number, 0 to 4. That number is also the
 * pager position, because initView builds the pages in that order. loadData fetches one page for
 * one type, stores the summary and the page number, and either replaces or appends that type's
 * rows; both pull-to-refresh and load-more call it. initView creates every adapter before firing
 * the five initial loads, and the success callback depends on that order.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.adapter.ViewPagerAdapter;
import cmhb.vip.adapter.WithdrawCashRecordAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.RecordList;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.ApiService;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;
import app.vip.view.FixNumberRunningTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提现记录
 */
public class WithdrawCashRecordActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvBarTitle; // bar title

    private TextView tvFilter;
    private TabLayout tabLayout;
    private TextView tvTitle; // 标题
    private FixNumberRunningTextView tvMoney;
    private ViewPager viewPager;

    /**
     * Filled by createRecyclerView. The callbacks in loadData dereference adapters[type], so a
     * load for a type must not start before that type's page has been created.
     */
    private WithdrawCashRecordAdapter[] adapters = new WithdrawCashRecordAdapter[5];
    private String[] titles = {"红包股价值", "红包股数", "红包股价", "发红包", "提现记录"};
    /**
     * Holds the summary amount shown in the header for each type. Only a refresh response replaces
     * it, so load-more pages never change it.
     */
    private String[] defaultMoneys = {"0.00", "0.00", "0.00", "0.00", "0.00"};

    /**
     * 当前页码
     */
    private int[] pages = {0, 0, 0, 0, 0};

    /**
     * index picks the tab shown first and must be 0 to 4; WithdrawCashActivity passes 4 for the
     * withdrawal records.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, WithdrawCashRecordActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * refreshLayout is used only to stop its spinner and may be null. isShowError is passed on to
     * ResponseObserver, and among the calls here only the initial load of type 0 sets it to true.
     */
    private void loadData(final SwipeRefreshLayout refreshLayout, final int type, final boolean refresh, boolean isShowError) {

        ApiService apiService = ApiClient.getService();
        Observable<BaseResponse<RecordList>> observable;

        // A refresh asks for page 1; pages[type] changes only when a page arrives, so a failed
        // refresh keeps the page of the rows still shown.
        int page = refresh ? 1 : pages[type] + 1;

        // The observer is built before the endpoint is chosen. For a type outside 0 to 4, the
        // method returns without ever subscribing it.
        ResponseObserver<RecordList> responseObserver = new ResponseObserver<RecordList>(context, isShowError) {
            @Override
            public void onSuccess(RecordList data) {

                // Each type reads a different summary field from the same RecordList response. An
                // empty or null value falls back to "0.00".
                String money = "0.00";
                switch (type) {
                    case 0:
                        money = data.getTotal_receive_money();
                        break;
                    case 1:
                        money = data.getStock_num();
                        break;
                    case 2:
                        money = data.getStock_price();
                        break;
                    case 3:
                        money = data.getTotal_send_money();
                        break;
                    case 4:
                        money = data.getTotal_withdraw();
                        break;
                    default:
                        break;
                }

                if (TextUtils.isEmpty(money)) {
                    money = "0.00";
                }

                // Only a refresh response updates the header summary for its type.
                if (refresh) {
                    defaultMoneys[type] = money;
                }

                // Stores the page number the server reports, not the one requested, so the next
                // load-more asks for the page after it. For example, after a response with page 3,
                // load-more requests page 4, while a refresh requests page 1.
                pages[type] = data.getPage();
                List<RecordList.RecordListBean> recordListBeanList = data.getList();

                // Uses the selected tab rather than this response's type, so a response for a
                // background tab cannot take over the header. The call still redraws the current
                // tab, which picks up any value just stored for it.
                updateTitle(tabLayout.getSelectedTabPosition()); // 更新标题

                // A refresh replaces the rows even when the list is null or empty, which clears
                // the old rows. Load-more appends only a non-null list.
                if (refresh) {
                    // 刷新数据
                    adapters[type].setNewData(recordListBeanList);
                } else if (recordListBeanList != null) {
                    // 添加数据
                    adapters[type].addData(recordListBeanList);
                }

                // An empty or missing page is taken as the end of the data and stops further
                // load-more for this type.
                if (recordListBeanList == null || recordListBeanList.isEmpty()) {
                    adapters[type].loadMoreEnd();
                } else {
                    adapters[type].loadMoreComplete();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Null for the initial loads and for load-more, which have no spinner to stop.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void showResponseError(BaseResponse<RecordList> response) {
                super.showResponseError(response);

                // A failed load-more is marked as failed rather than ended, so this type can still
                // load more later. A failed refresh only stops the spinner in onFinish and leaves
                // both pages[type] and the shown rows as they were.
                if (!refresh) {
                    adapters[type].loadMoreFail();
                }

            }

            @Override
            public void showError(ErrorType errorType, Throwable e) {
                super.showError(errorType, e);

                // Network and other errors follow the same rule as error responses.
                if (!refresh) {
                    adapters[type].loadMoreFail();
                }
            }
        };

        // These case numbers must match titles, the summary switch above and the type cases in
        // WithdrawCashRecordAdapter.
        switch (type) {
            case 0: // 红包股价值
                observable = apiService.getMoneyChangeList(page);
                break;
            case 1: // 红包股数
                observable = apiService.getReceiveStockList(page);
                break;
            case 2: // 红包股价
                observable = apiService.getStockTrendRecords(page);
                break;
            case 3: // 发红包
                observable = apiService.getSendRecords(page);
                break;
            case 4: // 提现记录
                observable = apiService.getDepositList(page);
                break;
            default:
                return;
        }

        observable.compose(rxTransformer())
                .subscribe(responseObserver);
    }

    /**
     * Builds the list for one type and registers its adapter in adapters[type]. Load-more reuses
     * the same type and passes false for isShowError.
     */
    private RecyclerView createRecyclerView(Context context, final int type) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        WithdrawCashRecordAdapter adapter = new WithdrawCashRecordAdapter(type);
        adapter.setEnableLoadMore(true); // Enable load more
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passes no refresh layout and refresh false, so the page after pages[type] is
                // requested.
                loadData(null, type, false, false);
            }
        }, recyclerView);
        // Inflating the empty view by layout id uses the bound RecyclerView, so the adapter is
        // bound before this call.
        adapter.setEmptyView(R.layout.empty_view);
        adapters[type] = adapter;
        return recyclerView;
    }

    /**
     * Wraps one type's list in a pull-to-refresh container. A pull reloads page 1 for that type,
     * and the container's spinner is stopped when the request finishes.
     */
    private SwipeRefreshLayout createPage(Context context, final int type) {
        final SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(createRecyclerView(context, type));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadData(refreshLayout, type, true, false);
            }
        });
        return refreshLayout;
    }

    /**
     * 更新标题
     */
    private void updateTitle(int type) {
        tvTitle.setText(titles[type]);
        tvBarTitle.setText(titles[type]);
        // Shows the stored summary, which is "0.00" until that type's first refresh succeeds.
        tvMoney.setContent(defaultMoneys[type]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_record;
    }

    @Override
    protected void initData() {
        super.initData();

        ivBack = findViewById(R.id.iv_back);
        tvBarTitle = findViewById(R.id.tv_bar_title);
        tvFilter = findViewById(R.id.tv_filter);
        tabLayout = findViewById(R.id.tab_layout);
        tvTitle = findViewById(R.id.tv_title);
        tvMoney = findViewById(R.id.tv_money);
        viewPager = findViewById(R.id.vp);
    }

    @Override
    protected void initView() {
        super.initView();

        ivBack.setOnClickListener(this);
        tvFilter.setOnClickListener(this);

        // A local list of the five page views, separate from the page-counter field of the same
        // name. Adding the views in type order makes each pager position equal its type.
        List<View> pages = new ArrayList<>();
        pages.add(createPage(context, 0));
        pages.add(createPage(context, 1));
        pages.add(createPage(context, 2));
        pages.add(createPage(context, 3));
        pages.add(createPage(context, 4));

        List<String> titleList = Arrays.asList(titles);
        viewPager.setAdapter(new ViewPagerAdapter(context, pages, titleList));
        // setupWithViewPager creates the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 切换tab
                updateTitle(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The index extra, default 0, picks the first tab. updateTitle is also called directly,
        // because selecting position 0, which is already current, fires no tab change.
        if (extras != null) {
            int index = extras.getInt("index", 0);
            viewPager.setCurrentItem(index);
            updateTitle(index); // 更新标题
        } else {
            updateTitle(0); // 更新标题
        }

        // 加载数据
        loadData(null, 0, true, true);
        // The remaining four types load their first page at the same time and pass false for
        // isShowError.
        loadData(null, 1, true, false);
        loadData(null, 2, true, false);
        loadData(null, 3, true, false);
        loadData(null, 4, true, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_filter:
                onFilter();
                break;
        }
    }

    private void onFilter() {
        // 筛选
    }
}

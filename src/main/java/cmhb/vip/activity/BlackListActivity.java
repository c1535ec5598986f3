/*
 * Shows the user's block list as a paged list with pull-to-refresh, and removes a row through the
 * server. initData finds the views and initView wires them, so initData must have run before
 * initView. Every fetch goes through loadData. It asks the server for page + 1 and stores the page
 * number the server returns in the shared page field, so the first load, refresh and load-more all
 * use that one counter. A row-child click sends removeBlackList for that row's user and drops the
 * row only after the call succeeds.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cmhb.vip.R;
import cmhb.vip.adapter.BlackListAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.BlackList;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class BlackListActivity extends BaseActivity {

    private ImageView backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BlackListAdapter adapter;
    /**
     * Last page number the server reported; 0 means nothing is loaded yet, so the next request
     * asks for page 1.
     */
    private int page = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initData() {
        super.initData();

        backButton = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.srl);
        recyclerView = findViewById(R.id.list);
    }

    @Override
    protected void initView() {
        super.initView();
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 without the loading dialog, since the swipe
                // spinner already shows progress.
                loadData(true, false);
            }
        });
        adapter = new BlackListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Bound before load-more and the empty view are set up, because the layout-id form of
        // setEmptyView inflates into the bound RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(false, false);
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the user up by position when the click happens; the row is removed only
                // after the server confirms, wherever that user's row is by then.
                final String userId = ((UserInfo) BlackListActivity.this.adapter.getData().get(position)).getBlack_user_id();
                ApiClient.getService().removeBlackList(userId)
                        .compose(rxTransformer())
                        .subscribe(new ResponseObserver<Object>(context) {
                            @Override
                            public void onSuccess(Object o) {
                                List<?> data = BlackListActivity.this.adapter.getData();
                                // Removes only the first row whose id matches; if that row has
                                // gone, for instance after a refresh, nothing is removed.
                                for (int i = 0; i < data.size(); i++) {
                                    if (userId.equals(((UserInfo) data.get(i)).getBlack_user_id())) {
                                        BlackListActivity.this.adapter.remove(i);
                                        break;
                                    }
                                }
                            }
                        });
            }
        });
        adapter.setEmptyView(R.layout.empty_view);
        // The first load shows the loading dialog, since the list starts empty.
        loadData(true, true);
    }

    /**
     * With refresh true, page is reset, so the request asks for page 1 and the result replaces the
     * rows. With false it asks for the page after the last one loaded: after page 2, load-more
     * requests page 3 and appends it.
     */
    private void loadData(boolean refresh, boolean isShowLoading) {
        if (refresh) {
            page = 0;
        }
        ApiClient.getService().getBlackList(page + 1).compose(rxTransformer()).subscribe(new ResponseObserver<BlackList>(context, isShowLoading) {

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(BlackList blackList) {
                // Taken from the response rather than counted locally, so the next load-more
                // follows the page the server says it sent.
                page = blackList.getPage();
                List<UserInfo> userInfos = blackList.getList();
                if (refresh) {
                    adapter.setNewData(userInfos);
                } else if (userInfos != null) {
                    adapter.addData(userInfos);
                }

                // A null or empty page ends load-more so the footer stops asking; a page with rows
                // resets the footer for the next scroll to the bottom.
                if (userInfos == null || userInfos.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void showResponseError(BaseResponse<BlackList> response) {
                super.showResponseError(response);
                // Marks load-more as failed after refresh and load-more requests alike, so the
                // footer offers a retry.
                adapter.loadMoreFail();
            }

            @Override
            public void showError(ErrorType type, Throwable e) {
                super.showError(type, e);
                adapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

        }
    }
}

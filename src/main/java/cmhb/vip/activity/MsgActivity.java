/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more at the bottom.
 * Views found in initData are wired in initView, which needs them to be set already. loadData
 * requests page + 1 from getMessages and keeps the page number the server returns in the shared
 * page field, and a refresh resets that field to 0 first. Refresh replaces the rows, load-more
 * appends them, and a null or empty page ends load-more.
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
import cmhb.vip.adapter.MsgListAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.Msg;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class MsgActivity extends BaseActivity {

    private ImageView backButton;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MsgListAdapter adapter;
    /**
     * 0 before anything is loaded, so the first request is for page 1; afterwards it holds the
     * page the server last reported.
     */
    private int page = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, MsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg;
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

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MsgListAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(false, false);
            }
        }, recyclerView);
        adapter.setEmptyView(R.layout.empty_view);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, false);
            }
        });
        loadData(true, true);
    }

    /**
     * Example: with page 2 loaded, load-more sends 3, while a refresh resets page and sends 1.
     */
    private void loadData(boolean refresh, boolean isShowLoading) {
        if (refresh) {
            page = 0;
        }
        ApiClient.getService().getMessages(page + 1).compose(rxTransformer()).subscribe(new ResponseObserver<Msg>(context, isShowLoading) {

            @Override
            public void onFinish() {
                super.onFinish();
                // Guarded so a request that ends with no refresh layout found does not throw.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(Msg msg) {
                // Follows the server's page number rather than adding one locally.
                page = msg.getPage();
                List<Msg.MsgBean> msgBeans = msg.getList();
                if (refresh) {
                    adapter.setNewData(msgBeans);
                } else if (msgBeans != null) {
                    adapter.addData(msgBeans);
                }

                // A null or empty page ends load-more so the footer stops asking; a page with rows
                // lets the next scroll load more.
                if (msgBeans == null || msgBeans.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void showResponseError(BaseResponse<Msg> response) {
                super.showResponseError(response);
                // Only a failed load-more marks the footer as failed; a failed refresh leaves the
                // footer as it was.
                if (!refresh) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void showError(ErrorType type, Throwable e) {
                super.showError(type, e);
                if (!refresh) {
                    adapter.loadMoreFail();
                }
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

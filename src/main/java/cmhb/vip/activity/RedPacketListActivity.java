/*
 * Shows two swipe-refreshable, paged lists of red packets: those received and those sent. Each
 * list sits under a header of totals. initData finds the static views, and initView then inflates
 * both headers before building the pager, because every tab stacks its header above its list. The
 * first load zips one request per list so both bind together. Later pull-to-refresh and load-more
 * requests go through loadPage, and the bind methods write the totals, replace or append rows, and
 * store the page number the server reports back.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.adapter.RedPacketListAdapter;
import cmhb.vip.adapter.ViewPagerAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.ListRedPacket;
import cmhb.vip.model.ListRedPacketBean;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.LoadingObserver;
import cmhb.vip.network.ResponseObserver;
import app.vip.utils.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class RedPacketListActivity extends BaseActivity
{
	private ImageView backButton;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Inflated in initHeaders and placed above the sent list by createPagerAdapter, so it must
	 * exist before the pager is built.
	 */
	private View sentHeader;
	private View receivedHeader;
	/**
	 * These four text views live inside the two headers and are written only when a list is
	 * refreshed.
	 */
	private TextView sendAmountText;
	private TextView sendCountText;
	private TextView receiveAmountText;
	private TextView walletAmountText;
	private SwipeRefreshLayout sentRefresh;
	private SwipeRefreshLayout receivedRefresh;
	private RedPacketListAdapter sentAdapter;
	private RedPacketListAdapter receivedAdapter;
	/**
	 * Starts at 1 so the first zipped load asks for page 1, and afterwards holds the page the
	 * server last reported for rows already shown.
	 */
	private int sentPage = 1;
	private int receivedPage = 1;

	/**
	 * Wraps the given view as the single child of a full-size SwipeRefreshLayout, whose listener
	 * createPagerAdapter sets afterwards.
	 */
	private SwipeRefreshLayout createRefreshLayout(
			Context context, View main)
	{
		SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(context);
		refreshLayout.setLayoutParams(new ViewGroup
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.addView(main);
		return refreshLayout;
	}

	/**
	 * Puts the header above the list in one vertical layout, so the header stays fixed while only
	 * the list scrolls.
	 */
	private View createStackedLayout(View header, View main)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout
				.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(header);
		layout.addView(main);
		return layout;
	}

	/**
	 * Starts the screen with no extras, because it loads all its data itself.
	 */
	public static void start(@NonNull Context context)
	{
		Intent intent = new Intent(context,
				RedPacketListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_red_packet_list;
	}

	@Override
	protected void initData()
	{
		// initView dereferences these three fields, so they must be found before it runs.
		super.initData();
		backButton = findViewById(R.id.iv_back);
		tabLayout = findViewById(R.id.tab_layout);
		viewPager = findViewById(R.id.vp);
	}

	@Override
	protected void initView()
	{
		super.initView();
		// Must come before createPagerAdapter, because the headers are inflated against viewPager
		// and then added into each tab's stacked layout.
		initHeaders();
		backButton.setOnClickListener(this);
		viewPager.setAdapter(createPagerAdapter());
		tabLayout.setupWithViewPager(viewPager);
		// Runs last because the bind methods it triggers write into the adapters and header views
		// created just above.
		loadInitialData();
	}

	/**
	 * On refresh, the header totals are rewritten with fallbacks and the rows are replaced
	 * outright; otherwise a non-null page is appended. A non-empty page marks load-more complete
	 * so more can be asked for, while an empty or null page ends load-more; for example, an empty
	 * page 4 leaves the rows as they are and stops further requests.
	 */
	private void bindSentPacket(
			@NonNull ListRedPacket data,
			boolean refresh)
	{
		final List<ListRedPacketBean> list = data.getList();
		// Taken from the response even when the list is empty, so the next load-more asks for the
		// page after this one.
		sentPage = data.getPage();
		if (refresh)
		{
			final String totalSendMoney = data.getTotal_send_money();
			final String totalReceiverAmount =
					data.getTotal_receiver_amount();
			final String sendAmount = TextUtils.isEmpty(
					totalSendMoney) ? "0.00" : totalSendMoney;
			// The sent header labels this second value as a count of people, so it falls back to
			// "0" rather than a money format.
			final String sendCount = TextUtils.isEmpty(
					totalReceiverAmount) ? "0" : totalReceiverAmount;
			sendAmountText.setText(sendAmount);
			sendCountText.setText(sendCount);
			sentAdapter.setNewData(list);
		}
		else if (list != null)
		{
			sentAdapter.addData(list);
		}
		if (list != null && list.size() > 0)
		{
			sentAdapter.loadMoreComplete();
		}
		else
		{
			sentAdapter.loadMoreEnd();
		}
	}

	@NonNull
	private RecyclerView createRecyclerView(@NonNull Context context)
	{
		RecyclerView recyclerView = new RecyclerView(context);
		recyclerView.setLayoutParams(new ViewGroup
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		return recyclerView;
	}

	/**
	 * Mirrors bindSentPacket for the received tab, but fills in the received total and the wallet
	 * balance, both falling back to "0.00".
	 */
	private void bindReceivedPacket(
			@NonNull ListRedPacket data,
			boolean refresh)
	{
		final List<ListRedPacketBean> list = data.getList();
		receivedPage = data.getPage();
		if (refresh)
		{
			final String totalReceiveMoney = data.getTotal_receive_money();
			final String walletMoney = data.getWallet_money();
			final String receiveAmount = TextUtils.isEmpty(
					totalReceiveMoney) ? "0.00" : totalReceiveMoney;
			final String walletAmount = TextUtils.isEmpty(
					walletMoney) ? "0.00" : walletMoney;
			receiveAmountText.setText(receiveAmount);
			walletAmountText.setText(walletAmount);
			receivedAdapter.setNewData(list);
		}
		else if (list != null)
		{
			receivedAdapter.addData(list);
		}
		if (list != null && list.size() > 0)
			receivedAdapter.loadMoreComplete();
		else
			receivedAdapter.loadMoreEnd();
	}

	/**
	 * Builds both tabs. For each one it creates a RecyclerView with its adapter, load-more
	 * listener and item click, then wraps the header and list in a swipe-refresh layout. Received
	 * is placed at index 0 and sent at index 1, and the title list follows the same order. The two
	 * refresh fields set here are what loadPage's onFinish stops.
	 */
	@NonNull
	private PagerAdapter createPagerAdapter()
	{
		final RecyclerView receivedListView = createRecyclerView(context);
		final RecyclerView sentListView = createRecyclerView(context);
		receivedAdapter = new RedPacketListAdapter(false);
		sentAdapter = new RedPacketListAdapter(true);
		receivedAdapter.setEnableLoadMore(true);
		sentAdapter.setEnableLoadMore(true);
		receivedAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
		{
			@Override
			public void onLoadMoreRequested()
			{
				loadPage(false, false);
			}
		}, receivedListView);
		sentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
		{
			@Override
			public void onLoadMoreRequested()
			{
				loadPage(false, true);
			}
		}, sentListView);
		receivedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				final ListRedPacketBean item = (ListRedPacketBean) receivedAdapter.getItem(position);
				// Received rows open their detail by receive-history id, while sent rows open
				// theirs by packet id.
				RedPacketDetailActivity.startByHistory(context, item.getReceive_history_id());
			}
		});
		sentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				final ListRedPacketBean item = (ListRedPacketBean) sentAdapter.getItem(position);
				RedPacketDetailActivity.startFromSend(context, item.getPacket_id());
			}
		});
		receivedAdapter.setEmptyView(R.layout.empty_view);
		sentAdapter.setEmptyView(R.layout.empty_view);
		receivedListView.setAdapter(receivedAdapter);
		sentListView.setAdapter(sentAdapter);
		List<View> viewList = new ArrayList<>();
		// Assigns the fields that loadPage's onFinish later uses to stop the spinner.
		receivedRefresh = createRefreshLayout(context, createStackedLayout(
				receivedHeader, receivedListView));
		sentRefresh = createRefreshLayout(context, createStackedLayout(
				sentHeader, sentListView));
		receivedRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadPage(true, false);
			}
		});
		sentRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadPage(true, true);
			}
		});
		viewList.add(receivedRefresh);
		viewList.add(sentRefresh);
		List<String> titleList = new ArrayList<>();
		titleList.add("收到的红包");
		titleList.add("我发出的红包");
		return new ViewPagerAdapter(context, viewList, titleList);
	}

	/**
	 * Inflates the same header layout twice without attaching it, so each copy can later be added
	 * to its own stacked layout. Only the sent header has its titles overwritten, and the received
	 * header keeps the titles from the layout.
	 */
	private void initHeaders()
	{
		receivedHeader = LayoutInflater.from(context).inflate(
				R.layout.header_red_packet_list, viewPager, false);
		sentHeader = LayoutInflater.from(context).inflate(
				R.layout.header_red_packet_list, viewPager, false);
		sendAmountText = sentHeader.findViewById(R.id.tv_price1);
		sendCountText = sentHeader.findViewById(R.id.tv_price2);
		receiveAmountText = receivedHeader.findViewById(R.id.tv_price1);
		walletAmountText = receivedHeader.findViewById(R.id.tv_price2);
		((TextView) sentHeader.findViewById(R.id.tv_title1)).setText("红包总金额(元)");
		((TextView) sentHeader.findViewById(R.id.tv_title2)).setText("累计影响(人)");
	}

	/**
	 * zip emits once, after both requests have answered, and fails as a whole if either stream
	 * errors.
	 */
	private void loadInitialData()
	{
		Observable.zip(
				ApiClient.getService().getSendList(sentPage),
				ApiClient.getService().getReceiveHistory(receivedPage),
				new BiFunction<
						BaseResponse<ListRedPacket>,
						BaseResponse<ListRedPacket>,
						List<BaseResponse<ListRedPacket>>>()
				{
					@Override
					public List<BaseResponse<ListRedPacket>> apply(
							BaseResponse<ListRedPacket> sent,
							BaseResponse<ListRedPacket> received)
					{
						List<BaseResponse<ListRedPacket>> responseList = new ArrayList<>();
						responseList.add(sent);
						responseList.add(received);
						return responseList;
					}
				}
		).compose(rxTransformer()).subscribe(new LoadingObserver<List<BaseResponse<ListRedPacket>>>(context)
		{
			// Always true, so success is judged separately for each response in onSuccess.
			@Override
			protected boolean isSuccessful(
					List<BaseResponse<ListRedPacket>> listBaseResponse)
			{
				return true;
			}

			@Override
			public void onSuccess(List<BaseResponse<ListRedPacket>> result)
			{
				// Indices follow the order the BiFunction added them: sent first, then received.
				final BaseResponse<ListRedPacket> sent = result.get(0);
				final BaseResponse<ListRedPacket> received = result.get(1);
				// Each tab is handled on its own, so a failed sent response shows a toast and
				// still lets the received list bind.
				if (sent.isSuccess())
				{
					bindSentPacket(sent.getData(), true);
				}
				else
				{
					ToastUtil.showLong(sent.getErrorMessage());
				}
				if (received.isSuccess())
				{
					bindReceivedPacket(received.getData(), true);
				}
				else
				{
					ToastUtil.showLong(received.getErrorMessage());
				}
			}

			@Override
			protected String getFailureMessage(
					List<BaseResponse<ListRedPacket>> listBaseResponse)
			{
				return null;
			}
		});
	}

	/**
	 * sentTab true selects the sent tab, false the received tab. refresh true restarts from page
	 * 1 and replaces the list; false appends the next page.
	 */
	public void loadPage(final boolean refresh, boolean sentTab)
	{
		Observable observable;
		ResponseObserver<ListRedPacket> observer;
		if (sentTab)
		{
			// A refresh asks for page 1; the page number the server returns then replaces sentPage
			// in bindSentPacket, so a failed refresh keeps the page of the rows still shown.
			// The next page is always one past the last page the server reported, so sentPage must
			// hold the page of the data already shown and never the next page to fetch.
			observable = ApiClient.getService().getSendList(refresh ? 1 : sentPage + 1);
			observable = observable.compose(rxTransformer());
			// onFinish stops the spinner after both refreshes and load-mores. A failed load-more
			// marks the adapter's load-more as failed, while a failed refresh only shows the error
			// and leaves the rows already shown unchanged.
			observer = new ResponseObserver<ListRedPacket>(context, false)
			{
				@Override
				public void onFinish()
				{
					super.onFinish();
					sentRefresh.setRefreshing(false);
				}

				@Override
				public void onSuccess(ListRedPacket data)
				{
					bindSentPacket(data, refresh);
				}

				@Override
				public void showResponseError(BaseResponse<ListRedPacket> response)
				{
					super.showResponseError(response);
					if (!refresh)
						sentAdapter.loadMoreFail();
				}

				@Override
				public void showError(ErrorType errorType, Throwable t)
				{
					super.showError(errorType, t);
					if (!refresh)
						sentAdapter.loadMoreFail();
				}
			};
		}
		else
		{
			// Same page rule as the sent tab: page 1 on refresh, otherwise one past the page last
			// reported.
			observable = ApiClient.getService().getReceiveHistory(refresh ? 1 : receivedPage + 1);
			observable = observable.compose(rxTransformer());
			observer = new ResponseObserver<ListRedPacket>(context, false)
			{
				@Override
				public void onFinish()
				{
					super.onFinish();
					receivedRefresh.setRefreshing(false);
				}

				@Override
				public void onSuccess(ListRedPacket data)
				{
					bindReceivedPacket(data, refresh);
				}

				@Override
				public void showResponseError(BaseResponse<ListRedPacket> response)
				{
					super.showResponseError(response);
					if (!refresh)
						receivedAdapter.loadMoreFail();
				}

				@Override
				public void showError(ErrorType errorType, Throwable t)
				{
					super.showError(errorType, t);
					if (!refresh)
						receivedAdapter.loadMoreFail();
				}
			};
		}
		// Nothing is requested until this subscription.
		observable.subscribe(observer);
	}

	/**
	 * The back button is the only view registered with this listener, in initView; it closes the
	 * screen.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}
}

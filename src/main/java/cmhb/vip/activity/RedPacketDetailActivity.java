/*
 * Shows one red packet's detail: its sender, amount, text, images, link button, recipients'
 * avatars, likes and a paged comment list. It also holds the visitor on the page for a five-second
 * countdown before back navigation is allowed. The page opens either with a receive-history id or,
 * from the sender's side, with a packet id; loadDetail picks the matching endpoint and then copies
 * both ids from the response, so comments, likes and reports use the server's values. A finished
 * detail load fetches the first comment page, and later pages come from the adapter's load-more
 * callback. The network callbacks and onClick share the like state, the like and comment counts
 * and the link through fields.
 */
package cmhb.vip.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.adapter.CommentListAdapter;
import cmhb.vip.adapter.ImageListAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.PacketDetail;
import cmhb.vip.model.RedPacketComment;
import cmhb.vip.model.RedPacketCommentBean;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.session.AppSession;
import cmhb.vip.utils.glide.ImageLoader;
import app.vip.view.CommentDialog;
import cmhb.vip.view.popup.ActionPopup;
import cmhb.vip.view.popup.ActionPopupItem;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class RedPacketDetailActivity extends BaseActivity {
    private ImageView backButton;
    private TextView timeText;
    private ImageView headerImage;
    private TextView senderName;
    private TextView rangeText;
    private TextView moneyText;
    private TextView changeText;
    private TextView unitText;
    private TextView tipText;
    private RelativeLayout headersLayout;
    private TextView recipientsText;
    /**
     * Five fixed avatar slots; loadDetail fills as many as the list has and hides the rest, so
     * recipients past the fifth are never shown.
     */
    private RoundedImageView[] headerImages = new RoundedImageView[5];
    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView adText;
    private TextView adMasterText;

    private RelativeLayout contentLayout;
    private CheckedTextView likeCountText;
    private TextView contentText;
    private RecyclerView imageList;
    private Button goUrlButton;

    private ImageView moreButton;

    private TextView commentCountText;
    private RecyclerView commentList;

    private TextView addCommentText;
    private CheckedTextView likeText;

    private NestedScrollView scrollView;
    private ImageListAdapter imageAdapter;
    private CommentListAdapter commentAdapter;

    private int commentCount = 0;
    private int likeCount = 0;
    private boolean liked = false;
    /**
     * Seconds left before leaving is allowed. onBackPressed checks it for the system back key, the
     * back icon and the timer label, and it only ever counts down.
     */
    private int countdown = 5;
    /**
     * Keys the comment list and new comments; it is overwritten from each detail response.
     */
    private String packetId;
    /**
     * Keys like, unlike and report requests; it is overwritten from each detail response.
     */
    private String historyId;
    private String androidLink;
    private String sendUserId;
    /**
     * Chooses which detail endpoint loadDetail calls; only startFromSend sets it.
     */
    private boolean fromSend;

    // Ticks once per second; the page can only be left once the countdown reaches zero
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countdown--;
            // Worked timing: the label starts at "5", ticks at 1 to 4 seconds show 4, 3, 2 and 1,
            // and the tick at 5 seconds brings the count to 0, hides the label and drops any
            // queued tick.
            if (countdown <= 0) {
                countdownHandler.removeMessages(0);

                if (!isFinishing() && commentCountText != null) {
                    timeText.setVisibility(View.GONE);
                }
            } else {
                // No new tick is posted once the activity is finishing, so the chain of delayed
                // messages ends there.
                if (!isFinishing() && commentCountText != null) {
                    timeText.setText(String.valueOf(countdown));
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * Opens the page for a received packet; loadDetail then uses the history-based endpoint and
     * learns the packet id from the response.
     */
    public static void startByHistory(Context context, String historyId) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra("historyId", historyId);
        context.startActivity(intent);
    }

    /**
     * Opens the page from the sender's side; the fromSend flag makes loadDetail use the
     * self-packet endpoint keyed by packet id.
     */
    public static void startFromSend(Context context, String packetId) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra("packetId", packetId);
        intent.putExtra("fromSend", true);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // Drops the pending tick so the handler does not keep rescheduling itself after the page
        // is closed.
        countdownHandler.removeMessages(0);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_packet_datail;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.c_d7593f;
    }

    /**
     * Binds every view field; initView, the click handler and the network callbacks all
     * dereference these.
     */
    @Override
    protected void initData() {
        super.initData();
        backButton = findViewById(R.id.iv_back);
        timeText = findViewById(R.id.tv_time);
        headerImage = findViewById(R.id.iv_header);
        senderName = findViewById(R.id.tv_name);
        rangeText = findViewById(R.id.tv_range);
        moneyText = findViewById(R.id.tv_money);
        changeText = findViewById(R.id.tv_change);
        unitText = findViewById(R.id.tv_unit);
        tipText = findViewById(R.id.tv_tip);
        recipientsText = findViewById(R.id.tv_recipients);
        refreshLayout = findViewById(R.id.srl);
        adLayout = findViewById(R.id.rl_ad);
        adImage = findViewById(R.id.iv_ad);
        adText = findViewById(R.id.tv_ad);
        adMasterText = findViewById(R.id.tv_ad_master);
        contentLayout = findViewById(R.id.rl_content);
        likeCountText = findViewById(R.id.tv_like_count);
        contentText = findViewById(R.id.tv_content);
        imageList = findViewById(R.id.iv_list);
        goUrlButton = findViewById(R.id.btn_go_url);
        moreButton = findViewById(R.id.iv_more);
        commentCountText = findViewById(R.id.tv_comment_count);
        commentList = findViewById(R.id.comment_list);
        addCommentText = findViewById(R.id.tv_add_comment);
        likeText = findViewById(R.id.tv_like);
        scrollView = findViewById(R.id.nsv);
        headersLayout = findViewById(R.id.rl_headers);
        headerImages[0] = findViewById(R.id.iv_header1);
        headerImages[1] = findViewById(R.id.iv_header2);
        headerImages[2] = findViewById(R.id.iv_header3);
        headerImages[3] = findViewById(R.id.iv_header4);
        headerImages[4] = findViewById(R.id.iv_header5);
    }

    @Override
    protected void initView() {
        super.initView();
        scrollView.scrollTo(0, 0);
        // Without extras the ids stay null and fromSend stays false, so the history endpoint is
        // called.
        if (extras != null) {
            historyId = extras.getString("historyId", "");
            packetId = extras.getString("packetId", "");
            fromSend = extras.getBoolean("fromSend", false);
        }
        // The first load shows the progress indicator; swipe refreshes pass false because the
        // refresh spinner already shows progress.
        loadDetail(true);
        initMoreMenu();
        initCommentDialog();

        // Every listener here is this activity, so all these taps are dispatched through onClick
        // below.
        backButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
        adText.setOnClickListener(this);
        adMasterText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        likeText.setOnClickListener(this);
        addCommentText.setOnClickListener(this);
        imageList.setOnClickListener(this);
        contentText.setOnClickListener(this);
        goUrlButton.setOnClickListener(this);
        timeText.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail(false);
            }
        });
        // Images are laid out three per row.
        imageList.setLayoutManager(new GridLayoutManager(context, 3));
        imageAdapter = new ImageListAdapter();
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each adapter entry is one image URL split out of the packet's image string in
                // loadDetail.
                PhotoActivity.start(context, (String) imageAdapter.getData().get(position));
            }
        });
        imageList.setAdapter(imageAdapter);

        commentAdapter = new CommentListAdapter();
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentAdapter.bindToRecyclerView(commentList);
        commentAdapter.setEnableLoadMore(true);

        // Reaching the end of the comment list asks for the next page by appending.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadComments(true);
            }
        }, commentList);

        // The countdown label shows the full count until the first tick a second later.
        timeText.setText(String.valueOf(countdown));
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void loadDetail(boolean showProgress) {
        // The comment page is reset by loadComments(false) once the first page arrives, so a
        // failed refresh keeps the page of the comments still shown.
        Observable observable;
        if (fromSend) {
            observable = ApiClient.getService().getSelfPacketDetail(packetId).compose(rxTransformer());
        } else {
            observable = ApiClient.getService().getPacketDetail(historyId).compose(rxTransformer());
        }
        observable.subscribe(new ResponseObserver<PacketDetail>(context, showProgress) {
            @Override
            public void onSuccess(final PacketDetail detail) {
                // packetId must be set from the response before loadComments(false) runs. A page
                // opened by history id has no packet id, and the comment request is keyed by it.
                packetId = detail.getPacket_id();
                loadComments(false);

                // Like, unlike and report requests use this historyId, and the blacklist and
                // report actions wait for sendUserId to be non-empty.
                historyId = detail.getReceive_history_id();
                liked = detail.getIs_like() == 1;
                sendUserId = detail.getSend_user_id();

                senderName.setText(detail.getSend_user_name());

                List<String> headers = detail.getReceiver_icon_arr();
                // A null list hides the whole avatar row. An empty list keeps the row visible with
                // every slot hidden.
                if (headers != null) {
                    headersLayout.setVisibility(View.VISIBLE);
                    // Example: with 3 avatars, slots 0 to 2 load and slots 3 and 4 are hidden;
                    // with 8 avatars, only the first five are shown.
                    for (int i = 0; i < headerImages.length; i++) {
                        if (i < headers.size()) {
                            ImageLoader.with(RedPacketDetailActivity.this)
                                    .load(headers.get(i))
                                    .placeholder(R.color.c_eeeeee)
                                    .into(headerImages[i]);
                            headerImages[i].setVisibility(View.VISIBLE);
                        } else {
                            headerImages[i].setVisibility(View.GONE);
                        }

                    }
                } else {
                    headersLayout.setVisibility(View.GONE);
                }

                ImageLoader.with(RedPacketDetailActivity.this)
                        .load(detail.getSend_head_icon())
                        .placeholder(R.color.c_eeeeee)
                        .into(headerImage);

                likeCount = detail.getTotal_like_amount();
                likeCountText.setText(String.valueOf(likeCount));

                rangeText.setText(detail.getRangeString());

                String contentStr = detail.getPacket_text();
                if (TextUtils.isEmpty(contentStr)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(contentStr);
                }
                String content = detail.getImgs();
                // Images arrive as one string joined by "||"; quoting makes the pipes literal
                // rather than regex alternation. "a||b" gives two entries. An empty string clears
                // the previous image list.
                if (!TextUtils.isEmpty(content)) {
                    String[] images = content.split(Pattern.quote("||"));
                    imageAdapter.setNewData(Arrays.asList(images));
                } else {
                    imageAdapter.setNewData(null);
                }

                String androidLinkStr = detail.getAndroid_link();
                String androidLinkTitle = detail.getAndroid_link_title();
                // With an empty link the button is hidden. With a link but no title, the button
                // keeps whatever text it already had.
                if (TextUtils.isEmpty(androidLinkStr)) {
                    goUrlButton.setVisibility(View.GONE);
                } else {
                    goUrlButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(androidLinkTitle)) {
                        goUrlButton.setText(androidLinkTitle);
                    }
                    androidLink = androidLinkStr;
                }

                String money = detail.getMoney();
                // Only the exact string "0" counts as sold out: the amount is replaced by the
                // sold-out text at 20dp and the stock, unit and tip views are hidden. Any other
                // value is shown at 40dp with those views restored, and because both branches set
                // every view a refresh can switch either way.
                if ("0".equals(money)) {
                    money = "手慢了，红包派完了";
                    moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    changeText.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                } else {
                    moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                    changeText.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.VISIBLE);
                }
                moneyText.setText(money);

                changeText.setText("+" + detail.getStock() + "红包股");

                recipientsText.setText(detail.getTotal_receive_amount());

                // The button's checked state and label follow is_like, the same source as the
                // liked field used by onClick.
                likeText.setChecked(detail.getIs_like() == 1);
                if (likeText.isChecked()) {
                    likeText.setText("已赞");
                } else {
                    likeText.setText("超赞");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the swipe-refresh spinner once the detail request finishes.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Last comment page that arrived successfully; it is 0 before any load and 1 after a fresh
     * load.
     */
    private int commentPage = 0;

    private void loadComments(final boolean append) {
        // A fresh load restarts at page 1; appending moves on to the next page. commentPage moves
        // only when the page arrives, so a failed request is asked for again.
        final int page = append ? commentPage + 1 : 1;
        ApiClient.getService().getCommentList(packetId, page).compose(rxTransformer())
                .subscribe(new ResponseObserver<RedPacketComment>(context, false) {
                    @Override
                    public void onSuccess(RedPacketComment data) {
                        commentPage = page;
                        List<RedPacketCommentBean> commentList = data.getList();
                        // The first page carries the packet's comment total.
                        if (!append) {
                            commentCount = data.getTotal_amount();
                            commentCountText.setText(String.valueOf(commentCount));
                        }
                        // A null list while appending adds nothing.
                        if (append && commentList != null) {
                            commentAdapter.addData(commentList);
                        } else if (!append) {
                            commentAdapter.setNewData(commentList);
                        }
                        // An empty page ends load-more; for example, page 4 returning [] stops
                        // further requests. A non-empty or null list completes the load, so the
                        // next scroll asks for page commentPage + 1.
                        if (commentList != null && commentList.isEmpty()) {
                            commentAdapter.loadMoreEnd();
                        } else {
                            commentAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void showResponseError(BaseResponse<RedPacketComment> response) {
                        super.showResponseError(response);
                        // Only appends report failure to the adapter's load-more footer; a failed
                        // fresh load leaves the shown list untouched.
                        if (append) {
                            commentAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void showError(ErrorType errorType, Throwable e) {
                        super.showError(errorType, e);
                        // Same rule as above for transport errors: only an append marks load-more
                        // as failed, so it can be retried.
                        if (append) {
                            commentAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private ActionPopup morePopup;

    private void initMoreMenu() {
        morePopup = new ActionPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These item ids only need to match the cases in the switch below.
        morePopup.addItem(new ActionPopupItem(1008611, "举报"));
        morePopup.addItem(new ActionPopupItem(1008612, "加入黑名单"));

        morePopup.setAnchorView(moreButton);
        morePopup.setActionPopupListener(new ActionPopup.ActionPopupListener() {
            @Override
            public void onItemClick(ActionPopupItem item, int position) {
                switch (item.getId()) {
                    case 1008611:
                        showReportDialog();
                        break;
                    case 1008612:
                        // sendUserId is filled in when the detail arrives, so choosing this before
                        // then does nothing.
                        if (!TextUtils.isEmpty(sendUserId)) {
                            ApiClient.getService().addBlackList(sendUserId)
                                    .compose(rxTransformer())
                                    .subscribe(new ResponseObserver<UserInfo>(context) {
                                        @Override
                                        public void onSuccess(UserInfo data) {
                                            ToastUtil.showLong("加入黑名单成功");
                                        }
                                    });
                        }
                        break;
                }
            }
        });
    }

    private AlertView reportDialog;

    private void showReportDialog() {
        // The report sheet is built on first use and then reused for later reports.
        if (reportDialog == null) {
            String[] reports = new String[]{"色情", "政治反动", "恶意谩骂", "违法犯罪", "虚假信息", "其他"};
            reportDialog = new AlertView.Builder()
                    .setContext(context)
                    .setStyle(AlertView.Style.ActionSheet)
                    .setTitle("举报原因")
                    .setMessage(null)
                    .setCancelText("取消")
                    .setOthers(reports)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object obj, int which) {
                            // which is the index into reports, 0 for the first reason through 5
                            // for the last, and is sent as the reason code; negative positions
                            // such as cancel are skipped.
                            if (which >= 0 && !TextUtils.isEmpty(sendUserId)) {
                                ApiClient.getService().reportPacket(historyId, which)
                                        .compose(rxTransformer())
                                        .subscribe(new ResponseObserver<UserInfo>(context) {
                                            @Override
                                            public void onSuccess(UserInfo data) {
                                                ToastUtil.showLong("举报成功");
                                            }
                                        });
                            }
                        }
                    }).build();
        }
        reportDialog.show();
    }

    private CommentDialog commentDialog;

    private void initCommentDialog() {
        commentDialog = new CommentDialog(context, new CommentDialog.CommentDialogListener() {
            @Override
            public void onSend(final CommentDialog dialog, View view) {
                final String content = dialog.getContent();
                // Blank text sends nothing, and the dialog stays open.
                if (!TextUtils.isEmpty(content)) {
                    ApiClient.getService().addComment(packetId, content)
                            .compose(rxTransformer())
                            .subscribe(new ResponseObserver<RedPacketCommentBean>(context) {
                                @Override
                                public void onSuccess(RedPacketCommentBean data) {
                                    // The list entry is built locally from the sent text, the
                                    // session user's avatar and name, and the current time in
                                    // seconds, not from the response. The count rises by one here
                                    // until the next fresh load resets it from the server total.
                                    RedPacketCommentBean commentBean = new RedPacketCommentBean();
                                    commentBean.setCreated_time(System.currentTimeMillis() / 1000);
                                    commentBean.setContent(content);
                                    commentBean.setHead_icon(AppSession.getHeadIcon());
                                    commentBean.setUser_name(AppSession.getUserName());

                                    // New comments go to the top of the list, ahead of the loaded
                                    // pages.
                                    commentAdapter.addData(0, commentBean);
                                    commentCount++;
                                    commentCountText.setText(String.valueOf(commentCount));

                                    dialog.setContent(null);
                                    dialog.dismiss();
                                }
                            });

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast while seconds remain; once the count reaches 0, normal
        // back handling runs.
        if (countdown <= 0) {
            super.onBackPressed();
        } else {
            ToastUtil.showLong("请先观看数秒");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
            // The timer label acts as a second back button, subject to the same countdown gate.
            case R.id.tv_time:
                onBackPressed();
                break;
            case R.id.iv_more:
                morePopup.show();
                break;
            case R.id.tv_like:
                Observable observable;
                ResponseObserver<PacketDetail> observer;
                // The liked field picks unlike or like. The count changes only after the server
                // confirms; for example, with likeCount 7 and liked true, a successful unlike
                // shows 6 and the unliked label.
                if (liked) {
                    observable = ApiClient.getService().unlikePacket(historyId).compose(rxTransformer());
                    observer = new ResponseObserver<PacketDetail>(context) {
                        @Override
                        public void onSuccess(PacketDetail data) {
                            liked = false;
                            likeText.setChecked(false);
                            likeCountText.setText(String.valueOf(--likeCount));
                            likeText.setText("超赞");
                        }
                    };
                } else {
                    observable = ApiClient.getService().likePacket(historyId).compose(rxTransformer());
                    observer = new ResponseObserver<PacketDetail>(context) {
                        @Override
                        public void onSuccess(PacketDetail data) {
                            liked = true;
                            likeCountText.setText(String.valueOf(++likeCount));
                            likeText.setChecked(true);
                            likeText.setText("已赞");
                        }
                    };
                }
                observable.subscribe(observer);
                break;
            case R.id.tv_add_comment:
                commentDialog.show();
                break;
            case R.id.btn_go_url:
                // Nothing happens if no link was loaded.
                if (!TextUtils.isEmpty(androidLink)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(androidLink));
                    // A new task is requested for the external app that views the link.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Checking resolveActivity first avoids the exception startActivity throws
                    // when no installed app can handle the URI; the user gets a toast with the
                    // link instead.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        ToastUtil.showLong("找不到可打开的应用：" + androidLink);
                    }
                }
                break;
            case R.id.tv_ad:
            case R.id.tv_ad_master:
            case R.id.iv_ad:
                break;
            case R.id.tv_content:
            case R.id.iv_list:
                ToastUtil.showLong("ddddd");
                break;
        }
    }
}

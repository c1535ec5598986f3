/*
 * Shows the signed-in user's profile page and routes to the trends list, customer service and
 * feedback pages, the blacklist, or logout. The name and avatar come from the stored session at
 * once, then a server request replaces them, appends the user id and saves the fresh info through
 * App.saveUserInfo.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.App;
import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.ResponseObserver;
import cmhb.vip.utils.session.AppSession;
import cmhb.vip.utils.glide.ImageLoader;

public class UserActivity extends BaseActivity {

    private ImageView backIcon;
    private ImageView headerIcon;
    private TextView nameText;
    private TextView idText;
    private TextView redPacketTrendsText;
    private TextView customerServiceText;
    private TextView feedbackText;
    private TextView blacklistText;
    private Button logoutButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void initData() {
        super.initData();
        backIcon = findViewById(R.id.iv_back);
        headerIcon = findViewById(R.id.iv_header);
        nameText = findViewById(R.id.tv_name);
        idText = findViewById(R.id.tv_id);
        redPacketTrendsText = findViewById(R.id.tv_red_packet_trends);
        customerServiceText = findViewById(R.id.tv_customer_service);
        feedbackText = findViewById(R.id.tv_feedback);
        blacklistText = findViewById(R.id.tv_blacklist);
        logoutButton = findViewById(R.id.btn_logout);
    }

    @Override
    protected void initView() {
        super.initView();
        backIcon.setOnClickListener(this);
        redPacketTrendsText.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        blacklistText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Cached session values fill the header at once so it is not blank while the request runs.
        nameText.setText(AppSession.getUserName());
        ImageLoader.with(this)
                .load(AppSession.getHeadIcon())
                .placeholder(R.color.c_eeeeee)
                .into(headerIcon);

        ApiClient.getService().getUserInfo()
                .compose(rxTransformer())
                .subscribe(new ResponseObserver<UserInfo>(context) {
                    @Override
                    public void onSuccess(UserInfo response) {
                        // Appends to whatever label text the layout already holds, so the id
                        // follows that text instead of replacing it.
                        idText.append(response.getUser_id());
                        nameText.setText(response.getUser_name());
                        ImageLoader.with(headerIcon).load(response.getHead_icon()).placeholder(R.color.c_eeeeee).into(headerIcon);
                        // Saves the response so the session values used above are current next
                        // time.
                        App.saveUserInfo(response);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Logout falls through into the back case, so the page closes after App.logout runs.
            case R.id.btn_logout:
                App.logout(context);
                // 退出登录后同样关闭页面
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_red_packet_trends:
                RedPacketListActivity.start(context);
                break;

            case R.id.tv_customer_service:
                WebActivity.start(context, "http://redpacket.example:80/page/customer_service");
                break;

            case R.id.tv_feedback:
                WebActivity.start(context, "http://redpacket.example:80/page/feedback");
                break;

            case R.id.tv_blacklist:
                BlackListActivity.start(context);
                break;
        }
    }
}

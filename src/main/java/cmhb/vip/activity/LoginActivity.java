/*
 * Login screen with a three-page intro pager, an agreement tip and a login button that calls
 * WXEntryActivity.login. initView first fetches the app settings silently and stores the
 * opening-ad image, link and time in AppSession, which FlashActivity reads on later launches. It
 * then requests location, storage and audio permissions marked as required, colours the agreement
 * part of the tip, and builds the pager with its circle indicator.
 */
package cmhb.vip.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.adapter.ViewPagerAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.AppSetting;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;
import cmhb.vip.utils.session.AppSession;
import cmhb.vip.view.indicator.CirclePageIndicator;
import cmhb.vip.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    private TextView tipText;
    private Button loginButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Positions 1 and 2 get their own titles and picture; any other position, 3 included, gets the
     * third page. The view is inflated with the pager as its parent but not attached to it, so the
     * adapter can add it itself.
     */
    private View createPage(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_login, viewPager, false);
        TextView tv_title1 = view.findViewById(R.id.tv_title1);
        TextView tv_title2 = view.findViewById(R.id.tv_title2);
        ImageView imageView = view.findViewById(R.id.iv);

        String title1;
        String title2;
        int resId;
        if (position == 1) {
            title1 = "创米红包";
            title2 = "天天抢红包，零花钱不用愁";
            resId = R.drawable.login_item_1;
        } else if (position == 2) {
            title1 = "全城广播";
            title2 = "想对城市说的话，发红包来广播";
            resId = R.drawable.login_item_2;
        } else {
            title1 = "身边的事";
            title2 = "关注身边事，做个城市小灵通";
            resId = R.drawable.login_item_3;
        }
        tv_title1.setText(title1);
        tv_title2.setText(title2);
        imageView.setImageResource(resId);
        return view;
    }

    private void initPages() {
        List<View> views = new ArrayList<>();
        views.add(createPage(1));
        views.add(createPage(2));
        views.add(createPage(3));
        // A limit equal to the page count, here 3, keeps every page alive while the user swipes.
        viewPager.setOffscreenPageLimit(views.size());
        viewPager.setAdapter(new ViewPagerAdapter(context, views));

        indicator.setViewPager(viewPager);
    }

    private void loadAppSettings() {
        // false hides the loading dialog, and the empty error handlers ignore failures, so the
        // session keeps whatever ad values it already had.
        ApiClient.getService().getAppSetting()
                .compose(rxTransformer())
                .subscribe(new ResponseObserver<AppSetting>(context, false) {
                    @Override
                    public void onSuccess(AppSetting setting) {
                        AppSession.setAdImgUrl(setting.getOpen_app_ad_img_url());
                        AppSession.setAdJumpUrl(setting.getOpen_app_ad_jump_url());
                        AppSession.setAdDisplayTime(setting.getOpen_app_ad_display_time());
                    }

                    @Override
                    public void showResponseError(BaseResponse<AppSetting> response) {

                    }

                    @Override
                    public void showError(ErrorType type, Throwable e) {

                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        super.initData();

        viewPager = findViewById(R.id.vp);
        indicator = findViewById(R.id.indicator);
        tipText = findViewById(R.id.tv_tip);
        loginButton = findViewById(R.id.btn_login);

    }

    @Override
    protected void initView() {
        super.initView();
        loginButton.setOnClickListener(this);
        tipText.setOnClickListener(this);
        //获取APP设置
        loadAppSettings();
        //请求权限
        getPermissionHelper().setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).setRequired(true).request();
        //设置提示文字
        SpannableString content = new SpannableString("登录即表示同意创米用户协议");
        // Index 7 is where "创米用户协议" begins in the 13-character text, so only those last six
        // characters are coloured. SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either end of
        // the span take the colour too.
        content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_d95941)), 7, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tipText.setText(content);
        //设置viewpager
        initPages();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tv_tip:
                // A tap on the tip opens the agreement page it names.
                WebActivity.start(context, "http://app.example:80/page/agreement");
                break;

            case R.id.btn_login:
                // Login is handed to WXEntryActivity; nothing here waits for its result.
                WXEntryActivity.login();
                break;

        }
    }
}

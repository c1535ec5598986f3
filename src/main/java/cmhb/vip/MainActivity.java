/*
 * Hosts a two-page pager with a home fragment and a wallet fragment, switched by two tab buttons
 * whose icons and labels selectTab highlights. initView uses the views bound in initData, so
 * initData must run first. After building the pager, initView fetches app settings into AppSession
 * and checks for an update, offering to open the download link. Each time the screen resumes it
 * refreshes the user info, saving it on success and logging out on most failures.
 */
package cmhb.vip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.adapter.FragmentTabAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.fragment.HomeFragment;
import cmhb.vip.fragment.WalletFragment;
import cmhb.vip.model.AppSetting;
import cmhb.vip.model.CheckUpdate;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;
import cmhb.vip.utils.session.AppSession;

import com.lihb.library.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Bound in initData and used by selectTab, so selectTab must not run before initData.
     */
    private CustomViewPager viewPager;
    private TextView homeText;
    private TextView walletText;
    private ImageView homeIcon;
    private ImageView walletIcon;

    /**
     * Position 0 selects the home tab, and any other value is treated as the wallet tab. The
     * selected icon and label get selected state and the highlight colour, while the other pair is
     * reset to the plain colour. The page switches without a scroll animation.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position, false);
        if (position == 0) {
            homeIcon.setSelected(true);
            homeText.setSelected(true);
            homeText.setTextColor(Color.parseColor("#D95941"));
            walletIcon.setSelected(false);
            walletText.setSelected(false);
            walletText.setTextColor(Color.parseColor("#999999"));
        } else {
            homeIcon.setSelected(false);
            homeText.setSelected(false);
            homeText.setTextColor(Color.parseColor("#999999"));
            walletIcon.setSelected(true);
            walletText.setSelected(true);
            walletText.setTextColor(Color.parseColor("#D95941"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        super.initData();
        viewPager = findViewById(R.id.vp);
        homeText = findViewById(R.id.tv_home);
        walletText = findViewById(R.id.tv_wallet);
        homeIcon = findViewById(R.id.iv_home);
        walletIcon = findViewById(R.id.iv_wallet);
    }

    @Override
    protected void initView() {
        super.initView();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new WalletFragment());
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        findViewById(R.id.ll_home).setOnClickListener(this);
        findViewById(R.id.ll_wallet).setOnClickListener(this);
        // Called after the adapter is set, so the pager and the tab highlighting both start on the
        // home page.
        selectTab(0);
        // Stores the opening-ad image, jump link and display time in AppSession. Errors are
        // ignored, which leaves any earlier stored values as they were.
        ApiClient.getService().getAppSetting().compose(rxTransformer())
                .subscribe(new ResponseObserver<AppSetting>(context, false) {
                    @Override
                    public void onSuccess(AppSetting response) {
                        AppSession.setAdImgUrl(response.getOpen_app_ad_img_url());
                        AppSession.setAdJumpUrl(response.getOpen_app_ad_jump_url());
                        AppSession.setAdDisplayTime(response.getOpen_app_ad_display_time());
                    }

                    @Override
                    public void showError(ErrorType type, Throwable e) {

                    }

                    @Override
                    public void showResponseError(BaseResponse<AppSetting> response) {

                    }
                });
        // Sends the version name, channel id and device id. Only a non-empty update URL in the
        // response leads to a dialog; otherwise nothing is shown.
        ApiClient.getService()
                .checkUpdate(BuildConfig.VERSION_NAME, BuildConfig.CHANNEL_ID, AppSession.getDeviceId()).compose(rxTransformer())
                .subscribe(new ResponseObserver<CheckUpdate>(context, false) {
                    @Override
                    public void onSuccess(CheckUpdate response) {
                        if (!TextUtils.isEmpty(response.getUpdate_url())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("更新提示")
                                    .setMessage("有新版本可以更新啦")
                                    .setPositiveButton("去更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(response.getUpdate_url()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // Checks that some app can handle the link before
                                            // starting it, so startActivity does not throw when
                                            // none can.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    }

                    @Override
                    public void showError(ErrorType type, Throwable e) {

                    }

                    @Override
                    public void showResponseError(BaseResponse<CheckUpdate> response) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the two tab containers are handled here; BaseActivity has already seen the click
        // through the super call above.
        switch (view.getId()) {
            case R.id.ll_home:
                selectTab(0);
                break;
            case R.id.ll_wallet:
                selectTab(1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key sends the app to the background instead of closing it
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            // Returning true consumes the key, so the default handling does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refreshes the session data stored
        // in AppSession.
        ApiClient.getService().getUserInfo().compose(rxTransformer())
                .subscribe(new ResponseObserver<UserInfo>(context, false) {
                    @Override
                    public void onSuccess(UserInfo response) {
                        App.saveUserInfo(response);
                    }

                    @Override
                    public void showError(ErrorType type, Throwable e) {
                        // A connection error, such as being offline, keeps the user signed in. Any
                        // other error type clears the session and returns to login.
                        if (type != ErrorType.CONNECT_ERROR) {
                            App.logout(context);
                        }
                    }

                    @Override
                    public void showResponseError(BaseResponse<UserInfo> response) {
                        // An error response from the server is treated the same way and logs the
                        // user out.
                        App.logout(context);
                    }
                });
    }
}

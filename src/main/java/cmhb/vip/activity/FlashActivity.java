/*
 * Shows the stored opening ad with a seconds countdown, then opens the main screen when logged in
 * or the login screen otherwise. The ad time, image and link come from AppSession. A single
 * handler message, what 0, is kept in flight: each tick lowers countdown and then either
 * reschedules itself or calls jumpToNext. jumpToNext removes pending ticks before leaving, so a
 * late tick cannot open the next screen a second time. Tapping the skip label leaves at once, and
 * tapping the ad opens its link on top of the next screen.
 */
package cmhb.vip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.MainActivity;
import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.utils.session.AppSession;

import com.bumptech.glide.Glide;

public class FlashActivity extends BaseActivity {

    private ImageView adImage;
    private TextView skipText;

    private String adUrl;
    private int countdown = 0;

    /**
     * Example: countdown 3 shows "跳过 3", the ticks show 2 and then 1, and the third tick reaches 0
     * and jumps, about 3 seconds in all.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countdown--;
            if (countdown <= 0) {
                jumpToNext();
            } else if (!isFinishing() && skipText != null) {
                skipText.setText("跳过 " + countdown);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void jumpToNext() {
        handler.removeMessages(0);
        if (AppSession.isLoggedIn()) {
            MainActivity.start(context);
        } else {
            LoginActivity.start(context);
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flash;
    }

    @Override
    protected void initData() {
        super.initData();

        adImage = findViewById(R.id.iv_ad);
        skipText = findViewById(R.id.tv_tita);
    }

    @Override
    protected void initView() {
        super.initView();
        skipText.setOnClickListener(this);
        adImage.setOnClickListener(this);

        countdown = AppSession.getAdDisplayTime();
        adUrl = AppSession.getAdJumpUrl();
        String adImgUrl = AppSession.getAdImgUrl();
        if (countdown > 0) {
            Glide.with(context).load(adImgUrl).into(adImage);//设置广告图片
            skipText.setText("跳过 " + countdown);
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            skipText.setVisibility(View.GONE);
            // With no ad time there is no countdown: the label is hidden, and the single 200 ms
            // tick takes countdown from 0 to -1 and jumps.
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tv_tita:
                jumpToNext();
                break;

            case R.id.iv_ad:
                // A tap on an ad with no link does nothing, and the countdown goes on.
                if (!TextUtils.isEmpty(adUrl)) {
                    if (AppSession.isLoggedIn()) {
                        MainActivity.start(context);
                    } else {
                        LoginActivity.start(context);
                    }
                    // Started after the next screen, so closing the web page returns to it.
                    WebActivity.start(context, adUrl);
                    handler.removeMessages(0);
                    finish();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tick still pending when the user leaves opens nothing.
        handler.removeMessages(0);
    }
}

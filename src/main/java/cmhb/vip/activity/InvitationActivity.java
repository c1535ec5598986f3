/*
 * Shows the user's range, name, avatar and an invite QR code, and shares a picture of that card.
 * The QR code is built on the device from the link returned by getShareQrCode. A second, silent
 * getUserInfo call stores fresh user data and rewrites the range and name labels from AppSession.
 * The invite button opens a share dialog. Its callback snapshots shareLayout, saves the picture to
 * the public Downloads folder and passes the file path to WXEntryActivity.shareImage.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmhb.vip.App;
import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.model.ShareQrCode;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.ResponseObserver;
import app.vip.utils.ImageSaver;
import app.vip.utils.QrCodeUtil;
import cmhb.vip.utils.glide.ImageLoader;
import cmhb.vip.utils.session.AppSession;
import app.vip.view.ShareDialog;
import cmhb.vip.wxapi.WXEntryActivity;

import com.google.zxing.BarcodeFormat;

public class InvitationActivity extends BaseActivity {

    private ImageView backButton;
    private TextView rangeText;
    private TextView ruleText;
    private ImageView headerImage;
    private TextView nameText;
    private ImageView qrCodeImage;
    private Button inviteButton;
    private RelativeLayout shareLayout;

    /**
     * Built once in initView and reused on every press of the invite button.
     */
    private ShareDialog shareDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void initData() {
        super.initData();

        backButton = findViewById(R.id.iv_back);
        rangeText = findViewById(R.id.tv_range);
        ruleText = findViewById(R.id.tv_rule);
        headerImage = findViewById(R.id.iv_header);
        nameText = findViewById(R.id.tv_name);
        qrCodeImage = findViewById(R.id.iv_qr_code);
        inviteButton = findViewById(R.id.btn_invitation);
        shareLayout = findViewById(R.id.rl_share);
    }

    @Override
    protected void initView() {
        super.initView();
        backButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        // Appended to the label's layout text; once user info arrives, the whole label is replaced
        // with text that carries its own prefix.
        rangeText.append(AppSession.getRange() + "米");
        nameText.setText(AppSession.getUserName());
        ImageLoader.with(this).load(AppSession.getHeadIcon()).placeholder(R.color.c_eeeeee).into(headerImage);

        shareDialog = new ShareDialog(context, new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(ShareDialog dialog, View v, int position) {
                // The drawing cache is switched on only for this capture and switched off at the
                // end, which discards it, so each share pictures the card as it is at that moment.
                shareLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = shareLayout.getDrawingCache();

                // Named by the current time in milliseconds, so each share writes its own file; an
                // empty path means saving failed and nothing is shared.
                String path = ImageSaver.saveBitmap(context, bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), System.currentTimeMillis() + "");
                if (!TextUtils.isEmpty(path)) {
                    // Position 0 passes true and position 1 passes false to shareImage; any other
                    // position shares nothing.
                    switch (position) {
                        case 0:
                            WXEntryActivity.shareImage(true, path);
                            break;
                        case 1:
                            WXEntryActivity.shareImage(false, path);
                            break;
                        default:
                            break;
                    }
                }
                shareLayout.setDrawingCacheEnabled(false);
            }
        });

        ApiClient.getService().getShareQrCode().compose(rxTransformer()).subscribe(new ResponseObserver<ShareQrCode>(context) {
            @Override
            public void onSuccess(ShareQrCode shareQrCode) {
                Bitmap bitmap = QrCodeUtil.createQrCode(shareQrCode.getLink(), BarcodeFormat.QR_CODE);
                qrCodeImage.setImageBitmap(bitmap);
            }
        });

        // Passing false keeps the loading dialog hidden, and the empty error handlers keep
        // failures silent, so the labels already set from the session stay.
        ApiClient.getService().getUserInfo().compose(rxTransformer()).subscribe(new ResponseObserver<UserInfo>(context, false) {
            @Override
            public void onSuccess(UserInfo userInfo) {
                App.saveUserInfo(userInfo);
                // Read from AppSession only after App.saveUserInfo has run.
                rangeText.setText("当前范围：" + AppSession.getRange() + "米");
                nameText.setText(AppSession.getUserName());
            }

            @Override
            public void showResponseError(BaseResponse<UserInfo> response) {

            }

            @Override
            public void showError(ErrorType type, Throwable e) {

            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.c_c86149;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_rule:
                // Opens the rules page in the in-app web view.
                WebActivity.start(context, "http://app.example:80/page/rule");
                break;

            case R.id.btn_invitation:
                shareDialog.show();
                break;

        }
    }
}

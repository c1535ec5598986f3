/*
 * Sends WeChat login and image-share requests through App.wxApi and receives WeChat's answers as a
 * screen with no layout. onCreate and onNewIntent pass the incoming intent to handleIntent, which
 * calls onReq or onResp on this object. A successful login response trades the auth code with the
 * server and closes the screen only when that call finishes. Every other response shows a toast
 * where needed and closes at once. WXPayEntryActivity reuses this intent handling and overrides
 * onResp.
 */
package cmhb.vip.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cmhb.vip.App;
import cmhb.vip.MainActivity;
import cmhb.vip.activity.LoginActivity;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.ResponseObserver;
import app.vip.utils.ActivityStack;
import app.vip.utils.ToastUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * WeChat calls this screen back with the answer to a login or share request; it has no layout.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time makes each login request's state different.
        req.state = "login_" + System.currentTimeMillis();
        App.wxApi.sendReq(req);
    }

    public static void shareImage(boolean toChat, String path) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each share gets a distinct transaction string, taken from the current time.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = new WXMediaMessage(image);
        // true posts to a chat session, false to the timeline.
        req.scene = toChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        App.wxApi.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that the WeChat API does not handle leaves nothing to wait for, so the screen
        // closes.
        if (!App.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the new one.
        setIntent(intent);
        App.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (ok) {
                // No finish here: the screen stays open until the sign-in call reaches onFinish.
                signIn(((SendAuth.Resp) resp).code);
                return;
            }
            ToastUtil.show("登录失败");
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ToastUtil.show(ok ? "分享成功" : "分享失败");
        }
        // Reached by failed logins, by shares and by any other response type.
        finish();
    }

    private void signIn(String code) {
        // The request runs on the io scheduler, and its callbacks come back on the main thread,
        // where the UI calls below must run.
        ApiClient.getService().signIn(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<UserInfo>(this) {
                    @Override
                    public void onSuccess(UserInfo user) {
                        // Saves the user, opens the main screen, and closes the login screen
                        // through the activity stack.
                        App.saveUserInfo(user);
                        MainActivity.start(WXEntryActivity.this);
                        ActivityStack.finishByClass(LoginActivity.class);
                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
    }
}

/*
 * Keeps process-wide setup and the login session in one place. onCreate stores the singleton and
 * initialises emoji support, patch loading, the map, push and WeChat SDKs and the image picker.
 * logout and saveUserInfo write the same six AppSession fields in opposite directions.
 * MainActivity calls saveUserInfo after a user-info fetch and logout when that fetch fails.
 */
package cmhb.vip;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;

import cmhb.vip.activity.LoginActivity;
import cmhb.vip.model.UserInfo;
import app.vip.utils.ActivityStack;
import app.vip.utils.LogUtil;
import cmhb.vip.utils.session.AppSession;
import cmhb.vip.utils.helper.ImagePicker;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.taobao.sophix.SophixManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class App extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static App instance;
    /**
     * Set once by initWxApi during onCreate, and null before that.
     */
    public static IWXAPI wxApi;

    public static App getInstance() {
        return instance;
    }

    /**
     * Resets every field that saveUserInfo writes, then opens the login screen and closes
     * MainActivity through the activity stack.
     */
    public static void logout(Context context) {
        AppSession.setLoggedIn(false);
        AppSession.setToken(null);
        AppSession.setAvailDistance(-1.0F);
        AppSession.setUserName(null);
        AppSession.setUserId(null);
        AppSession.setHeadIcon(null);
        LoginActivity.start(context);
        ActivityStack.finishByClass(MainActivity.class);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        AppSession.setLoggedIn(true);
        AppSession.setToken(userInfo.getToken());
        AppSession.setAvailDistance(userInfo.getAvail_distance());
        AppSession.setUserName(userInfo.getUser_name());
        AppSession.setUserId(userInfo.getUser_id());
        AppSession.setHeadIcon(userInfo.getHead_icon());
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);    // 关闭日志
        JPushInterface.init(this);            // 初始化 JPush
    }

    private void initMap() {
        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        // Makes the map SDK use the GCJ02 coordinate system; the log line records what the SDK
        // reports back.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        LogUtil.info("百度地图坐标系：" + SDKInitializer.getCoordType());
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the SDK initialisations below, so code they trigger can already reach
        // getInstance.
        instance = this;
        EmojiCompat.init(new BundledEmojiCompatConfig(this));
        SophixManager.getInstance().queryAndLoadNewPatch();
        initMap();
        initJPush();
        initWxApi();
        ImagePicker.init();
    }


}

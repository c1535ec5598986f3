/*
 * Drives the app through a Host against the API server replacement. It checks that startup and
 * login store the splash ad settings and the session, and that the main screen keeps the session
 * while the server is unreachable but drops it once the server forgets the token. It also checks
 * how the two network observers turn thrown errors and failed replies into toasts, a dismissed
 * dialog and callbacks. Each test reuses the one shared server and gets a fresh Host; tearDown
 * clears the ad and update that the store keeps between tests.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import cmhb.vip.activity.LoginActivity;
import cmhb.vip.network.BaseResponse;
import cmhb.vip.network.LoadingObserver;
import cmhb.vip.network.ResponseObserver;
import cmhb.vip.utils.session.AppSession;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** Login and the main screen against the API server replacement, and the network rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginMainTest {
    /**
     * The same instance as Host.server; its store keeps users, tokens, ads and updates across
     * tests in this JVM.
     */
    private ApiServer server;
    private Host host;
    /**
     * Log filled by the observers built below, in call order: error kind names, "success ..." and
     * "finish"; the observer test clears it after each checked case.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Host.server() starts the server only when none exists yet and points the app's API url at
     * it; new Host() makes web VIEW intents resolve so they land in host.outside.
     */
    @Before
    public void setUp() throws Exception {
        server = Host.server();
        host = new Host();
    }

    @After
    public void tearDown() {
        // Clearing the stored splash ad and update offer keeps a later test's startup from showing
        // either.
        Host.server.store().setSplashAd(null, null, 0);
        Host.server.store().setUpdate(null, null);
    }

    /** The screen returns (onPause, onResume) and the replies come in. */
    private void resume() {
        // Pausing and resuming the top controller runs the activity's onResume again; settle then
        // waits one second of real time, longer while API calls are still running, so their
        // replies are handled.
        host.stack.get(host.stack.size() - 1).pause().resume();
        host.settle(1000);
    }

    @Test
    public void loginStoresSettingsAndSignsInWithWeChatCode() throws Exception {
        // The ad image is served by the replacement server itself; the display time 3 later shows
        // as the skip countdown and runs out after advance(3000).
        String img = server.baseUrl() + "avatar/7.png";
        server.store().setSplashAd(img, "http://ad.example/", 3);
        host.start();
        // advance runs the flash screen's timers so it moves on to LoginActivity; settle lets the
        // pending replies arrive.
        host.advance(1000);
        host.settle(1000);
        LoginActivity login = (LoginActivity) host.top();
        assertTrue(host.texts().containsAll(Arrays.asList("创米红包", "全城广播", "身边的事", "登录即表示同意创米用户协议")));
        ViewPager pages = login.findViewById(R.id.vp);
        // With the pager's page 2 selected, the indicator is drawn into a bitmap to see which dot
        // is lit.
        pages.setCurrentItem(2);
        View indicator = login.findViewById(R.id.indicator);
        Bitmap dots = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(dots));
        // Dots are 16dp apart, which is 32 px at xhdpi density 2: the centre pixel is transparent
        // (0) and the pixel one step right carries the accent colour #D95941.
        int step = (int) (16 * indicator.getResources().getDisplayMetrics().density);
        assertEquals(0, dots.getPixel(indicator.getWidth() / 2, indicator.getHeight() / 2));
        assertEquals(Color.parseColor("#D95941"), dots.getPixel(indicator.getWidth() / 2 + step, indicator.getHeight() / 2));
        // All four permissions go out in one request, in exactly this order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        // The splash ad settings reached AppSession during startup, before any login.
        assertEquals(img, AppSession.getAdImgUrl());
        assertEquals("http://ad.example/", AppSession.getAdJumpUrl());

        // The tip opens a page whose "url" extra is the agreement address; finishing it and
        // stepping removes it and resumes LoginActivity underneath.
        host.click("@tv_tip");
        assertEquals("http://app.example:80/page/agreement", host.top().getIntent().getStringExtra("url"));
        host.top().finish();
        host.step();
        host.click("微信登录");
        Plays.wechatAuth(host, "lm-login");
        // The store gives each auth code a user id; the session must hold that user's token, the
        // id and the default name built from the id.
        String id = server.store().userIdByCode("lm-login");
        assertTrue(host.top() instanceof MainActivity);
        // LoginActivity finishes itself after a successful sign-in, and step has destroyed it.
        assertTrue(login.isDestroyed());
        assertTrue(AppSession.isLoggedIn());
        assertEquals(server.store().token(id), AppSession.getToken());
        assertEquals(id, AppSession.getUserId());
        assertEquals("用户" + id, AppSession.getUserName());

        // restart finishes every activity and launches again; being signed in, the flash screen
        // shows the stored ad instead of moving to login.
        host.restart();
        host.settle(2000);
        // The skip countdown is the only visible text and starts at the stored display time of 3.
        assertEquals(Arrays.asList("跳过 3"), host.texts());
        assertTrue(((ImageView) host.find("@iv_ad")).getDrawable() != null);
        // Once three seconds pass on the app clock, the flash screen goes straight to
        // MainActivity, since the session is kept.
        host.advance(3000);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void mainKeepsSessionOfflineAndLogsOutOnServerError() throws Exception {
        host.start();
        host.advance(1000);
        Plays.wechatAuth(host, "lm-main");
        String id = server.store().userIdByCode("lm-main");
        // Set after login, so only the restart below reads them.
        server.store().setSplashAd(server.baseUrl() + "avatar/8.png", null, 2);
        // The running version name plus ".1" is a newer version, so the main screen offers the
        // update.
        server.store().setUpdate(BuildConfig.VERSION_NAME + ".1", "http://app.example/cmhb.apk");
        host.restart();
        host.advance(300);
        host.settle(1500);
        MainActivity main = (MainActivity) host.top();
        assertEquals(2, AppSession.getAdDisplayTime());
        // The update button sends a VIEW intent with no component; the host records it in outside
        // instead of opening it.
        host.click("去更新");
        assertEquals(Uri.parse("http://app.example/cmhb.apk"), host.outside.get(host.outside.size() - 1).getData());

        // Tapping the wallet tab moves the pager to page 1, colours that tab's label with the
        // accent and greys the home label.
        host.click("@ll_wallet");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(Color.parseColor("#D95941"), ((TextView) main.findViewById(R.id.tv_wallet)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) main.findViewById(R.id.tv_home)).getCurrentTextColor());

        // A range changed on the server reaches AppSession only when the screen resumes and asks
        // again.
        server.store().setAvailDistance(id, 2500);
        resume();
        assertEquals(2500, AppSession.getRange());

        // With the server down the resume's requests meet connection errors; the screen stays on
        // top and the session is kept.
        Host.offline(this::resume);
        assertSame(main, host.top());
        assertTrue(AppSession.isLoggedIn());

        // Back on the main screen moves the task to the background rather than finishing the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // The server no longer knows the token, so the next resume's reply ends the session and
        // LoginActivity takes over.
        server.store().forgetToken(AppSession.getToken());
        resume();
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(AppSession.isLoggedIn());
        assertNull(AppSession.getToken());
    }

    /**
     * A new observer of this kind has a dialog showing as soon as it is built; it records each
     * callback and still runs the default showError, whose toast and dismissed dialog are checked
     * below.
     */
    private ResponseObserver<String> responseObserver(Activity activity) {
        return new ResponseObserver<String>(activity, true) {
            @Override
            public void onSuccess(String s) {
                seen.add("success " + s);
            }

            @Override
            public void showError(ErrorType type, Throwable e) {
                seen.add(type.name());
                super.showError(type, e);
            }

            @Override
            public void onFinish() {
                seen.add("finish");
            }
        };
    }

    /**
     * LoadingObserver needs to be told how to judge a reply and where its failure message is; both
     * come straight from BaseResponse here.
     */
    private LoadingObserver<BaseResponse<String>> loadingObserver(Activity activity) {
        return new LoadingObserver<BaseResponse<String>>(activity, true) {
            @Override
            protected String getFailureMessage(BaseResponse<String> r) {
                return r.getErrorMessage();
            }

            @Override
            protected boolean isSuccessful(BaseResponse<String> r) {
                return r.isSuccess();
            }

            @Override
            public void onSuccess(BaseResponse<String> r) {
                seen.add("success " + r.getData());
            }

            @Override
            public void showError(ErrorType type, Throwable e) {
                seen.add(type.name());
                super.showError(type, e);
            }

            @Override
            public void onFinish() {
                seen.add("finish");
            }
        };
    }

    private static BaseResponse<String> response(String json) {
        // The TypeToken keeps the generic type, so "data" is read as a String.
        return new Gson().fromJson(json, new TypeToken<BaseResponse<String>>() { }.getType());
    }

    @Test
    public void observersSortErrorsAndShowServerMessages() {
        // A plain Activity is enough as the context for the observers' dialogs and toasts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Paired by index with texts and kinds: HTTP 500 gives BAD_NETWORK, ConnectException
        // CONNECT_ERROR, SocketTimeoutException CONNECT_TIMEOUT, JsonSyntaxException PARSE_ERROR,
        // and a plain IOException UNKNOWN_ERROR.
        Throwable[] errors = {new HttpException(Response.error(500, ResponseBody.create(null, ""))), new ConnectException(),
                new SocketTimeoutException(), new JsonSyntaxException("bad"), new IOException()};
        String[] texts = {"服务器异常", "网络连接失败,请检查网络", "连接超时,请稍后再试", "解析服务器响应数据失败", "未知错误"};
        List<String> kinds = Arrays.asList("BAD_NETWORK", "CONNECT_ERROR", "CONNECT_TIMEOUT", "PARSE_ERROR", "UNKNOWN_ERROR");
        for (int i = 0; i < errors.length; i++) {
            // Each error is tried on both observer kinds; each must dismiss its dialog, show the
            // toast, and log the kind, then "finish", once each.
            for (int k = 0; k < 2; k++) {
                io.reactivex.Observer<?> o = k == 0 ? responseObserver(activity) : loadingObserver(activity);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                o.onError(errors[i]);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
                assertEquals(Arrays.asList(kinds.get(i), "finish"), seen);
                seen.clear();
            }
        }

        // error_message maps a field to a list of messages; getErrorMessage yields "登录已失效" rather
        // than the empty first entry, and null when error_message is null.
        BaseResponse<String> failed = response("{\"is_success\":false,\"error_message\":{\"token\":[\"\",\"登录已失效\"]}}");
        BaseResponse<String> bare = response("{\"is_success\":false,\"error_message\":null}");
        assertEquals("登录已失效", failed.getErrorMessage());
        assertNull(bare.getErrorMessage());
        // A failed reply shows the server's message; with none the loading observer falls back to
        // "请求失败".
        responseObserver(activity).onNext(failed);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        loadingObserver(activity).onNext(bare);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        responseObserver(activity).onNext(response("{\"is_success\":true,\"data\":\"ok\"}"));
        LoadingObserver<BaseResponse<String>> loading = loadingObserver(activity);
        loading.onNext(response("{\"is_success\":true,\"data\":\"ok\"}"));
        loading.onComplete();
        // No error kind appears in the log: failed replies never reach showError, so it holds only
        // success and finish calls.
        assertEquals(Arrays.asList("finish", "success ok", "finish", "success ok", "finish"), seen);
    }
}

/*
 * Robolectric tests of the user centre, blacklist, messages, photo viewer, web page, invitation
 * page and push. Each test drives the app through a Host and a test API server. The tests write
 * the server's Store directly, and they also post to it over HTTP as a second client through api.
 * login creates the user before starting the app, and until polls in 100 ms steps. The assertions
 * read visible texts, the top activity and the Store's contents.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.Store;
import app.vip.utils.ActivityStack;
import cmhb.vip.activity.BlackListActivity;
import cmhb.vip.activity.InvitationActivity;
import cmhb.vip.activity.LoginActivity;
import cmhb.vip.activity.MsgActivity;
import cmhb.vip.activity.PhotoActivity;
import cmhb.vip.activity.RedPacketListActivity;
import cmhb.vip.activity.UserActivity;
import cmhb.vip.activity.WebActivity;
import cmhb.vip.model.UserInfo;
import cmhb.vip.network.file.download.DownloadProgressListener;
import cmhb.vip.network.file.download.ProgressResponseBody;
import cmhb.vip.utils.session.AppSession;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;

/** User centre, blacklist, messages, photo viewer, web page, invitation and push, from their starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserPagesTest {
    /**
     * The photo viewer's save and the invitation share write here; tests look up or count files in
     * this directory.
     */
    private final File DOWNLOADS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private final Host host = new Host();
    /**
     * Set only by login, so it stays null in tests that never sign in.
     */
    private Store store;

    /** A new user (made on the server with this name) signs in through WeChat and reaches the home tab. */
    private String login(String code, String name) throws Exception {
        // The user must exist in the Store under this code before the sign-in. The 300 ms advance
        // passes the splash screen's hand-off to the login page.
        store = Host.server().store();
        String id = store.addUser(code, name, null);
        host.start();
        host.advance(300);
        Plays.wechatAuth(host, code);
        return id;
    }

    /** Another client of the server: posts the form with a token. */
    private static void api(String path, String token, String... form) throws Exception {
        // form alternates names and values. With an odd count, the last name has no value and
        // form[i + 1] throws ArrayIndexOutOfBoundsException.
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(Host.server().baseUrl() + path).post(body.build());
        // A null token sends no LM-Token header; sign_in2 is routed before any token check. The
        // response is closed unread, and ApiServer reports a Store failure with status 200, so a
        // rejected call goes unnoticed here.
        new OkHttpClient().newCall((token == null ? request : request.header("LM-Token", token)).build()).execute().close();
    }

    /** Lets network replies and image loads come in until done holds (at most 15 s). */
    private void until(BooleanSupplier done) {
        // 150 rounds of 100 ms cap the wait at 15 s. The condition is checked before each round,
        // so an already true condition costs nothing. A timeout does not fail here; the assertion
        // that follows does.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            host.settle(100);
        }
    }

    private void touch(View v, int action, long down) {
        // Both DOWN and UP carry the same down time at (100, 100), so the UP's event time measures
        // the press: 1000 ms later reads as a long press, and at once as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, 100, 0));
    }

    @Test
    public void userCentreShowsServerProfileRowsAndLogsOut() throws Exception {
        String id = login("code-user-13", "小明");
        host.click("@iv_user");
        assertTrue(host.top() instanceof UserActivity);
        // The profile arrives from the server, so the test waits for the ID line before checking
        // the name.
        until(() -> host.texts().contains("ID：" + id));
        assertTrue(host.texts().toString(), host.texts().contains("小明"));
        host.click("红包动态");
        assertTrue(host.top() instanceof RedPacketListActivity);
        host.top().onBackPressed();
        host.settle(300);
        host.click("黑名单");
        assertTrue(host.top() instanceof BlackListActivity);
        host.top().onBackPressed();
        host.settle(300);
        host.click("退出登录");
        assertTrue(host.top() instanceof LoginActivity);
        // After logging out, only LoginActivity is left in the host's stack.
        assertEquals(1, host.stack.size());
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void blacklistPagesAndRemovesAfterServerAgrees() throws Exception {
        login("code-user-14", "小王");
        // Adds 11 blacklisted users through the API. Each is a new Store user with no sign-in
        // code.
        for (int i = 0; i < 11; i++) {
            api("user/add_black_list", AppSession.getToken(), "black_user_id", store.addUser(null, "坏人" + i, null));
        }
        host.click("@iv_user");
        host.click("黑名单");
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) host.find("@list");
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        until(() -> host.texts().contains("坏人10"));
        // Scrolling to the last row lets the list ask for a further page if the first one held
        // fewer than 11.
        list.scrollToPosition(rows.getItemCount() - 1);
        until(() -> rows.getData().size() == 11);
        // 坏人0 was added first and ends up at index 10, so the list shows the newest entries first.
        assertEquals("坏人0", ((UserInfo) rows.getData().get(10)).getUser_name());
        ((View) host.find("坏人5").getParent()).findViewById(R.id.tv_del).performClick();
        // The row is expected to go only after the server's reply, and the Store's blacklist must
        // then hold 10.
        until(() -> rows.getData().size() == 10);
        assertFalse(host.texts().contains("坏人5"));
        assertEquals(10, ((List<?>) store.user(AppSession.getUserId()).get("blacklist")).size());
    }

    @Test
    public void twoQuickRemovalsLeaveExactlyTheOtherRows() throws Exception {
        login("code-user-20", "小孙");
        for (String name : new String[] {"黑甲", "黑乙", "黑丙"}) {
            api("user/add_black_list", AppSession.getToken(), "black_user_id", store.addUser(null, name, null));
        }
        host.click("@iv_user");
        host.click("黑名单");
        until(() -> host.texts().contains("黑甲"));
        ((View) host.find("黑丙").getParent()).findViewById(R.id.tv_del).performClick();
        ((View) host.find("黑乙").getParent()).findViewById(R.id.tv_del).performClick();
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((android.support.v7.widget.RecyclerView) host.find("@list")).getAdapter();
        until(() -> rows.getData().size() == 1);
        assertEquals("黑甲", ((UserInfo) rows.getData().get(0)).getUser_name());
    }

    @Test
    public void commentShowsAsMessageWhoseImageOpensSavesAndCloses() throws Exception {
        String id = login("code-user-15", "小李");
        // Gives the user a balance of 5, enough for the packet of total 1 sent next.
        store.setBalance(id, "5", "0");
        // The image is a generated /avatar/ PNG named 4242.png, so the viewer always has a real
        // image. The saved file takes that last path segment as its name.
        api("packet/send_packet", AppSession.getToken(), "packet_type", "0", "total_money", "1", "amount", "1", "packet_text", "看图",
                "lat", "30", "lng", "120", "visible_distance_type", "1", "gender", "0", "imgs", Host.server().baseUrl() + "avatar/4242.png");
        String other = store.addUser("code-comment-15", "评论者", null);
        // The commenter signs in through sign_in2 without a token. Its comment is then posted with
        // the Store's token for that user, on the first packet the main user sent.
        api("sign_in2", null, "code", "code-comment-15");
        api("packet/add_comment", store.token(other), "packet_id", (String) ((List<?>) store.user(id).get("sent")).get(0), "content", "好看");
        host.click("@iv_msg");
        until(() -> host.texts().contains("评论者"));
        assertTrue(host.texts().toString(), host.texts().contains("评论了你的红包：好看"));
        host.click("@iv_content");
        assertTrue(host.top() instanceof PhotoActivity);
        ImageView photo = (ImageView) host.find("@photo_view");
        until(() -> photo.getDrawable() != null);
        // A long press (DOWN, 1000 ms, UP) opens a dialog, and item 0 saves the image.
        long down = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, down);
        host.advance(1000);
        touch(photo, MotionEvent.ACTION_UP, down);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File saved = new File(DOWNLOADS, "4242.png");
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功保存到"));
        assertEquals("成功保存到：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
        // A quick tap with no time between DOWN and UP closes the viewer, leaving MsgActivity on
        // top after 1000 ms.
        down = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, down);
        touch(photo, MotionEvent.ACTION_UP, down);
        host.advance(1000);
        assertTrue(host.top() instanceof MsgActivity);
    }

    @Test
    public void saveProgressIsAFractionOnlyOfAKnownLength() throws Exception {
        // Both bodies report to the same listener, so seen collects progress across the two reads.
        final List<Double> seen = new ArrayList<>();
        DownloadProgressListener listener = new DownloadProgressListener() {
            public void onStart() {
            }

            public void onProgress(double progress) {
                seen.add(progress);
            }

            public void onError(String errorMessage) {
            }

            public void onFinish() {
            }
        };
        // A content length of -1 (unknown) must produce no progress at all.
        new ProgressResponseBody(ResponseBody.create(null, -1, new Buffer().writeUtf8("png")), listener).source().readByteArray();
        assertTrue(seen.toString(), seen.isEmpty());
        // A length of 3 with 3 bytes read gives a single report of 3 / 3 = 1.0.
        new ProgressResponseBody(ResponseBody.create(null, 3, new Buffer().writeUtf8("png")), listener).source().readByteArray();
        assertEquals(Arrays.asList(1.0), seen);
    }

    @Test
    public void photoThatFailsToLoadSaysSoAndCloses() throws Exception {
        // none.png is not a stored upload, so ApiServer.serveFile answers 404 and the load fails.
        Activity photo = host.launch(new Intent(Host.app(), PhotoActivity.class).putExtra("url", Host.server().baseUrl() + "uploads/none.png"));
        until(() -> "加载大图失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加载大图失败", ShadowToast.getTextOfLatestToast());
        // The viewer must close by itself within 600 ms of the failure toast.
        host.advance(600);
        assertTrue(photo.isDestroyed());
    }

    @Test
    public void webPageFollowsTitleGoesBackAndCloses() throws Exception {
        login("code-user-17", "小赵");
        host.click("@iv_user");
        host.click("联系客服");
        WebView web = (WebView) host.find("@web_view");
        assertEquals("http://redpacket.example:80/page/customer_service", shadowOf(web).getLastLoadedUrl());
        // Calls the chrome client's title callback by hand; the page's title text must follow it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "客服中心");
        assertTrue(host.texts().contains("客服中心"));
        // With two history entries, the first back press goes back inside the WebView (one goBack
        // call) and keeps WebActivity open.
        shadowOf(web).pushEntryToHistory("http://redpacket.example:80/page/customer_service");
        shadowOf(web).pushEntryToHistory("http://redpacket.example:80/page/faq");
        host.click("@iv_back");
        assertTrue(host.top() instanceof WebActivity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The next back press closes the page and returns to UserActivity.
        host.click("@iv_back");
        assertTrue(host.top() instanceof UserActivity);
        host.click("意见反馈");
        // iv_close closes the page directly, back to UserActivity.
        host.click("@iv_close");
        assertTrue(host.top() instanceof UserActivity);
    }

    @Test
    public void rangeLabelOpensInvitationWithQrCodeAndSharesCard() throws Exception {
        // Location permission is granted before sign-in, so the map can use the position set just
        // after.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String id = login("code-user-18", "小陈");
        Plays.location(30.0, 120.0);
        BaiduMap map = ((MapView) host.find("@map_view")).getMap();
        Marker[] range = new Marker[1];
        // Scans the map overlays for a Marker whose extra info has isRange true; the last match
        // wins. until retries until the map has drawn it.
        until(() -> {
            for (Overlay o : map.getOverlays()) {
                if (o instanceof Marker && ((Marker) o).getExtraInfo() != null && ((Marker) o).getExtraInfo().getBoolean("isRange")) {
                    range[0] = (Marker) o;
                }
            }
            return range[0] != null;
        });
        map.performMarkerClick(range[0]);
        // One step lets the marker click start InvitationActivity.
        host.step();
        assertTrue(host.top() instanceof InvitationActivity);
        ImageView qrView = (ImageView) host.find("@iv_qr_code");
        until(() -> qrView.getDrawable() != null);
        assertTrue(host.texts().toString(), host.texts().contains("当前范围：1000米") && host.texts().contains("小陈"));
        // Copies the bitmap's pixels into ZXing's luminance source and decodes it. The text must
        // be the server's invite path for this user.
        Bitmap qr = ((BitmapDrawable) qrView.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(Host.server().baseUrl() + "invite/" + id, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        host.click("@btn_invitation");
        // Counts files before the share because earlier tests may have left files here. list() is
        // null if the directory does not exist yet.
        int before = DOWNLOADS.list() == null ? 0 : DOWNLOADS.list().length;
        host.click("微信好友");
        assertEquals(before + 1, DOWNLOADS.list().length);
        host.click("规则");
        assertTrue(host.top() instanceof WebActivity);
    }

    @Test
    public void openedNotificationOpensLoginOrMainThenMessages() throws Exception {
        // a new process: activities that earlier tests in this JVM left alive are not running
        Field alive = ActivityStack.class.getDeclaredField("activities");
        alive.setAccessible(true);
        ((List<?>) alive.get(null)).clear();
        // The intent is limited to the app's package, so the app's own receivers get the
        // broadcast.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(Host.app().getPackageName());
        Host.server();
        host.start();
        host.advance(300);
        // Opened while logged out, the notification leaves two entries with LoginActivity on top.
        Host.app().sendBroadcast(opened);
        host.settle(300);
        assertEquals(2, host.stack.size());
        assertTrue(host.top() instanceof LoginActivity);
        Plays.wechatAuth(host, "code-push-19");
        // After signing in, every activity is finished, so the second broadcast finds the app with
        // no page open.
        host.finishAll();
        host.step();
        Host.app().sendBroadcast(opened);
        host.settle(300);
        // When logged in, the same notification starts MainActivity at the bottom with MsgActivity
        // above it.
        assertTrue(host.stack.get(0).get() instanceof MainActivity);
        assertTrue(host.top() instanceof MsgActivity);
    }
}

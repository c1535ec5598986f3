/*
 * Robolectric tests of app start-up. Each test gets a new Host (JUnit makes one instance per
 * test), and setUp calls Host.server() first. The tests check four things: that creating the
 * application alone set up the SDKs; that the splash screen hands over to the login page by
 * itself; that a stored ad counts down and can be left by its skip label or opened by a tap; and
 * which patch codes the hot-fix listener logs.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.text.emoji.EmojiCompat;
import android.view.View;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cmhb.vip.activity.FlashActivity;
import cmhb.vip.activity.LoginActivity;
import cmhb.vip.activity.WebActivity;
import cmhb.vip.hotfix.SophixStubApplication;
import cmhb.vip.utils.session.AppSession;

/** Start and splash, and the hot-fix, from the manifest's application class and the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // The returned server is not used here; the call only has to come before host.start() in
        // every test.
        Host.server();
    }

    @Test
    public void startSetsUpTheSdksAndMovesOnToLoginAfter200ms() {
        // These checks run before host.start(), so they see only what creating the application
        // did. With the EmojiCompat under stubs, the load state is SUCCEEDED whenever init was
        // given a non-null config.
        assertTrue(Host.app() instanceof SophixStubApplication);
        assertNotNull(App.getInstance());
        assertNotNull(App.wxApi);
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiCompat.get().getLoadState());
        assertEquals(CoordType.GCJ02, SDKInitializer.getCoordType());

        host.start();
        // With no ad stored, the skip label tv_tita is hidden.
        assertEquals(View.GONE, host.top().findViewById(R.id.tv_tita).getVisibility());
        // The page is still FlashActivity at 150 ms and LoginActivity by 250 ms, so the hand-off
        // falls between the two, around the 200 ms in the test name.
        host.advance(150);
        assertTrue(host.top() instanceof FlashActivity);
        host.advance(100);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void storedAdCountsDownAndSkipOrATapMovesOn() {
        storeAd();
        host.start();
        // An ad display time of 3 starts the label at 3, and it drops by one each 1000 ms.
        assertTrue(host.texts().contains("跳过 3"));
        host.advance(1000);
        assertTrue(host.texts().contains("跳过 2"));
        host.click("@tv_tita");
        assertTrue(host.top() instanceof LoginActivity);

        host.settle(500); // login stores the server's settings, which have no ad
        storeAd();
        host.start();
        host.click("@iv_ad");
        assertTrue(host.top() instanceof WebActivity);
        // The ad page opens above LoginActivity, which stays as the entry just below the top of
        // the stack.
        assertTrue(host.stack.get(host.stack.size() - 2).get() instanceof LoginActivity);
    }

    /**
     * ApiServer.serveFile answers any .png under /avatar/ with a generated 16x16 image, so the ad
     * image always loads.
     */
    private static void storeAd() {
        AppSession.setAdImgUrl(Host.server.baseUrl() + "avatar/1.png");
        AppSession.setAdJumpUrl("http://app.example/ad");
        AppSession.setAdDisplayTime(3);
    }

    @Test
    public void hotFixLogsOnlyPatchCodes1And12() throws Exception {
        // Reads the private listener field of the SophixManager singleton by reflection so the
        // test can call onLoad directly.
        Field field = SophixManager.class.getDeclaredField("listener");
        field.setAccessible(true);
        PatchLoadStatusListener listener = (PatchLoadStatusListener) field.get(SophixManager.getInstance());
        // Feeds codes 1, 6 and 12 in that order, with the other arguments fixed.
        for (int code : new int[]{1, 6, 12}) {
            listener.onLoad(0, code, "", 1);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SophixStubApplication")) {
            logged.add(item.msg);
        }
        // Code 1 logs the success line and code 12 the restart line, in that order; code 6 logs
        // nothing under the SophixStubApplication tag.
        assertEquals(2, logged.size());
        assertTrue(logged.get(0).contains("load patch success"));
        assertTrue(logged.get(1).contains("restart app"));
    }
}

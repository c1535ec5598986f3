/*
 * Robolectric tests of the home map on a 360×640 dp screen at density 2, which drive the app
 * through Host and Plays and seed data through the server's Store. Packets are added to the store
 * before home is called. Each packet's marker is found through the MapRedPacket kept in its
 * overlay's extra info. A packet is opened by clicking its marker, which must bring up a dialog;
 * the test then taps, types or records. The checks cover toasts, the top screen, marker visibility
 * and the balance. Each test passes its own code to home.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import apiserver.Store;
import cmhb.vip.activity.InvitationActivity;
import cmhb.vip.activity.MsgActivity;
import cmhb.vip.activity.RedPacketDetailActivity;
import cmhb.vip.activity.RedPacketListActivity;
import cmhb.vip.activity.SendRedPacketActivity;
import cmhb.vip.activity.UserActivity;
import cmhb.vip.model.MapRedPacket;

/** The home map with nearby packets, and opening a packet from its marker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMapTest {
    /**
     * The position Plays.location reports in every test; packets are placed at small offsets from
     * it.
     */
    private static final double LAT = 31.23, LNG = 121.47;
    private Host host;

    /** A new user with the location and recording permissions granted, signed in, on the home tab. */
    private void home(String code) throws Exception {
        Host.server();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Plays.location(LAT, LNG);
        host = new Host();
        host.start();
        host.advance(1000);
        Plays.wechatAuth(host, code);
        host.settle(1000);
    }

    private static Store store() throws Exception {
        return Host.server().store();
    }

    private BaiduMap map() {
        return ((MapView) host.find("@map_view")).getMap();
    }

    private Marker marker(String packetId) {
        // Overlays with no extra info or no "bean" are skipped. The method returns null when no
        // overlay carries the packet, which the far-packet check relies on.
        for (Overlay o : map().getOverlays()) {
            Object bean = o.getExtraInfo() == null ? null : o.getExtraInfo().getSerializable("bean");
            if (bean != null && packetId.equals(((MapRedPacket) bean).getPacket_id())) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** Taps the packet's marker; the brief comes back and its dialog shows. */
    private Marker open(String packetId) {
        Marker m = marker(packetId);
        // The assertion requires the map to report the marker click as handled.
        assertTrue(map().performMarkerClick(m));
        host.settle(1000);
        assertNotNull(host.dialog());
        return m;
    }

    private void touch(int action, float y) {
        // Down time, event time and x are fixed at 0, 0 and 10; only the action and y vary, so a
        // smaller y is a drag upwards.
        host.find("@btn_start_record").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private void holdToRecord() {
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_UP, 300);
    }

    /**
     * The opened screen is finished and the test settles again, so each call starts from the home
     * screen.
     */
    private void assertOpens(String key, Class<?> screen) {
        host.click(key);
        host.settle(500);
        assertEquals(screen, host.top().getClass());
        host.top().finish();
        host.settle(500);
    }

    @Test
    public void aFailedFixKeepsTheLastPosition() throws Exception {
        home("home-map-5");
        // With location off, two refreshes must leave the map centred on the first fix; the zero
        // delta demands the exact latitude.
        Plays.locationOff();
        host.click("@fab_refresh");
        host.settle(500);
        host.click("@fab_refresh");
        host.settle(500);
        assertEquals(LAT, map().getMapStatus().target.latitude, 0);
    }

    @Test
    public void homeMapDrawsNearbyPacketsAndItsButtonsOpenTheirScreens() throws Exception {
        // 0.002° of latitude is about 222 m, and 0.002° of longitude at this latitude about 190 m,
        // so both lie inside the 1000 m circle. The far packet, 0.05° north, is about 5.6 km away
        // and must get no marker.
        String ad = store().addPacket(0, LAT + 0.002, LNG, "5", 1, "ad", null);
        String password = store().addPacket(1, LAT, LNG + 0.002, "5", 1, "password", "1234");
        String far = store().addPacket(0, LAT + 0.05, LNG, "5", 1, "far", null);
        home("home-map-1");

        // The order of overlays is fixed: index 0 is the user's own marker, 1 the range marker and
        // 2 the range circle, with the packets after them.
        List<Overlay> overlays = map().getOverlays();
        Marker own = (Marker) overlays.get(0);
        assertEquals(LAT, own.getPosition().latitude, 0);
        assertEquals(R.drawable.my_loaction, own.getIcon().getResourceId());
        Marker range = (Marker) overlays.get(1);
        assertTrue(range.getExtraInfo().getBoolean("isRange"));
        assertEquals(1000, ((Circle) overlays.get(2)).getRadius());
        assertEquals(R.drawable.red_packet_location, marker(ad).getIcon().getResourceId());
        assertEquals(R.drawable.red_packet_password_location, marker(password).getIcon().getResourceId());
        assertNull(marker(far));
        assertEquals(LAT, map().getMapStatus().target.latitude, 0);

        // The range marker opens the invitation screen, not a packet dialog.
        assertTrue(map().performMarkerClick(range));
        host.settle(500);
        assertEquals(InvitationActivity.class, host.top().getClass());
        host.top().finish();
        host.settle(500);
        assertOpens("@iv_user", UserActivity.class);
        assertOpens("@iv_msg", MsgActivity.class);
        assertOpens("@fab_send_red_packet", SendRedPacketActivity.class);
        assertOpens("@fab_red_packet", RedPacketListActivity.class);
        // No settle follows the refresh, so the ad's marker must still be there right after the
        // click.
        host.click("@fab_refresh");
        assertNotNull(marker(ad));
        // On the home page, tv_money switches the pager to its second page, index 1.
        host.click("@tv_money");
        assertEquals(1, ((ViewPager) host.find("@vp")).getCurrentItem());
    }

    @Test
    public void openingAdPasswordAndVoicePacketsLandsOnTheirDetailsAndTheBalanceGrows() throws Exception {
        String ad = store().addPacket(0, LAT + 0.002, LNG, "5", 1, "ad", null);
        String password = store().addPacket(1, LAT, LNG + 0.002, "5", 1, "password", "1234");
        String voice = store().addPacket(2, LAT - 0.002, LNG, "5", 1, "voice", "恭喜发财");
        home("home-open-1");
        BigDecimal gained = BigDecimal.ZERO;
        // Each kind is opened in its own way: the ad dialog's open button, typing the right
        // password, or holding the record button and speaking the phrase.
        for (String id : new String[]{ad, password, voice}) {
            Marker m = open(id);
            if (id.equals(ad)) {
                host.click("@iv_open");
            } else if (id.equals(password)) {
                ((EditText) host.find("@et")).setText("1234");
            } else {
                holdToRecord();
                Plays.speech("恭喜发财");
            }
            host.settle(1500);
            assertEquals(RedPacketDetailActivity.class, host.top().getClass());
            assertFalse(m.isVisible());
            // The detail screen shows this packet's amount; the sum is compared with the home
            // balance at the end.
            gained = gained.add(new BigDecimal(((TextView) host.find("@tv_money")).getText().toString()));
            host.advance(5500);
            host.top().onBackPressed();
            host.settle(1500);
            host.advance(1500);
        }
        // Looked up under the map view's parent, so the value read is the home page's tv_money.
        View homePage = (View) host.find("@map_view").getParent();
        String balance = ((TextView) homePage.findViewById(R.id.tv_money)).getText().toString();
        assertTrue(gained.signum() > 0);
        // compareTo ignores scale, so "5.00" and "5" count as equal where equals would not.
        assertEquals(0, gained.compareTo(new BigDecimal(balance)));
    }

    @Test
    public void passwordDialogKeepsAWrongPasswordAndTimesOut() throws Exception {
        String password = store().addPacket(1, LAT, LNG + 0.002, "5", 1, "password", "1234");
        home("home-password-1");
        // Shortens the packet's lifetime to 30 s, so the countdown must read 00:2x.
        store().expireIn(password, 30);
        Marker m = open(password);
        assertTrue(((TextView) host.find("@tv_countdown")).getText().toString().startsWith("剩余时间：00:2"));

        ((EditText) host.find("@et")).setText("1111");
        // Setting the wrong text, with no submit, is enough for the toast; the dialog and the
        // marker must both stay.
        host.settle(1500);
        assertEquals("口令不正确", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.dialog());
        assertTrue(m.isVisible());

        // 31 s passes the 30 s expiry. The dialog closes, and the old marker is hidden and removed
        // from the map. A marker for the same packet is still found, so the packet is drawn again
        // with a new marker.
        host.advance(31000);
        host.settle(1500);
        assertEquals("输入超时", ShadowToast.getTextOfLatestToast());
        assertNull(host.dialog());
        assertFalse(m.isVisible());
        assertFalse(map().getOverlays().contains(m));
        assertNotNull(marker(password));
    }

    @Test
    public void voiceDialogSendsAnEmptyGuessOnNoMatchAndAsksForTheRecorder() throws Exception {
        String voice = store().addPacket(2, LAT - 0.002, LNG, "5", 1, "voice", "恭喜发财");
        home("home-voice-1");
        open(voice);
        holdToRecord();
        // With no words spoken, the wrong-phrase toast shows and the dialog stays open.
        Plays.speech();
        host.settle(1500);
        assertEquals("语音口令不正确", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.dialog());

        holdToRecord();
        // A recorder error raised through Robolectric's shadow of the platform recognizer must
        // produce the missing-permission toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(android.speech.SpeechRecognizer.ERROR_AUDIO);
        host.settle(300);
        assertEquals("缺少录音权限", ShadowToast.getTextOfLatestToast());

        touch(MotionEvent.ACTION_DOWN, 300);
        // Dragging up from y 300 to 150 before release shows the cancel hint; after releasing
        // there, the "我也要发红包" text opens the send screen.
        touch(MotionEvent.ACTION_MOVE, 150);
        assertTrue(host.texts().contains("松开手指，取消发送"));
        touch(MotionEvent.ACTION_UP, 150);
        host.click("我也要发红包");
        assertEquals(SendRedPacketActivity.class, host.top().getClass());
    }
}

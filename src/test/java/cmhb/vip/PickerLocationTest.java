/*
 * Tests the location picker as the app really opens it. Each test first calls sendScreen, which
 * fixes the device position at LAT/LNG and the geocoder's answer, signs in with its own WeChat
 * code and taps the send button. The picker is then opened from the range row or by
 * PickerLocationActivity.launch, and the map is moved with dragTo. The tests check the shown place
 * name, the map centre and the result intent. Each test calls place before a drag so that the
 * geocode answers for the new point with the new name.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cmhb.vip.activity.PickerLocationActivity;

/** The location picker, opened from the send screen's range row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickerLocationTest {
    /**
     * The map centre is compared with LAT at zero tolerance, so this exact double must reach the
     * map unchanged.
     */
    private static final double LAT = 30.27, LNG = 120.15;
    private Host host;

    /** A signed-in user with a position, on the send screen opened from the home tab. */
    private void sendScreen(String code) throws Exception {
        // Permission, position and geocoder answer are all set before host.start, so they are
        // already in place when the app starts.
        Host.server();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Plays.location(LAT, LNG);
        place("西湖");
        host = new Host();
        host.start();
        host.advance(1000);
        Plays.wechatAuth(host, code);
        host.settle(1000);
        host.click("@fab_send_red_packet");
        host.settle(500);
    }

    /** The geocoding server answers this place for any point. */
    private static void place(String name) {
        Plays.place(name, "浙江省", "杭州市", "西湖区");
    }

    private BaiduMap map() {
        return ((MapView) host.find("@map_view")).getMap();
    }

    private String text(String key) {
        return ((TextView) host.find(key)).getText().toString();
    }

    @Test
    public void pickerStartsAtTheGivenPositionAndReturnsPlaceAndRangeToTheSendScreen() throws Exception {
        sendScreen("picker-1");
        host.click("@tv_range");
        host.settle(500);
        assertEquals(PickerLocationActivity.class, host.top().getClass());
        // Opened from the range row, the picker starts centred exactly on the send screen's
        // position.
        assertEquals(LAT, map().getMapStatus().target.latitude, 0);
        assertEquals("西湖", text("@tv_location"));

        // The geocoder now answers 断桥 for any point, so the drag's geocode replaces 西湖.
        place("断桥");
        map().dragTo(new LatLng(LAT + 0.01, LNG));
        host.settle(500);
        assertEquals("断桥", text("@tv_location"));
        host.click("一公里");
        assertTrue(((CheckedTextView) host.find("@tv_one_kilometre")).isChecked());
        // The locate button moves the centre back to LAT, and the geocoder still answers 断桥 there,
        // so the confirm below returns that name.
        host.click("@fab_location");
        assertEquals(LAT, map().getMapStatus().target.latitude, 0);

        host.click("@btn_confirm");
        host.settle(500);
        assertEquals("一公里", text("@tv_range"));
        assertEquals("断桥", text("@tv_addr"));
    }

    @Test
    public void pickerLocatesWithoutAPositionAndReturnsThePlaceOnlyWhenTheCentreMatches() throws Exception {
        sendScreen("picker-2");
        // Opened directly rather than from the range row, the picker still ends up centred on the
        // device's position.
        PickerLocationActivity.launch(host.top(), 307, -1, -1, 1);
        host.settle(500);
        Activity picker = host.top();
        assertEquals(LAT, map().getMapStatus().target.latitude, 0);
        assertEquals("西湖", text("@tv_location"));

        place("断桥");
        // Two drags in a row start two geocodes, and the centre ends at LAT + 0.01.
        map().dragTo(new LatLng(LAT + 0.02, LNG));
        map().dragTo(new LatLng(LAT + 0.01, LNG));
        // The loop runs main-looper tasks one at a time only until the first answer changes the
        // text, so the answer for the second drag is still pending.
        while ("西湖".equals(text("@tv_location"))) { // only the answer for the first drag is back
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The click is followed by no settle before the result is read, so the name on screen
        // still belongs to the other point. The result carries the centre but no PICKER_POI.
        host.find("@btn_confirm").performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(LAT + 0.01, result.getDoubleExtra("PICKER_LAT", 0), 0);
        assertFalse(result.hasExtra("PICKER_POI"));
        assertEquals(1, result.getIntExtra("RANGE_TYPE", -1));
        host.settle(500);

        // Reopened from the range row, the picker starts at the LAT + 0.01 it returned, so the
        // send screen kept that point.
        host.click("@tv_range");
        host.settle(500);
        picker = host.top();
        assertEquals(LAT + 0.01, map().getMapStatus().target.latitude, 0);
        // This time the name matches the centre, so PICKER_POI is 断桥 and the longitude is still
        // LNG.
        host.find("@btn_confirm").performClick();
        result = shadowOf(picker).getResultIntent();
        assertEquals("断桥", result.getStringExtra("PICKER_POI"));
        assertEquals(LNG, result.getDoubleExtra("PICKER_LNG", 0), 0);
    }

    @Test
    public void pickerSaysWhenLocatingFailsAndStopsLocatingWhenClosed() throws Exception {
        sendScreen("picker-3");
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the picker must register for updates: one listener while it is
        // open, and none after back.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        PickerLocationActivity.launch(host.top(), 307, -1, -1, 1);
        host.settle(500);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        host.top().onBackPressed();
        host.settle(300);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Both providers are now off and there is no last fix, so opening the picker shows the
        // 定位失败 toast.
        Plays.locationOff();
        PickerLocationActivity.launch(host.top(), 307, -1, -1, 1);
        host.settle(500);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
    }
}

package cmhb.vip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import cmhb.vip.wxapi.WXEntryActivity;

/** What the outside world does in a run or test: the WeChat app's answers, the device's position. */
public final class Plays {
    private Plays() {
    }

    /** The WeChat app opens WXEntryActivity and the SDK hands it the auth answer with a code. */
    public static void wechatAuth(Host host, String code) {
        WXEntryActivity entry = (WXEntryActivity) host.launch(new Intent(Host.app(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        host.settle(1500);
    }

    /** Sets the device's GPS position, as the location hardware would report it. */
    public static void location(double lat, double lng) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /** The platform's speech recogniser, listening for the app, hears the phrases (none: no match). */
    public static void speech(String... phrases) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }
}

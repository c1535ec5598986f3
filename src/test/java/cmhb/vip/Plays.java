package cmhb.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.io.File;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import com.baidu.mapapi.SDKInitializer;

import cmhb.vip.wxapi.WXEntryActivity;
import cmhb.vip.wxapi.WXPayEntryActivity;

/** What the outside world does in a run or test: the WeChat app's answers, the device's position. */
public final class Plays {
    private Plays() {
    }

    /** The WeChat app opens WXEntryActivity and the SDK hands it the auth answer with a code. */
    public static void wechatAuth(Host host, String code) {
        WXEntryActivity entry = (WXEntryActivity) host.launch(new Intent(Host.app(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the success answer, so the app goes on to use the code.
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        host.settle(1500);
    }

    /** WeChat pay answers: paid when a prepay id is given (the server gets WeChat's pay notice first), else cancelled. */
    public static void wechatPay(Host host, String prepayId) {
        if (prepayId != null) {
            // The server's store is marked paid before the app sees ERR_OK, as it would be once
            // WeChat's pay notice had arrived.
            Host.server.store().completePay(prepayId);
        }
        WXPayEntryActivity entry = (WXPayEntryActivity) host.launch(new Intent(Host.app(), WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        // A null prepay id gives the user-cancel answer, and the store is left unpaid.
        resp.errCode = prepayId != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        host.settle(300);
    }

    /** A picture in the device's storage, in one colour. */
    public static File png(String name, int color) throws java.io.IOException {
        // Every picture has the same size. Only the colour tells the files apart.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(240, 160, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Host.app().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The platform picker answers the app's last ACTION_GET_CONTENT request with these image files. */
    public static void pickImages(Host host, File... files) {
        Intent request = null;
        // If several picker requests are open, the last one recorded wins.
        for (Intent i : host.outside) {
            if (Intent.ACTION_GET_CONTENT.equals(i.getAction())) {
                request = i;
            }
        }
        Intent answer = new Intent();
        // The first file creates the ClipData, so at least one file is required; an empty array
        // throws at files[0].
        answer.setClipData(ClipData.newRawUri(null, Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) {
            answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        // Removed so that a later call answers a newer request, not this one again.
        host.outside.remove(request);
        shadowOf(host.top()).receiveResult(request, Activity.RESULT_OK, answer);
        host.settle(1500);
    }

    /** Sets the device's GPS position, as the location hardware would report it. */
    public static void location(double lat, double lng) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled, the last known fix is set and a live update is pushed. Code
        // that reads the last fix and code that listens for updates both see the position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /** The device's location is switched off: no provider is on and none has a last position. */
    public static void locationOff() {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** The geocoding server answers this one place for any point from now on. */
    public static void place(String name, String province, String city, String district) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        // The one-address list replaces any earlier answer for every point asked from now on.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));
    }

    /** The platform's speech recogniser, listening for the app, hears the phrases (none: no match). */
    public static void speech(String... phrases) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }
}

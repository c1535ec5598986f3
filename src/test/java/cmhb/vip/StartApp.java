package cmhb.vip;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app in Robolectric as Android would (application class from the
 * manifest, then the launcher activity) against the API server replacement, plays the steps given in
 * -Dsteps (separated by ';'), and after each prints the screen's texts and saves a screenshot under target/.
 * Steps: start | wait MS | settle MS | click TEXT-or-@id (also a menu's item or a list dialog's row) | type @id TEXT |
 * press/release @id (touch) | back | marker N (taps the N-th packet marker on the map) | marker range (the range label) |
 * refresh @id / scroll @id (pulls the SwipeRefreshLayout / scrolls the list to its last row: at or inside that view, the
 * one on screen) | place NAME PROVINCE CITY DISTRICT (the geocoder's answer from then on) | drag LAT LNG (the user drags
 * the map so that this point is at its centre) | pick N (the image picker answers with N pictures) |
 * wechat CODE | pay (WeChat pay answers unpaid) | push (a notification is opened) | restart |
 * location LAT LNG | grant (the permissions the app asks for) | speech PHRASE | ad IMG JUMP SECONDS |
 * update URL (a newer version) | packet TYPE LAT LNG MONEY COUNT TEXT [PASSWORD] (0 ad, 1 password, 2 voice) | forget-token.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        Host.server();
        Host host = new Host();
        // With no -Dsteps the run just starts the app and waits one second.
        String steps = System.getProperty("steps", "start;wait 1000");
        int n = 0;
        int shown = 0;
        android.widget.Toast lastToast = null;
        String note = null;
        for (String step : steps.split(";")) {
            // Split into at most 3 parts, so w[2] keeps the rest of the step, spaces included.
            // "type" needs this for its text.
            String[] w = step.trim().split(" ", 3);
            switch (w[0]) {
                case "start":
                    host.start();
                    host.settle(300);
                    break;
                case "restart":
                    host.restart();
                    break;
                case "wait":
                    host.advance(Long.parseLong(w[1]));
                    break;
                case "settle":
                    host.settle(Long.parseLong(w[1]));
                    break;
                case "click":
                    // Skips "click " so a text with spaces stays whole.
                    host.click(step.trim().substring(6));
                    break;
                case "type":
                    ((EditText) host.find(w[1])).setText(w[2]);
                    break;
                case "press":
                case "release":
                    // One touch at (1, 1) in the view's own coordinates. Press and release are
                    // separate steps so a wait can go between them.
                    host.find(w[1]).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, w[0].equals("press")
                            ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 1, 1, 0));
                    host.settle(300);
                    break;
                case "marker":
                    com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) host.find("@map_view")).getMap();
                    boolean range = "range".equals(w[1]);
                    // N is zero-based. index counts down only on matching overlays, e.g. "marker
                    // 2" taps the third packet marker. Once it is past zero, no later overlay
                    // matches.
                    int index = range ? 0 : Integer.parseInt(w[1]);
                    for (com.baidu.mapapi.map.Overlay o : map.getOverlays()) {
                        if (o.getExtraInfo() != null && (range ? o.getExtraInfo().getBoolean("isRange")
                                : o.getExtraInfo().containsKey("bean")) && index-- == 0) {
                            map.performMarkerClick((com.baidu.mapapi.map.Marker) o);
                        }
                    }
                    host.settle(1000);
                    break;
                case "refresh":
                    host.pull(Host.inside(host.find(w[1]), SwipeRefreshLayout.class));
                    host.settle(1000);
                    break;
                case "scroll":
                    RecyclerView list = Host.inside(host.find(w[1]), RecyclerView.class);
                    // On an empty adapter this scrolls to position -1.
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                    host.settle(1000);
                    // The note is printed after this step's texts and then cleared, so it shows
                    // once.
                    note = "   list rows: " + ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
                    break;
                case "place":
                    // Split without a limit: all four words after "place" are required.
                    String[] at = step.trim().split(" ");
                    Plays.place(at[1], at[2], at[3], at[4]);
                    break;
                case "drag":
                    ((com.baidu.mapapi.map.MapView) host.find("@map_view")).getMap().dragTo(
                            new com.baidu.mapapi.model.LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2])));
                    host.settle(500);
                    break;
                case "pick":
                    java.io.File[] files = new java.io.File[Integer.parseInt(w[1])];
                    for (int i = 0; i < files.length; i++) {
                        // OR with 0xFF000000 keeps every picture opaque even when the product
                        // spills into the top byte. For example i = 0 gives 0xFF3355AA and i = 1
                        // gives 0xFF66AB54.
                        files[i] = Plays.png("picked-" + i + ".png", 0xFF000000 | (0x3355AA * (i + 1)));
                    }
                    Plays.pickImages(host, files);
                    break;
                case "push":
                    // The broadcast is limited to the app's own package.
                    Host.app().sendBroadcast(new android.content.Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                            .setPackage(Host.app().getPackageName()));
                    host.settle(500);
                    break;
                case "pay":
                    Plays.wechatPay(host, null); // WeChat pay's answer: unpaid
                    break;
                case "back":
                    // Down then up, as a real key press delivers it.
                    host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    host.settle(300);
                    break;
                case "wechat":
                    Plays.wechatAuth(host, w[1]);
                    break;
                case "location":
                    if ("off".equals(w[1])) {
                        Plays.locationOff();
                    } else {
                        // With the 3-part split, w[2] may hold trailing words, so only its first
                        // word is the longitude.
                        Plays.location(Double.parseDouble(w[1]), Double.parseDouble(w[2].split(" ")[0]));
                    }
                    break;
                case "ad":
                    String[] ad = step.trim().split(" ");
                    // A leading "/" makes the image a path on the server, e.g. "/a.png" becomes
                    // the base URL followed by "a.png".
                    String img = ad[1].startsWith("/") ? Host.server().baseUrl() + ad[1].substring(1) : ad[1];
                    Host.server().store().setSplashAd(img, ad[2], Integer.parseInt(ad[3]));
                    break;
                case "update":
                    // Appending ".1" to the running version name gives a version that counts as
                    // newer.
                    Host.server().store().setUpdate(BuildConfig.VERSION_NAME + ".1", w[1]); // a newer version
                    break;
                case "grant":
                    shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case "packet":
                    String[] p = step.trim().split(" ");
                    Host.server().store().addPacket(Integer.parseInt(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                            p[4], Integer.parseInt(p[5]), p[6], p.length > 7 ? p[7] : null);
                    break;
                case "speech":
                    // Skips "speech " so the whole phrase, spaces included, is heard as one
                    // result.
                    Plays.speech(step.trim().substring(7));
                    host.settle(1000);
                    break;
                case "forget-token":
                    Host.server().store().forgetToken(cmhb.vip.utils.session.AppSession.getToken());
                    break;
                default:
                    // An unknown step stops the run rather than being skipped.
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            Activity top = host.top();
            System.out.println("== " + step.trim() + " -> " + (top == null ? "(no activity)" : top.getClass().getSimpleName()));
            System.out.println("   texts: " + host.texts());
            if (note != null) {
                System.out.println(note);
                note = null;
            }
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            // A toast is printed only when a new Toast object appears, so an old one is not
            // repeated.
            if (toast != null && toast != lastToast) {
                System.out.println("   toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                lastToast = toast;
            }
            // shown remembers how many outside intents have been printed, so each is printed once.
            for (; shown < host.outside.size(); shown++) {
                android.content.Intent out = host.outside.get(shown);
                System.out.println("   opened outside the app: " + out + (out.getData() == null ? "" : " link: " + out.getDataString()));
            }
            if (top instanceof cmhb.vip.activity.WebActivity) {
                System.out.println("   page loaded: " + shadowOf((android.webkit.WebView) host.find("@web_view")).getLastLoadedUrl());
            }
            if (top != null) {
                // Screenshots are numbered only for steps that leave an activity on top.
                System.out.println("   screenshot: " + host.screenshot("start-" + (++n)).getAbsolutePath());
            }
        }
    }
}

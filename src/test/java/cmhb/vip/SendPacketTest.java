/*
 * Tests sending a red packet from the home tab. signIn gives each test a new user, signed in by
 * its own WeChat code at a fixed position. A test sets the user's balance in the server's Store,
 * fills the send form by view id or visible text, and sends with send, which returns the latest
 * toast. lastSent then reads back what the server stored. The first test follows a
 * paid-from-balance send into the sent list and the detail screen. The second walks the validation
 * toasts, the dialogs and the WeChat pay path. The third checks joinImageUrls and how removing and
 * adding images sets the uploaded list.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.Store;
import cmhb.vip.activity.RedPacketDetailActivity;
import cmhb.vip.activity.SendRedPacketActivity;

/** Sending a packet from the home tab's send button, on into the sent list and the detail; the send rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendPacketTest {

    /** A new user at a fixed position signs in with WeChat and lands on the home tab. */
    static Host signIn(String code) throws Exception {
        // signIn sets no geocoder answer, so a test that needs a place name calls Plays.place
        // itself.
        Host.server();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Plays.location(30.5, 114.3);
        Host host = new Host();
        host.start();
        host.advance(1000);
        Plays.wechatAuth(host, code);
        return host;
    }

    static void type(Host host, String key, String text) {
        ((EditText) host.find(key)).setText(text);
    }

    static String text(Host host, String key) {
        return ((TextView) host.find(key)).getText().toString();
    }

    static int count(Host host, String key) {
        return ((RecyclerView) host.find(key)).getAdapter().getItemCount();
    }

    static boolean checked(Host host, String key) {
        return ((CheckBox) host.find(key)).isChecked();
    }

    /** Taps the "add image" cell (the last one) and the picker answers with the files. */
    static void addImages(Host host, File... files) {
        // The last cell of @list is the add-image cell, and the click goes to its R.id.iv child.
        // step runs once so the ACTION_GET_CONTENT request is out before pickImages answers it.
        RecyclerView list = (RecyclerView) host.find("@list");
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv).performClick();
        host.step();
        Plays.pickImages(host, files);
    }

    /**
     * The returned text is the latest toast of any kind: if sending shows no toast, it is an older
     * one.
     */
    static String send(Host host, String money, String count) {
        type(host, "@et_money", money);
        type(host, "@et_red_packet_num", count);
        host.click("@btn_send");
        host.settle(500);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The user id is found by the auth code, and element 0 of that user's sent id list is taken as
     * the packet just sent.
     */
    static Map<String, Object> lastSent(String code) throws Exception {
        Store store = Host.server().store();
        return store.packet((String) ((List<?>) store.user(store.userIdByCode(code)).get("sent")).get(0));
    }

    @Test
    public void sentPacketLowersBalanceAndShowsInSentListAndDetail() throws Exception {
        Host host = signIn("send-1");
        Store store = Host.server().store();
        String me = store.userIdByCode("send-1");
        // The second value, 50, is shown as 50.00元 and becomes 40.00 after sending 10.
        store.setBalance(me, "0", "50");
        Plays.place("光谷广场", "湖北省", "武汉市", "洪山区");
        host.click("@fab_send_red_packet");
        assertEquals("50.00元", text(host, "@tv_balance"));
        type(host, "@et_content", "城里见");
        addImages(host, Plays.png("a.png", 0xffff0000), Plays.png("b.png", 0xff00ff00));
        // Two picked images plus the add cell give 3 rows.
        assertEquals(3, count(host, "@list"));
        host.click("@cb_password");
        type(host, "@et", "1234");
        host.click("@tv_confirm");
        host.click("@tv_range");
        host.click("一公里");
        host.click("@btn_confirm");
        assertEquals(Arrays.asList("一公里", "光谷广场"), Arrays.asList(text(host, "@tv_range"), text(host, "@tv_addr")));

        // A balance of 50 covers 10, so the send finishes at once and returns to MainActivity; in
        // the next test a balance of 4 leads to WeChat pay instead.
        assertEquals("发送成功", send(host, "10", "2"));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("40.00", store.user(me).get("pre_deposit"));
        Map<String, Object> packet = lastSent("send-1");
        // The password dialog makes packet_type 1, and 一公里 is stored as visible_distance_type 0.
        // The city is the locality 武汉市 given to Plays.place.
        assertEquals(Arrays.asList("城里见", "1234", 1, 0, 2, 2, "武汉市"), Arrays.asList(packet.get("packet_text"),
                packet.get("password"), packet.get("packet_type"), packet.get("visible_distance_type"),
                packet.get("amount"), ((List<?>) packet.get("imgs")).size(), packet.get("city")));

        host.click("@fab_red_packet");
        host.click("我发出的红包");
        assertTrue(host.texts().containsAll(Arrays.asList("10.00", "发出10.00元")));
        host.click("发出10.00元");
        host.settle(1000);
        assertTrue(host.top() instanceof RedPacketDetailActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("城里见", "一公里", "10.00")));
        // The detail shows both uploaded images.
        assertEquals(2, count(host, "@iv_list"));
    }

    @Test
    public void checksDialogsTargetAndExtraPay() throws Exception {
        Host host = signIn("send-2");
        Store store = Host.server().store();
        store.setBalance(store.userIdByCode("send-2"), "1", "4");
        host.click("@fab_send_red_packet");
        // Each call breaks one rule, checked in this order: empty money, under one yuan, no count,
        // count 0, then 1 yuan over 101 packets, which is 100 fen for 101 and so under one fen
        // each.
        assertEquals("请输入金额", send(host, "", ""));
        assertEquals("红包至少发一元哦！", send(host, "0.99", "1"));
        assertEquals("请填写个数", send(host, "1", ""));
        assertEquals("请输入正确的红包数量", send(host, "1", "0"));
        assertEquals("每个包最小一分钱哦！", send(host, "1", "101"));
        host.click("@cb_more");
        type(host, "@et_android_url", "http://link.example/");
        // 1 yuan over 100 packets is exactly one fen each, so this time only the missing link
        // title stops the send.
        assertEquals("请填写安卓链接标题", send(host, "1", "100"));
        type(host, "@et_android_title", "看看");

        // The voice text with a space in it is accepted, so the voice box stays checked.
        host.click("@cb_voice");
        type(host, "@et_content", "恭 喜发财");
        host.click("@tv_confirm");
        assertTrue(checked(host, "@cb_voice"));
        // A 2-digit password is refused and unchecks the box. 4321 is accepted and unchecks voice,
        // so the two types exclude each other.
        host.click("@cb_password");
        type(host, "@et", "12");
        host.click("@tv_confirm");
        assertFalse(checked(host, "@cb_password"));
        host.click("@cb_password");
        type(host, "@et", "4321");
        host.click("@tv_confirm");
        assertTrue(checked(host, "@cb_password"));
        assertFalse(checked(host, "@cb_voice"));
        host.click("@tv_target");
        host.click("女");
        assertEquals("女", text(host, "@tv_target"));

        // Sending 10 against a balance of 4 stores an unpaid packet with a prepay id and stays on
        // the send screen. 女 is stored as gender 1.
        send(host, "10", "2");
        assertTrue(host.top() instanceof SendRedPacketActivity);
        Map<String, Object> packet = lastSent("send-2");
        assertEquals(Arrays.asList(false, 1, "4321", 1, "看看"), Arrays.asList(packet.get("paid"), packet.get("gender"),
                packet.get("password"), packet.get("packet_type"), packet.get("android_link_title")));
        // A cancelled pay shows 支付失败 and stays. Paying with the stored prepay id marks the packet
        // paid on the server, then returns home.
        Plays.wechatPay(host, null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SendRedPacketActivity);
        Plays.wechatPay(host, (String) packet.get("prepay_id"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(true, lastSent("send-2").get("paid"));
    }

    @Test
    public void joinImageUrlsAndRemovedImages() throws Exception {
        Host host = signIn("send-3");
        Store store = Host.server().store();
        store.setBalance(store.userIdByCode("send-3"), "0", "5");
        host.click("@fab_send_red_packet");
        // The private list and method are reached by reflection to test the join directly.
        Field field = SendRedPacketActivity.class.getDeclaredField("imageUrls");
        Method join = SendRedPacketActivity.class.getDeclaredMethod("joinImageUrls");
        field.setAccessible(true);
        join.setAccessible(true);
        List<?> urls = (List<?>) field.get(host.top());
        // Entries are joined with |, and an empty entry is kept: a, empty, b gives a.png||b.png,
        // and a lone empty entry gives an empty string.
        urls.addAll((List) Arrays.asList("a.png", "", "b.png"));
        assertEquals("a.png||b.png", join.invoke(host.top()));
        // The list is cleared so the image flow below starts empty.
        urls.clear();
        urls.addAll((List) Arrays.asList(""));
        assertEquals("", join.invoke(host.top()));
        urls.clear();

        addImages(host, Plays.png("c.png", 0xff0000ff), Plays.png("d.png", 0xff00ffff), Plays.png("e.png", 0xffffff00));
        List<String> uploads = store.uploads();
        List<String> first = uploads.subList(uploads.size() - 3, uploads.size());
        ((RecyclerView) host.find("@list")).getChildAt(1).performClick();
        host.settle(300);
        File[] more = new File[9];
        for (int i = 0; i < more.length; i++) {
            more[i] = Plays.png("m" + i + ".png", 0xff000000 + i * 0x20);
        }
        addImages(host, more);
        // 2 kept images plus 7 new ones fill the 9 rows, and only 7 of the 9 picked files are
        // uploaded.
        assertEquals(9, count(host, "@list"));
        List<String> added = store.uploads().subList(uploads.size(), store.uploads().size());
        assertEquals(7, added.size());

        send(host, "1", "1");
        List<?> imgs = (List<?>) lastSent("send-3").get("imgs");
        // The stored images keep their order: the two kept first uploads, then the 7 added ones.
        assertEquals(Arrays.asList(first.get(0), first.get(2)), imgs.subList(0, 2));
        assertEquals(added, imgs.subList(2, 9));
    }
}

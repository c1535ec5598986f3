/*
 * Checks the packet detail screen and the packet lists through the Host, with users, balances,
 * packets and comments set up on the replacement server's store or through the app's own ApiClient
 * service. Tests sign in with helpers from SendPacketTest, create packets with apiSend or
 * openWithComments, and open a detail from a map marker, a list row or a receive history id. They
 * then check what the screen shows and what the store recorded. pullToRefresh drives a refresh
 * directly, and Host.offline runs one with the server down.
 */
package cmhb.vip;

import static cmhb.vip.SendPacketTest.count;
import static cmhb.vip.SendPacketTest.signIn;
import static cmhb.vip.SendPacketTest.text;
import static cmhb.vip.SendPacketTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.Store;
import cmhb.vip.activity.PhotoActivity;
import cmhb.vip.activity.RedPacketDetailActivity;
import cmhb.vip.network.ApiClient;
import cmhb.vip.utils.session.AppSession;

/** The packet detail (opened from the map or a list row) and the packet list, and their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PacketDetailTest {

    /** Sends a packet through the app's API service with the session's token. */
    static void apiSend(String text, String imgs, String password) {
        // Always at 30.5, 114.3; the password flag is 1 only when a password is given, else 0.
        // blockingFirst waits for the reply, so the packet exists before the test goes on.
        ApiClient.getService().sendPacket("1", text, 30.5, 114.3, imgs, 2, "1", password == null ? 0 : 1, password,
                "看看", "http://link.example/", "", "", 2, null, null, null).blockingFirst();
    }

    static void pullToRefresh(Host host, View layout) {
        // pull runs the layout's refresh listener directly; settle then waits for the replies.
        host.pull(layout);
        host.settle(1000);
    }

    @Test
    public void packetOpenedFromTheMapShowsDetailAndReceivedList() throws Exception {
        Store store = Host.server().store();
        // The sender signs in through the service, outside the UI, and its token goes into the
        // session so apiSend sends as this user.
        AppSession.setToken(ApiClient.getService().signIn("detail-a").blockingFirst().getData().getToken());
        String sender = store.userIdByCode("detail-a");
        store.setBalance(sender, "0", "5");
        String image = Host.server().baseUrl() + "avatar/" + sender + ".png";
        // Two images joined by "||", counted as two items in @iv_list below; the packet is locked
        // with 1234.
        apiSend("城外见", image + "||" + image, "1234");

        // The new packet's id is the first entry of the sender's "sent" list in the store.
        String packetId = (String) ((List<?>) store.user(sender).get("sent")).get(0);
        Host host = signIn("detail-b");
        BaiduMap map = ((MapView) host.find("@map_view")).getMap();
        // Among the map's overlays, only the marker whose "bean" carries this packet id is
        // clicked.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay.getExtraInfo() != null && overlay.getExtraInfo().containsKey("bean") && packetId.equals(
                    ((cmhb.vip.model.MapRedPacket) overlay.getExtraInfo().getSerializable("bean")).getPacket_id())) {
                map.performMarkerClick((Marker) overlay);
            }
        }
        host.settle(1000);
        // The locked packet asks for its password before opening the detail.
        type(host, "@et", "1234");
        host.settle(1500);
        assertTrue(host.top() instanceof RedPacketDetailActivity);
        assertTrue(host.texts().containsAll(Arrays.asList(store.user(sender).get("user_name"), "全市", "城外见", "看看")));
        assertEquals(2, count(host, "@iv_list"));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(host.find("@iv_header1").getVisibility(),
                host.top().findViewById(R.id.iv_header2).getVisibility()));

        // Three seconds on the app clock are not enough: back is refused with a toast and the
        // detail stays on top.
        host.advance(3000);
        host.top().onBackPressed();
        assertEquals("请先观看数秒", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof RedPacketDetailActivity);
        // Liking toggles: the first click gives count 1 and the liked label, the second undoes
        // both.
        host.click("@tv_like");
        assertEquals(Arrays.asList("1", "已赞"), Arrays.asList(text(host, "@tv_like_count"), text(host, "@tv_like")));
        host.click("@tv_like");
        assertEquals(Arrays.asList("0", "超赞"), Arrays.asList(text(host, "@tv_like_count"), text(host, "@tv_like")));
        host.click("@tv_add_comment");
        type(host, "@et_comment", "谢谢老板");
        host.click("@tv_send");
        assertTrue(host.texts().contains("谢谢老板"));
        host.click("@iv_more");
        host.click("举报");
        host.click("虚假信息");
        host.click("@iv_more");
        host.click("加入黑名单");
        // The report picked in the menu is stored with reason 4, and blacklisting puts the sender
        // on the viewer's list.
        Map<?, ?> report = (Map<?, ?>) ((List<?>) store.packet(packetId).get("reports")).get(0);
        assertEquals(4, report.get("reason"));
        assertEquals(Arrays.asList(sender), store.user(store.userIdByCode("detail-b")).get("blacklist"));
        ((RecyclerView) host.find("@iv_list")).getChildAt(0).performClick();
        // Tapping the first image opens PhotoActivity; after it finishes and more time passes, the
        // back button now leaves the detail.
        host.settle(300);
        assertTrue(host.top() instanceof PhotoActivity);
        host.top().finish();
        host.advance(2000);
        host.click("@iv_back");
        assertTrue(host.top() instanceof MainActivity);

        host.click("@fab_red_packet");
        String row = null;
        // The last received row, the one starting with "获得", is tapped to reopen the detail, which
        // now also shows the earlier comment.
        for (String t : host.texts()) {
            row = t.startsWith("获得") ? t : row;
        }
        host.click(row);
        host.settle(1000);
        assertTrue(host.top() instanceof RedPacketDetailActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("城外见", "谢谢老板")));
    }

    @Test
    public void packetListPagesRefreshesAndOpensSentPacket() throws Exception {
        Host host = signIn("list-1");
        Host.server().store().setBalance(Host.server().store().userIdByCode("list-1"), "0", "20");
        // Twelve packets go out; the total below reads 12.00.
        for (int i = 0; i < 12; i++) {
            apiSend("包" + i, "", null);
        }
        host.click("@iv_user");
        host.click("@tv_red_packet_trends");
        host.click("我发出的红包");
        ViewGroup sent = (ViewGroup) ((ViewPager) host.find("@vp")).getChildAt(1);
        // The sent page is pager page 1; its list is the second child of that page's last child.
        RecyclerView list = (RecyclerView) ((ViewGroup) sent.getChildAt(sent.getChildCount() - 1)).getChildAt(1);
        assertTrue(host.texts().containsAll(Arrays.asList("收到总金额(元)", "0.00", "红包总金额(元)", "12.00")));
        // The first load gives 11 adapter items; after scrolling to the end there are 13, with the
        // end-of-data text shown.
        assertEquals(11, list.getAdapter().getItemCount());
        Host.offline(() -> pullToRefresh(host, sent)); // the next page still follows the one shown
        assertEquals(11, list.getAdapter().getItemCount());
        // Scrolling to the last position, then past it, makes the list load the following page.
        list.scrollToPosition(10);
        host.settle(1000);
        list.scrollToPosition(12);
        host.settle(1000);
        assertEquals(13, list.getAdapter().getItemCount());
        assertTrue(host.texts().contains("没有更多数据"));

        // After a refresh the total becomes 13.00, and the new packet's row opens its detail.
        apiSend("最新", "", null);
        list.scrollToPosition(0);
        pullToRefresh(host, sent);
        assertTrue(host.texts().contains("13.00"));
        host.click("发出1.00元");
        host.settle(1000);
        assertTrue(host.texts().contains("最新"));
    }

    /** The signed-in user opens a packet that has these many comments on the server ("评论0"...), then its detail. */
    private static String openWithComments(Host host, int comments) throws Exception {
        // The packet is made on the store, opened by the signed-in user to get a receive history
        // id, and commented on before its detail starts from that id.
        String packetId = Host.server().store().addPacket(0, 30.5, 114.3, "1", 3, "评论区", null);
        String history = ApiClient.getService().openPacket(packetId, null).blockingFirst().getData().getReceive_history_id();
        for (int i = 0; i < comments; i++) {
            ApiClient.getService().addComment(packetId, "评论" + i).blockingFirst();
        }
        RedPacketDetailActivity.startByHistory(host.top(), history);
        host.settle(2000);
        return packetId;
    }

    @Test
    public void commentCountStartsFromTheServerTotal() throws Exception {
        Host host = signIn("comment-2");
        openWithComments(host, 3);
        // The count starts from the server's total of 3, and sending one more raises it to 4.
        assertEquals("3", text(host, "@tv_comment_count"));
        host.click("@tv_add_comment");
        type(host, "@et_comment", "第四条");
        host.click("@tv_send");
        assertEquals("4", text(host, "@tv_comment_count"));
    }

    @Test
    public void commentPagingEndsAndRefreshStartsOver() throws Exception {
        Host host = signIn("comment-1");
        String packetId = openWithComments(host, 12);
        // Twelve comments fill 13 rows: every comment from newest 评论11 to oldest 评论0, plus the
        // end-of-data row.
        assertEquals(13, count(host, "@comment_list"));
        assertTrue(host.texts().containsAll(Arrays.asList("评论11", "评论0", "没有更多数据")));

        ApiClient.getService().addComment(packetId, "新评论").blockingFirst();
        pullToRefresh(host, host.find("@srl"));
        // The refresh starts from the first page again: 14 rows, the new comment above 评论11, and
        // 评论0 still listed.
        assertEquals(14, count(host, "@comment_list"));
        List<String> texts = host.texts();
        assertTrue(texts.contains("评论0") && texts.indexOf("新评论") < texts.indexOf("评论11"));
    }
}

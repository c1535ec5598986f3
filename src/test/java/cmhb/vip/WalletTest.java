/*
 * Robolectric tests of the wallet tab, withdrawing shares and the record pages. Each test signs a
 * new user in and sets the Store's stock price to 0.35. It opens packets through ApiClient
 * directly, not through the UI, and then switches to the wallet tab. Views are then read from the
 * main activity's fragments by index: index 1 is the wallet page and index 0 another page that
 * also shows the money.
 */
package cmhb.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.Store;
import cmhb.vip.activity.WithdrawCashRecordActivity;
import cmhb.vip.network.ApiClient;
import cmhb.vip.utils.session.AppSession;

/** The wallet tab, withdrawing shares and the records, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletTest {
    private final Host host = new Host();
    private Store store;

    /** A new user signs in, opens `packets` packets of 1.00 (10.00 shares each) and goes to the wallet tab. */
    private void walletWith(String code, int packets) throws Exception {
        store = Host.server().store();
        // The price is set before start, so every figure below uses 0.35.
        store.setStockPrice("0.35");
        host.start();
        host.advance(300);
        Plays.wechatAuth(host, code);
        for (int i = 0; i < packets; i++) {
            // addPacket makes a packet of 1.00 near (30, 120), and blockingFirst opens it before
            // anything else runs. Each opened packet adds 1.00 and 10.00 shares.
            ApiClient.getService().openPacket(store.addPacket(0, 30, 120, "1.00", 1, "t", null), null).blockingFirst();
        }
        host.click("@ll_wallet");
    }

    private View page(int index, int id) {
        // The index is the fragment's position in getFragments(); it only works while MainActivity
        // is on top.
        Fragment f = ((AppCompatActivity) host.top()).getSupportFragmentManager().getFragments().get(index);
        return f.getView().findViewById(id);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Pull to refresh on the wallet page. */
    private void pullToRefresh() {
        host.pull(page(1, R.id.srl));
        host.settle(800);
        host.advance(1500);
    }

    /**
     * Clicks a wallet figure. The records page must show the same title in its bar and its header;
     * back then returns to the wallet.
     */
    private void openRecords(int id, String title) {
        page(1, id).performClick();
        host.settle(1000);
        host.advance(1500);
        assertEquals(title, text(host.find("@tv_bar_title")));
        assertEquals(title, text(host.find("@tv_title")));
        host.top().onBackPressed();
        host.settle(300);
    }

    @Test
    public void walletShowsOpenedPacketAndOpensRecordTabs() throws Exception {
        walletWith("wallet-1", 1);
        // Before a refresh the wallet still shows 0.00, even though the packet is already opened
        // on the server.
        assertEquals("0.00", text(page(1, R.id.tv_money)));
        pullToRefresh();
        assertEquals("1.00", text(page(1, R.id.tv_money)));
        assertEquals("10.00", text(page(1, R.id.tv_my_count)));
        assertEquals("0.35", text(page(1, R.id.tv_today_price)));
        // The refresh also updates the money kept in AppSession and the money shown on page 0.
        assertEquals("1.00", AppSession.getMoney());
        assertEquals("1.00", text(page(0, R.id.tv_money)));
        openRecords(R.id.tv_money, "红包股价值");
        openRecords(R.id.tv_my_count, "红包股数");
        openRecords(R.id.tv_today_price, "红包股价");
    }

    @Test
    public void withdrawTurnsSharesIntoMoneyAndIsRecorded() throws Exception {
        walletWith("withdraw-1", 5);
        host.click("@btn_withdraw_cash");
        host.settle(800);
        // Five packets give 5 × 10.00 = 50.00 shares.
        assertEquals("我的红包股数50.00，全部提现", text(host.find("@tv_all")));
        EditText input = (EditText) host.find("@et_withdraw");
        input.setText("12.5");
        // 12.5 × 0.35 = 4.375, shown to two places as 4.37.
        assertEquals("=4.37元", text(host.find("@tv_cash")));
        host.click("@tv_all");
        // "All" fills in the whole 50.00, previewing 50 × 0.35 = 17.50.
        assertEquals("50.00", input.getText().toString());
        assertEquals("=17.50元", text(host.find("@tv_cash")));
        input.setText("10");
        host.click("@btn_withdraw");
        host.settle(800);
        host.advance(1500);
        assertEquals(MainActivity.class, host.top().getClass());
        // Withdrawing 10 shares pays 10 × 0.35 = 3.50, so the money goes from 5.00 to 8.50 and the
        // shares from 50.00 to 40.00.
        assertEquals("8.50", text(page(1, R.id.tv_money)));
        assertEquals("40.00", text(page(1, R.id.tv_my_count)));
        host.click("@btn_withdraw_cash");
        host.settle(800);
        host.click("@tv_withdraw_record");
        host.settle(1000);
        host.advance(1500);
        assertEquals("提现记录", text(host.find("@tv_title")));
        assertEquals("3.50", text(host.find("@tv_money")));
        assertTrue(host.texts().containsAll(Arrays.asList("提现到余额", "3.50元")));
    }

    @Test
    public void withdrawPreviewWaitsForANumberAfterALoneDot() throws Exception {
        walletWith("withdraw-2", 0);
        host.click("@btn_withdraw_cash");
        host.settle(800);
        EditText input = (EditText) host.find("@et_withdraw");
        // A lone "." must preview 0.00 without failing; ".5" then gives 0.5 × 0.35 = 0.175, shown
        // as 0.17.
        input.append(".");
        assertEquals("=0.00元", text(host.find("@tv_cash")));
        input.append("5");
        assertEquals("=0.17元", text(host.find("@tv_cash")));
    }

    @Test
    public void recordsHeaderAndTitlesFollowTheTab() throws Exception {
        walletWith("records-1", 2);
        page(1, R.id.tv_my_count).performClick();
        host.settle(1000);
        host.advance(1500);
        // The shares tab shows 2 × 10.00 = 20.00. Switching to the value tab changes both titles
        // and shows 2.00, with one +1.00元 row per packet.
        assertEquals("20.00", text(host.find("@tv_money")));
        host.click("红包股价值");
        host.advance(1500);
        assertEquals("红包股价值", text(host.find("@tv_bar_title")));
        assertEquals("红包股价值", text(host.find("@tv_title")));
        assertEquals("2.00", text(host.find("@tv_money")));
        assertTrue(host.texts().contains("+1.00元"));
    }

    @Test
    public void recordsPageUntilAnEmptyPage() throws Exception {
        walletWith("paging-1", 11);
        // Opens the records page at tab 0 directly, with 11 packets on the server.
        host.launch(new Intent(Host.app(), WithdrawCashRecordActivity.class).putExtra("index", 0));
        host.settle(1000);
        RecyclerView list = Host.inside(host.top().getWindow().getDecorView(), RecyclerView.class);
        // Each scroll to the last row gives the list a chance to load another page.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            host.settle(800);
        }
        // All 11 rows must be loaded, followed by exactly one "no more data" footer.
        assertEquals(11, ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size());
        ArrayList<View> end = new ArrayList<>();
        list.findViewsWithText(end, "没有更多数据", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, end.size());
    }

    @Test
    public void chartLabelsComeFromTheWalletFormatters() throws Exception {
        // Stores prices of 0.30 two days ago and 0.32 one day ago; today's 0.35 comes from
        // walletWith.
        Host.server().store().setStockPrice(2, "0.30");
        Host.server().store().setStockPrice(1, "0.32");
        walletWith("chart-1", 0);
        View chart = page(1, R.id.line_chart);
        final List<String> drawn = new ArrayList<>();
        // Draws the chart into a Canvas that records each drawText call instead of painting.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        DateTimeFormatter day = DateTimeFormatter.ofPattern("MM-dd");
        LocalDate today = LocalDate.now();
        // The expected labels, in drawing order, are two axis values and then the three days
        // ending today in MM-dd form. The dates come from LocalDate.now() when the test runs.
        assertEquals(Arrays.asList("0.3", "0.35", today.minusDays(2).format(day), today.minusDays(1).format(day),
                today.format(day)), drawn);
    }
}

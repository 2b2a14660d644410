/*
 * Robolectric tests for the pay-result and order-detail screen, the Collection tab's order list
 * with day picking, filtering and paging, and the daily income summary. The list tests open
 * MainActivity on the second tab and drive it with synthetic drags on the pull-to-refresh view,
 * date-picker dialogs and the filter popup. They read the rendered rows as one pipe-separated
 * string of amount, status and pay type. Orders come from the gateway's data for yesterday and
 * from paidQrOrder calls made during a test. The tall-screen qualifier lets rows(), which reads
 * only laid-out children, see every row of the short lists.
 */
package cn.beldaren.epay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.Predicate;

import cn.beldaren.epay.Bean.Respon.Order;
import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.activity.IncomeActivity;
import cn.beldaren.epay.activity.MainActivity;
import cn.beldaren.epay.activity.PayResultActivity;
import cn.beldaren.epay.utils.Sp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9–11: pay result / order detail, the Collection tab's order list, the daily income summary. */
@Config(qualifiers = "h1000dp")
public class OrdersIncomeTest extends AppTestBase {

    /**
     * The field order here is the order texts joins them, so the expected strings below list
     * amount, time, stream number, order id, pay type, product, attach, status and status title.
     */
    private static final int[] RESULT = {R.id.tv_bill_amount, R.id.tv_trade_time, R.id.tv_stream_no, R.id.tv_pd_orderid,
            R.id.tv_pay_type, R.id.tv_bill_productName, R.id.tv_bill_attach, R.id.tv_pay_status, R.id.tv_pay_status_title};
    /**
     * Expected rows for day(1) in list order: one unpaid, one refunded and two paid orders.
     */
    private static final String YESTERDAY = "￥19.99 未支付 支付宝收款|￥38.00 已经退款 微信收款|￥100.00 支付成功 微信收款|￥25.50 支付成功 支付宝收款|";
    private MainActivity main;
    private View tab;
    private RecyclerView list;

    /**
     * Formats the date a given number of days back, using the default time zone, as the app's date
     * label shows it.
     */
    private static String day(int ago) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -ago);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Depth-first, pre-order search that returns the first view matching the predicate, or null
     * when none does.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Opens the date dialog, sets the picker to the target day, with the month minus one because
     * DatePicker months start at zero, and presses the confirm button found by its text.
     */
    private DatePicker pickDay(View root, int ago) {
        root.findViewById(R.id.rl_date).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DatePicker picker = (DatePicker) find(d, v -> v instanceof DatePicker);
        String[] ymd = day(ago).split("-");
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        find(d, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        return picker;
    }

    /**
     * The root view of the pull-to-refresh view is used as the tab root so the tab's other views
     * can be looked up from it.
     */
    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main2).performClick();
        shadowOf(getMainLooper()).idle();
        tab = main.findViewById(R.id.ptr).getRootView();
        list = tab.findViewById(R.id.lv_orders);
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(texts(list.getChildAt(i), R.id.tv_pay_money, R.id.tv_order_pay_status, R.id.tv_paytype_detail)).append('|');
        return s.toString();
    }

    /**
     * DOWN, MOVE and UP all use x = 100. Going from a small y to a larger one pulls down to
     * refresh, and the reverse pulls up to load more.
     */
    private void drag(float from, float to) {
        long t = SystemClock.uptimeMillis();
        View ptr = tab.findViewById(R.id.ptr);
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    private PayResultActivity result(String extra, java.io.Serializable value) {
        return Robolectric.buildActivity(PayResultActivity.class,
                new Intent(app, PayResultActivity.class).putExtra(extra, value)).setup().get();
    }

    /**
     * Reads which drawable resource the status icon was created from.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_pay_success)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void payResultShowsAQueryResult() {
        login("100001", "123456");
        // money 2555 is shown as ￥25.55, divided by 100, and WECHAT_QRCODE is shown under the
        // WeChat pay label. Status success fills both the status and the title field.
        QueryRespon.Result r = new Gson().fromJson("{status:'success',money:'2555',service:'WECHAT_QRCODE',time_end:'2024-05-06 07:08:09',"
                + "chorderid:'42001',pdorderid:'PD001',productName:'咖啡',attach:'早餐'}", QueryRespon.Result.class);
        PayResultActivity a = result("pay_result", r);
        assertEquals("￥25.55 2024-05-06 07:08:09 42001 PD001 微信支付 咖啡 早餐 支付成功 支付成功", texts(a.getWindow().getDecorView(), RESULT));
        assertEquals(R.drawable.icon_idcard_successful, icon(a));
    }

    @Test
    public void orderDetailShowsEachPayStatusAndMerchantNameForMissingProduct() {
        login("100001", "123456");
        String[] status = {"支付中", "支付失败", "支付成功", "已退款"};
        // Icons are checked only for statuses 1 to 3, and statuses 1 and 2 share the not-paid
        // icon.
        int[] icons = {R.drawable.ic_nopay, R.drawable.ic_nopay, R.drawable.icon_idcard_successful};
        for (int s = 1; s <= 4; s++) {
            // With no productName the merchant name takes its place, and the empty attach leaves
            // two spaces in the joined text.
            Order o = new Gson().fromJson("{amount:'12.00',payStatus:" + s + ",service:'ALIPAY_SCANCODE',trade_time:'T',out_trade_no:'O',pdorderid:'P'}", Order.class);
            PayResultActivity a = result("order_deail", o);
            assertEquals("￥12.00 T O P 支付宝 贝达便利店  " + status[s - 1] + " " + status[s - 1], texts(a.getWindow().getDecorView(), RESULT));
            if (s < 4) assertEquals(icons[s - 1], icon(a));
        }
    }

    @Test
    public void collectionTabListsOrdersByDayAndOpensDetailAndIncome() throws Exception {
        login("100001", "123456");
        openTab();
        // No orders exist at first, so the no-data view shows. After two paid orders a pull-down
        // refresh lists them newest first.
        waitUntil(() -> tab.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        paidQrOrder("ALIPAY_QRCODE", 1200);
        paidQrOrder("WECHAT_QRCODE", 3450);
        drag(100, 400);
        // The looper is advanced 1800 ms so the refresh animation and the reload it triggers can
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1800));
        waitUntil(() -> rows().equals("￥34.50 支付成功 微信收款|￥12.00 支付成功 支付宝收款|"));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.tv_nodata).getVisibility());
        // Picking yesterday relabels the date and reloads that day's four orders, and the third
        // row opens the 100.00 order's detail.
        pickDay(tab, 1);
        assertEquals(day(1), texts(tab, R.id.tv_date));
        waitUntil(() -> rows().equals(YESTERDAY));
        list.getChildAt(2).performClick();
        assertEquals("100.00", ((Order) waitForStart(main, PayResultActivity.class).getSerializableExtra("order_deail")).getAmount());
        tab.findViewById(R.id.action_income).performClick();
        waitForStart(main, IncomeActivity.class);
    }

    /**
     * Each run starts from a reset popup so only the given checkboxes are active. Commit must
     * close the popup before the filtered rows are awaited.
     */
    private void filter(String expected, int... checks) {
        tab.findViewById(R.id.rl_select).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View p = pop.getContentView();
        p.findViewById(R.id.tv_reset).performClick();
        for (int id : checks) ((CompoundButton) p.findViewById(id)).setChecked(true);
        p.findViewById(R.id.tv_commit).performClick();
        assertFalse(pop.isShowing());
        waitUntil(() -> rows().equals(expected));
    }

    @Test
    public void filterPopupMapsChoicesToTheRequest() {
        login("100001", "123456");
        openTab();
        // Yesterday then today are picked in quick succession. Once all calls finish the list is
        // empty, so today's selection decides the rows, since today has no orders.
        pickDay(tab, 1);
        pickDay(tab, 0);
        waitUntil(() -> com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("", rows());
        pickDay(tab, 1);
        waitUntil(() -> rows().equals(YESTERDAY));
        filter("￥19.99 未支付 支付宝收款|￥25.50 支付成功 支付宝收款|", R.id.cb_alipay);
        filter("￥38.00 已经退款 微信收款|￥100.00 支付成功 微信收款|", R.id.cb_weixin);
        filter("￥100.00 支付成功 微信收款|￥25.50 支付成功 支付宝收款|", R.id.cb_pay_success);
        filter("￥19.99 未支付 支付宝收款|", R.id.cb_nopay);
        // Checking all four boxes gives the same rows as no filter.
        filter(YESTERDAY, R.id.cb_alipay, R.id.cb_weixin, R.id.cb_pay_success, R.id.cb_nopay);
        tab.findViewById(R.id.rl_select).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // A tap on the backdrop view also dismisses the popup.
        pop.getContentView().findViewById(R.id.view_bg).performClick();
        assertFalse(pop.isShowing());
    }

    /**
     * Scrolls to the last row first so the upward drag is read as a load-more pull rather than a
     * scroll.
     */
    private void pullUp() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        drag(400, 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void pullUpLoadsTheNextPageOnlyAfterAFullPage() throws Exception {
        login("100001", "123456");
        // 21 orders give a first page of 20, and one pull-up loads the 21st.
        for (int i = 1; i <= 21; i++) paidQrOrder("ALIPAY_QRCODE", i);
        openTab();
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        pullUp();
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        // The second page held only one order, fewer than 20, so a further pull-up must not fetch
        // the 20 new orders and the count stays 21.
        for (int i = 0; i < 20; i++) paidQrOrder("WECHAT_QRCODE", 500);
        pullUp();
        waitUntil(() -> com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void incomeShowsYesterdayThenZerosForAnEmptyDay() {
        login("100001", "123456");
        IncomeActivity a = Robolectric.setupActivity(IncomeActivity.class);
        View root = a.getWindow().getDecorView();
        int[] ids = {R.id.tv_income_money, R.id.tv_trade_count, R.id.tv_trade_money, R.id.tv_refund_count, R.id.tv_refund_money};
        assertEquals(day(1), texts(root, R.id.tv_date));
        // For yesterday, income 125.50 is 100.00 plus 25.50 from paid orders. Three trades total
        // 163.50 by adding the 38.00 refunded order, and that order is the one refund. The unpaid
        // 19.99 order is not counted.
        waitUntil(() -> texts(root, ids).equals("125.50 3笔 163.50元 1笔 38.00元"));
        DatePicker picker = pickDay(root, 4);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The picker allows dates from 2017-01-01 through yesterday only.
        assertEquals("2017-01-01 " + day(1), f.format(picker.getMinDate()) + " " + f.format(picker.getMaxDate()));
        assertEquals(day(4), texts(root, R.id.tv_date));
        // A day with no orders shows zero counts and 0.00 amounts rather than leaving the old
        // values.
        waitUntil(() -> texts(root, ids).equals("0.00 0笔 0.00元 0笔 0.00元"));
    }

    @Test
    public void incomeToastsOnARefusedOrFailedRequest() {
        login("100001", "123456");
        // A rejected signature gives the no-data toast, while a stopped gateway gives the
        // server-error toast.
        Sp.newInstance(app).save("appkey", "wrong");
        Robolectric.setupActivity(IncomeActivity.class);
        waitForToast("没有数据哦！");
        gateway.stop();
        Robolectric.setupActivity(IncomeActivity.class);
        waitForToast("服务器开小差了(#^.^#)");
    }
}

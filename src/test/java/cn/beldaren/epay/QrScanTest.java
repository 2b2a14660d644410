/*
 * Checks the two collection screens end to end against the local gateway. QrcodeActivity draws the
 * order's code URL as a QR image, switches between Alipay and WeChat orders, and polls until the
 * order is paid. CaptureActivity takes a pay code from a synthetic camera frame or a typed entry
 * and routes it by prefix. Amounts up to 1000 yuan are paid at once; larger ones poll. Helpers
 * create orders straight at the gateway, read its last recorded order by reflection, and mark
 * orders paid by requesting their code URL. They build camera frames that hold a real barcode and
 * step the main looper in 1-second rounds so polling timers fire. Errors each end in a dialog
 * whose OK button finishes the scanner.
 */
package cn.beldaren.epay;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.beldaren.epay.Bean.Respon.Order;
import cn.beldaren.epay.Bean.Respon.QrResult;
import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.activity.CaptureActivity;
import cn.beldaren.epay.activity.PayResultActivity;
import cn.beldaren.epay.activity.QrcodeActivity;
import cn.beldaren.epay.json.RequestJson;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Jobs 7–8: the QR screen and the scanner (pay codes from preview frames or typed in), with their exits. */
public class QrScanTest extends AppTestBase {

    @Test
    public void qrScreenDrawsCodeUrlPollsUntilPaidSwitchesTypeAndOpensScanner() throws Exception {
        login("100001", "123456");
        // The order is created straight at the gateway for 1234 cents, so the screen shows
        // "￥12.34".
        QrResult.Result prepaid = prepaid();
        Intent in = qrScreen(prepaid);
        QrcodeActivity a = buildActivity(QrcodeActivity.class, in).setup().get();
        assertEquals("￥12.34", ((TextView) a.findViewById(R.id.tv_money_qr)).getText().toString());
        ImageView iv = a.findViewById(R.id.iv_qrwith_money);
        TextView change = a.findViewById(R.id.tv_change_alipay);
        waitUntil(() -> iv.getDrawable() != null);
        assertEquals(prepaid.getCode_url(), qr(iv));
        assertEquals(a.getString(R.string.change_weixin_qr), change.getText().toString());
        // Switching to WeChat makes the gateway record a new WECHAT_QRCODE order, with a different
        // URL drawn in the image. The link text then offers the way back to Alipay.
        change.performClick();
        waitUntil(() -> a.getString(R.string.change_bill_alipay).equals(change.getText().toString()));
        String url = qr(iv);
        assertNotEquals(prepaid.getCode_url(), url);
        assertEquals("WECHAT_QRCODE", getField(last(), "service"));
        pay(url);
        QueryRespon.Result r = (QueryRespon.Result) waitPolled(a).getSerializableExtra("pay_result");
        assertEquals("success", r.getStatus());
        assertEquals("WECHAT_QRCODE", r.getService());
        // The code URL ends in the paid order's pdorderid, which ties the polled result to the
        // order drawn on screen.
        assertTrue(url.endsWith("orderid=" + r.getPdorderid()));

        // A fresh screen is used here, since the first one has already started the result screen.
        // The scanner receives the same 1234 cents.
        buildActivity(QrcodeActivity.class, in).setup().get().findViewById(R.id.tv_scan_pay).performClick();
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1234, scan.getIntExtra("pay_momey", 0));
    }

    @Test
    public void qrPollingOutlastsFailuresRunsOnceAndStopsWhenTheScreenCloses() throws Exception {
        login("100001", "123456");
        AtomicInteger busyAnswers = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            byte[] b = "{\"errorcode\":9,\"errormsg\":\"busy\"}".getBytes();
            busyAnswers.incrementAndGet();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        busy.start();
        QrResult.Result order = prepaid();
        // Nothing listens on port 1, so the first poll fails with the network error logged under
        // "VPay". The server setting is read again on later requests, so moving it to another
        // server takes effect while the screen runs.
        System.setProperty("epay.server", "http://127.0.0.1:1");
        QrcodeActivity a = buildActivity(QrcodeActivity.class, qrScreen(order)).setup().get();
        waitUntil(() -> ShadowLog.getLogsForTag("VPay").stream().anyMatch(l -> l.msg.equals("查询出现问题，网络问题！")));
        System.setProperty("epay.server", "http://127.0.0.1:" + busy.getAddress().getPort());
        // The busy server always answers with error 9. At least two answers show that polling goes
        // on after both a network failure and error replies.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return busyAnswers.get() >= 2;
        });
        busy.stop(0);
        System.setProperty("epay.server", gateway.baseUrl());
        pay(order.getCode_url());
        waitPolled(a);

        order = prepaid();
        // A pause followed by resume must not add a second polling loop. After the first result,
        // settle lets any remaining polls finish, and no second start appears.
        ActivityController<QrcodeActivity> resumed = buildActivity(QrcodeActivity.class, qrScreen(order)).setup().pause().resume();
        pay(order.getCode_url());
        waitPolled(resumed.get());
        settle();
        assertNull(nextStarted());

        order = prepaid();
        ActivityController<QrcodeActivity> left = buildActivity(QrcodeActivity.class, qrScreen(order)).setup();
        waitUntil(() -> ((ImageView) left.get().findViewById(R.id.iv_qrwith_money)).getDrawable() != null);
        // The screen is closed before the order is paid. Polling must stop with it, so paying
        // afterwards starts nothing.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        pay(order.getCode_url());
        settle();
        assertNull(nextStarted());
    }

    @Test
    public void scannedWeChatBarCodeUpTo1000YuanPaysAtOnce() throws Exception {
        login("100001", "123456");
        // 2500 cents is 25 yuan, which is within the 1000-yuan limit. The order detail therefore
        // comes straight back with pay status 3, and no polling is needed.
        CaptureActivity a = camera(2500);
        assertEquals("￥25", ((TextView) a.findViewById(R.id.tv_money_scan)).getText().toString());
        // Prefix 13 is routed to WECHAT_SCANCODE. The gateway's last order carries the same
        // pdorderid and the full 2500 cents.
        frame(a, BarcodeFormat.CODE_128, "134567890123456789");
        Order o = (Order) waitForStart(a, PayResultActivity.class).getSerializableExtra("order_deail");
        assertEquals("WECHAT_SCANCODE", o.getService());
        assertEquals("25", o.getAmount());
        assertEquals(3, o.getPayStatus());
        assertEquals(o.getPdorderid(), getField(last(), "pdorderid"));
        assertEquals(2500L, (long) getField(last(), "money"));
    }

    @Test
    public void scannedQrCodeAbove1000YuanPollsUntilTheCustomerPaysOrGivesUp() throws Exception {
        login("100001", "123456");
        // 150000 cents is 1500 yuan, which is above the limit. The scanner creates the order and
        // polls. The test waits until the gateway holds that order before paying it through
        // customerPay.
        CaptureActivity a = camera(150000);
        frame(a, BarcodeFormat.QR_CODE, "284567890123456789");
        waitUntil(() -> 150000L == (long) getField(last(), "money"));
        pay(gateway.baseUrl() + "/sdkServer/customerPay?orderid=" + getField(last(), "pdorderid"));
        QueryRespon.Result r = (QueryRespon.Result) waitPolled(a).getSerializableExtra("pay_result");
        assertEquals("success", r.getStatus());
        assertEquals("150000", r.getMoney());

        // This code is never paid, so polling ends with the "支付失败！" toast and no result screen.
        CaptureActivity unpaid = typed(buildActivity(CaptureActivity.class, money(150000)).setup().get(), "284567890123456780");
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "支付失败！".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(null, shadowOf(unpaid).peekNextStartedActivity());
    }

    @Test
    public void typedPayCodeIsRoutedByPrefix() {
        login("100001", "123456");
        // Each pair is a typed code and its expected service. Prefixes 10 and 16 map to WeChat, 17
        // and 28 to Alipay, and 91 to Tencent. Each code is passed as the assertion message, so a
        // failure names the case.
        String[][] cases = {{"104567890123456789", "WECHAT_SCANCODE"}, {"164567890123456789", "WECHAT_SCANCODE"},
                {"174567890123456789", "ALIPAY_SCANCODE"}, {"914567890123456789", "TENCENT_SCANCODE"},
                {"284567890123456789", "ALIPAY_SCANCODE"}};
        for (String[] c : cases) {
            CaptureActivity a = typed(buildActivity(CaptureActivity.class, money(800)).setup().get(), c[0]);
            Order o = (Order) waitForStart(a, PayResultActivity.class).getSerializableExtra("order_deail");
            assertEquals(c[0], c[1], o.getService());
            assertEquals(c[0], c[1], getField(last(), "service"));
        }
    }

    @Test
    public void errorsShowDialogThatClosesScannerAndToQrLinkLeavesIt() {
        login("100001", "123456");
        // A 5-digit code is refused as invalid before any request is made.
        CaptureActivity a = typed(buildActivity(CaptureActivity.class, money(800)).setup().get(), "12345");
        closesWith(a, "付款码无效 (invalid pay code)");

        System.setProperty("epay.server", "http://127.0.0.1:1");
        closesWith(typed(buildActivity(CaptureActivity.class, money(800)).setup().get(), "134567890123456789"),
                a.getString(R.string.service_request_error));

        // The server is still set to port 1, yet the no-network message appears. The connectivity
        // check therefore comes before the request.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        closesWith(typed(buildActivity(CaptureActivity.class, money(800)).setup().get(), "134567890123456789"),
                a.getString(R.string.net_erroer));

        CaptureActivity denied = buildActivity(CaptureActivity.class, money(800)).setup().get();
        surface(denied);
        // CAMERA was never granted on this path; only camera() grants it. The denial is delivered
        // straight to the activity.
        denied.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_DENIED});
        closesWith(denied, a.getString(R.string.please_open_carema_permission));

        CaptureActivity link = buildActivity(CaptureActivity.class, money(800)).setup().get();
        // The link carries the amount of 800 cents and ALIPAY_QRCODE to the QR screen, and the
        // scanner finishes.
        link.findViewById(R.id.tv_change_toqr).performClick();
        Intent qr = nextStarted();
        assertEquals(QrcodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(800, qr.getIntExtra("pay_momey", 0));
        assertEquals("ALIPAY_QRCODE", qr.getStringExtra("pay_type"));
        assertTrue(link.isFinishing());
    }

    private QrResult.Result prepaid() throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // The same prepay parameters the app builds are posted with a plain OkHttpClient. This
        // creates an ALIPAY_QRCODE order for 1234 cents without going through any screen.
        RequestJson.buildPrepayParams(app, "ALIPAY_QRCODE", "1234").forEach(form::add);
        String json = new OkHttpClient().newCall(new Request.Builder().url(gateway.baseUrl() + "/sdkServer/thirdpays/pay/ALIPAY_QRCODE")
                .post(form.build()).build()).execute().body().string();
        return new Gson().fromJson(json, QrResult.class).getResult();
    }

    private Intent qrScreen(QrResult.Result prepaid) {
        return new Intent(app, QrcodeActivity.class).putExtra("qr_result", prepaid).putExtra("pay_type", "ALIPAY_QRCODE")
                .putExtra("pay_momey", 1234);
    }

    /** Lets three more poll rounds run out. */
    private void settle() {
        // OkGo's shared client is used for the app's requests. Each round advances 1 second so a
        // due poll can fire, then waits until its call has finished.
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        }
    }

    private Intent money(int cents) {
        return new Intent(app, CaptureActivity.class).putExtra("pay_momey", cents);
    }

    private Object last() {
        // The gateway's private orders list is read by reflection. The last element is the newest
        // order; on an empty list, get(-1) throws IndexOutOfBoundsException.
        List<?> orders = getField(gateway, "orders");
        return orders.get(orders.size() - 1);
    }

    private void pay(String url) throws Exception {
        // The response body is not read. The request itself is what the gateway counts as the
        // customer paying.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
    }

    private Intent waitPolled(android.app.Activity a) {
        // Each round advances the clock 1 second so the poll timer fires. It stops once the
        // activity has started anything, and waitForStart then takes that start as a
        // PayResultActivity.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return waitForStart(a, PayResultActivity.class);
    }

    private String qr(ImageView iv) throws Exception {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // The drawable's ARGB pixels are fed to ZXing's QR reader. If no code is found, decode
        // throws NotFoundException and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private CaptureActivity typed(CaptureActivity a, String code) {
        // The typed pay code goes into the dialog's edt_input_money field, and the dialog's OK
        // button submits it.
        a.findViewById(R.id.tv_put_billcode).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_input_money)).setText(code);
        d.findViewById(R.id.ok).performClick();
        return a;
    }

    private void closesWith(CaptureActivity a, String message) {
        waitUntil(() -> {
            TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // The test waits for the newest dialog to be showing with exactly this message.
            // Clicking its positive button and running the looper must leave the scanner
            // finishing.
            return m != null && message.equals(m.getText().toString()) && ShadowDialog.getLatestDialog().isShowing();
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    private void surface(CaptureActivity a) {
        FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // The callbacks are iterated over a copy, so a callback that adds or removes callbacks
        // cannot break the loop. Calling surfaceCreated is what lets the scanner start its camera.
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
    }

    private static boolean in(BitMatrix m, int x, int y) {
        // Bounds are checked before BitMatrix.get, so pixels outside the barcode read as white.
        return x >= 0 && y >= 0 && x < m.getWidth() && y < m.getHeight() && m.get(x, y);
    }

    private CaptureActivity camera(int cents) {
        // The permission is granted before the activity is built, so the scanner can open the
        // camera once its surface exists.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity a = buildActivity(CaptureActivity.class, money(cents)).setup().get();
        surface(a);
        return a;
    }

    private void frame(CaptureActivity a, BarcodeFormat format, String code) throws Exception {
        Point r = a.getCameraManager().getCameraResolution();
        // Without a crop rect the whole frame is used, with width and height swapped. The frame is
        // landscape (r.x by r.y) and the crop rect is portrait.
        Rect c = a.getCropRect() == null ? new Rect(0, 0, r.y, r.x) : a.getCropRect();
        // The code fills 90% of the crop width and half its height, and is centred by left and
        // top.
        BitMatrix m = new MultiFormatWriter().encode(code, format, c.width() * 9 / 10, c.height() / 2);
        int left = c.centerX() - m.getWidth() / 2, top = c.centerY() - m.getHeight() / 2;
        // The buffer is in YUV 4:2:0 layout: for example, a 640x480 frame takes 640*480*3/2 =
        // 460800 bytes. All bytes start at 0xFF, which is white luma.
        byte[] f = new byte[r.x * r.y * 3 / 2];
        Arrays.fill(f, (byte) 0xFF);
        for (int y = 0; y < r.y; y++)
            for (int x = 0; x < r.x; x++)
                if (in(m, r.y - 1 - y - left, x - top)) f[y * r.x + x] = 0;
        Camera cam = getField(a.getCameraManager(), "camera");
        // The camera object is read by reflection, and the shadow delivers the bytes as if the
        // camera had produced a preview frame.
        shadowOf(cam).invokePreviewCallback(f);
    }
}

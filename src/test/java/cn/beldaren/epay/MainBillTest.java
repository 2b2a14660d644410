/*
 * Robolectric tests for the main screen, the Bill tab's amount keypad and the QR collection flow,
 * driven against the login and gateway helpers inherited from AppTestBase. Most tests first call
 * open, which logs in and sets the version the gateway reports before MainActivity starts. They
 * then press views, wait on OkGo's HTTP dispatcher or the main looper, and check dialogs, toasts,
 * the amount field and the intent that was started. Keypad state is never reset between keys calls
 * inside a test, so each call's result depends on the calls before it.
 */
package cn.beldaren.epay;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.beldaren.epay.Bean.Respon.QrResult;
import cn.beldaren.epay.activity.MainActivity;
import cn.beldaren.epay.activity.QrcodeActivity;
import cn.beldaren.epay.fragment.BillFragment;
import cn.beldaren.epay.fragment.CollectionFragment;
import cn.beldaren.epay.fragment.MeFragment;
import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.view.ContentDialog;
import cn.beldaren.epay.view.LoadingDialog;
import okhttp3.Dispatcher;

import static org.junit.Assert.*;

/** Jobs 4–6: Main tabs and update check, the Bill tab keypad, QR collection. */
public class MainBillTest extends AppTestBase {

    private MainActivity main;

    /**
     * The version has to be set before the activity is built, because launching MainActivity is
     * what brings up the update dialog the first test waits for.
     */
    private void open(String version) {
        login("100001", "123456");
        gateway.setLatestVersion(version);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Waits until OkGo's OkHttp dispatcher has no running or queued calls, then makes the same
     * always-true wait that click uses after each tap.
     */
    private void requestsDone() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        waitUntil(() -> true);
    }

    /**
     * Returns whatever fragment currently sits in the main container, which is how the tab
     * assertions tell which tab is showing.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragments_main);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /**
     * Each character presses one key: '<' is the delete key, 'C' is the clear key, and any other
     * character is the keypad view tagged with that character. The amount field is read only after
     * every press.
     */
    private String keys(String keys) {
        View pad = main.findViewById(R.id.table_keyboard);
        for (char c : keys.toCharArray()) {
            (c == '<' ? pad.findViewById(R.id.img_key_dele) : c == 'C' ? pad.findViewById(R.id.img_key_c)
                    : pad.findViewWithTag(String.valueOf(c))).performClick();
        }
        return ((TextView) main.findViewById(R.id.et_input_amout)).getText().toString();
    }

    @Test
    public void mainOpensBillTabSwapsTabsAndRefusesForeignUpdatePackage() {
        // Version 1.1 triggers the update prompt. Accepting it starts a download that ends in the
        // download-error toast, with the progress dialog at 100, hidden, and no activity started.
        open("1.1");
        assertTrue(shown() instanceof BillFragment);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.newVersion_tip), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("下载出错！");
        LoadingDialog progress = (LoadingDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof LoadingDialog).findFirst().get();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertNull(nextStarted());

        click(R.id.rb_main2);
        assertTrue(shown() instanceof CollectionFragment);
        click(R.id.rb_main3);
        assertTrue(shown() instanceof MeFragment);
        click(R.id.rb_main1);
        assertTrue(shown() instanceof BillFragment);

        // In-flight requests finish and the recorded dialogs are cleared first, so the null check
        // below sees only dialogs from the new launch at version 1.0.
        requestsDone();
        ShadowDialog.reset();
        gateway.setLatestVersion("1.0");
        main = Robolectric.setupActivity(MainActivity.class);
        requestsDone();
        assertNull(ShadowDialog.getLatestDialog());
        // After a recreate exactly one fragment is attached, so the restored fragments are not
        // added a second time.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        waitUntil(() -> true);
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void keypadBuildsAmountAndAddsAmounts() {
        open("1.0");
        // "12.5+3=" adds 12.5 and 3 to give 15.5. The next digit "9" replaces that total, "<"
        // deletes it back to empty, and "4+4+" shows the running sum 8, which "3=" turns into 11.
        assertEquals("15.5", keys("12.5+3="));
        assertEquals("9", keys("9"));
        assertEquals("", keys("<"));
        assertEquals("8", keys("4+4+"));
        assertEquals("11", keys("3="));
        // C clears, 12.5 is typed, and one delete removes the 5 but leaves the dot, so the field
        // reads "12.".
        assertEquals("12.", keys("C12.5<"));
        assertEquals("2", keys("C2="));
    }

    @Test
    public void keypadIgnoresSecondDotThirdDecimalAndLeadingZeros() {
        open("1.0");
        // A second dot is ignored, a third decimal digit is dropped, and leading zeros are
        // swallowed, while a leading dot still produces "0.05".
        assertEquals("1.5", keys("1..5"));
        assertEquals("1.23", keys("C1.234"));
        assertEquals("7", keys("C007"));
        assertEquals("0.05", keys("C.05"));
    }

    @Test
    public void qrButtonAsksPayTypeAndOpensQrScreenWithGatewayResult() {
        open("1.0");
        // 15.5 yuan should arrive as pay_momey 1550, that is the amount times 100.
        keys("15.5");
        click(R.id.btn_bill_qrcode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ContentDialog && dialog.isShowing());
        // The four pay-type rows must each have a click listener, not just be present.
        for (int row : new int[]{R.id.ll_wx, R.id.ll_zfb, R.id.ll_jd, R.id.ll_qq}) {
            assertTrue(dialog.findViewById(row).hasOnClickListeners());
        }
        dialog.findViewById(R.id.iv_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        click(R.id.btn_bill_qrcode);
        Dialog types = ShadowDialog.getLatestDialog();
        // Reopening after the close button builds a new dialog instance instead of reusing the
        // dismissed one.
        assertNotSame(dialog, types);
        types.findViewById(R.id.ll_zfb).performClick();
        assertFalse(types.isShowing());
        Intent qr = waitForStart(main, QrcodeActivity.class);
        QrResult.Result result = (QrResult.Result) qr.getSerializableExtra("qr_result");
        // The QR code URL is the gateway's base URL plus the customerPay path and the returned
        // order id.
        assertEquals(gateway.baseUrl() + "/sdkServer/customerPay?orderid=" + result.getOrderid(), result.getCode_url());
        assertEquals("ALIPAY_QRCODE", qr.getStringExtra("pay_type"));
        assertEquals(1550, qr.getIntExtra("pay_momey", 0));
    }

    @Test
    public void qrButtonRefusesEmptyZeroAndOverFiftyThousand() {
        // Dialogs are reset so each refused case can assert that no pay-type dialog was shown.
        open("1.0");
        ShadowDialog.reset();
        String[][] cases = {{"", "请输入金额！"}, {"0.00", "金额不能为零！"}, {"50000.01", "金额不能大于五万！"}};
        for (String[] c : cases) {
            keys("C" + c[0]);
            click(R.id.btn_bill_qrcode);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Exactly 50000 passes the check while 50000.01 does not, so the upper limit is inclusive.
        keys("C50000");
        click(R.id.btn_bill_qrcode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContentDialog);
    }

    @Test
    public void refusedPrepayToastsGatewayErrorAndOpensNothing() {
        open("1.0");
        // A wrong stored appkey makes the gateway reject the signature. Its error text should be
        // toasted, the pay-type dialog closed, and no screen opened.
        Sp.newInstance(app).save("appkey", "wrong");
        keys("1");
        click(R.id.btn_bill_qrcode);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        waitForToast("签名错误 (wrong sign)");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }
}

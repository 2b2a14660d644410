/*
 * Robolectric tests for the Me tab and each screen it opens: merchant detail, cashier management,
 * the merchant QR code, placeholder pages, settings with logout, and the about page's update
 * check. Every test logs in first, then either reaches a screen through the Me tab's rows or
 * builds it directly, and checks texts, started intents, stored preferences and JPush state.
 * Intents are taken from Robolectric's started-activity queue, so each one can be read only once.
 * The QR test decodes the rendered bitmap with ZXing to compare the encoded URL.
 */
package cn.beldaren.epay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.beldaren.epay.activity.LoginActivity;
import cn.beldaren.epay.activity.MainActivity;
import cn.beldaren.epay.activity.ScanActivity;
import cn.beldaren.epay.activity.me.*;
import cn.beldaren.epay.utils.Md5Utils;
import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.view.LoadingDialog;
import cn.jpush.android.api.JPushInterface;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12–18: the Me tab and the screens it opens. */
public class MeScreensTest extends AppTestBase {

    /**
     * Each test needs a logged-in merchant 100001, because the screens read their merchant data
     * from what login stores.
     */
    @Before
    public void logIn() {
        login("100001", "123456");
    }

    /**
     * The third tab's fragment may appear after the click returns, so the method waits until the
     * merchant name view exists before handing back the activity.
     */
    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main3).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_name_company) != null);
        return main;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so calling this twice for
     * one click returns null the second time.
     */
    private Intent open(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first child of a container, which the placeholder screens use for their only
     * message text.
     */
    private static String content(Activity a, int id) {
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void meTabShowsMerchantAndEachRowOpensItsScreen() {
        MainActivity main = meTab();
        assertEquals("贝达便利店", text(main, R.id.tv_name_company));
        assertEquals("100001", text(main, R.id.tv_mchNo));
        // Each entry pairs a Me tab row with the activity class its click must start.
        Object[][] rows = {{R.id.rl_mchNo_detail, MchNoActivity.class}, {R.id.rl_biller_manage, BillerManageActivity.class},
                {R.id.rl_qr_me, MyQrActivity.class}, {R.id.rl_manage_marking, MarkingManageActivity.class},
                {R.id.rl_setting_me, SettingActivity.class}, {R.id.rl_question_me, QuestionActivity.class},
                {R.id.rl_aboutus_me, AboutMeActivity.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), open(main, (Integer) row[0]).getComponent().getClassName());
        }
    }

    @Test
    public void merchantDetailShowsStoredRecord() {
        // Started with the intent the Me tab row produced, so the screen gets the same extras a
        // real tap would give it.
        MchNoActivity a = Robolectric.buildActivity(MchNoActivity.class, open(meTab(), R.id.rl_mchNo_detail)).setup().get();
        assertEquals("商户详情", text(a, R.id.title));
        int[] ids = {R.id.tv_company_name, R.id.tv_mchNo, R.id.tv_mch_industry, R.id.tv_mch_city, R.id.tv_mch_address,
                R.id.tv_mch_boss, R.id.tv_mch_tel, R.id.tv_mch_email};
        String[] want = {"贝达便利店", "100001", "零售", "杭州", "杭州市西湖区文三路1号", "张三", "13800000001", "shop100001@example.com"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(a, ids[i]));
        }
    }

    @Test
    public void billerMenuOpensAddScreenAndSaveCloses() {
        BillerManageActivity m = Robolectric.setupActivity(BillerManageActivity.class);
        assertTrue(((Toolbar) m.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_biller, 0));
        Intent add = shadowOf(m).getNextStartedActivity();
        // The toolbar's add action starts the detail screen with extra value 100. That screen then
        // shows the add-cashier title, and save-and-exit finishes it.
        assertEquals(100, add.getIntExtra("biller_add_or_detail", 0));
        BillerDetailActivity d = Robolectric.buildActivity(BillerDetailActivity.class, add).setup().get();
        assertEquals("添加收银员", text(d, R.id.title));
        d.findViewById(R.id.bt_save_and_exit).performClick();
        assertTrue(d.isFinishing());
    }

    /**
     * Native graphics mode gives the bitmap real pixels, which ZXing needs to decode the QR image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrEncodesPayUrlAndSavesOnlyWithPermission() throws Exception {
        MyQrActivity q = Robolectric.setupActivity(MyQrActivity.class);
        ImageView iv = q.findViewById(R.id.iv_myqr);
        waitUntil(() -> iv.getDrawable() != null);
        Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // The drawable's pixels are fed through a luminance source and a hybrid binarizer into the
        // QR reader to recover the encoded text.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        // The sign parameter is the MD5 of the appid followed by a fixed string, so the URL
        // depends on both stored values.
        assertEquals("https://pay.example/sdkServer/phone/pay.jsp?mchId=100001&appid=app100001&sign="
                + Md5Utils.md5("app100001k7f3a9c2e41d4b6a8e0f1c5d9b2a7e63"), url);
        assertEquals("贝达便利店", text(q, R.id.tv_company_name));

        File dir = new File(Environment.getExternalStorageDirectory(), "saved_images");
        String[] toasts = {"保存失败，请在设置中打开存储权限！", "保存成功！"};
        // The first pass denies the storage permission and must toast the failure. The second
        // grants it and must toast success, so only one image should be written.
        for (int i = 0; i < 2; i++) {
            q.findViewById(R.id.btn_save_img).performClick();
            PermissionsRequest req = shadowOf(q).getLastRequestedPermission();
            q.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{i == 0 ? PERMISSION_DENIED : PERMISSION_GRANTED});
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The first file in saved_images is taken as the saved image, and a media-scanner
        // broadcast must name exactly that file.
        Uri saved = Uri.fromFile(new File(dir, dir.list()[0]));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && saved.equals(b.getData())));
    }

    @Test
    public void placeholderScreensShowTitleAndLayout() {
        Activity marking = Robolectric.setupActivity(MarkingManageActivity.class);
        assertEquals("营销管理", text(marking, R.id.title));
        assertEquals("暂无营销活动", content(marking, R.id.layout_base));
        Activity question = Robolectric.setupActivity(QuestionActivity.class);
        assertEquals("常见问题", text(question, R.id.title));
        assertEquals("如有疑问，请联系我方运营人员", content(question, R.id.layout_base));
        // ScanActivity's message is the first child of the window's content view, not of a
        // layout_base container.
        assertEquals("扫一扫", content(Robolectric.setupActivity(ScanActivity.class), android.R.id.content));
    }

    @Test
    public void settingsVoiceOtherRowsAndLogoutClosingMain() {
        MainActivity main = meTab();
        Intent req = open(main, R.id.rl_setting_me);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, req).setup().get();
        Switch voice = s.findViewById(R.id.switch_open_voice);
        // Voice is on by default. Toggling it writes false under voice_isopen, and a fresh
        // SettingActivity reads that back as unchecked.
        assertTrue(voice.isChecked());
        voice.performClick();
        assertFalse(Sp.newInstance(app).get("voice_isopen", true));
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.switch_open_voice)).isChecked());
        // The toast record is reset before each row so an earlier toast with the same text cannot
        // satisfy the check.
        for (int row : new int[]{R.id.rl_device_manage, R.id.rl_password_setting, R.id.rl_goods_nama}) {
            ShadowToast.reset();
            s.findViewById(row).performClick();
            assertEquals("暂不支持，此操作请联系我方运营人员", ShadowToast.getTextOfLatestToast());
        }
        // Login set the JPush alias to the appid. Logout must clear it, stop push, blank the four
        // stored credentials, start LoginActivity and finish settings.
        assertEquals("app100001", app.getSharedPreferences("cn.jpush.android.prefs", 0).getString("alias", null));
        s.findViewById(R.id.bt_quit_login).performClick();
        for (String key : new String[]{"appid", "appkey", "vmchNO", "password"}) {
            assertEquals(key, "", Sp.newInstance(app).get(key));
        }
        assertNull(app.getSharedPreferences("cn.jpush.android.prefs", 0).getString("alias", null));
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        // The settings screen's result code is passed back to MainActivity as the answer to the
        // request that opened it, and MainActivity must then finish too.
        shadowOf(main).receiveResult(req, shadowOf(s).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutChecksVersionThenDownloadsAndInstalls() throws Exception {
        AboutMeActivity a = Robolectric.setupActivity(AboutMeActivity.class);
        // At version 1.0 the check only toasts that the app is up to date. At 1.1 accepting the
        // dialog downloads the package and starts a view intent with the APK MIME type.
        gateway.setLatestVersion("1.0");
        a.findViewById(R.id.tv_check_verson).performClick();
        waitForToast("已经是最新版本！");
        gateway.setLatestVersion("1.1");
        a.findViewById(R.id.tv_check_verson).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is read back from the install intent's path and must match the
        // gateway's package body byte for byte.
        assertEquals("epay stand-in update package\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        // Once the install intent is out, the progress dialog is at 100 and already hidden.
        assertEquals(100, ((LoadingDialog) progress).getProgress());
        assertFalse(progress.isShowing());
    }
}

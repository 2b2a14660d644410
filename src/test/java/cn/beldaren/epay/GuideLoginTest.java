/*
 * Tests the first-run guide, auto-login from stored credentials and the login form against the
 * gateway. Tests that must see what the app sends call recordRequests. It starts a local HTTP
 * server that logs each request body into sent and forwards it to the gateway, then points
 * epay.server at that server; stopRecorder shuts it down after each test. storeLogin writes the
 * preference keys the welcome screen reads. Because replies arrive asynchronously, each step waits
 * through waitForStart, waitUntil or waitForToast before asserting.
 */
package cn.beldaren.epay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.beldaren.epay.Bean.Respon.LoginRespon;
import cn.beldaren.epay.activity.LoginActivity;
import cn.beldaren.epay.activity.MainActivity;
import cn.beldaren.epay.activity.SplashActivity;
import cn.beldaren.epay.activity.WelcomeActivity;
import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.utils.StorageUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1–3: first-open guide, auto-login and login. */
public class GuideLoginTest extends AppTestBase {

    /**
     * The value the app stores as the password after a login with 123456, as
     * loginSavesMerchantSetsPushAliasAndOpensMain checks. Request bodies and preferences are
     * compared against it.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    /**
     * Copy-on-write, because the recorder's handler threads append to it while the test thread
     * reads it.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private HttpServer recorder;

    @Test
    public void guideShowsThreePagesThenOpensLoginOnceAndWelcomeLater() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ViewPager pager = splash.findViewById(R.id.vp_splash);
        LinearLayout dots = splash.findViewById(R.id.ll_splash_point);
        assertEquals(3, pager.getAdapter().getCount());
        // Selecting the third page should move the focus dot there and show the start button.
        pager.setCurrentItem(2);
        ImageView lastDot = (ImageView) dots.getChildAt(2);
        assertEquals(R.drawable.page_focused, shadowOf(lastDot.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.page_unfocused, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        View start = pager.getChildAt(2).findViewById(R.id.bt_start_splash);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Leaving the guide sets first_open to false, so the guide is skipped on the next launch.
        assertFalse(Sp.newInstance(app).get("first_open", true));

        // On the second launch the splash screen goes straight to WelcomeActivity and finishes
        // itself.
        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void autoLoginSendsStoredMerchantAndOpensMain() throws IOException {
        recordRequests();
        storeLogin("100001", MD5_123456);
        waitForStart(Robolectric.setupActivity(WelcomeActivity.class), MainActivity.class);
        // The first recorded body is the auto-login. It must carry the stored merchant number, the
        // MD5_123456 value and isAutoLogin 1.
        String body = sent.get(0);
        assertTrue(body, body.contains("\"mchNo\":\"100001\"") && body.contains(MD5_123456) && body.contains("\"isAutoLogin\":1"));
        // Opening the main screen sends a second request, which must carry the manifest channel
        // value official.
        Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> sent.size() == 2);
        assertTrue(sent.get(1), sent.get(1).contains("\"channel\":\"official\""));
    }

    @Test
    public void autoLoginOpensLoginOnWrongPasswordNothingStoredOrOffline() {
        // Case one: a stored hash other than MD5_123456 leads to the login screen.
        storeLogin("100001", "0123456789abcdef0123456789abcdef");
        waitForStart(Robolectric.setupActivity(WelcomeActivity.class), LoginActivity.class);
        // Case two: empty stored values also lead to the login screen.
        storeLogin("", "");
        waitForStart(Robolectric.setupActivity(WelcomeActivity.class), LoginActivity.class);
        storeLogin("100001", MD5_123456);
        // Case three: correct values but no active network. The login screen opens and the
        // net_erroer toast is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitForStart(Robolectric.setupActivity(WelcomeActivity.class), LoginActivity.class);
        assertEquals(app.getString(R.string.net_erroer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSavesMerchantSetsPushAliasAndOpensMain() {
        login("100001", "123456");
        Sp sp = Sp.newInstance(app);
        assertEquals("app100001", sp.get("appid"));
        assertEquals("k7c28cb1033f3780bd071ba2a5db892b", sp.get("appkey"));
        // The merchant number and the MD5_123456 value are stored, so the next launch can
        // auto-login.
        assertEquals("100001", sp.get("vmchNO"));
        assertEquals(MD5_123456, sp.get("password"));
        assertEquals("贝达便利店", sp.get("mchNAME"));
        LoginRespon record = StorageUtils.loadObject(app, LoginRespon.class);
        assertEquals("100001", record.getMid());
        assertEquals("贝达便利店", record.getmName());
        // The object saved through StorageUtils keeps the merchant id and name but no appkey,
        // unlike the preferences.
        assertNull(record.getAppkey());
        // Runs posted main-thread work first, so the push alias has been written before it is
        // read.
        shadowOf(getMainLooper()).idle();
        // The push alias equals the appid returned at login.
        assertEquals("app100001", app.getSharedPreferences("cn.jpush.android.prefs", 0).getString("alias", null));
    }

    @Test
    public void loginRefusesBadFieldsAndToastsEachFailure() throws IOException {
        recordRequests();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText mchNo = login.findViewById(R.id.email), password = login.findViewById(R.id.password);
        password.setText("123456");
        // An empty merchant number sets a field error, and no request is sent.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(app.getString(R.string.error_field_required), mchNo.getError().toString());
        mchNo.setText("100001");
        // A four-character password sets a field error locally.
        password.setText("1234");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(app.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        // Five characters pass the local check but the gateway refuses them. A count of exactly
        // one sent request shows that the two earlier attempts never left the app.
        password.setText("12345");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast(app.getString(R.string.password_error));
        assertEquals(1, sent.size());
        // An unknown merchant number gets the user_not_defound toast.
        mchNo.setText("999999");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast(app.getString(R.string.user_not_defound));
        // Binding a socket and then closing it leaves a port with nothing listening, so the next
        // click cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("epay.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        login.findViewById(R.id.bt_login).performClick();
        waitForToast(app.getString(R.string.cannot_connect_server));
        // The toast is reset so the next assert sees only the toast from the following click.
        ShadowToast.reset();
        login.findViewById(R.id.bt_rigister).performClick();
        assertEquals("功能未开放", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Forgot-password shows the same toast as register, and neither click starts an activity.
        login.findViewById(R.id.tv_forget_possword).performClick();
        assertEquals("功能未开放", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /**
     * Writes the two keys the welcome screen reads for auto-login. Empty strings stand for nothing
     * stored.
     */
    private void storeLogin(String mchNo, String md5Password) {
        Sp.newInstance(app).save("vmchNO", mchNo);
        Sp.newInstance(app).save("password", md5Password);
    }

    private void recordRequests() throws IOException {
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Handles every path. It records the body, posts it as JSON to the same URI on the
        // gateway, and copies the status and body back.
        recorder.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            sent.add(new String(body, UTF_8));
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(gateway.baseUrl() + ex.getRequestURI())
                    .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute()) {
                byte[] out = r.body().bytes();
                ex.sendResponseHeaders(r.code(), out.length);
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        recorder.start();
        // This replaces the base class's property, so from here the app's requests reach the
        // gateway only through the recorder.
        System.setProperty("epay.server", "http://127.0.0.1:" + recorder.getAddress().getPort());
    }

    @After
    public void stopRecorder() {
        // Only tests that called recordRequests have a recorder. A delay of 0 stops it at once.
        if (recorder != null) recorder.stop(0);
    }
}

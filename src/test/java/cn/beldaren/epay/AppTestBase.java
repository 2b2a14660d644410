/*
 * Base of the Robolectric tests. Before each test a gateway server starts on a free port and the
 * epay.server property points every app request at it, and after each test both are undone. The
 * helpers run the main looper until a condition holds, because HTTP callbacks are posted there
 * from OkHttp threads, and they check started activities and toasts. login drives the real login
 * screen, while paidQrOrder creates and pays a QR order over plain HTTP without any UI.
 */
package cn.beldaren.epay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.beldaren.epay.activity.LoginActivity;
import cn.beldaren.epay.json.RequestJson;
import gateway.GatewayServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in gateway on 127.0.0.1, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GatewayServer gateway;
    protected Application app;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the server pick a free port, so its base URL is always read from baseUrl.
        gateway = GatewayServer.start(0);
        // This is set before any activity exists, and HttpHelper reads the property on each
        // request.
        System.setProperty("epay.server", gateway.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopGateway() {
        gateway.stop();
        // Cleared so that the next test starts from the default, even if this test pointed the
        // property at another server.
        System.clearProperty("epay.server");
    }

    /** Runs the main looper (HTTP callbacks arrive there from OkHttp's threads) until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        // Ten-second budget. Each pass runs pending main-thread work, checks the condition, then
        // sleeps 10 ms so network threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the deadline, so a result that arrived at the last moment still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Intent nextStarted() {
        // Asks the application, so it sees starts from any activity. It also removes the intent
        // from the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected Intent waitForStart(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        // peek leaves the intent queued. The one-element array carries it out, because a lambda
        // can only capture effectively final locals.
        waitUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(),
                started[0].getComponent().getClassName().equals(expected.getName()));
        // Removes the intent from the queue so later checks see the next start.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs the merchant in through the login screen, as a cashier does. */
    protected void login(String mchNo, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(mchNo);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Returns only once MainActivity has been requested, which means the login reply was
        // handled.
        login.findViewById(R.id.bt_login).performClick();
        waitForStart(login, cn.beldaren.epay.activity.MainActivity.class);
    }

    /** A QR payment of the logged-in merchant, paid by the customer at its code_url; returns the order id. */
    protected String paidQrOrder(String type, int cents) throws Exception {
        // The same parameters the app builds for this pay type and amount in cents.
        Map<String, String> params = RequestJson.buildPrepayParams(app, type, String.valueOf(cents));
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        OkHttpClient client = new OkHttpClient();
        String json = client.newCall(new Request.Builder().url(gateway.baseUrl() + "/sdkServer/thirdpays/pay/" + type)
                .post(form.build()).build()).execute().body().string();
        // The reply carries the order under result: orderid identifies it and code_url is the
        // customer's payment link.
        Map<?, ?> result = (Map<?, ?>) new com.google.gson.Gson().fromJson(json, HashMap.class).get("result");
        // A GET on code_url pays the order. The response is closed at once because its body is not
        // needed.
        client.newCall(new Request.Builder().url((String) result.get("code_url")).build()).execute().close();
        return (String) result.get("orderid");
    }
}

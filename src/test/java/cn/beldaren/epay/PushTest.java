/*
 * Drives the app's push receiving through real broadcasts and checks what follows. Custom messages
 * are spoken through TextToSpeech, opened notifications start the payment result screen,
 * connection changes resume push only for a logged-in user, and a failed alias is retried. Each
 * broadcast goes through send, which runs the main looper so the receiver's posted work is done
 * before any assertion. The speech helper's singleton is cleared around every test, so each test
 * sees the engine it created.
 */
package cn.beldaren.epay;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.activity.PayResultActivity;
import cn.beldaren.epay.handle.SpeechHelper;
import cn.beldaren.epay.utils.Sp;

import static android.os.Looper.getMainLooper;
import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19–22: push broadcasts (voice broadcast, opened notification, connection/registration, alias retry). */
public class PushTest extends AppTestBase {

    @Before
    @After
    public void resetSpeech() {
        // Nulling SpeechHelper's static instance forces the next message to build a new helper and
        // TextToSpeech. Without this, a helper left over from an earlier test could carry its
        // engine and spoken list into this one.
        ReflectionHelpers.setStaticField(SpeechHelper.class, "instance", null);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** Sends a custom message as the push service does, lets the engine come up and the 2 s retry run. */
    private ShadowTextToSpeech say(String title, String json) {
        send(new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, json));
        // The test reports a successful init itself, because speaking depends on it. It then
        // advances the clock 2 seconds so the retry can run.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return tts;
    }

    @Test
    public void titledMessageIsSpokenAsSentAndUntitledOneAsLabelAmount() {
        // A title is spoken word for word even when the message body is not JSON. Without a title,
        // the body builds the text from the service label and the amount: 1250 cents gives 12.5
        // yuan, so "微信扫码收款12.5元".
        assertEquals("您有一笔新到账", say("您有一笔新到账", "not json").getLastSpokenText());
        assertEquals("微信扫码收款12.5元", say(null, "{\"money\":\"1250\",\"service\":\"WECHAT_QRCODE\"}").getLastSpokenText());
    }

    @Test
    public void unknownServiceBadMoneyAndVoiceOffRules() {
        // An empty title counts as no title. An unknown service such as CASH gets the plain label
        // "收款", and 1200 cents is spoken as 12 with no decimal part.
        ShadowTextToSpeech tts = say("", "{\"money\":\"1200\",\"service\":\"CASH\"}");
        say(null, "{\"money\":\"12.5元\",\"service\":\"ALIPAY_QRCODE\"}");
        say(null, "{\"service\":\"ALIPAY_QRCODE\"}");
        Sp.newInstance(app).save(Sp.OPEN_VOICE, false);
        say("收款8元", "{}");
        // There is one entry only, so the non-numeric money, the missing money and the titled
        // message sent with voice off all produced no speech.
        assertEquals(Arrays.asList("收款12元"), tts.getSpokenTextList());
    }

    @Test
    public void openedNotificationShowsPaidResult() {
        send(new Intent(ACTION_NOTIFICATION_OPENED).putExtra(EXTRA_ALERT, "微信扫码收款12.5元")
                .putExtra(EXTRA_EXTRA, "{\"money\":\"1250\",\"service\":\"WECHAT_QRCODE\",\"chorderid\":\"C1\"}"));
        Intent started = nextStarted();
        assertEquals(PayResultActivity.class.getName(), started.getComponent().getClassName());
        // The result screen is started from a receiver rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("success", ((QueryRespon.Result) started.getSerializableExtra("pay_result")).getStatus());
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, started).setup().get();
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.tv_pay_status)).getText().toString());
        assertEquals("￥12.5", ((TextView) result.findViewById(R.id.tv_bill_amount)).getText().toString());
        // There are two failing cases: an alert with no extra, and one whose extra is not JSON.
        // Neither starts a screen.
        send(new Intent(ACTION_NOTIFICATION_OPENED).putExtra(EXTRA_ALERT, "收款"));
        send(new Intent(ACTION_NOTIFICATION_OPENED).putExtra(EXTRA_ALERT, "收款").putExtra(EXTRA_EXTRA, "not json"));
        assertNull(nextStarted());
    }

    @Test
    public void lostConnectionResumesPushOnlyWhileLoggedIn() {
        send(new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, "1a0018970a8f4b2e"));
        Intent lost = new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, false);
        // While logged out, a lost connection leaves push stopped.
        stopPush(app);
        send(lost);
        assertTrue(isPushStopped(app));
        login("100001", "123456");
        // Login resumes push, so it is stopped again to see what each connection state does on its
        // own. A restored connection does nothing, and only a lost one resumes push.
        stopPush(app);
        send(new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
        assertTrue(isPushStopped(app));
        send(lost);
        assertFalse(isPushStopped(app));
    }

    @Test
    public void failedAliasIsRetriedAMinuteLater() {
        // Push is stopped before login, so the alias that login sets fails with the push-stopped
        // error and is not stored.
        stopPush(app);
        login("100001", "123456");
        assertFalse(isPushStopped(app));
        // At 59 seconds there is still no alias. One more second reaches the 60-second retry,
        // which stores "app100001" for user 100001.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(app.getSharedPreferences("cn.jpush.android.prefs", 0).getString("alias", null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("app100001", app.getSharedPreferences("cn.jpush.android.prefs", 0).getString("alias", null));
    }
}

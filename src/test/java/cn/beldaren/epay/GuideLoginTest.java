package cn.beldaren.epay;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.beldaren.epay.activity.LoginActivity;
import cn.beldaren.epay.activity.SplashActivity;
import cn.beldaren.epay.activity.WelcomeActivity;
import cn.beldaren.epay.utils.Sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1–3: first-open guide, auto-login and login. */
public class GuideLoginTest extends AppTestBase {

    @Test
    public void guideShowsThreePagesThenOpensLoginOnceAndWelcomeLater() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ViewPager pager = splash.findViewById(R.id.vp_splash);
        LinearLayout dots = splash.findViewById(R.id.ll_splash_point);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        ImageView lastDot = (ImageView) dots.getChildAt(2);
        assertEquals(R.drawable.page_focused, shadowOf(lastDot.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.page_unfocused, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        View start = pager.getChildAt(2).findViewById(R.id.bt_start_splash);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Sp.newInstance(app).get("first_open", true));

        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}

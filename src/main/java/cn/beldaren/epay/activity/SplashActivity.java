/*
 * Runs a three-page intro the first time the app opens, and otherwise forwards straight to
 * WelcomeActivity. init checks the stored first_open flag, then builds all pages and their
 * indicator dots up front into the pages and points arrays. PageAdapter serves those pages, and
 * PageChangeListener moves the focused dot. The start button on the last page opens LoginActivity
 * and clears first_open, so later launches skip the intro.
 */
package cn.beldaren.epay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldaren.epay.R;
import cn.beldaren.epay.utils.LogUtils;

public class SplashActivity extends BaseActivity {
    private ViewPager viewPager;
    private RelativeLayout[] pages;
    private ImageView[] points;
    private FrameLayout view;
    private LinearLayout pointsLayout;
    /**
     * Sizes both arrays; the switch in init fills only indexes 0 to 2.
     */
    private final int page_num = 3;

    private void init() {

        // first_open defaults to true, so a fresh install shows the intro.
        if (!sp.get("first_open", true)) {
            Intent mIntent = new Intent(this, WelcomeActivity.class);
            startActivity(mIntent);
            finish();
            // The return keeps the rest of init from building views for an activity that is
            // finishing.
            return;
        }
        // Hides the toolbar, and the intro layout is set as the content through setView.
        toolbar.setVisibility(View.GONE);
        view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
        setView(view);

        pointsLayout = (LinearLayout) findViewById(R.id.ll_splash_point);

        viewPager = (ViewPager) findViewById(R.id.vp_splash);
        pages = new RelativeLayout[page_num];
        points = new ImageView[page_num];
        for (int i = 0; i < page_num; i++) {
            // Each page is inflated once here and kept for the life of the activity, and the
            // adapter reuses these instances.
            RelativeLayout page = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fragment_splash, null);
            ImageView icon = (ImageView) page.findViewById(R.id.iv_splash);
            TextView title = (TextView) page.findViewById(R.id.tv_splash_title);
            TextView subTitle = (TextView) page.findViewById(R.id.tv_splash_subtitle);
            Button start = (Button) page.findViewById(R.id.bt_start_splash);

            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gap between dots, in pixels.
            params.rightMargin = 5;
            point.setLayoutParams(params);
            pointsLayout.addView(point);

            switch (i) {
                case 0:
                    icon.setImageResource(R.drawable.start_image_01);
                    title.setText(R.string.title1_splash);
                    subTitle.setText(R.string.sbtitle1_splash);
                    // The first dot starts focused because the pager opens on page 0; the other
                    // dots get only the unfocused background.
                    point.setBackgroundResource(R.drawable.page_unfocused);
                    point.setImageResource(R.drawable.page_focused);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.start_image_02);
                    title.setText(R.string.title2_splash);
                    subTitle.setText(R.string.sbtitle2_splash);
                    point.setBackgroundResource(R.drawable.page_unfocused);
                    break;
                case 2:
                    title.setText(R.string.title3_splash);
                    subTitle.setText(R.string.sbtitle3_splash);
                    icon.setImageResource(R.drawable.start_image_03);
                    point.setBackgroundResource(R.drawable.page_unfocused);
                    // Only the last page shows the start button.
                    start.setVisibility(View.VISIBLE);
                    start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            //一旦登陆进入首页，则不再进入splash页面
                            sp.save("first_open", false);
                            // first_open is saved as false before finishing, so the next launch
                            // goes to WelcomeActivity.
                            finish();
                        }
                    });
                    break;
            }
            pages[i] = page;
            points[i] = point;
        }

        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    /**
     * Serves the prebuilt pages by position. instantiateItem returns the page itself as the key,
     * which is why isViewFromObject compares by identity.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page stays in pages and is added again when the pager
            // needs it.
            container.removeView(pages[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages[position]);
            return (pages[position]);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.debug(position + "");
            // All dots are reset before the selected one is marked, so exactly one is focused;
            // e.g. moving to page 2 clears dots 0 and 1 and focuses dot 2.
            for (int i = 0; i < points.length; i++) {
                points[i].setImageResource(R.drawable.page_unfocused);
            }
            points[position].setImageResource(R.drawable.page_focused);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

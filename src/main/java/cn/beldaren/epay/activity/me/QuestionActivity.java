/*
 * Shows the common questions screen by setting the toolbar title and inflating a static layout;
 * nothing else happens here.
 */
package cn.beldaren.epay.activity.me;

import android.os.Bundle;

import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;

/**
 * 常见问题
 */
public class QuestionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.nomal_question));
        inflateView(R.layout.activity_question);
    }
}

/*
 * Sets the toolbar title from the activity_marking string and inflates its layout; the screen does
 * nothing beyond that.
 */
package cn.beldaren.epay.activity.me;

import android.os.Bundle;

import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;

public class MarkingManageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.activity_marking));
		inflateView(R.layout.activity_marking_manage);
	}
}

/*
 * Base screen for the app's activities. onCreate creates the loading dialog and the Sp helper,
 * then installs activity_base with its toolbar and content frame. Subclasses add their own layout
 * into that frame through inflateView or setView, so they must call super.onCreate before either.
 * The toolbar's back button finishes the activity by default, and onDestroy releases the dialog
 * and the helper.
 */
package cn.beldaren.epay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.beldaren.epay.R;
import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.view.VLoadDialog;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Computed once per instance from the runtime class, so each subclass gets its own simple
	 * name.
	 */
	public final String className = getClass().getSimpleName();

	protected Toolbar toolbar;

	protected FrameLayout contentLayout;

	public TextView titleView;

	protected Sp sp;

	VLoadDialog loadDialog = null;


	/**
	 * setSupportActionBar installs the toolbar as the action bar. The title TextView is looked up
	 * separately because setToolbarTitle writes titles into it.
	 */
	protected void initToolbar(int id) {
		toolbar = (Toolbar) findViewById(id);
		setSupportActionBar(toolbar);
		titleView = (TextView) findViewById(R.id.title);

		setNavigation(R.drawable.icon_general_top_back_default, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	public void setNavigation(int icon, View.OnClickListener listener) {
		if (toolbar != null) {
			toolbar.setNavigationIcon(icon);
		}
		toolbar.setNavigationOnClickListener(listener);
	}

	/**
	 * Blanks the built-in action bar title so that only the custom title view shows text.
	 */
	public void setToolbarTitle(String title) {
		setTitle("");
		if (titleView != null) {
			titleView.setText(title);
		}
	}


	/**
	 * Uses the dialog created in onCreate: true shows it with the given message, and false
	 * dismisses it.
	 */
	public void showLoadDialog(String info, boolean show) {
		if (show) {
			loadDialog.showMessage(info);
		} else {
			loadDialog.dismiss();
		}
	}

	public void showLoading(boolean show) {
		showLoadDialog("", show);
	}


	public void inflateView(int resId) {
		// Inflating with a null parent means the root element's layout_ attributes are not applied
		// before the view is added to the content frame.
		View view = LayoutInflater.from(this).inflate(resId, null);
		setView(view);
	}

	protected void initBaseLayout() {
		setContentView(R.layout.activity_base);
		contentLayout = (FrameLayout) findViewById(R.id.layout_base);
		initToolbar(R.id.toolbar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog and Sp are created before initBaseLayout, so both exist by the time subclass
		// code runs after super.onCreate.
		loadDialog = new VLoadDialog(this);
		sp = Sp.newInstance(getApplicationContext());
		initBaseLayout();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing so it is not left attached to a finishing
		// window.
		if (null != loadDialog && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
		}
		sp = null;
		super.onDestroy();
	}

	/**
	 * Drops the view without any error if initBaseLayout has not set the content frame yet.
	 */
	public void setView(View v) {
		if (contentLayout != null)
			contentLayout.addView(v);
	}


}

/*
 * Opens the cashier screen in add or detail mode, taking the toolbar title from the
 * biller_add_or_detail extra; its save button just closes the screen.
 */
package cn.beldaren.epay.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;

/**
 * 收银员管理详情页
 */
public class BillerDetailActivity extends BaseActivity {
    private int billerMode = 0;
    private Button saveButton;

    String titleText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 100, the add mode; 101 selects detail mode, and any other
        // value leaves the title empty.
        billerMode = getIntent().getIntExtra("biller_add_or_detail", 100);
        if (billerMode == 100) {
            titleText = getString(R.string.add_biller);
        } else if (billerMode == 101) {
            titleText = getString(R.string.detail_biller);
        }
        setToolbarTitle(titleText);
        inflateView(R.layout.activity_biller_detail);
        initViews();
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.bt_save_and_exit);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

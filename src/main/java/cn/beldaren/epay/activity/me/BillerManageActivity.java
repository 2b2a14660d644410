/*
 * Shows the cashier list screen and opens the cashier detail screen in add mode when a toolbar
 * menu item is tapped.
 */
package cn.beldaren.epay.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;

/**
 * 收银员管理页面
 */
public class BillerManageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.billermanage));
        inflateView(R.layout.activity_biller_manage);
        // Every item in the inflated menu leads to the add screen, because the listener ignores
        // which item was tapped; 100 is the add-mode value that BillerDetailActivity checks.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(BillerManageActivity.this, BillerDetailActivity.class);
                intent.putExtra("biller_add_or_detail", 100);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu show, which gives the toolbar listener above something to
        // receive.
        getMenuInflater().inflate(R.menu.bill_manage, menu);
        return true;
    }
}

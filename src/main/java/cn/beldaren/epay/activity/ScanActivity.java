/*
 * Shows the scan layout and nothing else; it holds no state and extends AppCompatActivity rather
 * than BaseActivity.
 */
package cn.beldaren.epay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.beldaren.epay.R;

public class ScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }
}

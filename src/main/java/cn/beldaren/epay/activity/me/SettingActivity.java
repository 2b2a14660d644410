/*
 * Shows the settings screen. It has a switch that stores whether voice is on under voice_isopen,
 * three rows that only show a not-supported toast, and a logout button. Logout removes the stored
 * password and merchant credentials, stops push and opens the login screen. It then closes this
 * screen with result code 11.
 */
package cn.beldaren.epay.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;
import cn.beldaren.epay.activity.LoginActivity;
import cn.beldaren.epay.handle.PushHelper;
import cn.beldaren.epay.utils.Sp;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout deviceManageLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout goodsLayout;
    private Switch voiceSwitch;
    private Button quitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.setting));
        inflateView(R.layout.activity_setting);
        initViews();
    }

    private void initViews() {
        // 初始化退出登录按钮
        quitButton = (Button) findViewById(R.id.bt_quit_login);
        deviceManageLayout = (RelativeLayout) findViewById(R.id.rl_device_manage);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password_setting);
        goodsLayout = (RelativeLayout) findViewById(R.id.rl_goods_nama);
        voiceSwitch = (Switch) findViewById(R.id.switch_open_voice);
        quitButton.setOnClickListener(this);
        deviceManageLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);

        // A missing voice_isopen value counts as on, so the switch starts checked when nothing has
        // been saved yet.
        if (Sp.newInstance(this).get("voice_isopen", true)) {
            voiceSwitch.setChecked(true);
        } else {
            voiceSwitch.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so setting the starting state
        // does not write back to preferences.
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Sp.newInstance(SettingActivity.this).save("voice_isopen", true);
                } else {
                    Sp.newInstance(SettingActivity.this).save("voice_isopen", false);
                }
            }
        });
    }

    /**
     * Removes this device's push alias and stops push delivery as part of logout.
     */
    private void logoutCleanup() {
        PushHelper.removeAlias(SettingActivity.this);
        PushHelper.stopPush(SettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_quit_login:
                // Only these four keys are removed; any other stored values stay in place.
                sp.delete("password");
                sp.delete("appid");
                sp.delete("appkey");
                sp.delete("vmchNO");

                logoutCleanup();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                // finishActivity(10) closes any activity this one started with request code 10,
                // and setResult(11) must come before finish so the caller receives 11.
                finishActivity(10);
                setResult(11);
                finish();
                break;
            case R.id.rl_password_setting:
            case R.id.rl_device_manage:
            case R.id.rl_goods_nama:
                Toast.makeText(this, "暂不支持，此操作请联系我方运营人员", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

/*
 * Decides at launch whether to skip the login screen by signing in with stored credentials.
 * autoLogin checks the network and the saved vmchNO and password, and sends a login request only
 * when both are present. Every failure ends in goToLogin: no network, missing credentials, a
 * request error, a nonzero errorcode or a nonzero login_status. Only errorcode 0 with login_status
 * 0 opens MainActivity, and both exits finish this activity.
 */
package cn.beldaren.epay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.LoginRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.handle.PushHelper;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.NetworkUtils;
import cn.beldaren.epay.utils.StringUtils;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public class WelcomeActivity extends BaseActivity {
    private boolean loggingIn = false;

    private void login(String vmchNO, String password) {
        String loginJson = RequestJson.buildLoginJson(this, vmchNO, password, true);
        HttpHelper.login(loginJson, new JsonCallback<LoginRespon>() {
            @Override
            public void onError(Response<LoginRespon> response) {
                LogUtils.debug("okonError()");
                // Any request error sends the user to manual login.
                super.onError(response);
                goToLogin();
            }

            @Override
            public void onFinish() {
                LogUtils.debug("okonfinish()");
            }

            @Override
            public void onStart(Request<LoginRespon, ? extends Request> request) {
                LogUtils.debug("okonStart()");
            }

            @Override
            public void onSuccess(Response<LoginRespon> response) {
                LogUtils.debug("okonSuccess");
                LoginRespon loginRespon = response.body();
                if (loginRespon.getErrorcode() == 0) {
                    int status = loginRespon.getLogin_status();
                    // login_status 0 is the only accepted value; any other status falls back to
                    // manual login.
                    if (status == 0) {
                        goToMain();
                    } else {
                        goToLogin();
                    }
                } else {
                    // The user is routed first, then the server message is logged.
                    goToLogin();
                    LogUtils.error("login error:" + loginRespon.getErrormsg());
                }
            }
        });
    }

    private void autoLogin() {
        boolean isConnected = NetworkUtils.isNetworkConnected(this);
        if (isConnected) {
            LogUtils.debug("网络连接");
            //登录请求
            String vmchNo = sp.get("vmchNO");
            String password = sp.get("password");
            // Both fields must be non-empty; a saved number without a password still goes to
            // manual login.
            if (!StringUtils.isEmpty(vmchNo) && !StringUtils.isEmpty(password)) {
                loggingIn = true;
                login(vmchNo, password);
            } else {
                loggingIn = false;
                goToLogin();
            }

        } else {
            LogUtils.error("网络未连接");
            goToLogin();
            // The toast is shown after goToLogin has already started LoginActivity and finished
            // this one.
            Toast.makeText(this, getString(R.string.net_erroer), Toast.LENGTH_LONG).show();
        }
    }

    private void goToLogin() {
        // Push is unregistered on every path that leads to the login screen.
        PushHelper.removeAlias(getApplicationContext());
        PushHelper.stopPush(getApplicationContext());
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void goToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        autoLogin();
    }

    @Override
    protected void initBaseLayout() {
    }
}

/*
 * Login screen that checks the entered username and password, sends the password's MD5 hash to the
 * server through HttpHelper, and on a good reply stores the account data and opens MainActivity.
 * attemptLogin validates and then calls requestLogin; its callback locks the login button while
 * the request runs and, on success, hands off to finishLogin. finishLogin saves the data with
 * saveLoginInfo, queues a message whose handling registers a JPush alias, and finishes this
 * screen. Email suggestions come from the device owner's profile: populateAutoComplete asks
 * mayRequestContacts for permission, and onRequestPermissionsResult calls it again after a grant.
 * Once permission is held, a CursorLoader feeds onLoadFinished, which fills the dropdown.
 */
package cn.beldaren.epay.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.LoginRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.Md5Utils;
import cn.beldaren.epay.utils.NetworkUtils;
import cn.beldaren.epay.utils.StorageUtils;
import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

//登录界面
public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Request code for the contacts permission; onRequestPermissionsResult matches on it. It is
     * separate from the loader id 0 used in populateAutoComplete.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * The what value that finishLogin sends and the handler below acts on.
     */
    private static final int MSG_SET_ALIAS = 1001;//自定义极光推送消息
    
    /**
     * Holds the username; also anchors the permission Snackbar and receives the email suggestion
     * adapter.
     */
    private AutoCompleteTextView emailView;
    private EditText passwordView;//密码输入框
    private View progressView;//显示加载进度圈圈
    private View formView;//登录框
    private Button loginButton;//登录按钮
    private Button registerButton;//注册按钮

    /**
     * The handler reacts only to MSG_SET_ALIAS. It builds the alias as the current time in whole
     * seconds by dropping the last three digits of the millisecond string. For example
     * "1234567890123" becomes 1234567890. It passes this alias and the response's appid to
     * JPushInterface.setAlias, then resumes push if it was stopped.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_SET_ALIAS){
                Log.d(className, "Set alias in handler.");
                String time = String.valueOf(System.currentTimeMillis());
                int alias = 0;
                // The guard keeps substring from getting a negative end index on a string of three
                // characters or fewer; in that case the alias stays 0.
                if(time.length()>3)
                {
                    alias = Integer.valueOf(time.substring(0,time.length()-3));
                }
                // msg.obj must be a LoginRespon; finishLogin puts the login response there when it
                // obtains the message.
                LoginRespon loginRespon = (LoginRespon) msg.obj;
                JPushInterface.setAlias(getApplicationContext(),alias,loginRespon.getAppid());
                if(JPushInterface.isPushStopped(getApplicationContext()))
                {
                    JPushInterface.resumePush(getApplicationContext());
                }
            }
            else {
                Log.i(className, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Binds the views and sends clicks on login, register and forgot-password to onClick. It does
     * not start the contacts loader itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailView = (AutoCompleteTextView) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.bt_login);
        registerButton = (Button) findViewById(R.id.bt_rigister);
        TextView forgotPwdText = (TextView) findViewById(R.id.tv_forget_possword);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPwdText.setOnClickListener(this);

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom R.id.login IME action, or IME_NULL (Enter on a hardware keyboard),
                // submits the form. Returning true consumes the event, and any other action is
                // left to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts loader 0 with this activity as callbacks only when contacts access is already
     * available. Otherwise mayRequestContacts has started a request, and a grant leads back here
     * through onRequestPermissionsResult.
     */
    private void populateAutoComplete() {
        if (!mayRequestContacts()) {
            return;
        }
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true at once. It also returns
     * true if the permission is already held. Otherwise it either shows an indefinite Snackbar
     * whose OK starts the request, or requests directly. It returns false in both cases because
     * the answer arrives asynchronously.
     */
    private boolean mayRequestContacts() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            Snackbar.make(emailView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                        }
                    });
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    /**
     * 验证登录信息
     */
    private void attemptLogin() {
        // Clears errors left from an earlier attempt so that only the current problems show.
        emailView.setError(null);
        passwordView.setError(null);
        String username = emailView.getText().toString();
        String password = passwordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // An empty password is not flagged here. Only a non-empty password of four characters or
        // fewer fails: "abcd" is rejected, while "abcde" passes.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordView.setError(getString(R.string.error_invalid_password));
            focusView = passwordView;
            cancel = true;
        }

        // The username check runs second, so when both checks fail the focus goes to the username
        // field.
        if (TextUtils.isEmpty(username)) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            if (NetworkUtils.isNetworkConnected(this)) {
                // Only the MD5 hash leaves this method, so requestLogin, finishLogin and
                // saveLoginInfo all receive the hashed password.
                requestLogin(username, Md5Utils.md5(password));
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.net_erroer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Accepts passwords of at least five characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * 显示或隐藏进度圈圈
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            formView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Queries the data rows of the device owner's own profile, keeps only rows whose MIME type is
     * email, and sorts them primary first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ContactsQuery.PROJECTION, ContactsContract.Contacts.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, ContactsQuery.SORT_ORDER);
    }

    /**
     * Copies the ADDRESS column of each row into the list. An empty cursor is already after the
     * last row, so the list stays empty and the dropdown gets no entries.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emails = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(ContactsQuery.ADDRESS));
            cursor.moveToNext();
        }
        populateEmailSuggestions(emails);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }


    /**
     * ADDRESS is the index of the email column in PROJECTION, so it must change if the column
     * order changes. SORT_ORDER puts primary addresses first.
     */
    private interface ContactsQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.Contacts.Data.IS_PRIMARY,
        };

        int ADDRESS = 0;
        String SORT_ORDER = ContactsContract.Contacts.Data.IS_PRIMARY + " DESC";
    }

    private void populateEmailSuggestions(List<String> emails) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, emails);
        emailView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Only a single granted result reloads the suggestions; a denial leaves the field
            // without them.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Register and forgot-password share one branch that only shows a "not available" toast.
        switch (v.getId()) {
            case R.id.bt_login:
                attemptLogin();
                break;
            case R.id.bt_rigister:
            case R.id.tv_forget_possword:
                Toast.makeText(this, "功能未开放", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 发送登录请求
     * @param password MD5加密后的密码
     */
    private void requestLogin(final String username, final String password) {
        // Builds the request body with RequestJson, the username, the hashed password and a false
        // flag. Disabling the login button in onStart keeps a second tap from sending a parallel
        // request, and onFinish re-enables it.
        HttpHelper.login(RequestJson.buildLoginJson(this,username, password,false), new JsonCallback<LoginRespon>() {
            @Override
            public void onStart(Request<LoginRespon, ? extends Request> request) {
                showProgress(true);
                loginButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                showProgress(false);
                loginButton.setClickable(true);
            }

            @Override
            public void onSuccess(Response<LoginRespon> response) {
                LoginRespon loginRespon = response.body();
                LogUtils.debug("requestLogin:"+loginRespon.toString());
                // errorcode 0 means the server handled the request, and login_status then picks
                // the outcome. 0 logs in, 1 shows "user not found", and any other value shows
                // "wrong password". A nonzero errorcode shows a mismatch toast and logs the server
                // message.
                if (loginRespon.getErrorcode() == 0) {
                    if (loginRespon.getLogin_status() == 0) {
                        finishLogin(loginRespon,password);
                    }
                    else if (loginRespon.getLogin_status() == 1) {
                        Toast.makeText(LoginActivity.this,getString(R.string.user_not_defound),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(LoginActivity.this,getString(R.string.password_error),Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(LoginActivity.this,getString(R.string.user_password_not_match),Toast.LENGTH_SHORT).show();
                    LogUtils.error("login error:"+loginRespon.getErrormsg());
                }
            }

            @Override
            public void onError(Response<LoginRespon> response) {
                super.onError(response);
                // Transport or parse failures end here rather than in onSuccess, and show a long
                // "cannot connect to server" toast.
                Toast.makeText(LoginActivity.this,getString(R.string.cannot_connect_server),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The data is saved before MainActivity starts. The alias message is only queued, so the
     * handler runs it on a later pass of the looper, after finish() has been called.
     */
    private void finishLogin(LoginRespon loginRespon,String password){
        saveLoginInfo(loginRespon,password);//保存登录信息
        //发送极光推送设备注册信息消息
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS,loginRespon));
        Intent intent=new Intent(LoginActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * 保存登录信息
     */
    private void saveLoginInfo(LoginRespon loginRespon,String password){
        if(!sp.get("appid").equals(loginRespon.getAppid())){
            sp.save("appid",loginRespon.getAppid());
            
        }
        if(!sp.get("appkey").equals(loginRespon.getAppkey())){
            sp.save("appkey",loginRespon.getAppkey());
            
        }
        if(!sp.get("vmchNO").equals(loginRespon.getMid())){
            sp.save("vmchNO",loginRespon.getMid());
        }
        if(!sp.get("password").equals(password)){
            sp.save("password",password);
        }
        if(!sp.get("mchNAME").equals(loginRespon.getmName())){
            sp.save("mchNAME",loginRespon.getmName());
        }
        loginRespon.setAppkey(null);
        StorageUtils.saveObject(this,loginRespon);

    }

}

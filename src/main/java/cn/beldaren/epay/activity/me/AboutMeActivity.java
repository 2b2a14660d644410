/*
 * Shows the about page. Tapping the version text asks the server for the latest version and
 * compares it with the installed version name. If they differ, it offers to download and install
 * the new package. Choosing to update builds a horizontal progress dialog that both shows the
 * download and serves as its request tag, so cancelling the dialog cancels the download through
 * OkGo. A partial wake lock is acquired in onStart and released in onFinish. The progress dialog
 * must exist before downloadApk is called, because the download callbacks use it.
 */
package cn.beldaren.epay.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.VersionResult;
import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.NetworkUtils;
import cn.beldaren.epay.view.LoadingDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

/**
 * 关于我们
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText;

    private LoadingDialog progressDialog;// 下载进度对话框

    /**
     * Created anew each time a download starts and released when it finishes; a partial wake lock
     * keeps the CPU running even if the screen turns off.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.about_us));
        inflateView(R.layout.activity_about_me);
        versionText = (TextView) findViewById(R.id.tv_check_verson);
        versionText.setOnClickListener(this);
    }

    /**
     * 安装apk
     *
     * @param file
     */
    private void installApk(File file) {
        // Hands the downloaded file to the system package installer as a file URI with the APK
        // MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void downloadApk(final Object tag, String url) {
        HttpHelper.download(tag, url, new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                installApk(file);
            }

            @Override
            public void downloadProgress(Progress progress) {
                // The dialog starts indeterminate, and the first progress event switches it to a
                // 0–100 bar; fraction runs from 0 to 1, so 0.375 becomes 37.
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress((int) (progress.fraction * 100));
            }

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                // 下载时保持CPU唤醒
                PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or error, so the wake lock and the dialog are
                // released either way.
                wakeLock.release();
                progressDialog.dismiss();
            }

            @Override
            public void onError(Response<File> response) {
                Toast.makeText(AboutMeActivity.this, "下载出错！", Toast.LENGTH_SHORT).show();
                super.onError(response);
            }
        });
    }

    /**
     * 显示升级对话框
     *
     * @param newVersion 版本号
     */
    private void showUpdateDialog(String newVersion, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.newVersion_tip));
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                progressDialog = new LoadingDialog(AboutMeActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle("正在下载");
                progressDialog.setMessage("正在下载");
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);

                // The dialog itself is the request tag, which the cancel listener below passes to
                // cancelTag to stop this download.
                downloadApk(progressDialog, url);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OkGo.getInstance().cancelTag(progressDialog);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("下次再说", null);
        builder.show();
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        HttpHelper.checkVersion(RequestJson.baseJsonString(this), new JsonCallback<VersionResult>() {
            @Override
            public void onSuccess(Response<VersionResult> response) {
                VersionResult result = response.body();
                // The check is plain string equality: installed 1.0.2 against latest 1.0.3 shows
                // the update dialog, while identical strings only show the up-to-date toast.
                if (!NetworkUtils.getVersionName(AboutMeActivity.this).equals(result.getLatest_version())) {
                    showUpdateDialog(result.getLatest_version(), result.getDownload_url());
                } else {
                    Toast.makeText(AboutMeActivity.this, "已经是最新版本！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        checkVersion();
    }
}

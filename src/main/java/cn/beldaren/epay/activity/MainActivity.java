/*
 * Main screen with three radio tabs, each mapped by view id to a fragment shown in the
 * fragments_main container. initTabs creates the fragments and fills fragmentsById, and checking a
 * tab makes onCheckedChanged uncheck the old tab and replace the shown fragment. onCreate also
 * asks the server for the latest version name. If it differs from the installed one, a dialog
 * offers a download that shows progress and holds a partial wake lock. The installer is opened
 * only when the downloaded APK's package name and signatures match this app.
 */
package cn.beldaren.epay.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.VersionResult;
import cn.beldaren.epay.R;
import cn.beldaren.epay.fragment.BillFragment;
import cn.beldaren.epay.fragment.CollectionFragment;
import cn.beldaren.epay.fragment.MeFragment;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.NetworkUtils;
import cn.beldaren.epay.view.LoadingDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private RadioButton billTabButton;
    private RadioButton collectionTabButton;
    private RadioButton meTabButton;
    private RadioButton[] tabButtons;
    /**
     * -1 means no tab is recorded yet; initTabs sets it to the first tab's id.
     */
    private int checkedTabId = -1;
    Fragment billFragment;
    Fragment collectionFragment;
    Fragment meFragment;
    private Fragment[] fragments;
    /**
     * Keyed by RadioButton view id, so showFragment can go straight from a checked tab to its
     * fragment.
     */
    SparseArray<Fragment> fragmentsById;
    private LoadingDialog downloadDialog;
    /**
     * Acquired in the download's onStart and released in its onFinish.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The id must be a key of fragmentsById. replace removes whatever fragment the container
     * currently holds before adding the new one.
     */
    public void showFragment(int id) {
        Fragment fragment;
        fragment=fragmentsById.get(id);
        LogUtils.debug(fragment.getClass().getName());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction;
        if (fragment != null) {
            transaction = fm.beginTransaction();
            transaction.replace(R.id.fragments_main,fragment);
            transaction.commit();
        }
    }

    /**
     * Ignores ids that resolve to no view or to a view that is not a RadioButton. Unchecking
     * through setChecked fires that tab's own onCheckedChanged.
     */
    private void setTabChecked(int tabId, boolean isChecked) {
        View tab = findViewById(tabId);
        if (tab != null && tab instanceof RadioButton) {
            ((RadioButton) tab).setChecked(isChecked);
        }
    }

    /**
     * Rejects an archive that cannot be parsed, one whose package name differs from this app's,
     * one with no signatures, or a failed lookup of the installed package. Otherwise it compares
     * the two signature sets.
     */
    private boolean matchesInstalledPackage(File file) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0 || installedSignatures == null) {
                return false;
            }
            // Comparing as sets ignores order and duplicates, so the same signers in a different
            // order still match.
            return new HashSet<>(Arrays.asList(archiveSignatures)).equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the installer for the file through a file: Uri with the APK MIME type.
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 下载并安装应用
     */
    private void downloadApk(Object tag, String downloadUrl) {
        HttpHelper.download(tag, downloadUrl, new FileCallback() {
            @Override
            public void downloadProgress(Progress progress) {
                // The first progress event switches the dialog from indeterminate to a 0 to 100
                // bar; a fraction of 0.42 is shown as 42.
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgress((int) (progress.fraction * 100));
            }

            @Override
            public void onError(Response<File> response) {
                Toast.makeText(MainActivity.this,"下载出错！",Toast.LENGTH_SHORT).show();
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Pairs with the acquire in onStart, so the wake lock is held only while the
                // download is running.
                wakeLock.release();
                downloadDialog.dismiss();
            }

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                wakeLock.acquire();
                downloadDialog.show();
            }

            @Override
            public void onSuccess(Response<File> response) {
                final File file = response.body();
                // A missing file or one that fails the package and signature check gets the same
                // error toast as a failed download.
                if (file != null && matchesInstalledPackage(file)) {
                    installApk(file);
                } else {
                    Toast.makeText(MainActivity.this,"下载出错！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The positive button builds a horizontal progress dialog, starts the download with that
     * dialog as its tag, and cancels the request if the dialog is cancelled. The negative button
     * only closes the prompt.
     */
    private void showUpdateDialog(String version, final String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.newVersion_tip));
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadDialog = new LoadingDialog(MainActivity.this);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadDialog.setTitle("正在下载");
                downloadDialog.setMessage("正在下载");
                downloadDialog.setIndeterminate(true);
                downloadDialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(true);
                // The download starts before the cancel listener is set; the dialog is shown later
                // by the download's onStart callback.
                downloadApk(downloadDialog, downloadUrl);
                downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OkGo.getInstance().cancelTag(downloadDialog);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("下次再说", null);
        builder.show();
    }

    /**
     * Versions are compared by string equality, not by order, so any difference prompts an update.
     * For example, an installed "1.3" against a server "1.2" still shows the dialog. A null or
     * empty latest version is ignored.
     */
    private void checkForUpdate() {
        HttpHelper.checkVersion(RequestJson.baseJsonString(this),new JsonCallback<VersionResult>() {
            @Override
            public void onSuccess(Response<VersionResult> response) {
                VersionResult versionResult = response.body();
                String version = NetworkUtils.getVersionName(MainActivity.this);//当前版本
                String newVersion = versionResult.getLatest_version();//服务器最新版本
                if ( newVersion == null || newVersion.isEmpty()) {//空的
                    return;
                }
                if (!version.equals(newVersion))//两个版本不一致则弹出对话框
                    showUpdateDialog(versionResult.getLatest_version(),versionResult.getDownload_url());
            }
        });
    }

    /**
     * Overridden with an empty body, so the base class implementation of this hook does not run
     * for this screen.
     */
    @Override
    protected void initBaseLayout() {
    }

    /**
     * Fragments are created first so that the loop can pair each button with the fragment at the
     * same index: bill, collection, me.
     */
    private void initTabs() {
        billTabButton = (RadioButton)findViewById(R.id.rb_main1);
        collectionTabButton = (RadioButton)findViewById(R.id.rb_main2);
        meTabButton = (RadioButton)findViewById(R.id.rb_main3);
        initFragments();//初始化对应的显示界面
        billTabButton.setOnCheckedChangeListener(this);
        collectionTabButton.setOnCheckedChangeListener(this);
        meTabButton.setOnCheckedChangeListener(this);
        tabButtons = new RadioButton[]{billTabButton,collectionTabButton,meTabButton};
        checkedTabId = tabButtons[0].getId();//设置选中的选项
        fragmentsById = new SparseArray<>();//用于管理fragment
        for (int i=0;i<tabButtons.length;i++) {
            if (fragments != null)
                fragmentsById.put(tabButtons[i].getId(),fragments[i]);
        }
    }

    /**
     * New fragment instances are created on every onCreate. After recreation the manager has
     * already restored a fragment into the container, so the bill fragment is not added a second
     * time.
     */
    private void initFragments() {//默认选中的界面
        billFragment = new BillFragment();//账单界面
        collectionFragment = new CollectionFragment();//收款界面
        meFragment = new MeFragment();//我的界面
        fragments = new Fragment[] {billFragment,collectionFragment,meFragment};
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragments_main) != null)//重建时管理器已恢复显示的界面
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragments_main, billFragment,"billFragment");
        transaction.commit();
    }

    /**
     * initTabs must run before any tab can be checked, because onCheckedChanged depends on
     * fragmentsById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTabs();
        checkForUpdate();
    }

    /**
     * Example of switching from tab A to tab B: B fires with true, which unchecks A. A's callback
     * fires with false, colours A gray and records A. Back in B's call, B is coloured, recorded,
     * and its fragment is shown. A's nested call does not re-trigger, because unchecking an
     * already unchecked button fires no event.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.checkedTabId != -1) {
            setTabChecked(checkedTabId, false);
        }
        // A checked tab takes the radioText colour; an unchecked tab turns gray.
        int color = isChecked? getResources().getColor(R.color.radioText):Color.GRAY;
        buttonView.setTextColor(color);
        this.checkedTabId = buttonView.getId();
        if (isChecked)
            this.showFragment(this.checkedTabId);
    }
}

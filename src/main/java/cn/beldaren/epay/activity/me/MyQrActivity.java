/*
 * Shows the merchant's payment QR code and lets the user save it to storage. After layout,
 * loadQrCode builds a payment URL from the stored merchant number, the app id and an MD5 sign. It
 * encodes that URL with the launcher icon as logo and keeps the bitmap in qrBitmap. The save
 * button requests write-storage permission through MPermissions. onRequestPermissionsResult passes
 * the answer back to MPermissions, which calls saveQrImage or onStoragePermissionDenied by request
 * code.
 */
package cn.beldaren.epay.activity.me;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;
import cn.beldaren.epay.qrcode.encode.QrCodeEncoder;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.Md5Utils;
import cn.beldaren.epay.utils.StorageUtils;

import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

/**
 * 我的二维码
 */
public class MyQrActivity extends BaseActivity {
    /**
     * Shared by the permission proxy and both annotated handlers; all of them must use the same
     * value for a result to reach the right method.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    private ImageView qrImageView;
    private TextView companyNameView;

    /**
     * Stays null until the posted QR task has run, which saveQrImage checks before saving.
     */
    private Bitmap qrBitmap;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.qrcode));
        inflateView(R.layout.activity_my_qr);
        initViews();
        loadQrCode();
    }

    /**
     * 加载二维码
     */
    private void loadQrCode() {
        // Posting delays the work until after the view is laid out, so the measured width and
        // height are real sizes rather than zero.
        qrImageView.post(new Runnable() {
            @Override
            public void run() {
                // 生成二维码
                int width = qrImageView.getMeasuredWidth();
                int height = qrImageView.getMeasuredHeight();
                String appid = sp.get("appid");
                // The sign is the MD5 of appid followed by appkey; both come from the same
                // preferences as the merchant number.
                String qrCodeUrl = "https://pay.example/sdkServer/phone/pay.jsp?mchId=" + sp.get("vmchNO")
                        + "&appid=" + appid + "&sign=" + Md5Utils.md5(appid + sp.get("appkey"));
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                qrBitmap = QrCodeEncoder.createQrCode(qrCodeUrl, width, height, logo);
                qrImageView.setImageBitmap(qrBitmap);
            }
        });
    }

    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.iv_myqr);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        /**
         * 获取公司名
         */
        companyNameView.setText(sp.get("mchNAME"));

        /**
         * // 保存二维码按钮
         */
        saveButton = (Button) findViewById(R.id.btn_save_img);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        LogUtils.info("开始请求权限");
        MPermissions.requestPermissions(this, REQUEST_CODE_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @PermissionGrant(REQUEST_CODE_STORAGE_PERMISSION)
    public void saveQrImage() {
        LogUtils.error("请求权限成功");
        try {
            // A missing bitmap, a false result from saveBitmap and any exception all lead to the
            // same failure toast; the success toast shows only when the try block completes
            // normally.
            if (qrBitmap == null || !StorageUtils.saveBitmap(this, qrBitmap)) {
                Toast.makeText(this, "保存失败！", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
            Toast.makeText(this, "保存失败！", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
    }

    @PermissionDenied(REQUEST_CODE_STORAGE_PERMISSION)
    public void onStoragePermissionDenied() {
        LogUtils.error("无相机权限");
        Toast.makeText(this, "保存失败，请在设置中打开存储权限！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.info("分发请求权限结果");
        // Without this forwarding, the annotated grant and deny methods would never be called.
        MPermissions.onRequestPermissionsResult(MyQrActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

/*
 * Scans a customer's payment code with the camera and charges the amount passed in the launching
 * Intent. Setup runs in order: onResume calls initCameraManager, which opens the camera at once if
 * the preview surface already exists or else waits for surfaceCreated to request the camera
 * permission. A grant, dispatched through MPermissions, opens the driver, creates the DecodeThread
 * and computes the crop rectangle. Decoded codes reach onCaptureEvent, and typed codes come from
 * the manual dialog; both go to requestPay, which picks the channel from the code's digits and
 * posts the charge. An immediate success opens PayResultActivity; otherwise a PayQueryPoller
 * reports back through resultHandler.
 */
package cn.beldaren.epay.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.Order;
import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.Bean.Respon.ScanPayResult;
import cn.beldaren.epay.R;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.scan.camera.CameraManager;
import cn.beldaren.epay.scan.capture.BeepPlayer;
import cn.beldaren.epay.scan.capture.DecodeThread;
import cn.beldaren.epay.scan.capture.LifecycleHelper;
import cn.beldaren.epay.handle.PayQueryPoller;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.pay.PayType;
import cn.beldaren.epay.utils.AmountUtils;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.NetworkUtils;

import com.google.zxing.Result;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

/*
 * 这个activity打开相机扫描客户的付款码，并发起支付请求
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Created in onCreate, opened in openCamera and closed in every onPause.
     */
    private CameraManager cameraManager;

    /**
     * Handler returned by getResultHandler; it is quit and cleared in onPause and rebuilt by
     * openCamera after each resume.
     */
    private DecodeThread decodeThread;
    private LifecycleHelper lifecycleHelper;
    private BeepPlayer beepPlayer;
    /**
     * Set only when a charge is not complete in the first response; cancelled in onDestroy.
     */
    private PayQueryPoller poller;

    private SurfaceView previewView = null;

    private RelativeLayout containerLayout;
    private RelativeLayout cropLayout;
    private ImageView scanLine;

    private TextView moneyView;
    private TextView toQrView;
    private TextView billCodeView;

    /**
     * Amount read from the "pay_momey" Intent extra, 0 when the extra is missing. It is formatted
     * with AmountUtils.centsToYuan for display and sent unchanged with each charge.
     */
    private int payMoney = 0;
    /**
     * Scan area in camera-image pixels; stays null until computeCropRect runs after the camera
     * opens.
     */
    private Rect cropRect = null;
    /**
     * Tells initCameraManager whether it can open the camera now or must wait for surfaceCreated.
     */
    private boolean surfaceReady = false;
    private final String currencySymbol = "￥";

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Returns the decode thread, so the result is null while paused and before the camera first
     * opens.
     */
    public Handler getResultHandler() {
        return decodeThread;
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 1000 are handled, and their obj must be a
            // QueryRespon.Result; a null result does nothing.
            if (msg.what == 1000) {
                QueryRespon.Result result = (QueryRespon.Result) msg.obj;
                if (result != null) {
                    // Any status other than "success" is reported as a failed payment, and the
                    // page stays open.
                    if ("success".equals(result.getStatus())) {
                        showQueryResult(result);
                    } else
                        Toast.makeText(CaptureActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    protected void initBaseLayout() {
        // 这里没有用正常的布局。所以可以分开实现。
    }

    //展示支付成功的订单
    private void showOrderResult(Order orderDetail) {

        // Used when the charge completes in the first response. The activity finishes, so back
        // navigation does not return to the scanner.
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("order_deail", orderDetail);
        intent.putExtra("from", "scan");
        startActivity(intent);
        finish();
    }

    //查询订单的，显示支付状态是否成功！
    private void showQueryResult(QueryRespon.Result result) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("pay_result", result);
        startActivity(intent);
        finish();
    }

    //没有支付完成
    private void payByScanResult(ScanPayResult.Result result) {
        // A new poller replaces any earlier reference. It queries by the platform order id and the
        // transp value and posts its results to resultHandler.
        poller = new PayQueryPoller();
        poller.startPolling(CaptureActivity.this, result.getPdorderid(), result.getTransp(), resultHandler);
    }

    /**
     * The method that fires on the UI thread when a barcode is received.
     *
     * @param rawResult   The contents of the barcode.
     *                    拍照的时候检测到二维码，会自动回调这个。
     */

    public void onCaptureEvent(Result rawResult, Bundle bundle) {
        // 检测到二维码后，调用此方法请求支付数据给服务器
        lifecycleHelper.onActivity();
        beepPlayer.playBeep();
        // The decoded text becomes the auth code; the amount is always payMoney.
        String authCode = rawResult.toString();
        requestPay(authCode, payMoney);

    }

    //请求支付
    private void requestPay(String authCode, int money) {
        // With no network the error dialog appears, and closing it finishes the activity.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.net_erroer));
            return;
        }
        PayType payType;
        // Pattern.matches needs the whole code to match. A 1 followed by 0–6 and then only digits
        // selects WECHAT_SCANCODE, so "1345" matches but "1745" does not. A code of 91 followed by
        // digits selects TENCENT_SCANCODE. Anything else, including codes with letters, falls back
        // to ALIPAY_SCANCODE.
        if (Pattern.matches("^1[0-6][0-9]*", authCode)) {
            payType = PayType.WECHAT_SCANCODE;
        } else if (Pattern.matches("^(91)[0-9]*", authCode)) {
            payType = PayType.TENCENT_SCANCODE;
        } else {
            payType = PayType.ALIPAY_SCANCODE;
        }

        // The enum name is both the channel value in the parameters and the last URL path segment,
        // so renaming a PayType constant changes the request.
        HashMap<String, String> params = RequestJson.buildAuthPayParams(this, payType.name(), authCode, String.valueOf(money));
        String url = "https://api.merchant-gateway.example/sdkServer/thirdpays/pay/" + payType.name();
        HttpHelper.post(params, url, new JsonCallback<ScanPayResult>() {

            @Override
            public void onError(Response<ScanPayResult> response) {
                super.onError(response);
                showErrorDialog(getString(R.string.service_request_error));

            }

            @Override
            public void onFinish() {
                // Hides the loading indicator started in onStart once the request ends, after
                // success or error.
                showLoading(false);
            }

            @Override
            public void onStart(Request<ScanPayResult, ? extends Request> request) {
                showLoading(true);
            }

            @Override
            public void onSuccess(Response<ScanPayResult> response) {
                ScanPayResult payResult = response.body();
                // Error code 0 means the gateway accepted the charge. Anything else shows the
                // server's message in a dialog that finishes the page.
                if (payResult.getErrorcode() == 0) {
                    LogUtils.debug(payResult.toString());
                    ScanPayResult.Result result = payResult.getResult();
                    // Any trade status other than 3 hands off to polling rather than failing.
                    if (result.getTrade_status() == 3) {
                        // 直接成功，则跳转到结果页
                        Order order = new Order();
                        // The response money goes through centsToYuan, the same conversion used to
                        // display payMoney.
                        order.setAmount(AmountUtils.centsToYuan(result.getMoney()));
                        order.setOut_trade_no(result.getChorderid());
                        order.setPayStatus(result.getTrade_status());
                        order.setPdorderid(result.getPdorderid());
                        order.setTrade_time(result.getEnd_time());
                        order.setService(payType.name());
                        showOrderResult(order);
                    } else {
                        payByScanResult(result);
                    }
                } else {
                    LogUtils.error("SCANCODE response error：" + payResult.getErrormsg());
                    showErrorDialog(payResult.getErrormsg());
                }

            }
        });
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Keeps the screen on while the camera is aimed at the code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        initToolbar(R.id.toolbar);
        setToolbarTitle("扫一扫收款");

        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        moneyView = (TextView) findViewById(R.id.tv_money_scan);
        toQrView = (TextView) findViewById(R.id.tv_change_toqr);
        billCodeView = (TextView) findViewById(R.id.tv_put_billcode);

        toQrView.setOnClickListener(clickListener);
        billCodeView.setOnClickListener(clickListener);

        lifecycleHelper = new LifecycleHelper(this);
        beepPlayer = new BeepPlayer(this);

        // Moves the scan line from the top of its parent to 90% of the parent's height. Each pass
        // takes 4500 ms, -1 repeats without end, and RESTART jumps back to the top each time.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(4500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(mAnimation);


        // Only constructed here; the driver opens later, once both the surface and the permission
        // are available.
        cameraManager = new CameraManager(getApplication());

        // The key is spelled "pay_momey", the same key the click listener forwards to
        // QrcodeActivity.
        payMoney = getIntent().getIntExtra("pay_momey", 0);

        String money = AmountUtils.centsToYuan(payMoney);
        moneyView.setText(currencySymbol + money);
    }

    @Override
    protected void onDestroy() {
        lifecycleHelper.onDestroyed();
        // Stops polling, so no more results are posted to this activity's handler.
        if (poller != null)
            poller.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The thread is dropped so that openCamera builds a new one on the next resume.
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        lifecycleHelper.onPaused();
        beepPlayer.close();
        cameraManager.closeDriver();
        // If the surface never appeared, the callback added in initCameraManager is removed, so a
        // later surfaceCreated cannot start a permission request while paused.
        if (!surfaceReady) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.info("分发请求权限结果");
        // MPermissions dispatches the result to the methods annotated with request code 0,
        // onPermissionGranted or onPermissionDenied.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("onResume");
        // Camera setup reruns on every resume because onPause closes the driver.
        initCameraManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.info("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    // 不需要处理surface尺寸变化
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    //sufrace init方法
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.info("surfaceCreated");
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The permission is requested only after the surface exists, so a grant can hand
        // initCamera a ready holder. A null holder is only logged.
        surfaceReady = true;
        //surface 初始化好后再去请求摄像头权限
        requestCameraPermission();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Forces the next resume to wait for a fresh surfaceCreated.
        surfaceReady = false;
    }

    private void requestCameraPermission() {
        LogUtils.info("开始请求权限");
        MPermissions.requestPermissions(CaptureActivity.this, 0, android.Manifest.permission.CAMERA);
    }


    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        LogUtils.info("initCamera");
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        openCamera(surfaceHolder);
    }

    @PermissionGrant(0)
    public void onPermissionGranted() {
        LogUtils.error("请求权限成功");
        // A grant only opens the camera, while a denial ends the page through the error dialog.
        initCamera(previewView.getHolder());
    }

    @PermissionDenied(0)
    public void onPermissionDenied() {
        LogUtils.error("无相机权限");
        showErrorDialog(getString(R.string.please_open_carema_permission));
    }

    public Rect getCropRect() {
        return cropRect;
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        LogUtils.info("checkCarema");
        try {
            // An IOException or RuntimeException from any step here stops setup at that step and
            // is only logged; no dialog is shown.
            cameraManager.openDriver(surfaceHolder);
            if (decodeThread == null) {
                decodeThread = new DecodeThread(this, cameraManager, 768);
            }
            // Must follow openDriver, because it reads the camera resolution.
            computeCropRect();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    private void initCameraManager() {
        LogUtils.info("initCaremaManager");
        // Cleared first, so openCamera creates a fresh decode thread for this resume.
        decodeThread = null;

        if (surfaceReady) {
            // surface已经存在，直接初始化相机
            initCamera(previewView.getHolder());

        } else {
            // 等待SurfaceView创建完成后回调surfaceCreated
            previewView.getHolder().addCallback(this);
        }
        lifecycleHelper.onResumed();
    }


    /**
     * 估算二维码的左上角和右下角点
     */
    private void computeCropRect() {
        // The resolution's axes are swapped, with y used as width and x as height, to match the
        // orientation of the on-screen preview.
        int imageWidth = cameraManager.getCameraResolution().y;
        int imageHeight = cameraManager.getCameraResolution().x;
        //cropLayout是取景框
        int[] location = new int[2];
        cropLayout.getLocationInWindow(location);

        int cropLeft = location[0];
        // Window coordinates include the status bar; subtracting its height makes top relative to
        // the content area that holds the container.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropLayout.getWidth();
        int cropHeight = cropLayout.getHeight();

        // 获取布局中预览容器的尺寸
        int captureWidth = containerLayout.getWidth();
        int captureHeight = containerLayout.getHeight();

        // 计算最终截取的矩形的左上角顶点x坐标
        int x = cropLeft * imageWidth / captureWidth;
        // 计算最终截取的矩形的左上角顶点y坐标
        int y = cropTop * imageHeight / captureHeight;
        // 计算最终截取的矩形的宽度
        int width = cropWidth * imageWidth / captureWidth;
        // 计算最终截取的矩形的高度
        int height = cropHeight * imageHeight / captureHeight;
        // Multiplying before dividing keeps integer precision. For example, a camera of 1920x1080
        // gives imageWidth 1080 and imageHeight 1920. With a 720x1280 container and a 400x400 crop
        // at 160,300, the code gives x 240, y 450, width 600 and height 600, so Rect(240, 450,
        // 840, 1050). A zero-sized container throws ArithmeticException, which openCamera catches.
        cropRect = new Rect(x, y, width + x, height + y);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Switches to QR collection for the same amount, sets that page's channel to
            // ALIPAY_QRCODE, and closes the scanner.
            if (id == R.id.tv_change_toqr) {
                Intent intent = new Intent(CaptureActivity.this, QrcodeActivity.class);
                intent.putExtra("pay_momey", payMoney);
                intent.putExtra("pay_type", PayType.ALIPAY_QRCODE.name());
                startActivity(intent);
                finish();
            } else if (id == R.id.tv_put_billcode) {
                showManualInputDialog();
            }
        }
    };

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Reads the framework's status_bar_height dimension id by reflection. Any failure is
            // swallowed and the height stays 0, which leaves cropTop in window coordinates.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    //手动输入付款码
    private void showManualInputDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_input_scan, null);

        // The empty builder dialog is shown first, and its content is then replaced by the
        // inflated view.
        final Dialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing this flag lets the input field bring up the soft keyboard, which an AlertDialog
        // otherwise blocks.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setContentView(dialogView);

        final EditText moneyInput = (EditText) dialogView.findViewById(R.id.edt_input_money);

        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        titleView.setText("请输入付款码");

        moneyInput.requestFocus();

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is sent as the auth code, with the same amount as a scanned code.
                String authCode = moneyInput.getText().toString();
                requestPay(authCode, payMoney);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示错误信息，关闭对话框后结束页面。
     */
    private void showErrorDialog(String error) {
        LogUtils.error(error);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(error);
        // Both the button and cancelling the dialog finish the activity, so any error ends the
        // scanning page.
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        builder.show();
    }
}

/*
 * Shows a payment QR code for a fixed amount and waits for the payment to be confirmed. The code
 * data comes either from the intent or from the pay server through requestQrCode, which stores it
 * in qrResult and calls showQrCode. showQrCode draws the code on the image view after layout and
 * starts a PayQueryPoller for that order, and the poller's results arrive on queryHandler. A
 * "success" status opens PayResultActivity and closes this screen. Switching between Alipay and
 * WeChat fetches a new code, and onDestroy cancels the poller.
 */
package cn.beldaren.epay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.QrResult;
import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.pay.PayType;
import cn.beldaren.epay.handle.PayQueryPoller;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.qrcode.encode.QrCodeEncoder;
import cn.beldaren.epay.utils.AmountUtils;

import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 二维码生成页面
 */
public class QrcodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrImageView;
    private TextView moneyText;
    private Button scanPayButton;
    private Button changePayButton;

    /**
     * Current code data, null until it comes from the intent or the server; showQrCode does
     * nothing while it is null.
     */
    private QrResult.Result qrResult;
    /**
     * Holds the name of a PayType constant; the toggle, button label and logo choice compare it
     * with the ALIPAY_QRCODE and WECHAT_QRCODE names.
     */
    private String payType;
    /**
     * Amount in cents, as shown through AmountUtils.centsToYuan; it is 0 when the intent carries
     * no amount.
     */
    private int money;
    /**
     * Polls for the result of the order currently on screen and is replaced each time showQrCode
     * runs.
     */
    private PayQueryPoller poller;

    /**
     * Given to the poller. It acts only on what 1000 with a non-null result whose status is
     * exactly "success"; any other status is ignored.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {//查询到支付结果
                QueryRespon.Result result = (QueryRespon.Result) msg.obj;
                if (result != null) {
                    if ("success".equals(result.getStatus())) {
                        jumpToPayResult(result);
                    }
                }
            }
        }
    };

    /**
     * Passes the query result to the result screen and finishes, so going back does not return to
     * a paid code; onDestroy then cancels the poller.
     */
    private void jumpToPayResult(QueryRespon.Result result) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("pay_result", result);
        startActivity(intent);
        finish();
    }

    /**
     * 请求支付二维码
     */
    private void requestQrCode(final String type, int payMoney) {
        // The endpoint ends with the pay type name, e.g. .../pay/WECHAT_QRCODE.
        String url = "https://pay.example/sdkServer/thirdpays/pay/" + type;
        HttpHelper.post(RequestJson.buildPrepayParams(this, type, String.valueOf(payMoney)), url, new JsonCallback<QrResult>() {
            @Override
            public void onError(Response<QrResult> response) {
                super.onError(response);
                Toast.makeText(QrcodeActivity.this, getString(R.string.net_erroer), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart(Request<QrResult, ? extends Request> request) {

            }

            @Override
            public void onSuccess(Response<QrResult> response) {
                // qrResult is replaced only when errorcode is 0 and result is non-null; otherwise
                // the previous code stays on screen and its poller is not cancelled.
                QrResult qrResult = response.body();
                if (qrResult.getErrorcode() == 0) {
                    QrResult.Result result = qrResult.getResult();
                    if (result != null) {
                        QrcodeActivity.this.qrResult = result;
                        showQrCode();
                    } else {
                        Toast.makeText(QrcodeActivity.this, qrResult.getErrormsg() + ":but result is null", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QrcodeActivity.this, qrResult.getErrormsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.iv_qrwith_money);
        moneyText = (TextView) findViewById(R.id.tv_money_qr);
        scanPayButton = (Button) findViewById(R.id.tv_scan_pay);
        changePayButton = (Button) findViewById(R.id.tv_change_alipay);

        //显示支付金额
        moneyText.setText("￥" + AmountUtils.centsToYuan(money));

        //刷新按钮
        refreshPayButton();

        changePayButton.setOnClickListener(this);//切换支付类型
        scanPayButton.setOnClickListener(this);//扫描支付
    }

    /**
     * Any type other than ALIPAY_QRCODE, including null, gets the change_bill_alipay label.
     */
    private void refreshPayButton() {
        if (PayType.ALIPAY_QRCODE.name().equals(payType)) {
            changePayButton.setText(getString(R.string.change_weixin_qr));
        } else {
            changePayButton.setText(getString(R.string.change_bill_alipay));
        }
    }

    private void showQrCode() {
        //生成二维码，在activity加载完成之前的操作，不能够执行，所以采用postRunnable（）
        qrImageView.post(new Runnable() {
            @Override
            public void run() {
                if (qrResult == null) {
                    return;
                }

                // The view's measured size is used so the generated bitmap matches the view.
                int qrWidth = qrImageView.getMeasuredWidth();
                int qrHeight = qrImageView.getMeasuredHeight();

                refreshPayButton();

                String qrImage = qrResult.getCode_img_url();
                String qrUrl = qrResult.getCode_url();
                String orderId = qrResult.getOrderid();
                String token = qrResult.getTransp();

                // A code_url is preferred and encoded locally, with a logo only for the two QR
                // types (null otherwise); code_img_url is downloaded only when there is no
                // code_url. If both are null nothing is drawn, but polling still starts.
                if (qrUrl != null) {//生成二维码
                    Bitmap logo = null;
                    if (PayType.ALIPAY_QRCODE.name().equals(payType)) {
                        logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_general_pay);
                    } else if (PayType.WECHAT_QRCODE.name().equals(payType)) {
                        logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_general_wechat);
                    }
                    Bitmap qrBitmap = QrCodeEncoder.createQrCode(qrUrl, qrWidth, qrHeight, logo);
                    qrImageView.setImageBitmap(qrBitmap);

                } else if (qrImage != null) {//二维码图片
                    HttpHelper.loadBitmap(qrImage, new BitmapCallback() {
                        @Override
                        public void onSuccess(Response<Bitmap> response) {
                            Bitmap qrBitmap = response.body();
                            qrImageView.setImageBitmap(qrBitmap);
                        }
                    });
                }

                //开始查询支付结果，只查当前显示的二维码
                if (poller != null)
                    poller.cancel();
                // A new poller for each shown code, tied to its orderid and transp token. Because
                // onResume calls showQrCode again, each resume also restarts polling.
                poller = new PayQueryPoller();
                poller.startPolling(QrcodeActivity.this, orderId, token, queryHandler);
            }
        });
    }

    //读取intent传递的参数
    private void readExtras() {
        Intent intent = getIntent();

        // When a code is passed in, no request is made here, and onResume then draws it.
        qrResult = (QrResult.Result) intent.getSerializableExtra("qr_result");
        payType = intent.getStringExtra("pay_type");
        money = intent.getIntExtra("pay_momey", 0);

        if (qrResult == null) {//qrResult为空
            if (payType == null) {//默认支付方式为支付宝二维码支付
                payType = PayType.ALIPAY_QRCODE.name();
            }
            requestQrCode(payType, money);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_qrCode_act));
        inflateView(R.layout.activity_qrcode);
        readExtras();
        // initViews reads money and payType, so it must run after readExtras.
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();

        //显示二维码
        showQrCode();
    }

    @Override
    protected void onDestroy() {
        if (poller != null)
            poller.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_alipay://切换支付方式
                // Toggles between the two QR types: Alipay becomes WeChat, and anything else
                // becomes Alipay.
                String type = PayType.ALIPAY_QRCODE.name().equals(payType) ? PayType.WECHAT_QRCODE.name() : PayType.ALIPAY_QRCODE.name();
                // payType changes before the reply arrives, so the label and logo follow the new
                // type once showQrCode runs with the new code.
                payType = type;
                requestQrCode(type, money);
                break;
            case R.id.tv_scan_pay://扫描支付
                // Hands the amount to the scanner screen under the same key this screen reads,
                // then finishes.
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                scanIntent.putExtra("pay_momey", money);
                startActivity(scanIntent);
                finish();
                break;
        }
    }


}

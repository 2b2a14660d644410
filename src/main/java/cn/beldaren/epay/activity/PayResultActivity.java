/*
 * Order detail screen that fills its fields from a QueryRespon.Result under "pay_result" and/or an
 * Order under "order_deail", both read from the Intent. showPaymentResult runs on every onResume.
 * It fills values from the result first; an order, if present, then overwrites them. onCreate also
 * creates an iFlytek speech synthesizer and reads the voice_isopen setting.
 */
package cn.beldaren.epay.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldaren.epay.Bean.Respon.Order;
import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.utils.AmountUtils;
import cn.beldaren.epay.utils.Sp;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;

public class PayResultActivity extends BaseActivity {
    private TextView tv_stream_no, tv_pay_status, tv_pay_type, tv_pd_orderid, tv_pay_status_title;
    private TextView tv_trade_time, tv_amount;
    private TextView tv_product_name,tv_attach;
    private ImageView iv_pay_icon;
    /**
     * Either extra may be missing; when neither is present, the screen shows empty fields with the
     * default status.
     */
    private QueryRespon.Result result;
    private Order order;
    private SpeechSynthesizer synthesizer;
    /**
     * Read from the voice_isopen preference, which defaults to true when unset.
     */
    private boolean voice;//是否播报语音
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(className, "InitListener init() code = " + code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The init listener only logs the returned code.
        synthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
        setToolbarTitle("订单详情");
        inflateView(R.layout.activity_pay_result);
        readIntentExtras();//读取Intent传递的数据
        bindViews();//绑定界面控件的ID
        voice = Sp.newInstance(this).get("voice_isopen",true);
    }

    private void bindViews() {
        tv_pay_status_title = (TextView) findViewById(R.id.tv_pay_status_title);
        tv_amount = (TextView) findViewById(R.id.tv_bill_amount);
        tv_trade_time= (TextView) findViewById(R.id.tv_trade_time);
        tv_stream_no = (TextView) findViewById(R.id.tv_stream_no);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pd_orderid = (TextView) findViewById(R.id.tv_pd_orderid);
        iv_pay_icon = (ImageView) findViewById(R.id.iv_pay_success);
        tv_product_name = (TextView) findViewById(R.id.tv_bill_productName);
        tv_attach = (TextView) findViewById(R.id.tv_bill_attach);
    }

    /**
     * The key strings must match those used by the activity that starts this screen.
     */
    private void readIntentExtras() {
        result = (QueryRespon.Result)getIntent().getSerializableExtra("pay_result");//查询支付结果
        order = (Order)getIntent().getSerializableExtra("order_deail");//订单详情
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fields are rebuilt from the same extras each time the screen comes back to the
        // front.
        showPaymentResult();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showPaymentResult() {
        String amount = "", tradeTime = "", streamNo = "", payType = "", orderId = "", productName = "",attach="";
        // Stays as the default status, with imageId 0, when neither extra is present.
        String status ="支付成功";
        int imageId = 0;
        if (result!= null) {
            if (result.getService() != null) {
                // Matches the service by substring, in Chinese or uppercase English. A service
                // matching neither leaves the pay type empty.
                if (result.getService().contains("微信") || result.getService().contains("WECHAT")) {
                    payType = "微信支付";
                } else if (result.getService().contains("支付宝") || result.getService().contains("ALIPAY")) {
                    payType = "支付宝";
                }
            }
            try {
                // The money string is taken as an integer number of cents. A null value or a
                // failed parse falls back to "0.00" without the ￥ sign.
                amount = AmountUtils.centsToYuan(Integer.valueOf(result.getMoney()));//转换成单位是元
                amount = "￥" + amount;
            } catch (Exception e) {
                e.printStackTrace();
                amount = "0.00";
            }
            // Any status other than exactly "success", including null, is shown as failure.
            if ("success".equals(result.getStatus())) {
                status = getString(R.string.pay_success);
                imageId = R.drawable.icon_idcard_successful;
            }
            else {
                status = getString(R.string.pay_fail);
                imageId = R.drawable.ic_nopay;
            }
            tradeTime = result.getTimeEnd();
            streamNo = result.getChorderid();
            orderId = result.getPdorderid();
            productName = result.getProductName();
            attach = result.getAttach();
        }
        if (order != null) {
            if (order.getService() != null) {
                if (order.getService().contains("微信") || order.getService().contains("WECHAT")) {
                    payType = "微信支付";
                } else if (order.getService().contains("支付宝") || order.getService().contains("ALIPAY")) {
                    payType = "支付宝";
                }
            }

            // Codes: 3 success, 2 failed, 1 in progress, 4 refunded. A refund keeps the icon
            // chosen earlier, and any other code leaves the status from the result or the default.
            if (order.getPayStatus() == 3) {//支付成功
                status = getString(R.string.pay_success);
                imageId = R.drawable.icon_idcard_successful;
            } else if (order.getPayStatus() == 2) {//支付失败
                status = getString(R.string.pay_fail);
                imageId = R.drawable.ic_nopay;
            }else if (order.getPayStatus() == 1){//支付中
                status = getString(R.string.pay_dealing);
                imageId = R.drawable.ic_nopay;
            } else if (order.getPayStatus() == 4) {//退款
                status = getString(R.string.pay_refund);}
            // The order amount is shown as given with a ￥ prefix, with no cents conversion.
            amount = order.getAmount() == null ? "0.00" : "￥" + order.getAmount();
            tradeTime = order.getTrade_time();
            streamNo = order.getOut_trade_no();
            orderId = order.getPdorderid();
            productName = order.getProductName();
            attach = order.getAttach();
        }
        //当productName未传值时，以商户名作为商品名称显示
        if (productName == null) productName = sp.get("mchNAME");
        tv_product_name.setText(productName);
        tv_amount.setText(amount);
        tv_trade_time.setText(tradeTime);
        tv_stream_no.setText(streamNo);
        tv_pay_status.setText(status);
        tv_pay_type.setText(payType);
        tv_pd_orderid.setText(orderId);
        tv_pay_status_title.setText(status);
        // When neither extra is present, imageId is still 0.
        iv_pay_icon.setImageResource(imageId);
        tv_attach.setText(attach);
    }
}

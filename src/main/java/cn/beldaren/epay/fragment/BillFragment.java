/*
 * Collects a payment amount from an on-screen keypad and starts one of two collection flows with
 * it. Keypad cells and the two action buttons all route to onClick, where digit keys carry their
 * text as the view tag and are appended to amountInput. Both flows first pass checkAmount.
 * Scanning opens CaptureActivity with the amount in cents. The code flow asks for a pay type in a
 * dialog, posts a prepay request, and opens QrcodeActivity with the returned result when the
 * answer is valid.
 */
package cn.beldaren.epay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.QrResult;
import cn.beldaren.epay.R;
import cn.beldaren.epay.pay.PayType;
import cn.beldaren.epay.activity.CaptureActivity;
import cn.beldaren.epay.activity.QrcodeActivity;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.AmountUtils;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.view.ContentDialog;
import cn.beldaren.epay.view.VBillEditText;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 账单
 */

public class BillFragment extends BaseFragment implements View.OnClickListener {
    //金额输入
    private VBillEditText amountInput;
    //小键盘
    private TableLayout keyboardTable;
    //二维码收款
    private Button btnQrcode;
    //二维码扫描
    private Button btnScan;

    private TextView titleView;

    /*********************************注册点击事件**************************************/

    /**
     * 小键盘及按钮的点击
     */
    @Override
    public void onClick(View v) {
        // The tag is read before the switch, so a cell without a tag yields null and is ignored in
        // the default branch; the two action buttons never use it.
        String key = (String) v.getTag();
        LogUtils.debug("key=" + key);
        switch (v.getId()) {
            case R.id.btn_bill_scan:
                //二维码扫描
                startScan();
                break;
            // The amount is validated before the dialog opens, so an invalid entry shows its toast
            // and no pay-type choice is offered.
            case R.id.btn_bill_qrcode:
                String amount = checkAmount();
                if (amount == null) return;
                showPayTypeDialog(amount);

                break;
            // The equals and plus keys share the default branch, so whatever string their tag
            // holds is appended like a digit. Case order does not matter here because each branch
            // ends in break or return.
            case R.id.img_key_equls:
            case R.id.img_key_plus:
            default:
                if (key == null) return;
                amountInput.append(key);
                break;
            case R.id.img_key_dele:
                amountInput.deleteLast();
                break;
            case R.id.img_key_c:
                amountInput.reset();
                break;

        }
    }

    /**
     * 扫码
     */
    private void startScan() {
        // Nothing starts unless checkAmount passes; the extra key pay_momey carries the converted
        // amount, the same key openQrcode uses.
        String amount = checkAmount();
        if (amount == null) return;
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("pay_momey", AmountUtils.yuanToCents(amount));
        startActivity(intent);
    }

    /**
     * 生成二维码
     * @param payType 支付方式
     * @param amount 支付金额
     */
    private void requestQrCode(final PayType payType, final int amount) {

        // The amount is sent as the decimal string of the cents value. The pay type's enum name
        // both selects the request parameters and ends the endpoint path, so JD_QRCODE posts to a
        // path ending in /JD_QRCODE.
        HttpHelper.post(RequestJson.buildPrepayParams(getContext(),payType.name(),String.valueOf(amount)),"https://api.example/sdkServer/thirdpays/pay/"+payType.name(),new JsonCallback<QrResult>() {
            @Override
            public void onStart(Request<QrResult, ? extends Request> request) {
                //dialog加载中
                showLoading("二维码生成中...",true);
            }

            @Override
            public void onSuccess(Response<QrResult> response) {
                //显示二维码
                QrResult qrResult = response.body();

                // A nonzero error code means the server refused the request, so its message is
                // shown and no page opens.
                if (qrResult.getErrorcode() != 0) {
                    Toast.makeText(getContext(), qrResult.getErrormsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                QrResult.Result result = qrResult.getResult();

                if (result != null) {
                    openQrcode(payType, result, amount);
                } else {
                    Toast.makeText(getContext(), qrResult.getErrormsg() + ":but result is null", Toast.LENGTH_SHORT).show();
                }
            }

            // Network or parse failures show the generic network-error string rather than a server
            // message.
            @Override
            public void onError(Response<QrResult> response) {
                super.onError(response);
                Toast.makeText(getContext(), getString(R.string.net_erroer), Toast.LENGTH_SHORT).show();
            }

            // Hides the loading dialog on both the success and the error path, pairing with
            // showLoading in onStart.
            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
            }
        });
    }
    /**
     * 打开二维码页面
     * @param payType
     * @param result
     * @param payMoney
     */
    private void openQrcode(PayType payType, QrResult.Result result,int payMoney) {
        // The returned result object is passed as an extra along with the pay type name and the
        // amount in cents, so the next page gets everything from this one answer.
        Intent intent = new Intent(getActivity(), QrcodeActivity.class);
        intent.putExtra("qr_result", result);
        intent.putExtra("pay_type", payType.name());
        intent.putExtra("pay_momey", payMoney);
        startActivity(intent);
    }

    /**
     * 二维码收款点击后，选择支付方式
     */
    private void showPayTypeDialog(final String payMoney) {
        final ContentDialog dialog = new ContentDialog(getContext()).showLayoutResource(R.layout.pay_type_dialog_info);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for the close icon, so that tap only dismisses the dialog; each of
                // the four pay rows sets a type, and the request follows the dismissal.
                PayType payType = null;
                switch (v.getId()) {
                    case R.id.iv_dialog_close:
                        break;
                    case R.id.ll_wx:
                        payType = PayType.WECHAT_QRCODE;
                        break;
                    case R.id.ll_zfb:
                        payType = PayType.ALIPAY_QRCODE;
                        break;
                    case R.id.ll_jd:
                        payType = PayType.JD_QRCODE;
                        break;
                    case R.id.ll_qq:
                        payType = PayType.TENCENT_QRCODE;
                        break;
                }
                //关闭对话框
                dialog.dismiss();
                //打开二维码
                if (payType != null)
                    requestQrCode(payType, AmountUtils.yuanToCents(payMoney));
            }
        };
        // All five clickable views share one listener, which tells them apart by id.
        dialog.findViewById(R.id.iv_dialog_close).setOnClickListener(listener);
        dialog.findViewById(R.id.ll_wx).setOnClickListener(listener);
        dialog.findViewById(R.id.ll_zfb).setOnClickListener(listener);
        dialog.findViewById(R.id.ll_jd).setOnClickListener(listener);
        dialog.findViewById(R.id.ll_qq).setOnClickListener(listener);
    }

    /***********************************初始化********************************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bill, container, false);
        initViews(v);
        return v;
    }


    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getString(R.string.bill));
        this.amountInput = (VBillEditText) view.findViewById(R.id.et_input_amout);
        this.keyboardTable = (TableLayout) view.findViewById(R.id.table_keyboard);
        btnQrcode = (Button) view.findViewById(R.id.btn_bill_qrcode);
        btnScan = (Button) view.findViewById(R.id.btn_bill_scan);

        //循环注册小键盘按钮并添加点击事件监听
        int rowCount = keyboardTable.getChildCount();
        // Every table child must be a TableRow, or the cast throws.
        for (int i = 0; i < rowCount; i++) {
            TableRow row = (TableRow) keyboardTable.getChildAt(i);
            int count = row.getChildCount();
            for (int j = 0; j < count; j++) {
                // Every cell in every row gets this fragment as its listener, so onClick must
                // handle any cell id, which unknown ids do through the default branch.
                row.getChildAt(j).setOnClickListener(this);
            }
        }
        //取消长按监听
        amountInput.setOnLongClickListener(null);
        btnQrcode.setOnClickListener(this);
        btnScan.setOnClickListener(this);
    }
    /**
     * 检查金额
     */
    private String checkAmount() {
        // Checks run in order: empty text, then a converted value of zero or less, then more than
        // 5000000 cents, which the toast states as fifty thousand. Only text passing all three is
        // returned, otherwise null; for example 0.00 converts to 0 and stops at the second check.
        String amountStr = amountInput.getText().toString();

        if (amountStr.isEmpty()) {
            Toast.makeText(getActivity(), "请输入金额！", Toast.LENGTH_SHORT).show();
            return null;
        } else if (AmountUtils.yuanToCents(amountStr) <= 0) {
            Toast.makeText(getActivity(), "金额不能为零！", Toast.LENGTH_SHORT).show();
            return null;
        } else if (AmountUtils.yuanToCents(amountStr) > 5000000) {
            Toast.makeText(getActivity(), "金额不能大于五万！", Toast.LENGTH_SHORT).show();
            return null;
        }
        return amountStr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

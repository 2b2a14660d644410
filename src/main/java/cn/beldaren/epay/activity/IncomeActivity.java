/*
 * Shows a one-day income summary: actual income, trade count and amount, and refund count and
 * amount. On create it selects yesterday, writes that day as yyyy-MM-dd into selectedDate and the
 * date label, and requests the summary. Tapping the date row opens a year-month-day picker, and a
 * selection repeats the same display-then-load sequence. loadIncomeData sends selectedDate as both
 * the start and the end of the range, so showDate must run before each load.
 */
package cn.beldaren.epay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldaren.epay.Bean.Respon.IncomeRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.StringUtils;

import com.bigkoo.pickerview.TimePickerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 收入管理页面
 */
public class IncomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Summary fields filled by loadIncomeData; each shows a zero default when the server omits its
     * value.
     */
    private TextView dateView, realMoneyView, tradeCountView, tradeMoneyView, refundCountView, refundMoneyView;
    private RelativeLayout dateLayout;
    /**
     * The yyyy-MM-dd text last set by showDate, used as both bounds of the summary query.
     */
    private String selectedDate;

    @Override
    protected void initBaseLayout() {
        super.initBaseLayout();
    }

    private void showDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        selectedDate = dateFormat.format(date);
        dateView.setText(selectedDate);
    }

    private void initViews() {
        dateView = (TextView) findViewById(R.id.tv_date);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
        realMoneyView = (TextView) findViewById(R.id.tv_income_money);
        tradeCountView = (TextView) findViewById(R.id.tv_trade_count);
        tradeMoneyView = (TextView) findViewById(R.id.tv_trade_money);
        refundCountView = (TextView) findViewById(R.id.tv_refund_count);
        refundMoneyView = (TextView) findViewById(R.id.tv_refund_money);
        dateLayout.setOnClickListener(this);
    }

    private void setDefaultDate() {
        long time = new Date().getTime();
        // Subtracts 86,400,000 ms, which fits in an int, to get the same time yesterday. Across a
        // daylight-saving change this is 24 hours rather than one calendar day.
        time = time - 60 * 60 * 24 * 1000;
        Date now = new Date(time);
        showDate(now);
    }

    private void showDatePicker() {
        Calendar defaultDate = Calendar.getInstance();
        LogUtils.info(defaultDate.get(Calendar.MONTH) + "");
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar is lenient by default, so subtracting a day on the 1st rolls back to the last
        // day of the previous month. This makes yesterday the latest day the picker allows.
        endDate.set(Calendar.DATE, endDate.get(Calendar.DATE) - 1);

        if (!StringUtils.isEmpty(dateView.getText().toString())) {
            // Parses the label back into year, month and day, subtracting one from the month
            // because Calendar months start at 0. Fewer than three parts falls back to yesterday.
            String[] times = dateView.getText().toString().split("-");
            if (times != null && times.length >= 3) {
                defaultDate.set(Integer.valueOf(times[0]), Integer.valueOf(times[1]) - 1, Integer.valueOf(times[2]));

            } else {
                defaultDate.set(Calendar.DATE, defaultDate.get(Calendar.DATE) - 1);
            }
        } else {
            defaultDate.set(Calendar.DATE, defaultDate.get(Calendar.DATE) - 1);
        }
        LogUtils.info(defaultDate.get(Calendar.MONTH) + "");
        // Together with endDate, this bounds the picker to whole days from this start up to
        // yesterday.
        startDate.set(2017, 0, 1);
        // 配置并显示日期选择器，可选范围从2017-01-01到昨天
        new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // The label and selectedDate are updated first, so the reload queries the chosen
                // day.
                showDate(date);
                loadIncomeData();
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setCancelText("取消").setSubmitText("确定")
                .setContentSize(20)
                .setTitleColor(0xFF999999)
                .setTextColorCenter(0xFF555555)

                .setOutSideCancelable(true).isCyclic(false)
                .setSubmitColor(0xFFFF0000)
                .setCancelColor(0xFFFF0000)

                .setTitleBgColor(0xFFFFEEEE)
                .setBgColor(Color.WHITE)

                .setDate(defaultDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2.0f)

                .isCenterLabel(true)
                .build()
                .show();
    }

    private void loadIncomeData() {
        // Start and end are the same date, so the server summarizes a single day.
        String post = RequestJson.buildSummaryJson(this, selectedDate, selectedDate);
        LogUtils.info(post);
        HttpHelper.postJson(post, new JsonCallback<IncomeRespon>() {
            @Override
            public void onError(Response<IncomeRespon> response) {
                super.onError(response);
                showLoading(false);
                Toast.makeText(IncomeActivity.this, "服务器开小差了(#^.^#)", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showLoading(false);
            }

            @Override
            public void onStart(Request<IncomeRespon, ? extends Request> request) {
                super.onStart(request);

                showLoading(true);
            }

            @Override
            public void onSuccess(Response<IncomeRespon> response) {
                showLoading(false);
                IncomeRespon incomeRespon = response.body();

                // A missing body only shows a toast and leaves the previous figures on screen.
                if (incomeRespon == null) {
                    Toast.makeText(IncomeActivity.this, "服务器开小差了", Toast.LENGTH_LONG).show();
                    return;
                }
                // A nonzero error code shows a toast but still falls through. Each field the
                // server left null then shows its zero default.
                if (incomeRespon.getErrorcode() != 0) {

                    Toast.makeText(IncomeActivity.this, "没有数据哦！", Toast.LENGTH_LONG).show();
                    LogUtils.error(incomeRespon.err);
                }

                // Counts get a 笔 suffix and amounts get 元; the real income value has no suffix.
                realMoneyView.setText(incomeRespon.getRealMoney() == null ? "0.00" : incomeRespon.getRealMoney());
                tradeCountView.setText((incomeRespon.getTradeCount() == null ? "0" : incomeRespon.getTradeCount()) + "笔");
                tradeMoneyView.setText((incomeRespon.getTradeMoney() == null ? "0.00" : incomeRespon.getTradeMoney()) + "元");
                refundCountView.setText((incomeRespon.getRefundCount() == null ? "0" : incomeRespon.getRefundCount()) + "笔");
                refundMoneyView.setText((incomeRespon.getRefundMoney() == null ? "0.00" : incomeRespon.getRefundMoney()) + "元");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.duizhang));
        inflateView(R.layout.activity_income);
        initViews();
        setDefaultDate();
        loadIncomeData();

    }

    @Override
    public void onClick(View view) {
        // Only dateLayout registers this listener, so every click here opens the date picker.
        showDatePicker();
    }
}

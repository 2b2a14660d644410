/*
 * Shows merchant details passed in by the caller. onCreate binds the eight text views first and
 * then fills them from the LoginRespon stored in the login_repson_info extra. That order must be
 * kept, or fillData would call setText on null views.
 */
package cn.beldaren.epay.activity.me;

import android.os.Bundle;
import android.widget.TextView;

import cn.beldaren.epay.Bean.Respon.LoginRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.BaseActivity;

/**
 * 商户号
 */
public class MchNoActivity extends BaseActivity {
    private TextView companyNameView;
    private TextView mchNoView;
    private TextView industryView;
    private TextView cityView;
    private TextView addressView;
    private TextView bossView;
    private TextView telView;
    private TextView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.mchDetail));
        inflateView(R.layout.activity_mch_no);
        initViews();
        fillData();
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // The caller must put a serializable LoginRespon under this key; without it, the screen
        // keeps the layout's default text.
        LoginRespon respon = (LoginRespon) getIntent().getSerializableExtra("login_repson_info");
        if (respon == null) {
            return;
        }
        companyNameView.setText(respon.getmName());
        mchNoView.setText(respon.getMid());
        industryView.setText(respon.getmIndustry());
        cityView.setText(respon.getmCity());
        addressView.setText(respon.getmAddress());
        bossView.setText(respon.getmUser());
        telView.setText(respon.getmPhone());
        emailView.setText(respon.getmFastMail());
    }

    /**
     * Looks up each field view once; all eight IDs must exist in activity_mch_no, or the setText
     * calls in fillData throw on null.
     */
    private void initViews() {
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        mchNoView = (TextView) findViewById(R.id.tv_mchNo);
        industryView = (TextView) findViewById(R.id.tv_mch_industry);
        cityView = (TextView) findViewById(R.id.tv_mch_city);
        addressView = (TextView) findViewById(R.id.tv_mch_address);
        bossView = (TextView) findViewById(R.id.tv_mch_boss);
        telView = (TextView) findViewById(R.id.tv_mch_tel);
        emailView = (TextView) findViewById(R.id.tv_mch_email);
    }
}

/*
 * Shows the merchant's name and number and links each settings row to its own screen. initView
 * wires seven rows to onClick and fills the number from the stored appid. loadLoginInfo then
 * overwrites the name and number from a stored LoginRespon when one exists. Two rows open their
 * screens for a result, and a result code of 11 finishes the host activity.
 */
package cn.beldaren.epay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldaren.epay.Bean.Respon.LoginRespon;
import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.me.AboutMeActivity;
import cn.beldaren.epay.activity.me.BillerManageActivity;
import cn.beldaren.epay.activity.me.MarkingManageActivity;
import cn.beldaren.epay.activity.me.MchNoActivity;
import cn.beldaren.epay.activity.me.MyQrActivity;
import cn.beldaren.epay.activity.me.QuestionActivity;
import cn.beldaren.epay.activity.me.SettingActivity;
import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.utils.StorageUtils;

/**
 * 我的页面初始化资料
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout mchNoLayout, billerLayout, qrLayout, markingLayout, settingLayout, questionLayout, aboutLayout;
    private TextView nameView, mchNoView;
    private LoginRespon loginInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_me, null);
        // initView must run first because it finds nameView and mchNoView, which loadLoginInfo
        // writes to. Its appid text is then replaced by the stored merchant id when login data
        // exists.
        initView(v);
        loadLoginInfo();
        return v;
    }
    /**
     * 加载用户信息
     */
    private void loadLoginInfo() {

        loginInfo= StorageUtils.loadObject(getContext(), LoginRespon.class);
        // Without stored login data, the name stays as laid out and the number keeps the appid
        // value from initView; loginInfo stays null and the merchant-number row passes it on as
        // null.
        if (loginInfo == null)
            return;
        nameView.setText(loginInfo.getmName());
        mchNoView.setText(loginInfo.getMid());
    }
    @Override
    public void initView(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getString(R.string.me));
        mchNoLayout = (RelativeLayout) view.findViewById(R.id.rl_mchNo_detail);//商户号详情
        billerLayout = (RelativeLayout) view.findViewById(R.id.rl_biller_manage);//收款员管理
        qrLayout = (RelativeLayout) view.findViewById(R.id.rl_qr_me);//我的二维码
        markingLayout = (RelativeLayout) view.findViewById(R.id.rl_manage_marking);//打码管理
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_me);//系统设置
        questionLayout = (RelativeLayout) view.findViewById(R.id.rl_question_me);//问题反馈
        aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_aboutus_me);//关于我们

        nameView = (TextView) view.findViewById(R.id.tv_name_company);
        mchNoView = (TextView) view.findViewById(R.id.tv_mchNo);

        mchNoLayout.setOnClickListener(this);
        billerLayout.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
        markingLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

        mchNoView.setText(Sp.newInstance(getContext()).get("appid"));
    }

    @Override
    public void onClick(View v) {
        //跳转到下一个页面
        Intent intent=null;
        // Rows that only open a screen set intent and break to the shared startActivity. An
        // unknown id returns first, so intent is never null when startActivity is reached.
        switch (v.getId()){
            case R.id.rl_mchNo_detail:
                //商户号详情/编辑
                intent=new Intent(getActivity(), MchNoActivity.class);
                intent.putExtra("login_repson_info",loginInfo);
                break;

            case R.id.rl_biller_manage:
                //收款员管理
                intent=new Intent(getActivity(), BillerManageActivity.class);
                break;
            case R.id.rl_qr_me:
                //我的二维码
                intent=new Intent(getActivity(), MyQrActivity.class);
                break;
            case R.id.rl_manage_marking:
                //打码管理
                intent=new Intent(getActivity(), MarkingManageActivity.class);

                break;
            // Settings and feedback start for a result with request code 10 and return early, so
            // startActivity is not called a second time.
            case R.id.rl_setting_me:
                //系统设置
                intent=new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent,10);
                return;
            case R.id.rl_question_me:
                //问题反馈
                intent=new Intent(getActivity(), QuestionActivity.class);
                startActivityForResult(intent,10);
                return;
            case R.id.rl_aboutus_me:
                //关于我们
                intent=new Intent(getActivity(), AboutMeActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen returning 11 closes the host activity
        // whatever the request code.
        if(resultCode==11){
            //退出应用
            getActivity().finish();
        }
    }
}

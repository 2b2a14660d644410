/*
 * Shows one day's orders in a pull-to-refresh list and lets the user change the day and filter by
 * pay channel and status. Each change of day or filter, and each pull down, calls loadOrders as a
 * full refresh. A full refresh clears orders, resets page and bumps refreshCount. Pulling up asks
 * for the next page only while the last batch held at least 20 rows. Answers are appended to the
 * shared orders list that OrderAdapter renders, answers to a superseded refresh are dropped, and
 * the filter popup is built on first use and then reused.
 */
package cn.beldaren.epay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldaren.epay.Bean.Respon.Order;
import cn.beldaren.epay.Bean.Respon.OrdersResopn;
import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.IncomeActivity;
import cn.beldaren.epay.handle.OrderAdapter;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;

import com.bigkoo.pickerview.TimePickerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 收款页面,通过查询订单列表,展现用户,获取初始化数据
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout dateLayout,selectLayout;
    private TextView titleView,dateView,emptyView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    //刷新布局
    private PtrFrameLayout refreshLayout;
    private TextView commitView;
    private TextView resetView;
    private View maskView;

    //筛选控件
    private CompoundButton
            alipayCheck,//支付宝
            weixinCheck,//微信
            paySuccessCheck,//成功
            noPayCheck;//失败

    //筛选条件
    private String payType = "0"; //支付方式	0：全部 ; 1：支付宝2：微信
    /**
     * Status code sent with the query: 0 for any, 1 when only the no-pay box is ticked, 3 when
     * only the success box is, as set on commit.
     */
    private String payStatus = "0"; //订单状态筛选
    /**
     * Query date in yyyy-MM-dd form; initView replaces this default with today's date before the
     * first load, and the same value is sent as both start and end of the range.
     */
    private String dateText = "今日";

    /**
     * Handed to OrderAdapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Order> orders = new ArrayList<>();//数据集
    private OrderAdapter orderAdapter;
    /**
     * Page number sent with each query; a full refresh sets it to 0 and each load-more adds one.
     */
    private int page = 1;
    /**
     * Row count of the last batch that left the list non-empty, or 0 after an error; a value of 20
     * or more is what allows load-more.
     */
    private int count = 0;
    /**
     * Bumped by each full refresh. Answers to requests sent before the last one are dropped.
     */
    private int refreshCount = 0;
    //筛选pop
    private PopupWindow pop;
    //标记
    boolean  needInitPopup= true;

    @Override
    public void initView(View v) {

        //获取控件
        dateLayout = (RelativeLayout) v.findViewById(R.id.rl_date);//日期选择
        dateView = (TextView) v.findViewById(R.id.tv_date);//日期
        emptyView = (TextView) v.findViewById(R.id.tv_nodata);//空数据显示

                titleView = (TextView) v.findViewById(R.id.title);
        //自定义标题
         toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        //去掉toolbar的标题
        setHasOptionsMenu(true);
        toolbar.setTitle("");
        selectLayout = (RelativeLayout) v.findViewById(R.id.rl_select);//筛选
        recyclerView = (RecyclerView) v.findViewById(R.id.lv_orders);//列表
        //布局必须设置,否则无法显示
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        selectLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        titleView.setText(getString(R.string.collection));
        refreshLayout = (PtrFrameLayout) v.findViewById(R.id.ptr);

        //适配器
        orderAdapter = new OrderAdapter(getContext(), orders);
        recyclerView.setAdapter(orderAdapter);


        // Today's date, in the same format onTimeSelect uses for picked dates, becomes the first
        // query date before the initial load.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateText = dateFormat.format(new Date());

//初始化数据
        loadOrders(true ,true);


        //刷新处理第一页,有底部拉刷新
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                LogUtils.debug("MainActivity.onLoadMoreBegin");
                // Runs after 100 ms. With a full last batch, page goes up and the next page is
                // appended without a dialog; refreshComplete follows whether or not a page was
                // requested.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (count >= 20) {
                            page++;
                            loadOrders(false,false);
                        }
                        refreshLayout.refreshComplete();
                    }
                }, 100);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up is refused outright unless the last batch filled 20 rows; for example a
                // batch of 7 sets count to 7 and blocks further pages.
                return super.checkCanDoLoadMore(frame, content, footer) && count >= 20;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                LogUtils.debug("MainActivity.onRefreshBegin");
                // After 1800 ms the list is reloaded from page 0 without the loading dialog,
                // leaving the pull header as the only progress shown.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadOrders(true,false);
                        refreshLayout.refreshComplete();
                    }
                }, 1800);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // Pull-down starts only when the list content is scrolled to its top, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The toolbar becomes the support action bar here, once the view exists, so the menu from
        // onCreateOptionsMenu, enabled by setHasOptionsMenu in initView, appears on it.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //收入明细
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                /**
                 * 跳转到收入明细界面
                 */
                    //跳转到二级界面
                    Intent intent=new Intent(getContext(), IncomeActivity.class);
                    // Any menu item opens IncomeActivity, because the handler does not check which
                    // item was tapped.
                    startActivity(intent);
                return true;
            }
        });
    }



    /**
     * 加载订单数据
     *
     * @param isRefresh 是否是完全刷新
     * @param isShowLoadingDialog
     */
    private void loadOrders(final boolean isRefresh, final boolean isShowLoadingDialog) {

        // A full refresh empties the list and notifies the adapter before the request goes out. It
        // also bumps refreshCount so that answers to earlier requests are ignored.
        if (isRefresh) {
            refreshCount++;
            page = 0;
            orders.clear();
            refreshAdapter();
        }
        // Captured per request. For example, a refresh sent as number 3 is dropped if its answer
        // arrives after a date change made the counter 4, since 3 != 4. Load-more requests keep
        // the current number, so their answers are kept unless a refresh follows them.
        final int requestRefreshCount = refreshCount;
        HttpHelper.queryOrders(RequestJson.buildOrderListJson(getContext(),dateText, dateText, payType, payStatus, page),new JsonCallback<OrdersResopn>() {

            //请求网络成功
            @Override
            public void onSuccess(Response<OrdersResopn> response) {
                if (requestRefreshCount != refreshCount)//列表已被之后的刷新清空
                    return;
                OrdersResopn resopn = response.body();

                List<Order> result = null;
                // With a body present, a null result list counts as empty, and rows are appended
                // after whatever earlier pages left.
                if (resopn != null) {
                    LogUtils.info(resopn.getErrormsg());
                    result = resopn.getResult();

                    if (result == null)
                        result = new ArrayList<>();
                    LogUtils.info("数据count:"+result.size());
                    orders.addAll(result);
                    // An empty list shows the empty view only on a full refresh. Count changes
                    // only when the list is non-empty and then takes this batch's size, so a last
                    // page of 7 sets it to 7 and stops load-more.
                    if (orders.size() == 0) {
                        if (isRefresh)
                            emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                        LogUtils.error("count:" + orders.size());
                        count = result.size();
                    }
                    refreshAdapter();
                    return;
                }
                // A null body appends nothing and shows the empty view if no rows exist yet.
                refreshAdapter();
                if (orders.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onStart(Request<OrdersResopn, ? extends Request> request) {
                super.onStart(request);
                // The loading dialog is shown only for loads that ask for it: the first load, date
                // picks and filter commits.
                if (isShowLoadingDialog)
                    setLoading(true);
            }
            //请求网络失败
            @Override
            public void onError(Response<OrdersResopn> response) {
                super.onError(response);
                if (requestRefreshCount != refreshCount)
                    return;
                    // Zeroing count disables load-more after any failed request from the current
                    // refresh.
                    count = 0;

                //刷新没数据时显示数据
                if (orders.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                LogUtils.error("出错了："+response.message());

            }



            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the loading state on every outcome, including loads that never showed it.
                setLoading(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_date:
                //时间选择器
                showDatePicker();
                break;
            case R.id.rl_select:
                //筛选
                showFilterPopup();
                break;
            // A tap on the popup's background view closes it without applying the filter.
            case R.id.view_bg:
                pop.dismiss();
                break;
            // Reset only clears the four boxes; payType and payStatus keep their values until
            // commit runs a new query.
            case R.id.tv_reset:
                //重置按钮
                alipayCheck.setChecked(false);
                weixinCheck.setChecked(false);
                noPayCheck.setChecked(false);
                paySuccessCheck.setChecked(false);
                break;
            case R.id.tv_commit:
                //提交查询
                LogUtils.error("查询开始---");
                // Exactly one channel box ticked picks 1 or 2, while both or neither give 0 for
                // all channels; for example ticking both gives 0.
                if (alipayCheck.isChecked() && !weixinCheck.isChecked()) {
                    payType = "1";
                } else if (!alipayCheck.isChecked() && weixinCheck.isChecked()) {
                    payType = "2";
                }
                else if (alipayCheck.isChecked() && weixinCheck.isChecked()) {
                    payType = "0";
                }
                else {
                    payType="0";
                }

                // Status follows the same rule: success alone gives 3, no-pay alone gives 1, and
                // both or neither give 0.
                if (paySuccessCheck.isChecked() && !noPayCheck.isChecked()) {
                    payStatus="3";
                    paySuccessCheck.setTag(1);
                    noPayCheck.setTag(0);
                }else if (!paySuccessCheck.isChecked() && noPayCheck.isChecked()){
                    payStatus="1";
                } else{
                    //全选默认的
                    payStatus="0";
                }
                // The new filters take effect through a full refresh with the loading dialog, and
                // then the popup closes.
                loadOrders(true,true);
                pop.dismiss();

                break;
        }
    }







    /**
     * 时间选择器
     */
    private void showDatePicker() {
        //时间选择器
        Calendar nowDate = Calendar.getInstance();
        // The selectable range ends at the current moment, and passing nowDate to setDate
        // preselects today.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        //时间设置
        startDate.set(2017,0,1);
        // 时间选择器
        new TimePickerView.Builder(getActivity(),new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateText = dateFormat.format(date);
                // Picking today shows the today label instead of the date. Any pick, even the
                // unchanged day, reloads the list from scratch.
                if ((dateFormat.format(new Date())).equals(dateText)) {
                    dateView.setText("今日");
                } else {
                    dateView.setText(dateText);
                }

                loadOrders(true,true);
            }

        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")
                .setContentSize(20)
                .setTitleColor(0xff999999)
                .setTextColorCenter(0xff555555)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setSubmitColor(Color.RED)
                .setCancelColor(Color.RED)
                .setTitleBgColor(0xffffeeee)
                .setBgColor(0xffffffff)
                .setDate(nowDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")//设置空字符串以隐藏单位提示
                .setLineSpacingMultiplier(2.0F)
                .isCenterLabel(true)
                .build()
                .show();
    }

    /**
     * 显示筛选pop
     */
    private void showFilterPopup() {

                // Inflation, listener wiring and popup creation happen only on the first call.
                // Later calls reuse the same views, so ticked boxes persist between openings.
                if (needInitPopup) {
                    View view;
                    //1、加载筛选并且初始化
                    //初始化view
                    view = LayoutInflater.from(context).inflate(R.layout.popup_select_search, null);
                    commitView = (TextView) view.findViewById(R.id.tv_commit);//提交
                    resetView = (TextView) view.findViewById(R.id.tv_reset);//重置
                    maskView = view.findViewById(R.id.view_bg);//背影视图
                    //控件赋值
                    alipayCheck = (CompoundButton) view.findViewById(R.id.cb_alipay);
                    weixinCheck = (CompoundButton) view.findViewById(R.id.cb_weixin);
                    noPayCheck = (CompoundButton) view.findViewById(R.id.cb_nopay);
                    paySuccessCheck = (CompoundButton) view.findViewById(R.id.cb_pay_success);

                    commitView.setOnClickListener(this);
                    resetView.setOnClickListener(this);
                    maskView.setOnClickListener(this);


                    //初始化pop
                    if (pop == null) {
                        // Full-screen and focusable, so the popup takes touches and key events
                        // while it is shown.
                        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        pop.setContentView(view);
                    }
                    needInitPopup = false;

                }
                 // A fresh copy of the fragment layout serves as the parent argument for
                 // showAtLocation, and the popup is placed with bottom gravity and no offset.
                 View view = LayoutInflater.from(context).inflate(R.layout.fragment_collection, null);
                pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }

    //菜单
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called because initView sets setHasOptionsMenu; taps on the inflated items go to the
        // toolbar listener set in onActivityCreated.
        inflater.inflate(R.menu.income_activity,menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent and then runs initView, which also triggers the first order
        // load.
        View v = inflater.inflate(R.layout.fragment_collection, null);
        initView(v);

        return v;
    }

}

/*
 * Shows a list of payment orders in a RecyclerView and opens a result page for the tapped row.
 * onCreateViewHolder hands off to createOrderViewHolder, which inflates one row and caches its
 * five views in an OrderViewHolder. onBindViewHolder casts the holder back and lets bindOrder fill
 * it from the order at that position. The stored context serves both to inflate rows and to start
 * the result activity.
 */
package cn.beldaren.epay.handle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldaren.epay.Bean.Respon.Order;
import cn.beldaren.epay.R;
import cn.beldaren.epay.activity.PayResultActivity;
import cn.beldaren.epay.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {


    private Context context;

    /**
     * After the constructor runs, this field holds the caller's list itself, not a copy, so a null
     * argument makes getItemCount throw.
     */
    private List<Order> orders = new ArrayList<>();



    /**
     * Passes the whole order as an extra under the key "order_deail", so the result page must read
     * that same key.
     */
    private void  openResultPage(Order order)
    {

        Intent intent = new Intent(context,PayResultActivity.class);
        intent.putExtra("order_deail",order);
        context.startActivity(intent);

    }


    public OrderAdapter(final Context context, final List<Order> orders)
    {
        this.context = context;


        this.orders = orders;

    }



    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class OrderViewHolder extends RecyclerView.ViewHolder
    {

        ImageView payTypeIcon;

        TextView moneyText;

        TextView payTypeText;

        TextView timeText;

        TextView statusText;


        public OrderViewHolder (View itemView)
        {
            super(itemView);


            payTypeIcon = (ImageView) itemView.findViewById(R.id.iv_paytype_icon);

            moneyText = (TextView) itemView.findViewById(R.id.tv_pay_money);

            payTypeText = (TextView) itemView.findViewById(R.id.tv_paytype_detail);

            timeText = (TextView) itemView.findViewById(R.id.tv_pay_time);

            statusText = (TextView) itemView.findViewById(R.id.tv_order_pay_status);

        }

    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType)
    {
        // The holder looks up its views by id, so the item layout must contain all five ids used
        // there.
        View v = View.inflate(context, R.layout.item_order_adapter, null);
        OrderViewHolder viewHolder = new OrderViewHolder(v);

        return viewHolder;


    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns OrderViewHolder instances.
        bindOrder((OrderViewHolder)holder,position);

    }

    public void bindOrder(OrderViewHolder holder, int position)
    {
        final Order order = orders.get(position);
        holder.moneyText.setText("￥"+order.getAmount());
        String statusString = "";
        // Maps status codes 1 to 4 to their labels. Any other code leaves the label empty, and
        // that empty text still overwrites whatever a recycled row showed.
        if(1 == order.getPayStatus())
            statusString = "未支付";
        else if(2 == order.getPayStatus())
            statusString = "已经关闭";
        else  if(3 == order.getPayStatus())
            statusString = "支付成功";
        else  if(4 == order.getPayStatus())
            statusString = "已经退款";

        holder.statusText.setText(statusString);

        holder.timeText.setText(order.getTrade_time());

        LogUtils.debug(order.getService());
        String payTypeString;
        String serverString= order.getService();
        // Picks the label and icon by the prefix of the service string, which must not be null.
        // For example, a service starting with "WECHAT" takes the second branch.
        if(serverString.startsWith("ALIPAY")) {
            payTypeString = "支付宝收款";
            holder.payTypeIcon.setImageResource(R.drawable.icon_general_pay);
        }
        else if(serverString.startsWith("WECHAT")) {
            payTypeString = "微信收款";
            holder.payTypeIcon.setImageResource(R.drawable.icon_general_wechat);
        }
        else if(serverString.startsWith("TENCENT")) {
            payTypeString = "QQ钱包收款";
            holder.payTypeIcon.setImageResource(R.drawable.icon_general_qq);
        }
        else {
            payTypeString = "未知收款类型";
            // Clears the icon so a recycled row does not keep the previous order's icon.
            holder.payTypeIcon.setImageDrawable(null);
        }

        holder.payTypeText.setText(payTypeString);

        // The listener is replaced on every bind and captures this bind's order, so a reused row
        // opens the order it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openResultPage(order);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return createOrderViewHolder(viewGroup,i);
    }
}

/*
 * Polls the server for a payment's state until it reports success or the attempts run out, then
 * hands the outcome to the caller's Handler as a message with what 1000. startPolling runs the
 * first query on a one-shot Timer thread. Each callback that does not see status "success" goes
 * through retryOrNotify, which posts the next doQuery to the same Handler one second later. cancel
 * sets a flag that doQuery and notifyResult both check, so polling stops at its next step and
 * nothing is sent afterwards.
 */
package cn.beldaren.epay.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.http.HttpHelper;
import cn.beldaren.epay.http.JsonCallback;
import cn.beldaren.epay.json.RequestJson;
import cn.beldaren.epay.utils.LogUtils;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PayQueryPoller {

    private boolean cancelled = false;

    private Handler handler;

    private Context context;

    private int maxRetries = 60;

    private int intervalMs = 1000;

    private int delayMs = 0;

    /**
     * Counts attempts that ended without success. Only retryOrNotify changes it, and startPolling
     * does not reset it.
     */
    private int retryCount = 0;

    private void notifyResult(QueryRespon.Result result){

        if(cancelled)
            return;
        context = null;
        try {

            Message message = Message.obtain();

            // The receiver recognises this message by what 1000. obj is the final Result, or null
            // when the last attempt failed on the network, on parsing, or with an error code.
            message.what = 1000;
            message.obj = result;

            handler.sendMessage(message);

        } catch (Exception e) {
            context = null;
            e.printStackTrace();
        }


    }

    private void query(final Context context, final String pdOrderId, final String outTradeNo, final Handler handler){
        doQuery(context,pdOrderId, outTradeNo,handler);
    }


    private void doQuery(final Context context, final String pdOrderId, final String outTradeNo, final Handler handler) {

        if(cancelled)
            return;

        HashMap<String, String> params = RequestJson.buildQueryParams(context,pdOrderId,outTradeNo);

        // Callbacks arrive asynchronously. Every non-success path, including a null body or a
        // non-zero error code, ends in retryOrNotify rather than stopping.
        HttpHelper.post(params,"https://pay.payhost.example/sdkServer/thirdpayorder",new JsonCallback<QueryRespon>() {


                    @Override
                    public void onError(Response<QueryRespon> response) {
                        super.onError(response);

                        LogUtils.error("查询出现问题，网络问题！");

                        retryOrNotify(context,pdOrderId,outTradeNo,handler,null);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(Response<QueryRespon> response) {

                        QueryRespon baseresp = response.body();

                        if (null != baseresp) {
                            String errmsg = "";
                            if (baseresp.getErrorcode() == 0) {

                                QueryRespon.Result result = baseresp.getResult();

                                if (null != result) {

                                    String state = result.getStatus() ;


                                    // Only the exact status "success" ends polling early. Any
                                    // other status is retried, and once the attempts are used up
                                    // that last Result is delivered.
                                    if("success".equals(state))
                                        notifyResult(result);
                                    else
                                        retryOrNotify(context,pdOrderId,outTradeNo,handler,result);

                                } else {
                                    errmsg = baseresp.getErrormsg() + "but result is null";

                                    LogUtils.error(errmsg);
                                    retryOrNotify(context,pdOrderId,outTradeNo,handler,null);
                                }

                            } else {
                                errmsg = baseresp.getErrormsg();

                                LogUtils.error(errmsg);

                                retryOrNotify(context,pdOrderId,outTradeNo,handler,null);
                            }

                        } else {
                            LogUtils.error("baserespon is null ,parse error!");
                            retryOrNotify(context,pdOrderId,outTradeNo,handler,null);
                        }
                    }

                });


    }


    //未得到支付成功时稍后再查，次数用完则把最后的结果（出错时为null）交给handler
    private void retryOrNotify(final Context context, final String pdOrderId, final String outTradeNo, final Handler handler, QueryRespon.Result result)
    {
        // Trace: after the first failure the count is 1 and a retry is posted. After the 60th
        // failure it reaches 60, which is not below maxRetries, so the result is sent instead,
        // giving about one minute of polling at 1000 ms.
        retryCount ++;

        if(retryCount < maxRetries)
        {
            Runnable task = new Runnable() {

                @Override
                public void run()
                {

                    doQuery(context,pdOrderId,outTradeNo,handler);
                }


            };
            // Retries run on the Handler's thread, not on the Timer thread that ran the first
            // query.
            handler.postDelayed(task, intervalMs);
        }
        else
            notifyResult(result);
    }

    //停止查询，之后不再向handler发送结果
    public void cancel()
    {
        cancelled = true;
    }

    public void startPolling(final Context context, final String pdOrderId, final String outTradeNo, final Handler handler)
    {
        this.context = context;
        this.handler = handler;

        final  Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {

            @Override
            public void run()
            {

                LogUtils.info("查询启动");

                query(context,pdOrderId,outTradeNo,handler);

                // Cancelling after the single run lets the Timer's background thread end.
                timer.cancel();
            }


        };
        // delayMs is 0, so the first query starts at once but off the calling thread.
        timer.schedule(task, delayMs);

    }
}

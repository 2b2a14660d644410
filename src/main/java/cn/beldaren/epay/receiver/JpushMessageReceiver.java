/*
 * Dispatches JPush broadcast intents by their action. A custom message is spoken through
 * SpeechHelper: its title if one is present, otherwise a phrase built from the JSON content's
 * amount in cents and its payment type. Opening a notification parses the extras JSON into a
 * Result and opens PayResultActivity with it. When the connection drops, push is resumed only if a
 * merchant number is stored in Sp. Registration IDs and received notifications are only logged.
 */
package cn.beldaren.epay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.beldaren.epay.Bean.Respon.QueryRespon;
import cn.beldaren.epay.activity.PayResultActivity;
import cn.beldaren.epay.handle.SpeechHelper;
import cn.beldaren.epay.pay.PayType;
import cn.beldaren.epay.utils.AmountUtils;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;

public class JpushMessageReceiver extends BroadcastReceiver {

    private String TAG = "JpushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.debug("registration_id:"+regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtils.info("收到自定义消息,title = "+title+",content = "+message+",extra="+bundle.getString(JPushInterface.EXTRA_EXTRA));
            // 无标题时由消息内容拼出播报文本
            if (StringUtils.isEmpty(title)) {
                QueryRespon.Result result;
                try {
                    // If the content is not valid JSON, the method returns and nothing is spoken.
                    // Gson yields null for a null or empty string. In that case both lookups below
                    // fail inside their own try blocks, so money stays empty and nothing is
                    // spoken.
                    result = new com.google.gson.Gson().fromJson(message, QueryRespon.Result.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                String money = "";
                try {
                    // The money field is parsed as an integer number of cents. "1250" becomes
                    // "12.5" and "1200" becomes "12". A non-numeric value leaves money empty.
                    money = AmountUtils.centsToYuan(Integer.valueOf(result.getMoney()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                String service = "";
                try {
                    // PayType is looked up by its constant name. An unknown or missing service
                    // leaves the label empty, so the phrase starts directly with "收款".
                    service = PayType.valueOf(result.getService()).getLabel();
                }catch (Exception e){
                    LogUtils.error(e.getMessage());
                }
                // Without an amount there is nothing worth announcing, so no speech is produced.
                if(StringUtils.isEmpty(money))return;
                // With label L and money "12.5", the spoken text is L + "收款12.5元".
                title = service + "收款" + money + "元";
            }
            SpeechHelper.getInstance(context).speakText(title);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.info("收到通知,title = "+bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE)+
                    ",content = "+bundle.getString(JPushInterface.EXTRA_ALERT)+
                    ",extra="+bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
            String json =  bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The result screen opens only when alert text is present and the extras JSON supplies
            // the Result, whose status is always set to "success".
            if(alert!=null){
                QueryRespon.Result result;
                try {
                    result = new com.google.gson.Gson().fromJson(json, QueryRespon.Result.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Gson returns null when the extras string is null or empty, and in that case no
                // screen is opened.
                if (result == null)
                    return;
                result.setStatus("success");
                Intent resultIntent  = new Intent(context, PayResultActivity.class);
                // The Result is passed as an intent extra, so it must be Parcelable or
                // Serializable. The "from" extra tells PayResultActivity that it was opened from a
                // notification.
                resultIntent.putExtra("pay_result",result);
                resultIntent.putExtra("from","notification");
                // Starting an activity from a receiver's non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(resultIntent);
            }
        }else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
            boolean connect = bundle.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.info("推送服务状态变化，开启："+connect);
            // Sp.get returns "" for a missing key, so an empty merchant number means no merchant
            // is logged in.
            String mchNo = Sp.newInstance(context.getApplicationContext()).get(Sp.MCH_NO);
            // 已登录商户断开连接时恢复推送
            if(!connect&&!StringUtils.isEmpty(mchNo)){
                JPushInterface.resumePush(context.getApplicationContext());
            }
        }else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }


}

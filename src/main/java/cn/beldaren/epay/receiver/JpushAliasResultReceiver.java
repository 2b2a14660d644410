/*
 * Handles JPush results for alias, tag, tag-check and mobile-number operations, but only alias
 * results get any handling of their own. When an alias operation returns a nonzero error code and
 * still carries a non-empty alias, a new AliasHandler is posted a message that fires one minute
 * later. That handler calls JPushInterface.setAlias again with the same alias and a sequence
 * number taken from the current time in seconds. Tag, tag-check and mobile-number results are only
 * passed on to the superclass.
 */
package cn.beldaren.epay.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JpushAliasResultReceiver extends JPushMessageReceiver{

    private static final int MSG_SET_ALIAS = 1001;

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // 别名设置失败时一分钟后重试
        if(jPushMessage.getErrorCode()!=0&&!StringUtils.isEmpty(jPushMessage.getAlias())){
            // A new handler is created for each failure. The no-argument Handler constructor binds
            // it to the looper of the thread running this callback.
            AliasHandler sequenceHandler = new AliasHandler(context);
            Message message = sequenceHandler.obtainMessage(MSG_SET_ALIAS);
            message.obj = jPushMessage.getAlias();
            // The delay is 1000*60 = 60000 ms, which is one minute. The alias travels in
            // message.obj to handleMessage.
            sequenceHandler.sendMessageDelayed(message,1000*60);
        }
        LogUtils.debug("alias = "+jPushMessage.getAlias());
        LogUtils.debug("别名设置:"+jPushMessage.toString());
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    class AliasHandler extends Handler {
        private Context context;
        public AliasHandler(Context context) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SET_ALIAS) {
                int sequence = 0;
                // 以秒级时间戳作为序列号
                String src = String.valueOf(System.currentTimeMillis());
                int len = src.length();
                if(len>3){
                    // Cutting the last three digits turns milliseconds into seconds, so
                    // "1234567890123" becomes 1234567890, which fits in an int. If the string has
                    // three or fewer digits, the sequence stays 0.
                    sequence = Integer.valueOf(src.substring(0, len - 3));
                }
                // If the handler was built with a null context, the retry is dropped without
                // calling setAlias.
                if (context != null) {
                    JPushInterface.setAlias(context, sequence, (String) msg.obj);
                }
            }

        }
    }
}

/*
 * Stand-in for JPush's JPushInterface: the action and extra names of the push broadcasts, and the
 * device's push state (stopped, alias) kept in SharedPreferences. Alias operations are answered
 * as the push service answers them: by a "cn.jpush.android.intent.RECEIVE_MESSAGE" broadcast to
 * the app (extras: see JPushMessage), handled by a JPushMessageReceiver subclass.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** boolean: true when the push connection is up */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String ACTION_ALIAS_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** error code of an alias set while push is stopped */
    private static final int ERROR_PUSH_STOPPED = 6022;

    /** device state: prefs file "cn.jpush.android.prefs", keys "alias" (String) and "push_stopped" (boolean) */
    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_STOPPED = "push_stopped";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** fails (alias not stored) while push is stopped */
    public static void setAlias(Context context, int sequence, String alias) {
        int errorCode = isPushStopped(context) ? ERROR_PUSH_STOPPED : 0;
        if (errorCode == 0) {
            prefs(context).edit().putString(KEY_ALIAS, alias).commit();
        }
        sendAliasResult(context, sequence, alias, errorCode);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).commit();
        sendAliasResult(context, sequence, null, 0);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static void sendAliasResult(Context context, int sequence, String alias, int errorCode) {
        Intent intent = new Intent(ACTION_ALIAS_RESULT);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessage.KEY_SEQUENCE, sequence);
        intent.putExtra(JPushMessage.KEY_ALIAS, alias);
        intent.putExtra(JPushMessage.KEY_ERROR_CODE, errorCode);
        context.sendBroadcast(intent);
    }
}

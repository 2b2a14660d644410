/*
 * Writes info and error messages to the Android log under the tag "VPay" and discards debug
 * messages.
 */
package cn.beldaren.epay.utils;

import android.util.Log;

public class LogUtils {

    public static void info(String msg){
        Log.i("VPay",msg);
    }

    public static void error(String msg){
        Log.e("VPay",msg);
    }

    // 调试日志不输出
    public static void debug(String msg){
    }
}

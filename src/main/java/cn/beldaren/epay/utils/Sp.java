/*
 * Wraps the app's private SharedPreferences file "sp_vpay" to read and write string and boolean
 * settings under the key constants declared here. newInstance returns the one holder instance
 * every time and rebinds it to the preferences obtained from the given context, so all callers
 * share that object. Writes use commit, which stores the change synchronously before returning.
 * Reads supply a default for absent keys.
 */
package cn.beldaren.epay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedpreferences 工具类
 */

public class Sp {

    private static final String SP_NAME = "sp_vpay";
    //app id
    public static final String APP_ID = "appid";
    public static final String PASSWORD = "password";
    //v支付密钥
    public static final String APP_KEY = "appkey";
    public static final String MCH_NO = "vmchNO";
    public static final String MCH_NAME = "mchNAME";
    //公司名
    public static final String CONPANY_NAME = "conpany_name";
    public static final String OPEN_VOICE = "voice_isopen";
    //是否是第一次打开app
    public static final String FIRST_OPEN = "first_open";

    /**
     * This stays null until newInstance runs. Only the boolean save checks it for null, returning
     * false in that case.
     */
    private SharedPreferences sp_native;

    private Sp() {
        sp_native = null;
    }

    public static Sp newInstance(Context mContext) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The same Sp object is returned on every call. Only the preferences reference it holds is
        // replaced each time.
        Sp sp = SpHolder.instance;
        sp.setSp_native(sharedPreferences);
        return sp;
    }

    public void delete(String key) {

        SharedPreferences.Editor editor = sp_native.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 获取配置
     * <p/>
     * <p/>
     * 返回字符串
     */
    public String get(String str_key) {

        // A key that was never saved reads as "", which is the value callers test with
        // StringUtils.isEmpty.
        return sp_native.getString(str_key, "");
    }

    /**
     * 获取配置
     * <p/>
     * <p/>
     * 返回字符串
     */
    public String get(String str_key, String defalut) {

        // The caller's default is returned only when the key is absent.
        return sp_native.getString(str_key, defalut);
    }

    /**
     * 获取配置
     * <p/>
     * 布尔值(key,value)
     */
    public boolean get(String str_key, boolean defalut) {

        return sp_native.getBoolean(str_key, defalut);
    }

    public SharedPreferences getSp_native() {

        return sp_native;
    }

    /**
     * 保存配置
     * <p/>
     * 字符串
     * <p/>
     * (key,value)
     */
    public boolean save(String str_key, String value) {
        SharedPreferences.Editor editor = sp_native.edit();
        editor.putString(str_key, value);
        editor.commit();
        // This returns true whatever commit reported.
        return true;
    }

    /**
     * 保存配置
     * <p/>
     * 布尔值
     * <p/>
     * (key,value)
     */
    public boolean save(String str_key, boolean value) {
        SharedPreferences.Editor editor;
        // Without a bound preferences object, nothing is written and false is returned.
        if (sp_native == null)
            return false;
        else
            editor = sp_native.edit();
        editor.putBoolean(str_key, value);
        editor.commit();
        return true;
    }

    public void setSp_native(SharedPreferences sp_native) {

        this.sp_native = sp_native;
    }

    static class SpHolder {
        /**
         * The instance is created when SpHolder is first touched, that is, on the first
         * newInstance call. The JVM's class initialisation guarantees exactly one instance even
         * across threads.
         */
        static Sp instance = new Sp();
    }

}

/*
 * Builds the request payloads the app sends: form parameter maps for prepay, scanned-code pay and
 * payment query, and JSON strings for login, order list and summary. Most builders read appid,
 * appkey and the merchant number from Sp storage. They sign the request with an MD5 of selected
 * fields concatenated with the appkey, so changing the order of a concatenation changes the sign.
 * The order-list and summary JSON start from createBaseJson, which adds device and app identity
 * fields.
 */
package cn.beldaren.epay.json;

import android.content.Context;

import cn.beldaren.epay.utils.Md5Utils;
import cn.beldaren.epay.utils.LogUtils;
import cn.beldaren.epay.utils.NetworkUtils;
import cn.beldaren.epay.utils.Sp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJson {

	static Gson gson = new GsonBuilder().create();

    public static String buildLoginJson(Context context, String vmchNO, String password, boolean autoLogin)
    {

        JSONObject jsonObject = new JSONObject();

        // A JSONException is only logged, and the object built so far is still returned.
        try {
            jsonObject.put("mchNo", vmchNO);

            jsonObject.put("password", password);

            // The flag is sent as 1 or 0 rather than as a JSON boolean.
            jsonObject.put("isAutoLogin", autoLogin ?1: 0);

        } catch (JSONException e) {
            LogUtils.debug("login json builder error!");
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    public static HashMap<String, String> buildPrepayParams(Context context, String payType, String money)
    {

        long time = System.currentTimeMillis();


        // transp is the fixed prefix plus the current milliseconds, so two calls in the same
        // millisecond get the same value.
        String transp = "DEMO_APP" + time;

        Sp sp = Sp.newInstance(context);

        String appid = sp.get("appid");

        String appkey = sp.get("appkey");

        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("appid", appid);
        paramMap.put("money", money);
        paramMap.put("transp", transp);

        try {
            // The product name is URL-encoded as UTF-8. Java always supports UTF-8, so the catch
            // is not expected to run.
            paramMap.put("productName", URLEncoder.encode("DEMO_APP线下支付","UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The sign covers appid, payType, money, transp and appkey in that order. The appkey
        // itself is never placed in the map.
        String preSign = (appid + payType + money + transp + appkey);

        String sign = Md5Utils.md5(preSign);

        LogUtils.debug("sign="+sign);


        paramMap.put("api", "1");
        paramMap.put("sign", sign );

        return  paramMap;


    }

    public static HashMap<String, String> buildAuthPayParams(Context context, String payType, String authCode, String money)
    {

        long time = System.currentTimeMillis();


        String transp = "DEMO_APP" + time;

        Sp sp = Sp.newInstance(context);

        String appid = sp.get("appid");
        String appkey = sp.get("appkey");

        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("appid", appid);
        paramMap.put("money", money);
        paramMap.put("transp", transp);


        try {
            paramMap.put("productName", URLEncoder.encode("DEMO_APP线下支付","UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Same fields and signature as the prepay map, plus the scanned authcode, which is not
        // part of the sign.
        paramMap.put("authcode", authCode);

        String sign = Md5Utils.md5(appid + payType + money + transp + appkey);

        paramMap.put("api", "1");
        paramMap.put("sign", sign);

        return  paramMap;


    }

    public static HashMap<String, String> buildQueryParams(Context context, String pdorderId, String outTransNo)
    {

        // Null ids become empty strings so the signature concatenation does not contain the text
        // "null".
        if(null == pdorderId)
            pdorderId = "";

        if(null == outTransNo)
            outTransNo = "";

        Sp sp = Sp.newInstance(context);


        String appid = sp.get("appid");

        String mchId = sp.get("vmchNO");

        String appKey = sp.get("appkey");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("mchId", mchId);
        params.put("appid", appid);

        params.put("version", "3.0");
        params.put("outTradeNo", outTransNo);
        params.put("pdorderid", pdorderId);

        // Example: appid "a1", pdorderId null, outTransNo "T9" and appKey "k" give md5("a1T9k").
        String sign = Md5Utils.md5(appid + pdorderId + outTransNo + appKey);

        params.put("sign", sign);


        return params;
    }

    public static JSONObject createBaseJson(Context context)
    {
        return  createBaseJsonWithAppId(context,null);
    }


    public static JSONObject createBaseJsonWithAppId(Context context, String appid)
    {
        // A null appid means the stored one is used, which is how createBaseJson calls this.
        if(null == appid)
        {
            Sp sp = Sp.newInstance(context);

            appid = sp.get("appid");
        }


        // Device and package lookups use the application context, so an activity context passed in
        // is not held by these calls.
        Context appContext = context.getApplicationContext();

        String deviceId = NetworkUtils.getDeviceId(appContext);

        String packageName = NetworkUtils.getPackageName(appContext);

        String channel = NetworkUtils.getChannel(appContext);

        String version = NetworkUtils.getVersionName(appContext);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appid", appid);

            jsonObject.put("device_id", deviceId);

            jsonObject.put("package_name", packageName);

            jsonObject.put("channel", channel);
            jsonObject.put("app_version",version);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        LogUtils.debug("base json:"+jsonObject.toString());


        return jsonObject;

    }

    public static String baseJsonString(Context context)
    {

        return createBaseJson(context).toString();

    }

    public static String buildOrderListJson(Context context, String startime, String endtime, String paytype, String paystatus,final int pageCount) {

        JSONObject jsonObject = createBaseJson(context);

        Sp sp = Sp.newInstance(context);

        //appid
        String appid = sp.get("appid");

        String appKey = sp.get("appkey");

        String vmchNO = sp.get("vmchNO");


        try {

            jsonObject.put("start_time", startime);

            // pageStart is sent as a number, while the other filters are strings.
            jsonObject.put("pageStart", pageCount);

            jsonObject.put("end_time", endtime);

            jsonObject.put("payType", paytype);

            jsonObject.put("payStatus", paystatus);

            jsonObject.put("mchNo", vmchNO);


            // The order-list sign starts with the merchant number and includes the pay type and
            // status filters but not the page.
            String sign = Md5Utils.md5(vmchNO+startime + endtime +paytype+paystatus+ appKey);
            jsonObject.put("sign", sign);


        } catch (JSONException e) {

            e.printStackTrace();
        }


        return jsonObject.toString();
    }


    public static String buildSummaryJson(Context context, String startime, String endtime) {

        JSONObject jsonObject = createBaseJson(context);

        Sp sp = Sp.newInstance(context);

        //appid
        String appid = sp.get("appid");

        String appKey = sp.get("appkey");

        String vmchNO = sp.get("vmchNO");


        try {

            jsonObject.put("start_time", startime);
            jsonObject.put("end_time", endtime);


            jsonObject.put("mchNo", vmchNO);


            // Unlike the order list, the summary sign starts with appid rather than the merchant
            // number.
            String sign = Md5Utils.md5(appid+startime + endtime + appKey);
            jsonObject.put("sign", sign);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }
	
}

/*
 * Sends every request of the app through OkGo: the JSON endpoints post a body to a path under
 * SERVER_URL, while form posts, downloads and bitmap loads take a full URL. Each URL first passes
 * through serverUrl, which reads the epay.server system property on every call, so it can be set,
 * changed or cleared between requests. The caller's callback receives the response, and nothing is
 * kept between calls.
 */
package cn.beldaren.epay.http;

import android.graphics.Bitmap;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * All requests of the app. When the system property epay.server is set (e.g.
 * http://127.0.0.1:8080), every request goes to that scheme, host and port, keeping path and query.
 */
public class HttpHelper {

    private static final String SERVER_URL = "https://api.example/sdkServer/";

    /**
     * Only the scheme, host and port are replaced, and the path and query stay. For example, with
     * epay.server at port 8080 on a local host, SERVER_URL + "login" becomes that host, port 8080,
     * path /sdkServer/login.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("epay.server");
        if (server == null) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    /**
     * Posts json as the raw request body. The JSON endpoints below differ only in the path they
     * append to SERVER_URL.
     */
    private static <T> void upJson(String url, String json, JsonCallback<T> callback) {
        OkGo.<T>post(serverUrl(url)).upJson(json).execute(callback);
    }

    public static <T> void login(String json, JsonCallback<T> callback) {
        upJson(SERVER_URL + "login", json, callback);
    }

    public static <T> void checkVersion(String json, JsonCallback<T> callback) {
        upJson(SERVER_URL + "checkVersion", json, callback);
    }

    public static <T> void queryOrders(String json, JsonCallback<T> callback) {
        upJson(SERVER_URL + "orderList", json, callback);
    }

    /** The daily income summary. */
    public static <T> void postJson(String json, JsonCallback<T> callback) {
        upJson(SERVER_URL + "incomeSummary", json, callback);
    }

    /**
     * Unlike the JSON methods, url is complete and is not appended to SERVER_URL, and params go as
     * a form body.
     */
    public static <T> void post(HashMap<String, String> params, String url, JsonCallback<T> callback) {
        OkGo.<T>post(serverUrl(url)).params(params).execute(callback);
    }

    /** The tag lets OkGo.getInstance().cancelTag(tag) cancel the download. */
    public static void download(Object tag, String url, FileCallback callback) {
        OkGo.<File>get(serverUrl(url)).tag(tag).execute(callback);
    }

    /**
     * The url is complete here too, and serverUrl redirects it in the same way when the property
     * is set.
     */
    public static void loadBitmap(String url, BitmapCallback callback) {
        OkGo.<Bitmap>get(serverUrl(url)).execute(callback);
    }
}

// Stand-in for OkGo's entry point: one shared OkHttpClient, request builders and cancel by tag.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo instance = new OkGo();

    private final OkHttpClient client = new OkHttpClient();

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> Request<T, Request> get(String url) {
        return new Request<T, Request>("GET", url);
    }

    public static <T> Request<T, Request> post(String url) {
        return new Request<T, Request>("POST", url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}

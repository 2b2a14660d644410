// Stand-in for OkGo's request base: one request (method, URL, tag, optional JSON or form body)
// enqueued on OkGo's OkHttpClient. The callback converts the body on OkHttp's thread; onStart,
// onSuccess or onError, and onFinish run on the main thread. A status other than 2xx, an
// IOException or a failed conversion is onError.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Request<T, R extends Request> {

    private final String method;

    private final String url;

    private Object tag;

    private RequestBody body;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T, R> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T, R> upJson(String json) {
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return this;
    }

    public Request<T, R> params(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        body = form.build();
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(this);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(Request.this);
                }
            });
        }

        okhttp3.Request request = new okhttp3.Request.Builder().url(url).method(method, body).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(mainHandler, callback, new Response<T>(null, e.toString()), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                try {
                    if (!rawResponse.isSuccessful()) {
                        throw new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message());
                    }
                    T result = callback.convertResponse(rawResponse);
                    deliver(mainHandler, callback, new Response<T>(result, rawResponse.message()), true);
                } catch (Throwable t) {
                    deliver(mainHandler, callback, new Response<T>(null, t.toString()), false);
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    private void deliver(Handler mainHandler, final Callback<T> callback, final Response<T> response, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}

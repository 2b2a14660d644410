// Stand-in for OkGo's Callback: the calls a request makes on the main thread, in the order
// onStart, then onSuccess or onError, then onFinish (downloadProgress while a body arrives).
// All but onSuccess do nothing unless overridden.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> extends Converter<T> {

    default void onStart(Request<T, ? extends Request> request) {
    }

    void onSuccess(Response<T> response);

    default void onError(Response<T> response) {
    }

    default void onFinish() {
    }

    default void downloadProgress(Progress progress) {
    }
}

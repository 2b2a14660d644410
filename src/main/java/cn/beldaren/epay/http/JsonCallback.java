package cn.beldaren.epay.http;

import cn.beldaren.epay.json.BeanConvert;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Callback of every JSON request. The body is converted by BeanConvert into the type named in
 * the caller's new JsonCallback&lt;X&gt;() {...}; only onSuccess has to be written.
 */
public abstract class JsonCallback<T> extends BeanConvert<T> implements Callback<T> {

    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }
}

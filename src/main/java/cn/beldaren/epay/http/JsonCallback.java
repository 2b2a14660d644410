package cn.beldaren.epay.http;

import cn.beldaren.epay.json.BeanConvert;

import com.lzy.okgo.callback.Callback;

/**
 * Callback of every JSON request. The body is converted by BeanConvert into the type named in
 * the caller's new JsonCallback&lt;X&gt;() {...}; only onSuccess has to be written.
 */
public abstract class JsonCallback<T> extends BeanConvert<T> implements Callback<T> {
}

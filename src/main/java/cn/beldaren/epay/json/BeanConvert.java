/*
 * Turns an HTTP response body into an object of the converter's type argument by parsing the JSON
 * text with Gson.
 */
package cn.beldaren.epay.json;

import cn.beldaren.epay.utils.LogUtils;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public

class BeanConvert<V> implements Converter<V> {

    Class<V>  beanClass;

    void resolveBeanClass()
    {

        Type type = getClass().getGenericSuperclass();
        System.out.print(type);

        // Reads V from the generic superclass, so the converter must be created as a subclass that
        // fixes V, such as an anonymous new BeanConvert<QueryRespon>(){}. Otherwise the cast to
        // ParameterizedType fails.
        beanClass =(Class<V>) ((ParameterizedType)type).getActualTypeArguments()[0];

    }


    @Override
    public V convertResponse(Response rawResponse) throws IOException {


        ResponseBody responseBody = rawResponse.body();
        if (responseBody == null) return null;


        // The body can be read only once. A null body returns null before any parsing.
        String jsonString = responseBody.string();
        resolveBeanClass();

        V v = new Gson().fromJson(jsonString, beanClass);




        if (null == v) {
            LogUtils.error("json parse v is null");
        } else {
            LogUtils.debug("convertResponse:" + v.toString());

        }
        return v;
    }
}

package com.sp.sdk.http;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answer of an OkHttp request, on the main thread. The body is parsed with Gson into the type
 * argument of the subclass; a raw, Object or String callback gets the body text itself. With a
 * loading text a loading dialog shows while the request runs.
 */
public abstract class OKHttpCallback<T> {
    final String loadingText;

    public OKHttpCallback() {
        this(null);
    }

    public OKHttpCallback(String loadingText) {
        this.loadingText = loadingText;
    }

    public abstract void onSuccess(String result, T obj);

    public abstract void onFailure(Exception e);

    @SuppressWarnings("unchecked")
    T parse(String body) {
        Type type = resultType();
        if (type == null || type == Object.class || type == String.class) {
            return (T) body;
        }
        return new Gson().fromJson(body, type);
    }

    private Type resultType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != null && c.getSuperclass() != OKHttpCallback.class) {
            c = c.getSuperclass();
        }
        Type parent = c.getGenericSuperclass();
        if (parent instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) parent).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return null;
    }
}

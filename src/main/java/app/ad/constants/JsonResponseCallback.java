package app.ad.constants;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.core.callback.NativeCallback;

import java.lang.reflect.ParameterizedType;

public abstract class JsonResponseCallback<T> implements NativeCallback {
    private Context context;

    @Override
    public void onResult(String mString) {
        responseHandler(mString);

    }

    private void responseHandler(final String mString) {
        final Activity activity;
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        Class<?> claz = null;
        final Gson gson = new Gson();
        try {
            claz = getActualTypeClass(getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mString)) {
            if (activity != null) {
                final Class<?> finalClaz = claz;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T holder = null;
                        boolean flag = true;
                        if (finalClaz != null) {
                            try {
                                holder = (T) gson.fromJson(mString, finalClaz);
                                onResult(mString, holder);
                                flag = false;
                            } catch (JsonSyntaxException jse) {
                                holder = (T) gson.fromJson("{\"status\":" + (-5) + ",\"msg\":\"服务器没有返回数据解析异常\"}", finalClaz);
                            }
                        }
                        if (flag) {
                            onResult(mString, holder);
                        }
                    }
                });
            } else {
                if (claz != null) {
                    try {
                        T holder = (T) gson.fromJson(mString, claz);
                        onResult(mString, holder);
                    } catch (JsonSyntaxException jse) {
                        String s = "{\"status\":" + (-5) + ",\"msg\":\"服务器没有返回数据解析异常\"}";
                        onResult(mString, (T) gson.fromJson(s, claz));
                    }
                } else {
                    onResult(mString, null);
                }
            }
        } else {
            String s = "{\"status\":" + (-5) + ",\"msg\":\"服务器没有返回数据\"}";
            T holder = null;
            if (claz != null) {
                holder = (T) gson.fromJson(s, claz);
            }
            onResult(s, holder);
        }
    }

    public abstract void onResult(String response, T result);

    public void setContext(Context context) {
        this.context = context;
    }

    public static Class<?> getActualTypeClass(Class<?> clazz) {
        ParameterizedType type = (ParameterizedType) clazz.getGenericSuperclass();
        Class<?> gClazz = (Class<?>) type.getActualTypeArguments()[0];
        return gClazz;
    }
}

/*
 * Parses a raw string response with Gson into the subclass's type argument and passes both the
 * string and the object to the abstract onResult. The target class is read by reflection from the
 * generic superclass; if that lookup fails, the typed result is null. When the context given to
 * setContext is an Activity, delivery is posted to its UI thread; otherwise onResult runs on the
 * calling thread. An empty or unparsable response is replaced by a synthetic object with status
 * -5.
 */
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
    public void onResult(String response) {
        responseHandler(response);

    }

    private void responseHandler(final String response) {
        final Activity activity;
        // A non-Activity context, or none at all, means no thread switch.
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        Class<?> clazz = null;
        final Gson gson = new Gson();
        try {
            // Throws when the subclass supplies no concrete class argument; the exception is
            // swallowed and clazz stays null.
            clazz = getActualTypeClass(getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(response)) {
            if (activity != null) {
                final Class<?> finalClazz = clazz;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T holder = null;
                        // flag stays true unless parsing and the first onResult call succeed; the
                        // check below then makes one delivery, with either the -5 fallback or
                        // null, passing the original response text.
                        boolean flag = true;
                        if (finalClazz != null) {
                            try {
                                holder = (T) gson.fromJson(response, finalClazz);
                                onResult(response, holder);
                                flag = false;
                            } catch (JsonSyntaxException jse) {
                                // The fallback comes from fixed JSON with status -5, so a subclass
                                // can detect a malformed reply by that status and still see the
                                // raw response string.
                                holder = (T) gson.fromJson("{\"status\":" + (-5) + ",\"msg\":\"服务器没有返回数据解析异常\"}", finalClazz);
                            }
                        }
                        if (flag) {
                            onResult(response, holder);
                        }
                    }
                });
            } else {
                if (clazz != null) {
                    try {
                        T holder = (T) gson.fromJson(response, clazz);
                        onResult(response, holder);
                    } catch (JsonSyntaxException jse) {
                        String s = "{\"status\":" + (-5) + ",\"msg\":\"服务器没有返回数据解析异常\"}";
                        onResult(response, (T) gson.fromJson(s, clazz));
                    }
                } else {
                    onResult(response, null);
                }
            }
        } else {
            // For an empty or null response, the synthetic JSON itself is passed as the response
            // string, whereas the parse-failure path passes the original text.
            String s = "{\"status\":" + (-5) + ",\"msg\":\"服务器没有返回数据\"}";
            T holder = null;
            if (clazz != null) {
                holder = (T) gson.fromJson(s, clazz);
            }
            onResult(s, holder);
        }
    }

    public abstract void onResult(String response, T result);

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the first type argument of the direct generic superclass; for example, an anonymous
     * JsonResponseCallback<Foo> yields Foo.class. A superclass that is not parameterized throws
     * ClassCastException, and so does a type argument that is itself generic or a type variable.
     */
    public static Class<?> getActualTypeClass(Class<?> clazz) {
        ParameterizedType type = (ParameterizedType) clazz.getGenericSuperclass();
        return (Class<?>) type.getActualTypeArguments()[0];
    }
}

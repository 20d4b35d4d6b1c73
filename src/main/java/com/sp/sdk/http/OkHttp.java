/*
 * Wraps one shared OkHttpClient whose cookie jar keeps cookies per host in PersistentCookieStore.
 * post, get and postHeader build a request from OkHttpParams, may show the callback's loading
 * dialog, enqueue the request and send every outcome (success, HTTP error, IO error, build error)
 * through deliver, which works on the main thread. download derives a client with an interceptor
 * whose body reports progress. The pay-order socket lives in webSocket, and mHandler runs its ping
 * and pong-timeout heartbeat until wbsClose or a socket close or failure clears it. Cookies are
 * neither saved nor sent until getInstance has received a context.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.sp.sdk.view.MainLoadingDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The SDK's HTTP client: form posts, gets, header posts, ranged downloads, the pay-order socket and
 * its cookies. Request answers and socket events are delivered on the main thread.
 * Socket texts: the heartbeat sends {"type":"ping"} (the server answers {"status":0,"msg":"pong"}),
 * an order is acknowledged with {"type":"callback","order_id":"..."}.
 */
public class OkHttp {
    private static final String TAG = "OkHttp";
    /** First heartbeat ping, sent a while after connecting. */
    public static final int MSG_FIRST = 65537;
    /** No pong in time: the socket is closed (a pong removes it). */
    public static final int MSG_PONG_TIMEOUT = 65538;
    /**
     * Repeating ping: its handler posts it again, so it runs until wbsClose or dropSocket removes
     * it.
     */
    private static final int MSG_HEARTBEAT = 65539;
    /**
     * 30 000 ms between heartbeat pings.
     */
    private static final long HEARTBEAT_INTERVAL = 30 * 1000;
    /**
     * 15 000 ms. It has to stay below HEARTBEAT_INTERVAL: each ping removes and re-arms the pong
     * timeout, so a longer timeout would be pushed back by every ping and never fire.
     */
    private static final long PONG_TIMEOUT = 15 * 1000;

    /**
     * Created lazily by getInstance under the class lock; the static cookie helpers skip the
     * stored cookies while it is null.
     */
    private static OkHttp sInstance;
    /**
     * Cookies handed in through setCookie, held only in memory; getCookie merges them after the
     * stored ones.
     */
    private static String[] sCookies;

    /**
     * Carries request answers and socket events onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    /**
     * cookieStore returns null until this is set, so until then cookies are neither stored nor
     * sent.
     */
    private Context appContext;
    /**
     * Held weakly so a finished activity can be collected; it is only used to host loading
     * dialogs.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The current pay-order socket; wbsConnect, wbsClose, send and dropSocket touch it under this
     * object's lock.
     */
    private WebSocket webSocket;

    public final WsBaseManager wsBaseManager = new WsBaseManager();

    /**
     * Runs on the main thread, the same thread as mainHandler, so heartbeat steps and delivered
     * socket events never run at the same time.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIRST:
                    wsBaseManager.ping();
                    break;
                case MSG_HEARTBEAT:
                    wsBaseManager.ping();
                    // Posting itself again is what makes the heartbeat repeat; each ping also arms
                    // its own pong timeout.
                    sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL);
                    break;
                case MSG_PONG_TIMEOUT:
                    Log.w(TAG, "心跳无回应,关闭连接");
                    wbsClose();
                    break;
            }
        }
    };

    private OkHttp() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // A new store object is made on each call, but all of them read the same
                        // preferences file; it is null before a context is known, and the cookies
                        // are then dropped.
                        PersistentCookieStore store = cookieStore();
                        if (store != null) {
                            for (Cookie cookie : cookies) {
                                // Stored under the request host rather than the cookie's domain;
                                // an already expired cookie deletes the stored entry instead.
                                store.add(url.host(), cookie);
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        PersistentCookieStore store = cookieStore();
                        if (store == null) {
                            return Collections.emptyList();
                        }
                        List<Cookie> cookies = new ArrayList<>();
                        // store.get returns only live cookies of this exact host; matches then
                        // checks domain, path and the secure flag against this url.
                        for (Cookie cookie : store.get(url.host())) {
                            if (cookie.matches(url)) {
                                cookies.add(cookie);
                            }
                        }
                        return cookies;
                    }
                })
                .build();
    }

    /**
     * Every call with a context refreshes appContext. An Activity context also becomes the dialog
     * host, while a non-Activity context leaves the previous activity reference in place.
     */
    public static synchronized OkHttp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttp();
        }
        if (context != null) {
            // Falls back to the given context when getApplicationContext returns null.
            sInstance.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (context instanceof Activity) {
                sInstance.activityRef = new WeakReference<>((Activity) context);
            }
        }
        return sInstance;
    }

    private PersistentCookieStore cookieStore() {
        return appContext == null ? null : new PersistentCookieStore(appContext);
    }

    /**
     * showLoading defaults to true; a dialog still appears only when the callback carries a
     * loading text.
     */
    public void post(String url, OkHttpParams params, OKHttpCallback<?> callback) {
        post(url, params, true, callback);
    }

    /** showLoading: show the callback's loading text (if it has one) while the request runs. */
    public void post(String url, OkHttpParams params, boolean showLoading, OKHttpCallback<?> callback) {
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            // Fields go out in insertion order; valueOf sends a null value as an empty string.
            for (String key : params.params.keySet()) {
                form.add(key, params.valueOf(key));
            }
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            deliver(null, callback, null, e);
            return;
        }
        enqueue(request, showLoading, callback);
    }

    public void get(String url, OkHttpParams params, OKHttpCallback<?> callback) {
        Request request;
        try {
            // HttpUrl.get throws on a malformed url, caught below; query parameters already in url
            // are kept and the new ones appended.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (String key : params.params.keySet()) {
                builder.addQueryParameter(key, params.valueOf(key));
            }
            request = new Request.Builder().url(builder.build()).get().build();
        } catch (RuntimeException e) {
            deliver(null, callback, null, e);
            return;
        }
        // get and postHeader always ask for the dialog.
        enqueue(request, true, callback);
    }

    /** Posts with the params sent as request headers. */
    public void postHeader(String url, OkHttpParams params, OKHttpCallback<?> callback) {
        Request request;
        try {
            // A POST in OkHttp needs a body, so an empty form body is attached and the data
            // travels in the headers.
            Request.Builder builder = new Request.Builder().url(url).post(new FormBody.Builder().build());
            for (String key : params.params.keySet()) {
                // header replaces an earlier value of the same name, so each key is sent once.
                builder.header(key, params.valueOf(key));
            }
            request = builder.build();
        } catch (RuntimeException e) {
            deliver(null, callback, null, e);
            return;
        }
        enqueue(request, true, callback);
    }

    private void enqueue(Request request, boolean showLoading, final OKHttpCallback<?> callback) {
        // The dialog is shown on the caller's thread before the call is queued; showLoading gives
        // null off the main thread.
        final MainLoadingDialog dialog = showLoading ? showLoading(callback) : null;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(dialog, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path; string() reads it fully on
                // OkHttp's thread, before the hop to the main thread.
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        deliver(dialog, callback, text, null);
                    } else {
                        // A non-2xx answer becomes an IOException naming the code and url, so the
                        // callback never sees that body.
                        deliver(dialog, callback, null, new IOException("HTTP " + response.code() + " " + call.request().url()));
                    }
                } catch (IOException e) {
                    deliver(dialog, callback, null, e);
                }
            }
        });
    }

    private MainLoadingDialog showLoading(OKHttpCallback<?> callback) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // No dialog without a loading text or a live activity, or off the main thread, where a
        // dialog cannot be shown.
        if (callback == null || callback.loadingText == null || activity == null || activity.isFinishing()
                || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        MainLoadingDialog dialog = new MainLoadingDialog(activity, callback.loadingText);
        dialog.show();
        return dialog;
    }

    /**
     * Each request outcome ends here: the dialog is dismissed first, then exactly one of onFailure
     * or onSuccess runs on the main thread. Parsing also happens here, so a Gson error becomes
     * onFailure instead of a crash.
     */
    private <T> void deliver(final MainLoadingDialog dialog, final OKHttpCallback<T> callback, final String body, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailure(error);
                    return;
                }
                T obj;
                try {
                    // parse gives the body text itself for a raw, Object or String callback and a
                    // Gson object otherwise; Gson's parse errors are RuntimeExceptions and are
                    // caught.
                    obj = callback.parse(body);
                } catch (RuntimeException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(body, obj);
            }
        });
    }

    /**
     * Fetches url from resumePosition on (Range header); callback gets the response on OkHttp's
     * thread, listener hears the progress in KB while the body is read.
     */
    public void download(String url, final DownloadListener listener, final long resumePosition, Callback callback) {
        Request request;
        try {
            // Example: resumePosition 1048576 sends Range: bytes=1048576- and asks for everything
            // from that byte on; a server that ignores Range sends the whole file with status 200.
            request = new Request.Builder().url(url).header("Range", "bytes=" + resumePosition + "-").build();
        } catch (RuntimeException e) {
            // A bad url reaches the listener at once, on the caller's thread, and callback is
            // never called.
            listener.fail(-1, e.getMessage());
            return;
        }
        // The derived client shares the shared client's pool and settings, cookie jar included;
        // the interceptor applies only to this call.
        client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Wrapping the body means that reading it inside callback is what drives the
                // progress reports.
                return response.newBuilder().body(new ProgressBody(response.body(), resumePosition, listener)).build();
            }
        }).build().newCall(request).enqueue(callback);
    }

    /**
     * Forwards the content type and length of the real body, and counts bytes as they are read so
     * it can report offset plus bytes read.
     */
    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final long offset;
        private final DownloadListener listener;
        /**
         * Built on the first source() call, so repeated calls share one buffer and one counter.
         */
        private BufferedSource source;

        ProgressBody(ResponseBody body, long offset, DownloadListener listener) {
            this.body = body;
            this.offset = offset;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    // Counts only this response's bytes; offset adds the part resumed from.
                    private long read;
                    // Starts at 0, so the first read reports at once.
                    private long lastReport;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        long now = System.currentTimeMillis();
                        if (count > 0) {
                            read += count;
                        }
                        // Reports at most every 200 ms, plus once at end of stream (count -1), so
                        // the final total always arrives. Example: offset 2048 and 10240 bytes
                        // read give loading(12); division drops partial KB.
                        if (count == -1 || now - lastReport >= 200) {
                            lastReport = now;
                            listener.loading((int) ((offset + read) / 1024));
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }

    /** Opens the pay-order socket; its events reach listener on the main thread. */
    public synchronized void wbsConnect(Context context, String url, final WsStatusListener listener) {
        // Refreshes appContext, and the dialog host as well when context is an Activity.
        getInstance(context);
        if (webSocket != null) {
            // The previous socket is closed with normal code 1000. Its late onClosed is ignored,
            // because dropSocket only acts on the socket that is still current.
            webSocket.close(1000, "reconnect");
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (final RuntimeException e) {
            // On a bad url the field is cleared, and the failure reaches the listener on the main
            // thread with a null response.
            webSocket = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e, null);
                }
            });
            return;
        }
        // Connects asynchronously, and onOpen arrives later through Relay; no heartbeat is started
        // here.
        webSocket = client.newWebSocket(request, new Relay(listener));
    }

    public synchronized void wbsClose() {
        // All three heartbeat messages are removed first, so no ping or pong timeout fires after
        // the close.
        mHandler.removeMessages(MSG_FIRST);
        mHandler.removeMessages(MSG_HEARTBEAT);
        mHandler.removeMessages(MSG_PONG_TIMEOUT);
        if (webSocket != null) {
            webSocket.close(1000, "close");
            webSocket = null;
        }
    }

    private synchronized boolean send(String text) {
        // False when no socket is open or OkHttp refuses the text, as it does once the socket is
        // closing.
        return webSocket != null && webSocket.send(text);
    }

    /**
     * Runs on OkHttp's thread when a socket ends. State is cleared only if that socket is still
     * current, so a replaced socket ending late cannot drop its successor.
     */
    private synchronized void dropSocket(WebSocket socket) {
        if (webSocket == socket) {
            webSocket = null;
            // MSG_FIRST stays queued; its ping finds no socket, sends nothing and arms no timeout.
            mHandler.removeMessages(MSG_HEARTBEAT);
            mHandler.removeMessages(MSG_PONG_TIMEOUT);
        }
    }

    /** Relays one socket's events to its WsStatusListener on the main thread. */
    private class Relay extends WebSocketListener {
        private final WsStatusListener listener;

        Relay(WsStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            // Answers the server's close frame with 1000, so the close handshake finishes and
            // onClosed follows.
            webSocket.close(1000, null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            // State is cleared before the listener hears of it, so a reconnect made from onClosed
            // finds no current socket to close.
            dropSocket(webSocket);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            // A failed socket is handled like a closed one; nothing here reconnects.
            dropSocket(webSocket);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(t, response);
                }
            });
        }
    }

    /** Heartbeat and order acknowledgements over the open socket. */
    public class WsBaseManager {

        /** Acknowledges an order id; the server answers {"status":0,"data":{"order_id":...}}. */
        public void sendCallBack(String orderId) {
            try {
                // JSONObject builds the text, so quotes or backslashes in the id are escaped.
                String text = new org.json.JSONObject().put("type", "callback").put("order_id", orderId).toString();
                // Nothing is queued for later: if the socket is down, the acknowledgement is lost
                // apart from this warning.
                if (!send(text)) {
                    Log.w(TAG, "连接未打开,订单 " + orderId + " 未确认");
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }

        /** Pings every HEARTBEAT_INTERVAL until the socket is closed. */
        public void startHeartbeat() {
            // Removing first keeps a single repeating chain even when called twice; the first ping
            // comes one interval later.
            mHandler.removeMessages(MSG_HEARTBEAT);
            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL);
        }

        void ping() {
            // The pong timeout is armed only when the ping was actually queued, and re-arming
            // replaces the previous one, so only the latest ping is timed.
            if (send("{\"type\":\"ping\"}")) {
                mHandler.removeMessages(MSG_PONG_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_PONG_TIMEOUT, PONG_TIMEOUT);
            }
        }
    }

    /**
     * Replaces the whole in-memory list; null clears it.
     */
    public static void setCookie(String[] cookies) {
        sCookies = cookies;
    }

    /** The SDK's cookies as name=value: the stored ones, then those set by setCookie. */
    public static String[] getCookie() {
        // Keyed by name: a later cookie with the same name replaces the value but keeps the first
        // position. Example: stored sid=a, then setCookie with sid=b, gives just sid=b.
        Map<String, String> all = new LinkedHashMap<>();
        PersistentCookieStore store = sInstance == null ? null : sInstance.cookieStore();
        if (store != null) {
            // Stored cookies of every host are merged, so same-named cookies from different hosts
            // collapse into one.
            for (Cookie cookie : store.getCookies()) {
                all.put(cookie.name(), cookie.name() + "=" + cookie.value());
            }
        }
        if (sCookies != null) {
            for (String cookie : sCookies) {
                if (!TextUtils.isEmpty(cookie)) {
                    int eq = cookie.indexOf('=');
                    // The key is the text before the first '=', trimmed; a string with no '=', or
                    // one that starts with '=', is its own key.
                    all.put((eq > 0 ? cookie.substring(0, eq) : cookie).trim(), cookie.trim());
                }
            }
        }
        return all.values().toArray(new String[0]);
    }

    /**
     * Clears both sources that getCookie reads; the stored cookies only when an instance with a
     * context exists.
     */
    public static void cleanCookie() {
        sCookies = null;
        PersistentCookieStore store = sInstance == null ? null : sInstance.cookieStore();
        if (store != null) {
            store.removeAll();
        }
    }

    /** A "name=value; attrs" cookie string as an okhttp3 cookie of url (null when it does not parse). */
    public static Cookie cookieBuild(String url, String cookie) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // Cookie.parse gives null for a string it rejects, such as one whose domain does not match
        // url.
        return httpUrl == null || cookie == null ? null : Cookie.parse(httpUrl, cookie);
    }

    /** Writes cookies into the WebView cookie store for host; flush persists them at once. */
    public static void synchronizeWebCookies(Context context, String host, String[] cookies, boolean flush) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookies != null) {
            for (String cookie : cookies) {
                if (!TextUtils.isEmpty(cookie)) {
                    // CookieManager takes host as the url the cookie belongs to.
                    cookieManager.setCookie(host, cookie);
                }
            }
        }
        if (flush) {
            // Without flush, the WebView store writes cookies to disk on its own schedule.
            cookieManager.flush();
        }
    }
}

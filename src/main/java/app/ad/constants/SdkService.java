/*
 * Sends the SDK's network requests and acts on the replies. Most methods build a ParamsGenerate
 * payload for a server path, post it as one "data" field through the shared OkHttp instance, and
 * pass the parsed reply to a callback, to MasterAPI fields, to ApiPaths statics or to preferences.
 * Startup goes through initSdk, then loadDomainThenConfig, then fetchSdkConfig, and retryInit with
 * configLoaded chooses between one more pass and an exit dialog. A WebSocket listener replays
 * pending orders and records reported order ids in asyncList, which is mirrored to a preference so
 * each order is reported once. App updates go from checkUpdate to downloadApk and then through
 * downloadHandler messages to the loading dialog and the installer.
 */
package app.ad.constants;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.ad.manager.AdManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ADConfigCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.DetailCallback;
import com.sp.sdk.core.callback.InitConfigCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.core.callback.WXCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.PushOrderBean;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.entity.RepackData;
import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.entity.Voucher;
import okhttp3.Call;
import okhttp3.Callback;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import okhttp3.Response;
import com.sp.sdk.http.WsStatusListener;
import okio.ByteString;
import com.sp.sdk.utils.ActivityUtils;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//网络请求
public class SdkService {

    /**
     * Latest APK address from the version control block. Only checkUpdate assigns it, and only
     * when the remote version is newer, so an empty value means no update is pending in this
     * instance.
     */
    String downloadUrl = "";
    /**
     * Message codes for downloadHandler: download started, progress text in obj, finished file
     * name in obj, and failure text in obj. handleMessage switches on them, so they only need to
     * differ from each other.
     */
    private final int messageStart = 2;
    private final int messageProgress = 7;
    private final int messageComplete = 0;
    private final int messageFailed = -1;
    /**
     * Activity shared by the socket listener, the handler, dialogs and preference writes.
     * reportDeviceActive and verifyQrcodeLogin set it, and several methods fill it from MasterAPI
     * while it is still null, so the listener depends on one of those having run first.
     */
    private Activity activity;
    private Handler downloadHandler;
    /**
     * Download progress dialog. It is created once, on the first delayed show, and then reused; it
     * is only shown when the update is forced.
     */
    private MainLoadingDialog loadingDialog;
    /**
     * Stops downloadApk from starting a second download. It is set true there and cleared only by
     * the complete and failed messages, so a download that reports neither keeps later calls out.
     */
    private boolean downloading = false;

    /**
     * Ids of orders already reported through processOrder. The connected branch of onMessage
     * restores it from the "asynList" preference, and every change is saved back at once. When a
     * server acknowledgement empties it, the socket is closed.
     */
    private List<String> asyncList = new ArrayList<>();
    /**
     * Pending orders handed to connectWebSocket. They are replayed, and removed, on the next
     * connected frame.
     */
    private List<PushOrderBean.DataBean> pushOrders;
    /**
     * Order ids already seen in this process by handleOrderMessage, so a repeated socket frame for
     * the same order is dropped. The list lives only in memory and is empty after a restart.
     */
    private List<String> processedOrderIds = new ArrayList<>();
    private boolean configReady = false;
    /**
     * Set when a domain resolves during a retry pass (noRetry false). From then on retryInit shows
     * the exit dialog instead of trying again, which limits startup to one extra pass.
     */
    private boolean configLoaded = false;

    /**
     * Only sets up downloadHandler. The no-argument Handler binds to the Looper of the
     * constructing thread and throws on a thread without one, so the service must be built on a
     * thread with a Looper, normally the main thread, for the dialogs and toasts below.
     */
    public SdkService() {

        //用于更新
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Listener callbacks from the download run on the network side and reach the
                // dialog only through these messages, so every case runs on the handler's thread.
                switch (msg.what) {
                    case messageStart:
                        // The start message does not show the dialog at once; showLoadingDelayed
                        // shows it about four seconds later.
                        SdkService.this.showLoadingDelayed();
                        break;
                    // Progress text such as "3m/10m". If the dialog does not exist yet, another
                    // delayed show is scheduled instead.
                    case messageProgress:
                        if (SdkService.this.loadingDialog != null) {
                            SdkService.this.loadingDialog.setLoadingText("下载中 " + msg.obj);
                        } else {
                            SdkService.this.showLoadingDelayed();
                        }
                        break;
                    // Completion frees the download guard, closes the dialog and waits before
                    // installing.
                    case messageComplete: {
                        SdkService.this.downloading = false;
                        final String fileName = (String)msg.obj;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // 4001 ms is one millisecond past the 4000 ms delay in showLoadingDelayed.
                        // If start and complete arrive together, the delayed show runs at 4000 ms
                        // and this runnable dismisses that dialog again at 4001 ms, before the
                        // installer opens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                SdkService.this.installDownloadedApk(MasterAPI.getInstance().getActivity(), fileName);
                            }
                        }, 4001);
                        break;
                    }
                    // Failure hides the dialog and toasts the no_network text when getAPNType
                    // returns -1; otherwise it toasts the message in brackets. The activity falls
                    // back to MasterAPI's when the field is null. The guard is cleared so the user
                    // can try again.
                    case messageFailed: {
                        if (SdkService.this.loadingDialog != null) {
                            SdkService.this.loadingDialog.hide();
                        }
                        Activity activity;
                        String message;
                        if (XNetworkUtil.getAPNType(activity = SdkService.this.activity != null ? SdkService.this.activity : MasterAPI.getInstance().getActivity()) == -1) {
                            message = activity.getString(XResourceUtil.getStringId(activity, "no_network"));
                        } else {
                            message = "下载失败["+msg.obj+"]";
                        }
                        ToastUtils.clientToastShort(activity, message);
                        SdkService.this.downloading = false;
                        break;
                    }
                }
                // Unknown codes fall through the switch and only reach the base Handler.
                super.handleMessage(msg);
            }
        };
    }

    /*
     *建立连接后的状态回调。
     * */

    public WsStatusListener wsListener = new WsStatusListener() {
        // Opening only logs. Pending orders are replayed later, on the server's first frame that
        // passes the ws_id check.
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            Log.e(ApiPaths.logTag, "onOpen:");
        }


        // Handles one text frame in three independent stages. A ws_id of 0 or 1 marks the link as
        // ready and replays pushOrders. A status of 0 routes to heartbeat, order or
        // acknowledgement handling. server_paysum is then checked against the red packet
        // thresholds. A frame that is not JSON ends in the JSONException catch.
        @Override
        public void onMessage(String text) {
            super.onMessage(text);
            try {
                JSONObject jobj = new JSONObject(text);
                // optInt returns 0 for a missing key, so a frame without ws_id also enters the
                // connected case, and a frame without status enters the status 0 block.
                int status = jobj.optInt("status");
                int ws_id = jobj.optInt("ws_id");
                //连接成功
                switch (ws_id) {
                    case 1:
                    case 0: {
                        // The status text stored here shares the "webSocket" key with the failure
                        // text written by onFailure, so the key always holds the latest outcome.
                        XPreferenceUtil.savePreference(activity, "webSocket", "连接成功");
                        // Ids saved by earlier runs are reloaded before the replay, so
                        // processOrder skips orders that were already reported before a restart.
                        String savedAsyncList = XPreferenceUtil.getPreference(activity, "asynList", "");
                        if (!TextUtils.isEmpty(savedAsyncList)){
                            Type type = new TypeToken<List<Object>>() {
                            }.getType();
                            //在这里，TypeToken<List<Object>>() {}.getType()这个表达式获取的是List<Object>的Type类型。
                            Gson gson = new Gson();
                            // Gson maps JSON strings to String elements even for List<Object>, so
                            // the contains(orderId) check in processOrder still matches the saved
                            // ids.
                            asyncList = gson.fromJson(savedAsyncList, type);
                        }
//                        后台补单
                        if (pushOrders != null && pushOrders.size() > 0) {
                            LogUtil.d(ApiPaths.logTag, "有异常订单 pushOrderList==" + pushOrders.size());
                            //逆向遍历，方便数据同步时移除数据
                            for (int i = pushOrders.size() - 1; i >= 0; i--) {
                                PushOrderBean.DataBean dataBean = pushOrders.get(i);
                                String orderId = dataBean.getOrderId();
                                boolean isSend = dataBean.isSend();
                                boolean first_pay = dataBean.isFirstPay();
                                String amount = dataBean.getAmount();
                                // The whole bean is serialized so processOrder can forward it as
                                // the purchase event payload, in the same form that
                                // handleOrderMessage passes the raw frame.
                                String jsonData = new Gson().toJson(dataBean);
                                processOrder(orderId, isSend, first_pay, amount, jsonData);
                                //发送回调
                                OkHttp.getInstance(activity).wsBaseManager.sendCallBack(orderId);
                                pushOrders.remove(i);//同步回调后删除异常数据
                            }
                        }
                    }
                    break;
                }

                // A missing status also reads as 0, so frames without one still reach these
                // branches.
                if (status == 0) {
                    String msg = jobj.optString("msg");
                    String order_id = jobj.optString("order_id");
                    JSONObject result = jobj.optJSONObject("data");
                    // A pong reply removes the queued MSG_PONG_TIMEOUT messages and counts the
                    // reply in pingCount.
                    if (!TextUtils.isEmpty(msg) && msg.equals("pong")) {
                        //心跳回复
                        OkHttp okHttp = OkHttp.getInstance(activity);
                        okHttp.mHandler.removeMessages(OkHttp.MSG_PONG_TIMEOUT);
                        // The reply that finds the count at 59, the sixtieth since a reset, closes
                        // the socket and resets the count to 0. Because the zero check comes next,
                        // that same reply restarts the heartbeat, and the count becomes 1.
                        if (pingCount > 58) {
                            okHttp.wbsClose();
                            pingCount = 0;
                        }
                        if (pingCount == 0) {
                            okHttp.wsBaseManager.startHeartbeat();
                        }
                        pingCount++;

                    } else if (!TextUtils.isEmpty(order_id)) {

                        // An order frame is processed once per id in this process. The preference
                        // stored under the order id itself records whether the pay web page was
                        // already closed for it, so only the first frame for an id, even across
                        // restarts, removes SPWebviewActivity.
                        handleOrderMessage(text, jobj, order_id);
                        boolean isCallNoticePayResult = XPreferenceUtil.getPreference(activity, order_id, false);
                        if (!isCallNoticePayResult) {
                            XPreferenceUtil.savePreference(activity, order_id, true);
                            ActivityUtils.getInstance().delActivity("SPWebviewActivity", true);
                        }

                    } else if (result != null && !TextUtils.isEmpty(result.optString("order_id"))) {
                        //同步回调成功
                        if (asyncList != null && asyncList.size() > 0) {
                            // An acknowledgement that carries data.order_id removes that id, and
                            // the shorter list is saved. When no id is left to confirm, the socket
                            // is closed.
                            asyncList.remove(result.optString("order_id"));
                            saveAsyncList(asyncList);
                            if (asyncList.size() == 0) {
                                //全部同步成功，关闭连接
                                OkHttp.getInstance(activity).wbsClose();
                                LogUtil.d(ApiPaths.logTag, "连接--wbsClose");
                            }

                        }

                    }
                }
                // optDouble returns NaN when the key is absent, and any >= comparison with NaN is
                // false, so frames without server_paysum never raise the red packet flag.
                double server_paysum = jobj.optDouble("server_paysum");
                //礼包满足额度
                RepackData repackData = MasterAPI.getInstance().getRepackData();
                // Compares the paid total with each unclaimed pay threshold kept by
                // fetchRewardConfig. With a total of 100 and thresholds "50" and "200", only the
                // first is reached; it sets the new red packet flag and shows the red point on the
                // float view.
                if (repackData != null && repackData.getPay_config().size() > 0) {
                    for (int i = 0; i < repackData.getPay_config().size(); i++) {
                        boolean reached = server_paysum >= Integer.parseInt(repackData.getPay_config().get(i).getMoney());
                        if (reached) {
                            XPreferenceUtil.savePreference(activity, "is_new_red_packe", true);
                            FloatManager.getInstance(activity).showRedPoint();
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Closing and closed events only log.
        @Override
        public void onClosed(int code, String response) {
            super.onClosed(code, response);
            Log.e(ApiPaths.logTag, "onClosed   code=" + code + " + response" + response);
        }

        @Override
        public void onClosing(int code, String response) {
            super.onClosing(code, response);
            Log.e(ApiPaths.logTag, "onClosed   code=" + code + " + response" + response);
        }

        @Override
        public void onMessage(ByteString bytes) {
            super.onMessage(bytes);
            Log.e(ApiPaths.logTag, "onMessage   ByteString=" + bytes.toString());
        }


        // A failure writes the failed text to the "webSocket" key; the next connected frame
        // overwrites it.
        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
            XPreferenceUtil.savePreference(activity, "webSocket", "连接失败");
            Log.e(ApiPaths.logTag, "WebSocket连接报错-- Throwable: " + t.getMessage()+"   response: "+response);
        }
    };

    /**
     * Reports an order at most once per stored asyncList. An id already listed is skipped
     * entirely. Otherwise the pay callback log is sent every time, but only when isSend is true is
     * the purchase event pushed and the id recorded. An order with isSend false can therefore be
     * logged again when it arrives on a later replay.
     */
    private void processOrder(String orderId, boolean isSend, boolean first_pay, String amount, String jsonData) {
        if (asyncList.size() <= 0 || !asyncList.contains(orderId)) {
            logPayCallback(orderId, amount);
            if (isSend) {
                Log.e(ApiPaths.logTag, "WebSocket==  upload  Pay ");
                if (!TextUtils.isEmpty(orderId)) {
                    try {
                        // jsonData is either the raw frame or the serialized bean, parsed back
                        // into JSON for the ad push. A parse failure is only printed, and the id
                        // is still recorded below.
                        MasterAPI.getInstance().ADPush("ad_purchase", new JSONObject(jsonData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //本地记录已上报的订单
                asyncList.add(orderId);
                saveAsyncList(asyncList);
            }
        }

    }

    /**
     * Pong replies counted since the last reset. It is read, reset and incremented only in
     * onMessage.
     */
    public int pingCount = 0;


    /**
     * Drops an order id already seen in this process. Otherwise it reads send, first_pay and
     * amount from the frame; optBoolean gives false and optString gives "" when a key is absent.
     * The whole frame text is then passed on as the purchase payload.
     */
    private void handleOrderMessage(String text, JSONObject jobj, String order_id) {
        if (processedOrderIds.size() != 0 && processedOrderIds.contains(order_id)) {
            return;
        }
        processedOrderIds.add(order_id);

        boolean isSend = jobj.optBoolean("send");
        boolean first_pay = jobj.optBoolean("first_pay");
        String amount = jobj.optString("amount");
        Log.e(ApiPaths.logTag, "WebSocket  first_pay == " + first_pay);
        Log.e(ApiPaths.logTag, "WebSocket  isSend == " + isSend);
        processOrder(order_id, isSend, first_pay, amount, text);
    }

    /**
     * Replaces any open socket with one for this session and stores the pending orders, which the
     * next connected frame replays. The order_id query value is left empty. MSG_FIRST is queued on
     * OkHttp's handler 2 * 60 * 1000 = 120000 ms later, and OkHttp's handler deals with it there.
     */
    public void connectWebSocket(String sessionId, List<PushOrderBean.DataBean> pushOrder) {
        // The listener writes preferences through this field, so it must have a context before any
        // frame arrives.
        if (activity == null) activity = MasterAPI.getInstance().getActivity();
        this.pushOrders = pushOrder;
        String url = "" + ApiPaths.socketUrl + "session_id=" + sessionId + "&order_id=";
        Log.d(ApiPaths.logTag, "wsk_url--"+ApiPaths.socketUrl);
        OkHttp instance = OkHttp.getInstance(activity);
        // The old connection is closed before the new one is opened with this class's listener.
        instance.wbsClose();
        instance.wbsConnect(activity, url, wsListener);
        instance.mHandler.sendEmptyMessageDelayed(OkHttp.MSG_FIRST, 2 * 60 * 1000);
    }

    /**
     * Asks the server for orders whose callbacks were not delivered. Only when status is 0 and the
     * list is non-empty does it open the socket to replay them. A non-zero status toasts the
     * server message, and an empty list or a failed request changes nothing.
     */
    public void fetchPushOrders(Context context) {
        ParamsGenerate generate = new ParamsGenerate(context);
        String data = generate.getHttpParams("/pay/order/get_push_orders", 1);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, dataParam, true, new OKHttpCallback<PushOrderBean>() {
            @Override
            public void onSuccess(String result, PushOrderBean bean) {
                LogUtil.d(ApiPaths.logTag, ": " + result);
                if (bean.getData() != null) {
                    if (bean.getStatus() == 0) {
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            LogUtil.d(ApiPaths.logTag, "有异常订单，size=" + bean.getData().size());
                            connectWebSocket(ApiPaths.sessionId, bean.getData());
                        }
                    } else {
                        ToastUtils.clientToastShort(MasterAPI.getInstance().getActivity(), bean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, ": " + e.getMessage());
            }
        });
    }

    //保存异步数据
    private void saveAsyncList(List<String> list) {
        // Stores the list as a JSON array under "asynList", the key the connected branch reads
        // back. An empty list is saved as "[]", which is not an empty string, so it is reloaded as
        // an empty list.
        String jsonStr = new Gson().toJson(list);
        XPreferenceUtil.savePreference(activity, "asynList", jsonStr);
    }

    /**
     * Converts epoch milliseconds to whole seconds, truncating: 1700000000123 gives 1700000000,
     * and null gives 0. Because the value goes through a string and Integer.valueOf, anything past
     * 2147483647 seconds throws NumberFormatException instead of wrapping.
     */
    public static int dateToSeconds(Date date) {
        if (date == null) {
            return 0;
        }
        return Integer.valueOf(String.valueOf(date.getTime() / 1000));
    }

    /**
     * Runs until the device is recorded active. While "data_active" is unset, it posts the
     * activation, and the reply's send flag decides whether AdManager reports it. A missing send
     * field reports; send false does not; a reply that is not JSON skips the report. All three
     * still set the flag. A failed request leaves the flag unset, so the next call tries again.
     */
    public void reportDeviceActive(Context context) {


        // The context must be an Activity or the cast throws ClassCastException. It also replaces
        // the shared activity field.
        this.activity = (Activity) context;
      /*查看设备是否激活，未激活则调用接口上报*/
        boolean isActive = XPreferenceUtil.getPreference(activity, "data_active", false);
        if (!isActive) {

            ParamsGenerate generate = new ParamsGenerate(activity);
            String data = generate.getHttpParams("/sdk/device_active", 1);
            OkHttpParams dataParam = new OkHttpParams();
            dataParam.put("data", data);
            String url = generate.getPrefixURL(ApiPaths.hostPrefix);
            OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback() {
                @Override
                public void onFailure(Exception e) {
                    LogUtil.d(ApiPaths.logTag, "active onFailure");
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String result, Object obj) {
                    LogUtil.d(ApiPaths.logTag, "active onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(result);
                        if (jobj.has("send")) {
                            boolean isSend = jobj.optBoolean("send");
                            if (isSend) {
                                LogUtil.d(ApiPaths.logTag, "send = true,开始激活上报");
                                AdManager.getInstance().onActivate(activity);
                            } else {
                                LogUtil.d(ApiPaths.logTag, "send = false,不进行激活上报");
                            }
                        } else {
                            LogUtil.d(ApiPaths.logTag, "缺少send字段,开始激活上报");
                            AdManager.getInstance().onActivate(activity);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //激活上报之后再记下已激活:插件只在首次激活时上报
                    XPreferenceUtil.savePreference(activity, "data_active", true);
                }
            });
        }


    }


    /**
     * Posts the stored session id to the box host as a plain field, without the "data" wrapper
     * used elsewhere, and leaves parsing to the caller's callback. fetchSdkConfig overwrites
     * boxHost from the config's box block.
     */
    public void verifySession(final OKHttpCallback<BoxUser> callback) {
        if (activity == null) activity = MasterAPI.getInstance().getActivity();

        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("session_id", ApiPaths.sessionId);

        OkHttp.getInstance(activity).post(ApiPaths.boxHost + "/api/v1/login/sp_session", dataParam, callback);
    }

    /**
     * Passes the access token as "Bearer " plus the token under the Authorization key through
     * postHeader, instead of the encoded data field the other calls use.
     */
    public void refreshToken(String accessToken, OKHttpCallback callback) {
        if (activity == null) activity = MasterAPI.getInstance().getActivity();

        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("Authorization", "Bearer " + accessToken);
        OkHttp.getInstance(activity).postHeader(ApiPaths.boxHost + "/api/v1/auth/refresh", dataParam, callback);
    }

    /**
     * Startup entry. It resets DomainManager's domain index, then runs a first pass with noRetry
     * true. That pass leaves configLoaded untouched, so a later config failure still gets one
     * retry pass.
     */
    public void initSdk(Activity activity, InitConfigCallback callback) {
        //重置域名索引
        DomainManager.getInstance().resetDomainIndex();
        loadDomainThenConfig(activity, true, callback);
    }

    /**
     * Adds the SDK version from the base config, with sp_box and sp_mall set to 1, to the config
     * request. fetchSdkConfig reads the box and mall blocks of the reply.
     */
    private ParamsGenerate buildConfigParams(Context context) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("ver", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
        generate.put("sp_box", 1);
        generate.put("sp_mall", 1);
        return generate;
    }

    /**
     * Decides what a failed config pass does next. While configLoaded is false, it runs
     * loadDomainThenConfig again with noRetry false. Once such a pass has resolved a domain, the
     * next failure shows the exit dialog on the UI thread. Example: the initSdk pass fails, the
     * retry resolves a domain and fails again, and the player sees the exit dialog.
     */
    private void retryInit(final Activity mainActivity, final InitConfigCallback callback) {
        if (!configLoaded) {
            loadDomainThenConfig(mainActivity, false, callback);
        } else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExitDialog(MasterAPI.getInstance().getActivity());
                }
            });
        }
    }

    /**
     * Encrypts each domain with DomainManager and the dec_domain_key string resource, then stores
     * the arrays under "main_services" and "get_services". Both strings are parsed before anything
     * is saved, so a malformed second list, or the text "null" that Gson writes for a null list,
     * leaves both preferences unchanged.
     */
    private void saveServices(Context context, String mainService, String getService) {
        String decKey = context.getResources().getString(XResourceUtil.getStringId(context, "dec_domain_key"));
        try {
            JSONArray jsonMain = new JSONArray(mainService);
            JSONArray jsonGet = new JSONArray(getService);

            JSONArray newMainArray = new JSONArray();
            JSONArray newGetArray = new JSONArray();

            if (mainService != null && mainService.length() > 0) {
                for (int i = 0; i < jsonMain.length(); i++) {
                    String mainDomain = jsonMain.getString(i);
                    String mainEncrypted = DomainManager.encrypt(mainDomain, decKey);
                    newMainArray.put(mainEncrypted);
                }

                XPreferenceUtil.savePreference(context, "main_services", newMainArray.toString());
            }

            if (getService != null && getService.length() > 0) {
                for (int i = 0; i < jsonGet.length(); i++) {
                    String getDomain = jsonGet.getString(i);
                    String getEncrypted = DomainManager.encrypt(getDomain, decKey);
                    newGetArray.put(getEncrypted);
                }

                XPreferenceUtil.savePreference(context, "get_services", newGetArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking dialog with the cancel button hidden and setCancelable(false), so the player can
     * only open the customer service page or quit. Quitting finishes the activity and ends the
     * process with System.exit(0).
     */
    private void showExitDialog(final Activity activity) {

        final MainDialog mMainDialog = new MainDialog(activity);
        mMainDialog.setCancelIsGone(true);
        mMainDialog.setCancelText("");
        mMainDialog.setConfirmText("退出游戏");
        mMainDialog.setImage(activity.getResources().getDrawable(XResourceUtil.getMipmapId(activity, "wechat_qrcode")));
        mMainDialog.setTipText("系统异常,请微信扫码或联系客服 ");
        mMainDialog.setOtherText("联系客服");
        mMainDialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainDialog.dismiss();
                CustomerDialog customerDialog = new CustomerDialog(activity, false);
                // The service page address comes from the kf_address53 string resource.
                customerDialog.setServiceUrl(activity.getResources().getString(XResourceUtil.getStringId(activity, "kf_address53")));
                customerDialog.show();

            }
        });
        mMainDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainDialog.dismiss();
                activity.finish();
                System.exit(0);

            }
        });
        mMainDialog.setCancelable(false);
        mMainDialog.show();
    }

    private void logPayCallback(String orderId, String amount) {
        sendPayCallbackLog(orderId, amount);
    }

    /**
     * Posts the username, order id and amount to the pay callback log endpoint. The reply is only
     * logged, so a failed log is not retried.
     */
    public void sendPayCallbackLog(String orderId, String amount) {
        if (activity == null) activity = MasterAPI.getInstance().getActivity();
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("username", MasterAPI.getInstance().getUserName());
        generate.put("order_id", orderId);
        generate.put("amount", amount);
        String data = generate.getHttpParams("/sdk/callback_pay_log", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, ": " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, String data) {
                LogUtil.d(ApiPaths.logTag, "callBackPayLog: " + result);
            }
        });
    }

    /**
     * Posts a behavior record with the current time in epoch seconds, from dateToSeconds, and the
     * session id. true selects the login path and false the logout path. Results are only logged.
     */
    private void reportBehavior(boolean isBehavior) {
        if (activity == null) activity = MasterAPI.getInstance().getActivity();
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("behavior_time", dateToSeconds(new Date()));
        generate.put("session_id", ApiPaths.sessionId);
        String data = "";
        if (isBehavior)
            data = generate.getHttpParams("/user/behavior_record/login", 1);
        else
            data = generate.getHttpParams("/user/behavior_record/logout", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "上报行为失败");
            }

            @Override
            public void onSuccess(String result, Object success) {
                LogUtil.d(ApiPaths.logTag, "上报行为成功");
            }
        });


    }

    public void reportLogin() {
        reportBehavior(true);
    }

    public void reportLogout() {
        reportBehavior(false);
    }

    /**
     * Reports a valid user with the caller's isNew value as valid_user_type. It passes false as
     * the third post argument, where most calls here pass true, and only logs the reply.
     */
    public void reportValidUser(Context context, String gameSid, int isNew) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("username", MasterAPI.getInstance().getUserName());
        generate.put("valid_user_type", isNew);
        generate.put("_sid", gameSid);
        String data = generate.getHttpParams("sdk/valid_user", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, params, false, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "发送有效用户数据: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "发送有效用户数据返回: " + result);
            }
        });
    }

    /**
     * Sends the server id and role level for reward tracking. The outcome is only logged.
     */
    public void saveGameLevel(Context context, GameData gamedata) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("game_sid", gamedata.getServerid());
        generate.put("level", gamedata.getLevel());
        String data = generate.getHttpParams("/reward/reward/game_level", 1);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "保存游戏等级: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "保存游戏等级: " + result);
            }
        });
    }

    /**
     * Sends the server id when a role is created. The outcome is only logged.
     */
    public void saveCreateRole(Context context, GameData gamedata) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("game_sid", gamedata.getServerid());
        String data = generate.getHttpParams("/reward/reward/create_role", 1);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "保存创角事件: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "保存创角事件: " + result);
            }
        });
    }

    /**
     * Reports entering a server with a role level. Data type 1 always sends "0"; otherwise a level
     * of "0" is sent as "1". For example, type 2 at level "0" sends "1", and at "35" sends "35".
     * On that second path getLevel() must not be null, since equals is called on it.
     */
    public void enterGame(final Context context, final GameData gamedata, String userName) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("username", userName);
        generate.put("_sid", gamedata.getServerid());
        generate.put("role", gamedata.getRoleName());
        if (gamedata.getDataType() == 1) {
            generate.put("role_level", "0");
        } else {
            generate.put("role_level", gamedata.getLevel().equals("0") ? "1" : gamedata.getLevel());
        }
        String data = generate.getHttpParams("/sdk/enter_game", 1);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "进入游戏发送失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "进入游戏发送成功: " + result);
                try {
                    // The device is marked active before the reply is parsed, so entering the game
                    // also stops later reportDeviceActive posts. send false ends here, while send
                    // true or a missing send passes the game data, serialized to JSON, to
                    // AdManager.onRoleActive.
                    XPreferenceUtil.savePreference(context, "data_active", true);
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.has("send")) {
                        if (!jobj.optBoolean("send")) {
                            return;
                        }
                        LogUtil.d(ApiPaths.logTag, "send =true,开始活跃上报");
                    } else {
                        LogUtil.d(ApiPaths.logTag, "缺少send,开始活跃上报");
                    }
                    AdManager adManager = AdManager.getInstance();
                    JSONObject gameJson = new JSONObject(new Gson().toJson(gamedata));
                    adManager.onRoleActive(gameJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void submitPayOrder(Context context, GameData gamedata, String userName, String amount, String product, String extra) {
        if (!TextUtils.isEmpty(ApiPaths.socketUrl) && ApiPaths.socketUrl.startsWith("wss://")) {
            Log.i(ApiPaths.logTag, "关闭连接:wbsClose 2 ");
            OkHttp.getInstance(context).wbsClose();
            connectWebSocket(ApiPaths.sessionId, null);
            // connectWebSocket has already queued MSG_FIRST, so this queues a second one with the
            // same 120000 ms delay.
            OkHttp.getInstance(context).mHandler.sendEmptyMessageDelayed(OkHttp.MSG_FIRST, 2 * 60 * 1000);
        }
        // This builder uses the two-argument form with false, unlike the rest of the class. sdk
        // and plf are fixed at 3.
        ParamsGenerate generate = new ParamsGenerate(context, false);
        generate.put("username", userName);
        generate.put("_sid", gamedata.getServerid());
        generate.put("role_name", gamedata.getRoleName());
        generate.put("amount", amount);
        generate.put("product", product);
        generate.put("extra", extra);
        generate.put("session_id", ApiPaths.sessionId);
        generate.put("sdk",3);
        generate.put("plf",3);

        // device_info carries whatever getImei returns for this context.
        generate.put("device_info", XDeviceManager.getInstance().getImei(context));
        generate.put("mch_app_name", CommonUtil.getAppName(context));
        generate.put("mch_app_id",context.getPackageName());
        String data = generate.getHttpParams("/pay/order/submit", 0);
        try {
            JSONObject param = new JSONObject();
            param.put("data", data);
            XCommUtil.startWebViewActivityForPay(context, generate.getPrefixURL(ApiPaths.hostPrefix), param.toString(), "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the SDK config, spreads it over MasterAPI fields, ApiPaths hosts and preferences,
     * and reports 1 to the callback. With noRetry true, any status is accepted and failures stop
     * here. With noRetry false, a failed request, a non-zero status or a parse error goes to
     * retryInit. The callback is called only on success, so after the exit dialog the caller hears
     * nothing.
     */
    public void fetchSdkConfig(final boolean noRetry, final Activity activity, final InitConfigCallback callback) {
        ParamsGenerate generate = buildConfigParams(activity);
        String data = generate.getHttpParams("/sdk/config", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogUtil.d(ApiPaths.logTag, "初始化请求失败 ");
                if (!noRetry) {
                    retryInit(activity, callback);
                }
            }

            @Override
            public void onSuccess(String result, Object obj) {
                try {
                    JSONObject mainJobj = new JSONObject(result);
                    int status = mainJobj.optInt("status");
                    if ((status == 0) || noRetry) {
                        JSONObject jobj = mainJobj.optJSONObject("config");
                        // optInt leaves a missing switch at 0, but getInt for qrcode_login throws
                        // when the key is absent. A missing config object also throws here. Both
                        // end in the catch below, which handles them like any parse error.
                        int agreement_confirmation_switch = jobj.optInt("agreement_confirmation_switch");
                        MasterAPI.getInstance().isOpenStartUpScheme = agreement_confirmation_switch;
                        MasterAPI.getInstance().gameurl = jobj.optString("enter_url");
                        MasterAPI.getInstance().qrcode_login = jobj.getInt("qrcode_login");
                        // adult_verify arrives as a string. Anything that is not an integer,
                        // including the empty string optString gives for a missing key, sets the
                        // flag to 1.
                        try {
                            String adultVerify = jobj.optString("adult_verify");
                            MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(adultVerify);
                        } catch (Exception e) {
                            MasterAPI.getInstance().mIsIdcardVerify = 1;
                        }
                        // buoy is only overwritten when present, so a missing value keeps whatever
                        // MasterAPI held before.
                        if (!TextUtils.isEmpty(jobj.optString("buoy"))) {
                            MasterAPI.getInstance().buoy = Integer.parseInt(jobj.optString("buoy"));
                        }
                        if (MasterAPI.getInstance().isSupportH5()) {
                            if (!TextUtils.isEmpty(jobj.optString("native"))) {
                                MasterAPI.getInstance().nativeStatus = Integer.parseInt(jobj.optString("native"));
                            }
                        } else {
                            // 不支持h5时固定为1
                            MasterAPI.getInstance().nativeStatus = 1;
                        }

                        // channel_offline is copied as an int; a missing key gives 0.
                        MasterAPI.getInstance().obtainedStatus = jobj.optInt("channel_offline");

                        // The same config object is also mapped whole into ConfigInfo. The fields
                        // above are read from the raw JSON, and everything below comes from this
                        // bean.
                        ConfigInfo configInfo = new Gson().fromJson(jobj.toString(), ConfigInfo.class);

                        MasterAPI.getInstance().setConfigInfo(configInfo);

                        // Box addresses are replaced only when the block is present. An absent
                        // block leaves the earlier ApiPaths values, which verifySession then uses.
                        if (configInfo.getSpBox() != null) {
                            ApiPaths.boxHost = configInfo.getSpBox().getApiUrl();
                            ApiPaths.boxHomeUrl = configInfo.getSpBox().getHomeUrl();
                            ApiPaths.boxMessageUrl = configInfo.getSpBox().getMessageUrl();
                            ApiPaths.boxDownloadUrl = configInfo.getSpBox().getAndroidDownloadLink();
                        }

                        // The mall home page is replaced only by a non-empty value.
                        if (configInfo.getSpMall() != null) {
                            String homeUrl = configInfo.getSpMall().getHomeUrl();
                            if (!TextUtils.isEmpty(homeUrl)) {
                                ApiPaths.mallHomeUrl = homeUrl;
                            }
                        }

                        // The service lists go back through Gson to JSON text so that saveServices
                        // can parse and encrypt each entry.
                        String mainService = new Gson().toJson(configInfo.getMainServices());
                        String getService = new Gson().toJson(configInfo.getGetServices());
                        saveServices(activity, mainService, getService);
                        // 启动动画开关
                        if (!TextUtils.isEmpty(jobj.optString("animation_switch"))) {
                            // The switch is saved from the bean, but only when the raw JSON has a
                            // non-empty animation_switch value; otherwise the stored preference is
                            // left as it was.
                            int animation_switch = configInfo.getAnimationSwitch();
                            XPreferenceUtil.savePreference(activity, "animation_switch", animation_switch);

                        }
                        // Only the splash image for the current orientation is downloaded on this
                        // start.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (!TextUtils.isEmpty(configInfo
                                    .getAnimationLandscape())) {
                                downloadSplashLogo(activity, configInfo
                                        .getAnimationLandscape());
                            }
                        } else {
                            if (!TextUtils.isEmpty(configInfo
                                    .getAnimationPortrait())) {
                                downloadSplashLogo(activity, configInfo
                                        .getAnimationPortrait());
                            }
                        }

                        // 1 is the only result code this method sends.
                        if (callback != null) {
                            callback.onResult(1, "");
                        }

                    } else {
                        retryInit(activity, callback);
                    }


                } catch (Exception e) {
                    // A parse failure still installs an empty ConfigInfo if none exists, so later
                    // getConfigInfo() callers such as checkUpdate and showLoadingDelayed get an
                    // object instead of null.
                    e.printStackTrace();
                    if (MasterAPI.getInstance().getConfigInfo() == null) {
                        MasterAPI.getInstance().setConfigInfo(new ConfigInfo());
                    }
                    LogUtil.d(ApiPaths.logTag, "初始化解析失败 ");
                    if (!noRetry) {
                        retryInit(activity, callback);
                    }

                }
            }
        });

    }


    /**
     * Downloads the splash image into the disk cache folder. Addresses without "http" are ignored,
     * and the download is skipped when the file exists and a finished download was recorded. It
     * uses the same resume and range handling as downloadApk, but its listener only records
     * completion, so failures leave no trace.
     */
    private void downloadSplashLogo(Context context, String logo) {
        if (!logo.contains("http")) {
            return;
        }
        // The file name is the text after the last slash, so an address ending in
        // "/img/splash.png" saves as splash.png.
        String fileName = logo.substring(logo.lastIndexOf("/") + 1);
        boolean isSplashDown = XPreferenceUtil.getPreference(context, "isSplashDown", false);
        // The isSplashDown flag is shared by every file name, so a new name still downloads
        // because its file is missing. The skip happens only when the file exists and the flag is
        // set.
        if (XDevicesUtil.fileIsExists(XDevicesUtil.getDiskCacheDir(context) + "/" + fileName) && isSplashDown) {
            return;
        }
        // The address is saved before the download starts, so it is stored even when the download
        // fails.
        XPreferenceUtil.savePreference(context, "sp_splash_logo", logo);

        String saveDir = XDevicesUtil.getDiskCacheDir(context);
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File apkFile = new File(saveDir, fileName);
        DownloadListener downloadListener = new DownloadListener() {
            private long total_size;

            @Override
            public void start(long totalSize) {
                total_size = totalSize;
            }

            @Override
            public void loading(int loaded) {
            }

            @Override
            public void complete(String filePath) {
                XPreferenceUtil.savePreference(context, "isSplashDown", true);
            }

            @Override
            public void loadfail(String msg) {

            }

            @Override
            public void fail(int errorCode, String msg) {

            }


        };
        // For a 500-byte partial file the download resumes at 499, and the seek below rewrites
        // that last byte. A missing or empty file starts at 0.
        long startPosition = apkFile.length();
        long endPosition = apkFile.length();
        // 已有部分文件时从最后一个字节处续传
        final long resumePosition = startPosition > 0 ? endPosition - 1 : endPosition;
        OkHttp.getInstance(context).download(logo, downloadListener, resumePosition, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a 206 partial-content reply is written; any other code, 200 included, goes
                // to the failure branch. total_size adds the offset to the remaining length: an
                // offset of 499 with 1000 bytes remaining gives 1499.
                if (response.code() == 206) {
                    final long total_size = resumePosition + response.body().contentLength();
                    // A zero remaining length counts as complete and leaves the file as it is.
                    if (response.body().contentLength() == 0) {
                        downloadListener.complete(fileName);
                        return;
                    }
                    downloadListener.start(total_size);
                    InputStream in = null;
                    BufferedInputStream bis = null;
                    RandomAccessFile rmf = null;
                    byte[] data = new byte[2048];
                    int len;
                    try {
                        in = response.body().byteStream();
                        bis = new BufferedInputStream(in);
                        // Mode "rwd" writes every content update to storage synchronously, and the
                        // seek places the incoming bytes at the resume offset, over the old tail.
                        rmf = new RandomAccessFile(apkFile, "rwd");
                        rmf.seek(resumePosition);
                        while ((len = bis.read(data)) != -1) {
                            rmf.write(data, 0, len);
                        }
                        downloadListener.complete(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadListener.loadfail(e.getMessage());
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                            if (rmf != null) {
                                rmf.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Non-206 replies are closed and reported with a generic network message.
                    response.close();
                    downloadListener.loadfail("请检查网络后重试或联系客服");
                }
            }
        });
    }

    /**
     * Reused across checkUpdate calls. Together with the isShowing check, this keeps repeated
     * checks from stacking prompts.
     */
    MainDialog updateDialog;

    /**
     * Compares the numeric GAME_VERSION with the config's latest version. When the game is older,
     * it stores downloadUrl, sets the update switch from the force flag and shows the install
     * prompt. When it is not older, the current downloadUrl is saved as the last one and nothing
     * is shown. Without a version control block the comparison is skipped, and the earlier
     * downloadUrl is used; on a fresh instance that is empty, which only cleans up and returns.
     */
    public void checkUpdate(final Activity activity) {
        ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        if (configInfo.getVersionControl() != null) {
            try {
                // Both versions must be plain integers. With remote "12" and local "10" the update
                // is offered. A value such as "1.2" throws, and the catch continues with the
                // current downloadUrl.
                int remoteGameVersion = Integer.parseInt(configInfo.getVersionControl().getLatestVersion());
                int gameVersion = Integer.parseInt(MainSDK.getGameConfig().get("GAME_VERSION"));
                if (gameVersion < remoteGameVersion) {
                    downloadUrl = configInfo.getVersionControl().getDownloadUrl();
                    if (configInfo.getVersionControl().isForceUpdate()) {
                        MasterAPI.getInstance().getConfigInfo().setUpdateSwitch(1);
                    } else {
                        MasterAPI.getInstance().getConfigInfo().setUpdateSwitch(0);
                    }
                } else {
                    // At this point downloadUrl still holds any earlier value, an empty string on
                    // a fresh instance. That value becomes the baseline for the comparison below.
                    XPreferenceUtil.savePreference(activity, "last_download_url", downloadUrl);

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Before Android 10 (Q) files go to the public Download folder; from Q on they go to the
        // app cache. downloadApk and installDownloadedApk follow the same rule, so all three agree
        // on the path.
        String saveDir = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveDir = activity.getCacheDir().getPath();
        }

        File apkFile = null;
        String fileName = "";
        if (!TextUtils.isEmpty(downloadUrl)) {
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            apkFile = new File(saveDir, fileName);
        }

        // The saved address defaults to the current one, so when nothing is saved they match and
        // nothing is deleted. When the addresses differ, the file named after the current address
        // is deleted, so the download starts from zero instead of resuming a stale copy.
        String downloadUrlCache = XPreferenceUtil.getPreference(activity, "last_download_url", downloadUrl);
        if (TextUtils.isEmpty(downloadUrl)) {
            deleteOldApk(activity, apkFile, fileName);
            return;
        } else if (!downloadUrl.equals(downloadUrlCache)) {
            deleteOldApk(activity, apkFile, fileName);
        }
        fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        apkFile = new File(saveDir, fileName);
        if (updateDialog == null) {
            updateDialog = new MainDialog(activity);
        }
        updateDialog.setCancelIsGone(true);
        int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdateSwitch();
        // A forced update (switch 1) hides the "later" button, stops outside touches and consumes
        // every key but search, including back. setCancelable(true) further down runs in every
        // case, so for a forced update the key listener and the outside-touch setting keep the
        // dialog open.
        if (update_switch == 1) {
            updateDialog.setOtherIsGone(true);
            updateDialog.setCancelable(false);
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 强制更新时拦截除搜索键以外的按键
                    return keyCode != KeyEvent.KEYCODE_SEARCH;
                }
            });
            updateDialog.setCanceledOnTouchOutside(false);
        }
        // The cancel button ("继续游玩") was hidden above; it and the other button ("下次再说") only
        // dismiss the dialog.
        updateDialog.setTipText("发现新版本,是否安装?");
        updateDialog.setCancelText("继续游玩");
        updateDialog.setOtherText("下次再说");
        updateDialog.setConfirmText("立即安装");
        updateDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();

            }
        });
        updateDialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        // InstallClickListener receives this service, the activity and the switch value, and
        // handles the install button.
        updateDialog.setOnConfirmListener(new InstallClickListener(this, activity, update_switch));
        updateDialog.setCancelable(true);
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }


    }

    /**
     * Deletes the local file if it exists. From Android 10 on it also deletes the entry with the
     * same name in the public Downloads collection, where installDownloadedApk copies the APK. A
     * null file skips the first step only.
     */
    private void deleteOldApk(Activity activity, File file, String fileName) {
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Uri deleteUri = FileManagerUtils.getFileUri(activity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileName);
            if (deleteUri != null) {
                FileManagerUtils.deleteForUri(activity, deleteUri);
            }

        }

    }

    /**
     * Starts at most one APK download at a time. Addresses without "http" or ".apk" are ignored,
     * and the downloading flag blocks further calls until the handler receives complete or
     * failure. Listener events become handler messages, so the dialog and install steps run on the
     * handler's thread while the file is written in the Callback.
     */
    final void downloadApk(final Activity activity, String apkUrl) {
        if (!apkUrl.contains("http")) {
            return;
        }
        if (!apkUrl.contains(".apk")) {
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        String saveDir = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveDir = activity.getCacheDir().getPath();
        }
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File apkFile = new File(saveDir, fileName);
        DownloadListener downloadListener = new DownloadListener() {
            private long total_size;

            @Override
            public void start(long totalSize) {
                total_size = totalSize;
                downloadHandler.sendEmptyMessage(messageStart);
            }

            // Integer division truncates. total_size is divided by 1024 twice but loaded only
            // once, so loaded is read as kilobytes: a total of 10485760 bytes with 3072 loaded
            // reads "3m/10m".
            @Override
            public void loading(int loaded) {
                final String size = (total_size / 1024 / 1024) + "m";
                final String progress = (loaded / 1024) + "m";
                Message message = new Message();
                message.what = messageProgress;
                message.obj = progress + "/" + size;
                downloadHandler.sendMessage(message);
            }

            @Override
            public void complete(String filePath) {
                Message message = new Message();
                message.what = messageComplete;
                message.obj = filePath;
                downloadHandler.sendMessage(message);
            }

            @Override
            public void loadfail(String msg) {
                Message message = new Message();
                message.what = messageFailed;
                message.obj = msg;
                downloadHandler.sendMessage(message);
            }

            // Both failure callbacks map to the same message, and errorCode is dropped.
            @Override
            public void fail(int errorCode, String msg) {
                Message message = new Message();
                message.what = messageFailed;
                message.obj = msg;
                downloadHandler.sendMessage(message);
            }
        };
        // Same resume rule as the splash download: a 5000000-byte partial file resumes at 4999999,
        // and a 206 body of 20000001 bytes then gives a total of 25000000.
        long startPosition = apkFile.length();
        long endPosition = apkFile.length();
        // 已有部分文件时从最后一个字节处续传
        final long resumePosition = startPosition > 0 ? endPosition - 1 : endPosition;
        OkHttp.getInstance(activity).download(apkUrl, downloadListener, resumePosition, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 206) {
                    final long total_size = resumePosition + response.body().contentLength();
                    // An empty 206 body is reported as complete, so the install step runs on the
                    // file as it is.
                    if (response.body().contentLength() == 0) {
                        downloadListener.complete(fileName);
                        return;
                    }
                    downloadListener.start(total_size);
                    InputStream in = null;
                    BufferedInputStream bis = null;
                    RandomAccessFile rmf = null;
                    byte[] data = new byte[2048];
                    int len;
                    try {
                        in = response.body().byteStream();
                        bis = new BufferedInputStream(in);
                        rmf = new RandomAccessFile(apkFile, "rwd");
                        rmf.seek(resumePosition);
                        while ((len = bis.read(data)) != -1) {
                            rmf.write(data, 0, len);
                        }
                        downloadListener.complete(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadListener.loadfail(e.getMessage());
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                            if (rmf != null) {
                                rmf.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.close();
                    downloadListener.loadfail("请检查网络后重试或联系客服");
                }
            }
        });
    }

    /**
     * From Android 10 on, the cached APK is copied into the public Downloads collection, and its
     * content Uri is looked up by file name. Earlier versions build a FileProvider Uri for the
     * Download folder file, which requires a provider with the authority package name plus
     * ".fileprovider"; without one, getUriForFile throws IllegalArgumentException.
     */
    private void installDownloadedApk(Activity activity, String fileName) {
        String saveDir;
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveDir = activity.getCacheDir().getPath();
            FileManagerUtils.copyPrivateToPublic(activity, new File(saveDir, fileName).toString(), "", fileName, "application/vnd.android.package-archive");
            apkUri = FileManagerUtils.getFileUri(activity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileName);
        } else {
            saveDir = Environment.getExternalStorageDirectory() + "/Download";
            apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(saveDir, fileName));
        }


        CommonUtil.installApk(activity, apkUri);
    }


    /**
     * After 4000 ms, creates the progress dialog once and shows it only for forced updates (switch
     * 1). A missing or finishing activity skips the step, and any exception is only printed. The
     * Handler is bound to the thread that calls this method, normally the download handler's
     * thread.
     */
    private void showLoadingDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SdkService.this.activity == null || SdkService.this.activity.isFinishing()) {
                        return;
                    }
                    int updateSwitch = MasterAPI.getInstance().getConfigInfo().getUpdateSwitch();
                    if (SdkService.this.loadingDialog == null) {
                        SdkService.this.loadingDialog = new MainLoadingDialog(SdkService.this.activity, "下载中 0m/0m");
                    }
                    if (updateSwitch == 1) {
                        SdkService.this.loadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 4000);
    }


    /*获取用户状态*/
    public void checkAntiAddiction(CertificationInfoCallback callback) {
        checkAntiAddictionWithAmount("", callback);
    }

    /**
     * Maps the anti-addiction reply to callback codes: 9 for a failed request, a parse error or
     * status -1; 12 for status -1 with the message "未登录"; 11 for an adult and 10 for a minor, each
     * with the age. Status 0, is_adult 0 and age 15 give onResult(10, 15, msg). Other statuses or
     * is_adult values call nothing. The holiday flag and date are stored first.
     */
    public void checkAntiAddictionWithAmount(String amount, final CertificationInfoCallback callback) {
        if (activity == null) activity = MasterAPI.getInstance().getActivity();
        String data;
        OkHttpParams params;
        String url;
        ParamsGenerate generate = new ParamsGenerate(activity);
        // An empty amount leaves the field out of the request, which is the form
        // checkAntiAddiction uses.
        if (!TextUtils.isEmpty(amount)) {
            generate.put("amount", amount);
        }
        data = generate.getHttpParams("/user/center/anti_addiction", 0);
        params = new OkHttpParams();
        params.put("data", data);
        url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(9, 0, e.getMessage());
                }
            }

            @Override
            public void onSuccess(String result, Object success) {
                Log.i(ApiPaths.logTag, result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    int status = jobj.optInt("status");
                    int is_adult = jobj.optInt("is_adult");
                    int age = jobj.optInt("age");
                    String msg = jobj.optString("msg");
                    int is_holiday = jobj.optInt("is_holiday");
                    String current_date = jobj.optString("current_date");
                    MasterAPI.getInstance().setIsHoliday(is_holiday);
                    MasterAPI.getInstance().setCurrentDate(current_date);
                    if (status == -1) {
                        if (callback != null) {
                            if (msg.equals("未登录")) {
                                callback.onResult(12, 0, msg);
                            } else {
                                callback.onResult(9, 0, msg);
                            }
                        }
                    } else if (status == 0) {
                        if (is_adult == 1) {
                            if (callback != null) {
                                callback.onResult(11, age, msg);
                            }
                        } else if (is_adult == 0) {
                            if (callback != null) {
                                callback.onResult(10, age, msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(9, 0, e.getMessage());
                    }
                }

            }
        });
    }

    /**
     * Sets MasterAPI.isHasVoucher from the reply. It is true only when status is 0 and the reply
     * reports an available voucher; a failure or any other status clears it. Fields are posted
     * plainly, with json=1, to hostPrefix instead of the encoded data field.
     */
    public void checkVoucher(Activity activity) {

        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("version", XDeviceManager.getVersionName(activity));
        okHttpParams.put("json", 1);
        okHttpParams.put("session_id", ApiPaths.sessionId);

        OkHttp.getInstance(activity).post(ApiPaths.hostPrefix + "user/voucher/is_had_available_voucher", okHttpParams, new OKHttpCallback<Voucher>() {
            @Override
            public void onSuccess(String result, Voucher voucher) {
                if (voucher.getStatus() == 0) {
                    MasterAPI.getInstance().isHasVoucher = voucher.isHadAvailableVoucher();
                } else
                    MasterAPI.getInstance().isHasVoucher = false;

            }

            @Override
            public void onFailure(Exception e) {
                MasterAPI.getInstance().isHasVoucher = false;
            }
        });
    }

    /**
     * Posts plain fields for the announcement; type is sent only when typeWebAddress is 3. The
     * caller's callback receives the parsed Notice or the failure.
     */
    public void fetchNotice(Context context, String gameId, int typeWebAddress, final OKHttpCallback<Notice> callback) {
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("game_id", gameId);
        okHttpParams.put("version", XDeviceManager.getVersionName(context));
        okHttpParams.put("json", 1);
        if (typeWebAddress == 3) {
            okHttpParams.put("type", typeWebAddress);
        }
        OkHttp.getInstance(context).post(ApiPaths.hostPrefix + ApiPaths.announcementPath, okHttpParams, callback);
    }

    /**
     * Stores the advertise config in MasterAPI and passes the raw reply to the callback, but only
     * when status is 0. Other statuses, parse errors and failed requests only log, so the callback
     * may never be called.
     */
    public void fetchAdConfig(Context context, final ADConfigCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(context);
        String data = generate.getHttpParams("/advertise/config", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "获取ID失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object o) {
                LogUtil.d(ApiPaths.logTag, "获取广告ID: " + result);

                try {
                    JSONObject jResult = new JSONObject(result);
                    int status = jResult.optInt("status");
                    JSONObject jconfig = jResult.optJSONObject("config");
                    if (status == 0) {

                        AdvertiseConfig advertiseConfig = new Gson().fromJson(jconfig.toString(), AdvertiseConfig.class);

                        MasterAPI.getInstance().setAdvertiseConfig(advertiseConfig);
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns data.openlink through onResult when status is 0. A failed request, a non-zero status
     * or a parse error each report code 1 with a message starting with "获取失败". The callback is
     * used without a null check, so it must be provided.
     */
    public void fetchCustomerServiceUrl(Activity activity, final WXCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("username", MasterAPI.getInstance().getUserName());
        generate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        String data = generate.getHttpParams("/WeCom/AcmePrivateSphere/customer_service_mini_program_url", 0);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(1, "获取失败" + e.getMessage());
                LogUtil.d(ApiPaths.logTag, "获取URL失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "获取URL: " + result);
                try {
                    JSONObject jResult = new JSONObject(result);
                    int status = jResult.optInt("status");
                    String msg = jResult.optString("msg");
                    if (status == 0) {
                        String openlink = jResult.optJSONObject("data").optString("openlink");
                        callback.onResult(openlink);
                    } else {
                        callback.onFailure(1, "获取失败" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(1, "获取失败" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reply handling matches fetchCustomerServiceUrl; the guide key, server id and role id are
     * added to the request.
     */
    public void fetchMiniProgramUrl(Activity activity, String guideKey, String sid, String roleId, final WXCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("username", MasterAPI.getInstance().getUserName());
        generate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        generate.put("guide_key", guideKey);
        generate.put("_sid", sid);
        generate.put("role_id", roleId);
        String data = generate.getHttpParams("/WeCom/AcmePrivateSphere/mini_program_url", 0);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(1, "获取失败" + e.getMessage());
                LogUtil.d(ApiPaths.logTag, "获取URL失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "获取URL: " + result);
                try {
                    JSONObject jResult = new JSONObject(result);
                    int status = jResult.optInt("status");
                    String msg = jResult.optString("msg");
                    if (status == 0) {
                        String openlink = jResult.optJSONObject("data").optString("openlink");
                        callback.onResult(openlink);
                    } else {
                        callback.onFailure(1, "获取失败" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(1, "获取失败" + e.getMessage());
                }
            }
        });
    }

    /**
     * Passes the parsed detail bean to the callback without checking its status. A failed request
     * only logs, and the callback is not called.
     */
    public void fetchReceiveDetail(final Activity activity, GameData gamedata, final DetailCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("game_sid", gamedata.getServerid());
        String data = generate.getHttpParams("/reward/reward/receive_detail", 0);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback<RepackDetailedBean>() {
            @Override
            public void onSuccess(String result, RepackDetailedBean repackDetailedBean) {
                LogUtil.d(ApiPaths.logTag, ": " + result);
                if (callback != null) {
                    callback.onResult(repackDetailedBean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, ": " + e.getMessage());
            }
        });
    }

    /**
     * Claims a reward. Type 1 sends day and level, any other type sends money, and amount is
     * always sent. A non-zero status toasts the server message and skips the callback.
     */
    public void receiveRedPacket(final Activity activity, GameData gamedata, int type, String day, String level, String money, String amount, final ReceiveCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("game_sid", gamedata.getServerid());
        generate.put("role", gamedata.getRoleName());
        generate.put("type", type);
        if (type == 1) {
            generate.put("day", day);
            generate.put("level", level);
        } else {
            generate.put("money", money);
        }
        generate.put("amount", amount);
        String data = generate.getHttpParams("/reward/reward/receive", 1);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, "领取红包失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object obj) {
                LogUtil.d(ApiPaths.logTag, "领取红包成功: " + result);
                try {
                    JSONObject jResult = new JSONObject(result);
                    int status = jResult.optInt("status");
                    String msg = jResult.optString("msg");
                    if (status != 0) {
                        ToastUtils.toastShort(activity, msg);
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When status is 0 and rewards are on, it keeps the level and pay thresholds whose status is 0
     * in a new RepackData on MasterAPI, and the socket listener compares server_paysum against
     * those pay thresholds. Any entry with status 1 sets the new red packet flag. Pay entries with
     * statuses 0, 1, 0 keep two thresholds and set the flag. The callback gets the bean on every
     * successful request, whatever its status.
     */
    public void fetchRewardConfig(Activity activity, GameData gamedata, final RewardCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("game_sid", gamedata.getServerid());
        String data = generate.getHttpParams("/reward/reward/config", 0);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback<RepackBean>() {
            @Override
            public void onSuccess(String result, RepackBean bean) {
                LogUtil.d(ApiPaths.logTag, ": " + result);
                if (bean.getStatus() == 0 && bean.getReward_status() == 1) {
                    List<RepackData.LevelConfigBean> levelConfig = new ArrayList<>();
                    List<RepackData.PayConfigBean> payConfig = new ArrayList<>();
                    if (bean.getLevel_config().size() > 0) {
                        for (int i = 0; i < bean.getLevel_config().size(); i++) {
                            if (bean.getLevel_config().get(i).getStatus() == 0) {
                                RepackData.LevelConfigBean levelConfigBean = new RepackData.LevelConfigBean();
                                levelConfigBean.setLevel(bean.getLevel_config().get(i).getLevel());
                                levelConfig.add(levelConfigBean);
                            } else if (bean.getLevel_config().get(i).getStatus() == 1) {
                                XPreferenceUtil.savePreference(activity, "is_new_red_packe", true);
                            }
                        }
                    }
                    if (bean.getPay_config().size() > 0) {
                        for (int i = 0; i < bean.getPay_config().size(); i++) {
                            if (bean.getPay_config().get(i).getStatus() == 0) {
                                RepackData.PayConfigBean payConfigBean = new RepackData.PayConfigBean();
                                payConfigBean.setMoney(bean.getPay_config().get(i).getMoney());
                                payConfig.add(payConfigBean);
                            } else if (bean.getPay_config().get(i).getStatus() == 1) {
                                XPreferenceUtil.savePreference(activity, "is_new_red_packe", true);
                            }
                        }
                    }
                    RepackData repackData = new RepackData();
                    repackData.setLevel_config(levelConfig);
                    repackData.setPay_config(payConfig);
                    MasterAPI.getInstance().setRepackData(repackData);
                }
                if (callback != null) {
                    callback.onResult(bean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(ApiPaths.logTag, ": " + e.getMessage());
            }
        });
    }

    /**
     * Resolves the gateway domain through DomainManager, starting from the services JSON that
     * getServicesJson picks for noRetry, and sets hostPrefix to that domain plus "/". The config
     * is then fetched with noRetry false, so a failed fetch can still retry. A domain failure
     * shows the exit dialog on the UI thread and never calls the callback.
     */
    public void loadDomainThenConfig(final Activity activity, final boolean noRetry, final InitConfigCallback callback) {
        // 第一步：获取底层域名接口
        final String servicesJson = DomainManager.getInstance().getServicesJson(noRetry);

        // 第二步：通过域名接口获取网关域名
        DomainManager.getInstance().fetchDomains(activity, servicesJson, new DomainManager.DomainCallback() {
            @Override
            public void onDomainResolved(String domain) {
                // 第三步：设置网关域名
                ApiPaths.hostPrefix = domain + "/";

                if (!noRetry) {
                    // Only a retry pass marks the config as loaded, which makes the next retryInit
                    // show the exit dialog instead of looping.
                    configLoaded = true;
                }

                // 重置域名索引
                DomainManager.getInstance().resetDomainIndex();

                // 第四步：调用SDK配置接口
                fetchSdkConfig(false, activity, callback);
            }

            @Override
            public void onDomainFailed(String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showExitDialog(MasterAPI.getInstance().getActivity());
                    }
                });

            }
        });
    }

    /**
     * Copies every key of the CP data into the request, lets MasterAPI add its first-install
     * fields, and posts to the open auth path for the CP name. Status 0 caches the token, the
     * timestamp and the LoginResult JSON, then returns status 1. Any other status returns 404 with
     * a message such as "msg[错误码: 3]". The callback is called without a null check.
     */
    public void loginWithCp(final Context context, CPParams params, final String ad_account, final LoginCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(context);
        try {
            JSONObject cpData = params.getCPData();
            Iterator<String> iterator = cpData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString yields the text form of each value, so numbers and booleans are sent
                // as strings. An exception stops the copy, and the remaining keys are skipped.
                generate.put(key, cpData.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasterAPI.getInstance().checkAndProcessFirstInstall(generate);

        String data = generate.getHttpParams("/login/open_auth/!/platform" + "/" + params.getCpName(), 1);
        OkHttpParams paramsHttp = new OkHttpParams();
        paramsHttp.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, paramsHttp, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String result, LoginUserInfo loginUserInfo) {
                LogUtil.i("SPSDK", loginUserInfo.toString());
                LoginResult loginResult = new LoginResult();
                if (loginUserInfo.getStatus() == 0) {
                    MasterAPI.getInstance().saveAgainRegister();
                    loginResult.setResultStr(result);
                    loginResult.setSessionId(loginUserInfo.getSessionId());
                    loginResult.setTimestamp(loginUserInfo.getTimestamp());
                    loginResult.setToken(loginUserInfo.getUser().getToken());
                    loginResult.setMsg(loginUserInfo.getMsg());
                    loginResult.setUsername(loginUserInfo.getUser().getUsername());

                    String token = loginUserInfo.getUser().getToken();
                    LogUtil.i("SPSDK", loginUserInfo.getUser().getUsername());
                    MasterAPI.getInstance().setUserName(loginUserInfo.getUser().getUsername());

                    long timestamp = loginUserInfo.getTimestamp();
                    //缓存登录数据
                    XPreferenceUtil.savePreference(context, "token", token);
                    XPreferenceUtil.savePreference(context, "timestamp", timestamp + "");
                    // The cached LoginResult is saved before setStatus(1), so the stored JSON does
                    // not carry that status.
                    XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(loginResult));

                    loginResult.setStatus(1);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean is_register = jsonObject.optBoolean("is_register");
                        if (is_register && ad_account.contains("gdt")) {
                            JSONObject jsonEventReport = new JSONObject();
                            jsonEventReport.put("timestamp", timestamp);//用户登录时间
                            jsonEventReport.put("username", loginUserInfo.getUser().getUsername());//用户名
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String msg = loginUserInfo.getMsg() + "[错误码: " + loginUserInfo.getStatus() + "]";
                    Log.e(ApiPaths.logTag + "_ERROR", msg);
                    loginResult.setMsg(msg);
                    loginResult.setStatus(404);
                    ToastUtils.toastShort(context, msg);
                }
                callback.onResult(loginResult);
            }

            @Override
            public void onFailure(Exception e) {
                final LoginResult loginResult = new LoginResult();
                Log.e(ApiPaths.logTag + "_ERROR", e.getMessage());
                loginResult.setStatus(404);
                loginResult.setMsg(e.getMessage());
                callback.onResult(loginResult);
                ToastUtils.clientToastLong(context, e.getMessage());
            }
        });
    }

    /**
     * 二维码登录
     */
    public void verifyQrcodeLogin(Activity activity, String qrcodeUid, final QrCodeLoginCallback callback, boolean isAuth) {
        // Replaces the shared activity with this one and sends the scanned uid, adding is_auth
        // only when isAuth is true. On status 0 the raw reply goes to the callback; failures and
        // other statuses toast a message instead.
        this.activity = activity;
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("qrcode_uid", qrcodeUid);
        if (isAuth) {
            generate.put("is_auth", true);
        }
        String data = generate.getHttpParams("/user/qrcode_auth/verify_qrcode", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                ToastUtils.toastShort(SdkService.this.activity, e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object userInfo) {
                LogUtil.d(ApiPaths.logTag, result);
                try {
                    JSONObject jResult = new JSONObject(result);
                    int status = jResult.optInt("status");
                    String msg = jResult.optString("msg");
                    if (status == 0) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    } else {
                        ToastUtils.toastShort(SdkService.this.activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests the pay option settings with fixed page, postfix and name values plus the app
     * version. PayOptionCallback, built with this service, the activity and payResult, handles the
     * reply.
     */
    public void requestSysPay(final Activity activity, final MasterAPI.PaySysResult payResult) {
        final ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("page", "game");
        generate.put("postfix", "sdk_android_pay");
        generate.put("name", "sdk_安卓支付");
        generate.put("ver", XDeviceManager.getVersionName(activity));
        String data = generate.getHttpParams("/sdk/yapsw", 0);
        OkHttpParams dataParam = new OkHttpParams();
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new PayOptionCallback(this, activity, payResult));
    }

    /**
     * 发起支付
     */
    public void requestPay(final Activity activity, final String amount, final String extendInfo, final String productId, final String productname, CPParams cpParams, String cpname, JSONObject cpData, String username, String _sid, final PayCallback payCallback) {

        // Builds a combined-SDK pay order from the CP data and the order fields. On the UI thread
        // it turns the reply into a PayOrder: status 0 gives order status 7, with the order id as
        // both id and extend info; a non-zero status or a parse error gives 404. Every reply
        // outcome is stored with setPayOrder. A failed request reports 404 and toasts twice, but
        // stores nothing.
        ParamsGenerate generate = new ParamsGenerate(activity);
        if (cpParams != null) {
            try {
                JSONObject customParams = cpParams.getCPData();
                Iterator<String> iterator = customParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    generate.put(key, customParams.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams dataParam = new OkHttpParams();
        // These fields are put after the keys copied from cpParams; cpData goes in as a JSON
        // object under data.
        generate.put("cp", cpname);
        generate.put("data", cpData);
        generate.put("username", username);
        generate.put("amount", amount);
        generate.put("extra", extendInfo);
        generate.put("_sid", _sid);
        generate.put("product", productname);
        String data = generate.getHttpParams("/game/combine_sdk/pay", 1);
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.e(ApiPaths.logTag + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                ToastUtils.clientToastLong(activity, "支付请求失败:" + e.getMessage());
                PayOrder order = new PayOrder();
                order.setStatus(404);
                order.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(order);
                }
                ToastUtils.clientToastLong(activity, e.getMessage());
            }

            @Override
            public void onSuccess(final String result, Object obj) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final PayOrder order = new PayOrder();
                        try {
                            JSONObject jResult = new JSONObject(result);
                            int status = jResult.optInt("status");
                            String msg = jResult.optString("msg");
                            if (status == 0) {
                                final String orderid = jResult.getString("order_id");
                                // optDouble makes the money text decimal: an amount of 6 becomes
                                // "6.0", and a missing one becomes "NaN".
                                double amount = jResult.optDouble("amount");
                                order.setMoney(String.valueOf(amount));
                                order.setOrderid(orderid);
                                order.setExtendInfo(orderid);
                                order.setProductid(productId);
                                order.setProductname(productname);
                                order.setProductdesc("用于购买" + productname);
                                order.setStatus(7);
                                order.setMsg("获取支付信息成功,启动渠道支付");
                                order.setResult(result);
                                if (payCallback != null)
                                    payCallback.onResult(order);
                            } else {
                                order.setStatus(404);
                                order.setMsg(msg);
                                msg = TextUtils.isEmpty(msg) ? "数据解析错误,服务器返回的信息有误" : msg;
                                Log.e(ApiPaths.logTag + "_ERROR", msg);
                                ToastUtils.toastShort(activity, "支付请求失败:" + msg);
                                if (payCallback != null)
                                    payCallback.onResult(order);//返回有误消息
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(ApiPaths.logTag + "_ERROR", "错误提示,支付信息数据解析异常");
                            order.setStatus(404);
                            order.setMsg("支付信息数据解析异常");
                            if (payCallback != null)
                                payCallback.onResult(order);//返回有误消息
                            ToastUtils.clientToastLong(activity, "错误提示,支付信息数据解析异常");
                        }
                        MasterAPI.getInstance().setPayOrder(order);

                    }
                });
            }
        });
    }


    /**
     * Same order handling as requestPay, but posted to the open auth order path with the platform
     * string appended as given. It sends the role name and session id instead of the username and
     * CP name.
     */
    public void requestOpenAuthPay(final Activity activity, final String amount, final String extendInfo, final String productId, final String productname, String role_name, String sessionId,
                                   CPParams cpParams, final String platform, JSONObject cpData, String cpName, String _sid, final PayCallback payCallback) {

        ParamsGenerate generate = new ParamsGenerate(activity);
        if (cpParams != null) {
            try {
                JSONObject customParams = cpParams.getCPData();
                Iterator<String> iterator = customParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    generate.put(key, customParams.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams dataParam = new OkHttpParams();
        generate.put("_sid", _sid);
        generate.put("amount", amount);
        generate.put("extra", extendInfo);
        generate.put("product", productname);
        generate.put("role_name", role_name);
        generate.put("session_id", sessionId);
        String data = generate.getHttpParams("/pay/open_auth/order/!/platform/" + platform, 1);
        dataParam.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, dataParam, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.e(ApiPaths.logTag + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                ToastUtils.clientToastLong(activity, "支付请求失败:" + e.getMessage());
                PayOrder order = new PayOrder();
                order.setStatus(404);
                order.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(order);
                }
                ToastUtils.clientToastLong(activity, e.getMessage());
            }

            @Override
            public void onSuccess(final String result, Object obj) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final PayOrder order = new PayOrder();
                        try {
                            JSONObject jResult = new JSONObject(result);
                            int status = jResult.optInt("status");
                            String msg = jResult.optString("msg");
                            if (status == 0) {
                                final String orderid = jResult.getString("order_id");
                                double amount = jResult.optDouble("amount");
                                order.setMoney(String.valueOf(amount));
                                order.setOrderid(orderid);
                                order.setExtendInfo(orderid);
                                order.setProductid(productId);
                                order.setProductname(productname);
                                order.setProductdesc("用于购买" + productname);
                                order.setStatus(7);
                                order.setMsg("获取支付信息成功,启动渠道支付");
                                order.setResult(result);
                                if (payCallback != null)
                                    payCallback.onResult(order);
                            } else {
                                order.setStatus(404);
                                order.setMsg(msg);
                                msg = TextUtils.isEmpty(msg) ? "数据解析错误,服务器返回的信息有误" : msg;
                                Log.e(ApiPaths.logTag + "_ERROR", msg);
                                ToastUtils.toastShort(activity, "支付请求失败:" + msg);
                                if (payCallback != null)
                                    payCallback.onResult(order);//返回有误消息
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(ApiPaths.logTag + "_ERROR", "错误提示,支付信息数据解析异常");
                            order.setStatus(404);
                            order.setMsg("支付信息数据解析异常");
                            if (payCallback != null)
                                payCallback.onResult(order);//返回有误消息
                            ToastUtils.clientToastLong(activity, "错误提示,支付信息数据解析异常");
                        }
                        MasterAPI.getInstance().setPayOrder(order);

                    }
                });
            }
        });
    }


    /**
     * 合并登录
     *
     * @param context
     * @param cpParams
     * @param ad_account
     * @param callback
     */
    public void loginCombine(final Context context, CPParams cpParams, final String ad_account, final LoginCallback callback) {

        // Posts the CP name and data to the combined login path after MasterAPI adds its
        // first-install fields, and uses the LoginResult the server returned as the result. Status
        // 0 caches the token, timestamp and result, then sets status 1. A null body or any other
        // status becomes 404 with message and code; status 2 with msg "x" reads "x[错误码: 2]".
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("cp", cpParams.getCpName());
        generate.put("data", cpParams.getCPData());


        MasterAPI.getInstance().checkAndProcessFirstInstall(generate);

        String data = generate.getHttpParams("/game/combine_sdk/login", 1);
        OkHttpParams paramsHttp = new OkHttpParams();
        paramsHttp.put("data", data);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(context).post(url, paramsHttp, true, new OKHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(String result, LoginResult loginUserInfo) {
                LoginResult loginResult;
                if (loginUserInfo != null && loginUserInfo.getStatus() == 0) {
                    loginResult = loginUserInfo;
                    MasterAPI.getInstance().saveAgainRegister();
                    MasterAPI.getInstance().setUserName(loginUserInfo.getUsername());

                    loginResult.setResultStr(result);
                    String token = loginUserInfo.getToken();
                    long timestamp = loginUserInfo.getTimestamp();
                    //缓存登录数据
                    XPreferenceUtil.savePreference(context, "token", token + "");
                    XPreferenceUtil.savePreference(context, "timestamp", timestamp + "");
                    XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(loginResult));
                    loginResult.setStatus(1);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean is_register = jsonObject.optBoolean("is_register");
                        if (is_register && ad_account.contains("gdt")) {
                            JSONObject jsonEventReport = new JSONObject();
                            jsonEventReport.put("timestamp", timestamp);//用户登录时间
                            jsonEventReport.put("username", loginUserInfo.getUsername());//用户名
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (loginUserInfo == null) {
                        loginUserInfo = new LoginResult();
                    }
                    String msg = loginUserInfo.getMsg() + "[错误码: " + loginUserInfo.getStatus() + "]";
                    Log.e(ApiPaths.logTag + "_ERROR", msg);
                    loginUserInfo.setMsg(msg);
                    loginUserInfo.setStatus(404);
                    ToastUtils.toastShort(context, msg);
                }
                callback.onResult(loginUserInfo);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request returns a new LoginResult with 404 and the exception message,
                // and toasts the message as well.
                final LoginResult loginUserInfo = new LoginResult();
                Log.e(ApiPaths.logTag + "_ERROR", e.getMessage());
                loginUserInfo.setStatus(404);
                loginUserInfo.setMsg(e.getMessage());
                callback.onResult(loginUserInfo);
                ToastUtils.clientToastShort(context, e.getMessage());
            }
        });
    }
}

/*
 * Picks one ad reporting plugin, loads it by reflection and forwards app lifecycle and business
 * events to it. The constructor maps channel keys to AdChannelConfig entries. loadChannelIds reads
 * three channel ids, and init uses them, or the string from getChannel, to choose a config, create
 * its class and set activeChannel and eventName. init also caches the shared report fields that
 * fillCommonParams copies into outgoing JSON. Each forwarding method does nothing while adPlugin
 * is null, so calls made before a successful init are dropped.
 */
package app.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.jrtt.channel.util.JrttChannelUtil;
import app.ks.channel.util.KsChannelUtil;
import app.common.channel.util.ChannelUtil;

import app.ad.constants.ApiPaths;
import app.ad.plugin.ChannelBridge;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.utils.GDTReaderUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad平台管理器
 */
public class AdManager {

    private final String TAG = AdManager.class.getSimpleName();
    /**
     * Static and empty at first; init sets it to a key of channelConfigs, and the per-channel
     * checks in setUserUniqueId, onActivate, onPurchase and onRegister compare against it.
     */
    public static String activeChannel = "";//当前启用的“广告渠道”
    public static String channelJrtt = "jrtt";//头条
    public static String channelGdt = "gdt";//广点通
    public static String channelBaidu = "baidu";//百度
    public static String channelKuaishou = "kuaishou";//快手
    public static String channelUc = "uc";//UC
    private Map<String, AdChannelConfig> channelConfigs;//所有广告渠道的配置数据
    /**
     * Null until init creates a plugin; every forwarding method checks it first.
     */
    private ChannelBridge adPlugin;//当前使用的广告接口
    /**
     * False unless init finds IS_UP_MKT parsing to exactly 1; nothing sets it back to false.
     */
    private boolean isUpMkt;//是否上报
    private String packageName;//包名
    private String gameName;//游戏名
    private String accountId;//账户id
    private String userActionSetId;//用户行为集id
    private String channel;//渠道
    private String eventName = "";
    /**
     * Stays empty unless the isAgreeLoginScheme preference was true when init ran.
     */
    private String ip = "";//IP地址
    private String userAgent = "";//userAgent
    private Context context;
    private String jrttChannel;
    private String gdtChannel;
    private String ksChannel;
    /**
     * Registers five configs keyed by the public channel strings. The class names are only read in
     * init, so those classes need not be present until a plugin is loaded.
     */
    private AdManager() {
        channelConfigs = new HashMap<>();
        // 加入头条配置
        channelConfigs.put(channelJrtt, new AdChannelConfig()
                .setClassName("com.plugin.adstm.JrttAD")
                .setEventName("Tea_log")
                .setAppIdKey("JRTT_APPID")
                .setChannelKey("JRTT_CHANNEL")
        );
        // 加入广点通配置
        channelConfigs.put(channelGdt, new AdChannelConfig()
                .setClassName("com.plugin.adstm.GdtAD")
                .setEventName("gdt_action")
                .setAppIdKey("GDT_ACTIONSETID")
                .setChannelKey("GDT_APPSECRETKEY")
        );
        //加入百度配置
        channelConfigs.put(channelBaidu, new AdChannelConfig()
                .setClassName("com.plugin.adstm.BdAD")
                .setEventName("baidu_action")
                .setAppIdKey("BAIDU_USER_ACTION_SET_ID")
                .setChannelKey("BAIDU_APP_SECRET_KEY")
        );
        //加入快手配置
        channelConfigs.put(channelKuaishou, new AdChannelConfig()
                .setClassName("com.plugin.adstm.KsAd")
                .setEventName("[KS_LOG_1.0.12]")
                .setAppIdKey("KS_APPID")
                .setChannelKey("KS_APPNAME")
        );
        // 加入uc配置
        channelConfigs.put(channelUc, new AdChannelConfig()
                .setClassName("com.plugin.adstm.UCAD")
                .setEventName("GISM-LOGGER")
                .setAppIdKey("UC_APP_ID")
                .setChannelKey("UC_APP_NAME")
        );
    }

    /**
     * Must run after init has assigned adPlugin and eventName, since it starts the plugin with the
     * stored context and passes that eventName to LogUtil.logControl.
     */
    private void initPlugin() {
        if (adPlugin != null) {
            adPlugin.init(context);
            LogUtil.logControl(adPlugin, eventName, context);
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so INSTANCE is created once,
     * on demand.
     */
    private static class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Map<String, AdChannelConfig> getChannelConfigs() {
        return channelConfigs;
    }

    /**
     * Must run before init and getChannel, which read these fields; if it is skipped all three are
     * null, and init falls through to matching by the channel string.
     */
    public void loadChannelIds(Context context) {
        // 初始化各种channelId
        jrttChannel = JrttChannelUtil.getChannel(context);
        gdtChannel = GDTReaderUtil.getChannel(context);
        ksChannel = KsChannelUtil.getChannel(context);
        Log.d(TAG, "init: jrttChannel=" + jrttChannel);
        Log.d(TAG, "init: gdtChannel=" + gdtChannel);
        Log.d(TAG, "init: ksChannel=" + ksChannel);
    }

    /**
     * 配置广告平台公共字段
     */
    public JSONObject fillCommonParams(JSONObject resultJson, double amount) {
        // Writes into the caller's object and returns that same object, replacing any values
        // already stored under these names. Every non-payment report here passes amount 0. On a
        // JSONException only the trace is printed, and the partly filled object is still returned.
        try {
            resultJson.put("package_name", packageName);
            resultJson.put("game_name", gameName);
            resultJson.put("account_id", accountId);
            resultJson.put("user_action_set_id", userActionSetId);
            resultJson.put("channel", channel);
            resultJson.put("ip", ip);
            resultJson.put("user_agent", userAgent);
            resultJson.put("isUpMkt", isUpMkt);
            resultJson.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * 获得广告平台渠道标识
     */
    public String getChannel(Context context) {
        // Later non-empty sources overwrite earlier ones: SP_CHANNEL, then ChannelUtil, then the
        // jrtt, gdt and ks ids. With jrttChannel "a" and ksChannel "b", the result is "b". This is
        // the reverse of init, which prefers jrtt.
        String channel = MainSDK.getGameConfig().get("SP_CHANNEL");
        String oldChannel = ChannelUtil.getChannel(context.getApplicationContext(), "");
        if (!TextUtils.isEmpty(oldChannel)) {
            channel = oldChannel;
        }
        if (!TextUtils.isEmpty(jrttChannel)) {//头条
            channel = jrttChannel;
        }
        if (!TextUtils.isEmpty(gdtChannel)) {//广点通
            channel = gdtChannel;
        }
        if (!TextUtils.isEmpty(ksChannel)) {//快手channel
            channel = ksChannel;
        }
        Log.e(ApiPaths.logTag, "渠道号：" + channel);
        return channel;
    }

    /**
     * 初始化广告平台
     */
    public void init(Context context) {
        this.context = context;
        try {
            // 头条、广点通、快手的渠道号优先
            if (!TextUtils.isEmpty(jrttChannel)) {
                // Branch order sets priority: a non-empty jrtt id beats gdt, and gdt beats ks.
                // This plugin uses its no-argument constructor.
                activeChannel = channelJrtt;
                eventName = channelConfigs.get(activeChannel).getEventName();
                adPlugin = (ChannelBridge) Class.forName(channelConfigs.get(activeChannel).getClassName()).newInstance();
            } else if (!TextUtils.isEmpty(gdtChannel)) {
                activeChannel = channelGdt;
                eventName = channelConfigs.get(activeChannel).getEventName();
                adPlugin = (ChannelBridge) Class.forName(channelConfigs.get(activeChannel).getClassName()).newInstance();
            } else if (!TextUtils.isEmpty(ksChannel)) {
                activeChannel = channelKuaishou;
                eventName = channelConfigs.get(activeChannel).getEventName();
                // Here the jrtt and gdt ids are empty, so getChannel returns ksChannel, which is
                // passed to the plugin's String constructor.
                adPlugin = (ChannelBridge) Class.forName(channelConfigs.get(activeChannel).getClassName())
                        .getConstructor(new Class[]{String.class})
                        .newInstance(getChannel(context));
            } else {
                // 否则根据渠道号中包含的渠道名选择插件
                String channel = getChannel(context);
                // Each key found as a substring of channel reassigns the fields. If the string
                // contains several keys, the last one in HashMap iteration order is kept. The uc
                // and kuaishou plugins take channel through a String constructor. A null channel
                // throws, and the catch below handles it.
                Log.d(TAG, "init: Channel=" + channel);
                for (String key : channelConfigs.keySet()) {
                    if (channel.contains(key)) {
                        activeChannel = key;
                        eventName = channelConfigs.get(key).getEventName();
                        String className = channelConfigs.get(key).getClassName();
                        if (key.equals(channelUc) || key.equals(channelKuaishou)) {
                            adPlugin = (ChannelBridge) Class.forName(className)
                                    .getConstructor(new Class[]{String.class})
                                    .newInstance(channel);
                        } else {
                            adPlugin = (ChannelBridge) Class.forName(className).newInstance();
                        }
                    }
                }
            }
            initPlugin();//初始化插件
            accountId = MainSDK.getGameConfig().get("MKT_ACCOUNT_ID");//账户id
            userActionSetId = MainSDK.getGameConfig().get("MKT_USER_ACTION_SET_ID");//用户行为集id
            this.channel = MainSDK.getGameConfig().get("MKT_CHANNEL");//渠道标识
            if (!TextUtils.isEmpty(MainSDK.getGameConfig().get("IS_UP_MKT"))) {
                // A non-numeric IS_UP_MKT throws NumberFormatException, caught below, and
                // packageName, gameName, ip and userAgent are then left unset.
                if (Integer.parseInt(MainSDK.getGameConfig().get("IS_UP_MKT")) == 1) {
                    isUpMkt = true;
                }
            }
            packageName = this.context.getPackageName();
            gameName = XDeviceManager.getAppName(this.context);
            if (XPreferenceUtil.getPreference(context, ApiPaths.isAgreeLoginScheme, false)) {
                ip = XDevicesUtil.getPhoneIp();
                userAgent = XDevicesUtil.getUserAgent(this.context);
            }
        } catch (Exception e) {
            // Any failure lands here, such as a plugin class that is not on the classpath. Fields
            // assigned before the failure keep their values.
            Log.d(TAG, "广告系统异常：请检查是否依赖ad system adstm模块 ");
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {
        if (adPlugin != null) {
            adPlugin.onExitApp();
        }
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        if (adPlugin != null) {
            adPlugin.onExitApp();
        }
    }

    /**
     * 暂停
     */
    public void onPause(Activity activity) {
        if (adPlugin != null) {
            adPlugin.onPause(activity);
        }
    }

    /**
     * 动态权限申请
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded only when MainSDK.getBaiduStatus() returns 1, whichever channel is active.
        if (MainSDK.getBaiduStatus() == 1) {
            Log.d("baidu_action", "onRequestPermissionsResult");
            if (adPlugin != null) {
                adPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onResume(Activity activity) {
        if (adPlugin != null) {
            adPlugin.onResume(activity);
        }
    }

    /**
     * 设置OAID
     */
    public void setOaId(String oaid) {
        if (adPlugin != null) {
            adPlugin.setOaId(oaid);
        }
    }

    /**
     * 角色活跃上报
     */
    public void onRoleActive(JSONObject jsonObject) {
        if (adPlugin != null) {
            adPlugin.upGameData(fillCommonParams(jsonObject, 0));
        }
    }

    /**
     * 头条设置userUniqueId
     */
    public void setUserUniqueId(String userUniqueId) {
        // Only the jrtt channel takes this id. It is sent through upRegister with the fixed event
        // name setUserUniqueID and a fresh JSON of common fields.
        if (!activeChannel.equals(channelJrtt)) {
            return;
        }
        if (adPlugin != null) {
            adPlugin.upRegister("setUserUniqueID", userUniqueId, false, fillCommonParams(new JSONObject(), 0));
        }
    }

    /**
     * 激活行为上报
     *
     * @param context 激活上下文
     */
    public void onActivate(Context context) {
        if (adPlugin != null) {
            adPlugin.upActive(fillCommonParams(new JSONObject(), 0));
            // A saved counter is kept only for the jrtt and kuaishou channels, the same rule as in
            // onPurchase and onRegister; it uses the context stored by init.
            if (activeChannel.equals(channelJrtt) || activeChannel.equals(channelKuaishou)) {
                LogUtil.saveTimes("active_times", context);
            }
        }
    }

    public void onEvent(double amount, JSONObject jsonObject) {
        if (adPlugin != null) {
            // The caller's JSON is sent as given, without the common fields.
            adPlugin.upFirstPay(amount, jsonObject);
        }
    }

    /**
     * 充值前调
     */
    public void onCreateOrder(JSONObject jsonObject) {
        if (adPlugin != null) {
            adPlugin.upUnInstall(fillCommonParams(jsonObject, 0));
        }
    }

    /**
     * 充值上报
     *
     * @param amount     支付金额
     */
    public void onPurchase(double amount, JSONObject jsonObject) {
        if (adPlugin != null) {
            // The payment amount is also written into the common fields, so the JSON's amount
            // matches the reported value.
            adPlugin.upPay(amount, fillCommonParams(jsonObject, amount));
            if (activeChannel.equals(channelJrtt) || activeChannel.equals(channelKuaishou)) {
                LogUtil.saveTimes("purchase_times", context);
            }
        }
    }

    /**
     * 注册、登录上报
     */
    public void onRegister(String event, String loginMethod, boolean is_success) {
        if (adPlugin != null) {
            // Sends an empty JSON, without the common fields.
            adPlugin.upRegister(event, loginMethod, is_success, new JSONObject());
            if (activeChannel.equals(channelJrtt) || activeChannel.equals(channelKuaishou)) {
                LogUtil.saveTimes("register_times", context);
            }
        }
    }
}

/*
 * Central singleton that joins the game to the SDK's login, payment, notice and anti-addiction
 * features, built once through the nested holder class. init must run first: it fills GameParams,
 * which updateLoginSys, login, the payment path and uploadPayInfo read directly. setGameData
 * starts the certification check. Its result sets isRealAuth and hasAdult and may start a Timer
 * whose timerRun adds up daily online time in a locally stored AntiAddiction record and shows
 * blocking dialogs. Payment goes paySys, then the server's pay channel, then updatePayInfo or
 * channelPayInfo, and falls back to thirdPay. logout clears session state and reports offline as
 * the stored record dictates.
 */
package com.sp.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.ADConfigCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.InitConfigCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.WXCallback;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.AdConfig;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.RepackData;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import app.ad.constants.ApiPaths;
import app.ad.constants.DomainManager;
import app.ad.constants.SdkService;
import app.ad.manager.AdManager;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.EmulatorDetector;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAPI {

    /**
     * Static, so it is shared across the process; logout sets it to null, and no other method in
     * this class assigns it.
     */
    public static BoxUser mBoxUser;
    /**
     * Drives timerRun for anti-addiction tracking; startAntiAddiction creates it when needed and
     * cancelTimer sets it back to null, so null means no tracking is running.
     */
    public Timer mTimer;
    /**
     * Assigned in showScrollNotice before the marquee view is added; the close button and the
     * countdown read this field later to remove that same view.
     */
    private WindowManager mManager;
    public static final int SDK_VERSION = 3;
    /**
     * Game-side login data, stored by verificationLogin, platformLogin or setCpParams and cleared
     * by logout; paySys refuses to pay while it is null or its CP name is empty.
     */
    private CPParams mCpParams;
    private ConfigParams mConfigParams;
    /**
     * Created by init or given through setGameParams; login, payment, notice fetching and
     * updateLoginSys read it without a null check, so init has to come first.
     */
    private GameParams mGameParams;
    /**
     * Set when the game reports entering a server; thirdPay refuses to pay without it, and logout
     * uses it to choose the record-based offline report.
     */
    private GameData mGameData;
    private GameRoleData mGameRoleData;
    private PayOrder mPayOrder;
    /**
     * Replaced only when login receives a non-null listener, so passing null keeps the previous
     * one; onActivityResult delivers third-party login results only while it is set.
     */
    private SPCallback<LoginResult> mLoginListener;
    /**
     * A value of 1 selects the longer random offline window in startAntiAddiction; any other value
     * selects the shorter one.
     */
    private int isHoliday = 0;
    private int mAge = 0;
    public String currentDate;
    public boolean isHasVoucher;
    /**
     * Most network requests of this class go through this one service; uploadPayInfo posts its pay
     * log directly with OkHttp.
     */
    public SdkService mSdkService = new SdkService();
    private ConfigInfo mConfigInfo = new ConfigInfo();
    private AdConfig mAdvertiseConfig = new AdConfig();//广告相关配置
    private RepackData mRepackData;//红包配置
    private boolean isPay = false;
    private boolean isVirtualDevices = false; //虚拟设备
    /**
     * Written from the background thread of webviewSupport, so a read right after afterCreate can
     * still see the initial false.
     */
    private boolean isSupportH5 = false;//设备是否支持h5
    /**
     * Set from the certification code in getCertification (9 gives false, 10 and 11 give true) and
     * by a successful certification started from thirdPay; showCertification returns early while
     * it is true.
     */
    public boolean isRealAuth = false;//是否打开软件判断是否实名
    public int isOpenStartUpScheme = 1;
    public String gameurl = "";
    public int vouchersStatus = 0;
    //实名认证
    public int mIsIdcardVerify = 0; //状态参数
    //是否展示新版本浮标 1 表示显示老版本 默认0显示新版本
    public int buoy = 0;
    //登录系统 0: 新版本快速登录 1: 原有短信验证码登录 2:保密登录
    public int mLoginSys = 0;
    //当前是否拿到登录方案 1 表示已经拿到
    public int obtainedStatus = 0;
    //是否为原生浮标 是否是H5浮标 默认原生
    public int nativeStatus = 1;
    public int qrcode_login = 0;
    //广告数据配置上报是否开启 0表示关闭 1 表示开启 默认为0
    public int isADConfig = 0;
    //sp_package 当前登录状态
    public int loginState = -1;

    /**
     * Public so an activity can be stored here; closeNavigation finishes it when set.
     */
    public Activity navigatorActivity;

    /**
     * Does nothing when no activity was stored; called from logout so the stored activity closes
     * with the session.
     */
    public void closeNavigation() {
        if (null != navigatorActivity) {
            MasterAPI.getInstance().isMsgCircle = false;
            navigatorActivity.finish();
        }
    }


    /**
     * One dialog reused for every anti-addiction prompt; showVerifySkip creates it once and
     * returns early while it is showing, so overlapping limit events produce a single prompt.
     */
    private MainDialog dialogForceLogout;
    //当前防沉迷状态
    private boolean vtreport;
    public static final String REGISTER = "REGISTER";//1 注册
    public static final String PURCHASE = "PURCHASE";//2 支付
    private static final String ACTIVATE_APP = "ACTIVATE_APP";
    /**
     * Set once the player confirms a non-logout anti-addiction prompt; after that timerRun stops
     * opening limit dialogs. logout does not reset it.
     */
    public boolean isVerifySkip = false;
    public boolean isMsgCircle = false;
    private SPLogin mSPLoginDialog;
    /**
     * Random online-time threshold in seconds, drawn in startAntiAddiction when vtreport is on;
     * timerRun and logout compare the stored online time against it. Stays 0 until drawn.
     */
    private long offlineTime = 0;
    private boolean isReward = false;

    public static int PHONE_LOGIN = 0;//0表示手机号登录 1登录方式非手机号登录


    /**
     * Private so the only instance is the one created by SPMasterAPIHolder.
     */
    private MasterAPI() {
    }

    public GameRoleData getGameRoleData() {
        return mGameRoleData;
    }

    public void setGameRoleData(GameRoleData gameRoleData) {
        this.mGameRoleData = gameRoleData;
    }


    /**
     * updateLoginSys reads the game id from GameParams, so init must have run before this; the
     * WebView check then runs in the background.
     */
    public void afterCreate(Activity activity) {
        updateLoginSys();
        webviewSupport(activity);
    }

    /**
     * Uses the current top activity, not one passed by the caller.
     */
    public void updateGame() {
        mSdkService.checkUpdate(ActivityManager.getInstance().getTopActivity());
    }

    /**
     * isVirtualDevices stays false until this runs; QEMU property checks are enabled and detector
     * debug output is off.
     */
    public void checkEmulator(Activity activity) {
        isVirtualDevices = EmulatorDetector.with(activity)
                .setDebug(false)
                .setCheckQemuProps(true)
                .detect();
    }

    /**
     * Asks the service for a URL and opens it with an ACTION_VIEW intent in a new task, then
     * reports a fixed in-progress message. Any service failure reaches the caller as code 1 with a
     * fixed text, whatever the original error code was.
     */
    public void startWorkWx(final Activity activity, String guideKey, String sid, final String roleId, final WorkWxCallback workWxCallback) {
        mSdkService.fetchMiniProgramUrl(activity, guideKey, sid, roleId, new WXCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onResult(String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                workWxCallback.onResult("跳转中。。");
            }

            @Override
            public void onFailure(int errorCode, String msgError) {
                workWxCallback.onFailure(1, "跳转失败");
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    private void webviewSupport(Activity activity) {
        new AsyncTask<Object, Object, Object>() {
            @SuppressLint("NewApi")
            @Override
            protected Object doInBackground(Object... objects) {
                String packageName = "com.android.webview";
                InstallAppInfo webviewInfo = XDeviceManager.getInstallAppInfo(ActivityManager.getInstance().getTopActivity(), packageName);
                //已安装Google WebView时直接视为支持
                InstallAppInfo googleWebviewInfo = XDeviceManager.getInstallAppInfo(ActivityManager.getInstance().getTopActivity(), "com.google.android.webview");
                // When the alternative WebView package is installed, support is assumed without a
                // version check; otherwise the default package must be installed and have at least
                // the given version code.
                if (googleWebviewInfo.isInstall()) {
                    isSupportH5 = true;
                } else {
                    isSupportH5 = webviewInfo.isInstall() && webviewInfo.getVersionCode() >= 266108650;
                }
                //强制使用内设浮标显示的条件
                if (!isSupportH5) {
                    nativeStatus = 1;//设置成原生浮标
                }

                LogUtil.i(ApiPaths.logTag, "WebView是否支持H5: " + isSupportH5);
                return null;
            }
        }.execute();
        LogUtil.i(ApiPaths.logTag, "是否为模拟器: " + isVirtualDevices);
    }


    /**
     * Holder idiom: the JVM's class initialization creates the instance exactly once, on the first
     * call, even with concurrent callers.
     */
    public static MasterAPI getInstance() {
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * ENVIRONMENT 0 selects the test setup: a warning toast, hostPrefix and
     * ParamsGenerate.ENCRYPT_KEY derived from string resources, then a config fetch. Any other
     * value runs initSdk. In both branches MainController.initSDK runs only from onResult;
     * onFailure is empty, so on failure the given callback is never reached. The activity and
     * debug parameters are not read; the top activity is used instead.
     */
    public void initSDKConfig(final Activity activity, final int orientation, final boolean debug, final InitCallback callback) {
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        if (mConfigParams.getInt("ENVIRONMENT") != 0) {
            mSdkService.initSdk(ActivityManager.getInstance().getTopActivity(), new InitConfigCallback() {
                @Override
                public void onResult(int errorCode, String msgError) {
                    // Only this branch sets isInitConfig; the test branch leaves it false.
                    isInitConfig = true;
                    MainController.getInstance().initSDK(ActivityManager.getInstance().getTopActivity(), orientation, callback);
                }

                @Override
                public void onFailure(int errorCode, String msgError) {

                }
            });
        } else {
            LogUtil.e("SPSDK", "==============注意当前为测试环境，仅用于测试使用===========");
            ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "注意当前为测试环境，仅用于测试使用");
            // The trailing "/" is needed because request paths are appended directly to hostPrefix.
            ApiPaths.hostPrefix = DomainManager.decrypt(mConfigParams.getString("SDK_TEST_URL"), ActivityManager.getInstance().getTopActivity().getResources().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "dec_domain_key"))) + "/";
            // The test environment takes its request key from string resources instead of the
            // default held in ParamsGenerate.
            ParamsGenerate.ENCRYPT_KEY = ActivityManager.getInstance().getTopActivity().getResources().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "pupu_test_client_id"));
            mSdkService.fetchSdkConfig(true, ActivityManager.getInstance().getTopActivity(), new InitConfigCallback() {
                @Override
                public void onResult(int errorCode, String msgError) {
                    MainController.getInstance().initSDK(ActivityManager.getInstance().getTopActivity(), orientation, callback);
                }

                @Override
                public void onFailure(int errorCode, String msgError) {

                }
            });
        }
    }

    /**
     * Becomes true only after initSdk reports success in initSDKConfig.
     */
    public boolean isInitConfig = false;

    /**
     * Builds fresh GameParams from game config: game id and channel code from config, referer from
     * the ad manager's channel, server fields set to -1. orientation 0 means use the activity's
     * current configuration; any other value is stored as given.
     */
    public void init(Activity activity, int orientation, boolean isDebug) {
        LogUtil.isDebug = isDebug;
        mGameParams = new GameParams();

        String gameId = MainSDK.getGameConfig().get("GAME_ID");
        //获取当前渠道包
        String channelCode = MainSDK.getGameConfig().get("GS_CHANNEL_CODE");
        //GS渠道
        String channel = AdManager.getInstance().getChannel(activity);
        mGameParams.setGameId(gameId);
        mGameParams.setGsChannelCode(channelCode);
        mGameParams.setReferer(channel);
        mGameParams.setUnion("0");
        mGameParams.setDeveloperServer("-1");
        mGameParams.setAd_param("test");
        mGameParams.setPlatform(3);
        // -1 means no server chosen yet; setServerID replaces both server fields when setGameData
        // reports entering a server, and paySys rejects payment while the value is still -1.
        mGameParams.set_server("-1");
        mGameParams.setServer("-1");
        if (orientation == 0) {
            int appOri = activity.getResources().getConfiguration().orientation;
            mGameParams.setScreenOrientation(appOri);
        } else {
            mGameParams.setScreenOrientation(orientation);
        }
        Log.w(ApiPaths.logTag + "_CHANNEL", mGameParams.toString());

        // AD_CONFIG must be present and parse to 1 for the ad config to be fetched; a non-numeric
        // value makes Integer.parseInt throw NumberFormatException here.
        if (!TextUtils.isEmpty(MainSDK.getGameConfig().get("AD_CONFIG"))) {
            if (Integer.parseInt(MainSDK.getGameConfig().get("AD_CONFIG")) == 1) {
                mSdkService.fetchAdConfig(ActivityManager.getInstance().getTopActivity(), new ADConfigCallback() {
                    @Override
                    public void onResult(String adconfig) {
                        // The fetched string is not kept; the flag is set to 0 whatever the
                        // response holds.
                        isADConfig = 0;
                    }
                });
            }
        }
    }

    /**
     * Each call builds a new SPLogin dialog and keeps it so onActivityResult can dismiss it after
     * a third-party login succeeds.
     */
    public void login(Activity activity, SPCallback<LoginResult> listener) {
        if (listener != null)
            this.mLoginListener = listener;
        mSPLoginDialog = new SPLogin(activity);
        mSPLoginDialog.show();
    }

    public SPLogin getLoginDialog() {
        return mSPLoginDialog;
    }

    public Activity getActivity() {
        return ActivityManager.getInstance().getTopActivity();
    }

    // 用户名头部，用于防沉迷使用
    private String userName = "";

    /**
     * Clears login state, cookies, the floating view, the websocket and the tracking timer before
     * the offline report. SDK_CHANNEL 1 skips reporting. For a non-adult with game data, the
     * stored record decides: with vtreport, an already reported record needs nothing more, online
     * time not past offlineTime reports with flag false, anything else with flag true; without
     * vtreport only an unreported record is reported. Adults, or sessions without game data,
     * report offline directly. userName ends empty on every path.
     */
    public void logout() {
        loginState = -1;
        mBoxUser = null;
        mCpParams = null;
        OkHttp.cleanCookie();
        closeNavigation();
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).removeView();
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).clean();
        Log.i(ApiPaths.logTag, "关闭连接:wbsClose 3 ");
        OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).wbsClose();
        cancelTimer();
        //包判断
        int sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
        LogUtil.d(ApiPaths.logTag, "sdkChannel=== " + sdkChannel);
        if (sdkChannel == 1) {
            userName = "";
            return;
        }
        if (!hasAdult && null != mGameData) {
            try {
                AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(userName);
                if (vtreport) {
                    if (null != antiAddiction && antiAddiction.getIs_upoffline()) {
                        //已上报不做任何处理
                        userName = "";
                        return;
                    } else if (null != antiAddiction && antiAddiction.getOnline_time() <= offlineTime) {
                        //未超过随机时间节点
                        upOffLine(antiAddiction, false);
                    } else {
                        //直接上报下线行为数据
                        upOffLine(antiAddiction, true);
                    }
                    userName = "";
                    return;
                }
                //直接上报下线行为数据
                if (null != antiAddiction && !antiAddiction.getIs_upoffline()) {
                    upOffLine(antiAddiction, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userName = "";
        } else {
            doUpOffline();
            userName = "";
        }
    }

    /**
     * Does nothing when no timer exists; otherwise cancels the task and the timer and drops the
     * timer so startAntiAddiction builds a new one. timerTask keeps pointing at the cancelled
     * task.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            if (timerTask != null)
                timerTask.cancel();
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setGameParams(GameParams params) {
        this.mGameParams = params;
    }

    /**
     * Reports the given user name and app id through the service, using the top activity.
     */
    public void validUser(String userName, int appId) {
        mSdkService.reportValidUser(ActivityManager.getInstance().getTopActivity(), userName, appId);
    }

    public SPCallback<LoginResult> getLoginCallback() {
        return this.mLoginListener;
    }

    public void setPayOrder(PayOrder payOrder) {
        this.mPayOrder = payOrder;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public AdConfig getAdvertiseConfig() {
        return mAdvertiseConfig;
    }

    public void setAdvertiseConfig(AdConfig adConfig) {
        mAdvertiseConfig = adConfig;
    }

    public RepackData getRepackData() {
        return mRepackData;
    }

    public void setRepackData(RepackData repackData) {
        mRepackData = repackData;
    }


    /**
     * gameData must be non-null, since it is read for logging first. Data types 1 and 2 copy the
     * server id into GameParams, run the certification check when SDK_CHANNEL is 0, and report
     * entering the game with the current userName; other types only replace mGameData.
     */
    public void setGameData(GameData gameData) {
        this.mGameData = gameData;
        Log.d("SPSDK", "_sid:" + gameData.getServerid() + " type:" + gameData.getDataType());
        int sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
        if (null != mGameData && (mGameData.getDataType() == 1 || mGameData.getDataType() == 2)) {
            setServerID(gameData.getServerid());
            if (sdkChannel == 0) {
                getCertification();
            }
            mSdkService.enterGame(ActivityManager.getInstance().getTopActivity(), mGameData, userName);
        }
    }

    /**
     * Maps the certification code: 9 (not verified) and 10 (verified minor) clear hasAdult and
     * start time tracking, with isRealAuth false and true respectively; 11 (verified adult)
     * reports online once and sets hasAdult, so logout reports offline directly. Other codes
     * change only mAge and vtreport.
     */
    private void getCertification() {
        getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int age, String message) {
                mAge = age;
                vtreport = mConfigInfo.getAntiAddictionReportMock();
                LogUtil.d("spsdk==  upoffline vtreport== " + vtreport);
                switch (code) {
                    case 9:
                        MasterAPI.getInstance().isRealAuth = false;
                        hasAdult = false;
                        startAntiAddiction();
                        break;
                    case 10:
                        MasterAPI.getInstance().isRealAuth = true;
                        hasAdult = false;
                        startAntiAddiction();
                        break;
                    case 11:
                        MasterAPI.getInstance().isRealAuth = true;
                        //直接上报上线行为数据
                        uponline();
                        hasAdult = true;
                        break;
                    default:
                        break;

                }
            }
        });
    }


    /**
     * Returns the user's stored record or null when there is none. If the first read throws, the
     * table is created with its if-not-exists flag set and the read is repeated; a second failure
     * propagates to the caller.
     */
    private AntiAddiction getAntiAddiction() {
        AntiAddiction antiAddiction;
        try {
            antiAddiction = CommonUtil.getAntiAddiction(userName);
        } catch (Exception e) {
            //升级/第一次下载安装时本地数据库无antiaddiction表
            AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
            antiAddiction = CommonUtil.getAntiAddiction(userName);
        }
        return antiAddiction;
    }

    /**
     * 调用SDK仓库充值
     */

    public void thirdPay(final String price, final String productName, final String extendInfo) {
        // Checks run in order: game data (1001), game params (1002), login (1003); the first
        // missing item shows its toast and the method stops.
        if (null == mGameData) {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
            return;
        }
        if (mGameParams == null) {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "您还没登陆,请登陆之后再支付[错误码: 1003]");
            return;
        }
        //未实名时提示实名认证(审核包除外)
        if (!MainSDK.isReview && !mConfigInfo.getAntiAddictionReportMock() && !isRealAuth) {
            // Unverified players get this dialog instead of paying, unless MainSDK.isReview is set
            // or the report mock is on; this branch always returns, so the amount check below is
            // not reached.
            final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
            dialog.setCancelIsGone(true);
            dialog.setTitleText("温馨提示");
            dialog.setTipText("根据国家相关规定,不可向未实名用户提供付费服务");
            dialog.setConfirmText("实名认证");
            dialog.setOtherText("稍后认证");
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showCertification(new CertificationCallback() {
                        @Override
                        public void onResult(int code, String message) {
                            // Success only sets isRealAuth and shows a toast; the order is not
                            // submitted here, so the player has to start the payment again.
                            if (code == 1) {
                                ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "认证成功,您已可以进行付费");
                                isRealAuth = true;
                            }
                        }
                    });
                }
            });
            dialog.setOnOtherListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);
                    dialog.dismiss();
                }
            });
            // -1 submits the order without showing the dialog; 0 shows it with the later button,
            // which submits the order; 1 hides that button and blocks outside taps and keys, so
            // only certification remains. Other values show nothing and submit nothing.
            int adultVerifySkip = mConfigInfo.getAdultVerifySkip();
            switch (adultVerifySkip) {
                case -1://不使用游戏内实名系统，直接请求支付
                    mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);
                    break;
                case 0:
                    dialog.setOtherIsGone(false);
                    dialog.show();
                    break;
                case 1:
                    dialog.setOtherIsGone(true);
                    dialog.setCanceledOnTouchOutside(false);
                    // Returning true consumes every key except search, so back cannot close the
                    // dialog; search is passed on.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }
            return;
        }
        // With the report mock off, the server checks the amount: 9 shows the server's message, 10
        // and 11 submit the order, 12 asks the player to log in again, other codes do nothing.
        if (!mConfigInfo.getAntiAddictionReportMock()) {
            mSdkService.checkAntiAddictionWithAmount(price, new CertificationInfoCallback() {
                @Override
                public void onResult(int code, int age, String message) {
                    switch (code) {
                        case 9: //未实名
                            final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
                            dialog.setCancelIsGone(true);
                            dialog.setTitleText("温馨提示");
                            dialog.setTipText(message);
                            dialog.setConfirmText("确定");
                            dialog.setOtherText("确定");
                            dialog.setOtherIsGone(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                        return false;
                                    } else {
                                        return true;
                                    }
                                }
                            });
                            final int adultVerifySkip = mConfigInfo.getAdultVerifySkip();
                            dialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    //不是必须实名
                                    if (adultVerifySkip == 0) {
                                        mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);
                                    }
                                }
                            });
                            // Cases 0 and 1 both show the dialog; they differ only in the confirm
                            // handler above, where only 0 submits the order after dismissing.
                            switch (adultVerifySkip) {
                                case 0:
                                    dialog.show();
                                    break;
                                case 1:
                                    dialog.show();
                                    break;
                                case -1://不使用游戏内实名系统，直接请求支付
                                    mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10://已实名未成年人
                            mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);

                            break;
                        case 11://已实名成年人
                            mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);
                            break;
                        case 12://未登录或登录已过期
                            ToastUtils.toastShort(ActivityManager.getInstance().getTopActivity(), "会话过期,请重新登陆");
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            //防沉迷上报模拟开启时直接支付
            mSdkService.submitPayOrder(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, extendInfo);
        }
    }

    /**
     * 认证界面
     *
     * @param callback
     */
    public void showCertification(CertificationCallback callback) {
        // Already verified players get only a toast, and the callback is not called in that case.
        if (isRealAuth) {
            ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "您已实名认证!");
            return;
        }
        AccSecurityDialog accSecurityDialog = new AccSecurityDialog(ActivityManager.getInstance().getTopActivity(), false);
        accSecurityDialog.setCertificationCallback(callback);
        accSecurityDialog.show();
    }

    /**
     * The callback receives a status code, age and message; getCertification and thirdPay read
     * codes 9 to 12.
     */
    public void getCertificationInfo(CertificationInfoCallback callback) {
        mSdkService.checkAntiAddiction(callback);
    }

    //CP退出弹出自服务退出界面
    public void exit(final ExitListener exitListener) {

        // Cancel and the other button both report 404 with a continue message; confirm clears the
        // floating view and, only when a listener exists, shuts down the ad manager and reports 1.
        // setCancelable(false) keeps back from closing it without a choice.
        final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
        dialog.setCancelIsGone(true);
        dialog.setTitleText("退出");
        String exitTip = mConfigInfo.getQuitCopywriting();
        // Empty server copy falls back to built-in texts; configured copy uses neutral cancel
        // texts and a confirm label from string resources.
        if (TextUtils.isEmpty(exitTip)) {
            dialog.setTipText("您累了么,是否要退出游戏休息一下?");
            dialog.setCancelText("继续游玩");
            dialog.setOtherText("继续游玩");
            dialog.setConfirmText("休息一下");
        } else {
            dialog.setTipText(exitTip);
            dialog.setCancelText("取消");
            dialog.setOtherText("取消");
            dialog.setConfirmText(ActivityManager.getInstance().getTopActivity().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "sp_btn_assign")));
        }
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != exitListener) {
                    exitListener.onExit(404, "继续游戏");
                }

            }
        });
        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != exitListener) {
                    exitListener.onExit(404, "继续游戏");
                }

            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).clean();
                dialog.dismiss();
                if (null != exitListener) {
                    AdManager.getInstance().onDestroy();
                    exitListener.onExit(1, "游戏正在退出");
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public GameParams getGameParams() {
        return mGameParams;
    }

    public GameData getGameData() {
        return mGameData;
    }

    public boolean isVirtualDevices() {
        return isVirtualDevices;
    }

    public boolean isSupportH5() {
        return isSupportH5;
    }

    public String getUserName() {
        return userName;
    }

    public void setCpParams(CPParams params) {
        this.mCpParams = params;
    }

    /**
     * Receives the pay channel from requestSysPay; 0 selects the SDK's own order request and any
     * other value goes to thirdPay.
     */
    public interface PaySysResult {
        void onResult(int status);
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    /**
     * Fills both server fields that paySys checks; does nothing until init has created GameParams.
     */
    private void setServerID(String serverId) {
        if (null != mGameParams) {
            mGameParams.setDeveloperServer(serverId);
            mGameParams.set_server(serverId);
        }
    }


    public int getIsHoliday() {
        return isHoliday;
    }

    public String getCurrentDate() {
        return currentDate;
    }


    public void setIsHoliday(int isHoliday) {
        this.isHoliday = isHoliday;
    }


    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        this.mAge = age;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }


    /**
     * File chooser results are sent as a broadcast carrying the result code and data for the web
     * view bridge. Request 618 with result 2 or 3 carries a login result as JSON in the
     * LoginResult extra; the two branches differ only in the last-username preference key they
     * write. Other codes are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == DWebView.FILE_CHOOSER_REQUEST) {//文件选择
            Intent fileBroadcast = new Intent();
            fileBroadcast.setAction("ACTION_JS_CALLBACK_RESULT");
            fileBroadcast.putExtra("type", "file_select");
            fileBroadcast.putExtra("resultCode", resultCode);
            fileBroadcast.putExtra("data", data);
            ActivityManager.getInstance().getTopActivity().sendBroadcast(fileBroadcast);
        } else if (requestCode == 618 && (resultCode == 2)) {
            // data must be non-null for this request; its JSON is parsed with Gson into
            // LoginUserInfo.
            String loginJson = data.getStringExtra("LoginResult");
            LoginUserInfo userInfo = new Gson().fromJson(loginJson, LoginUserInfo.class);
            if (this.mLoginListener != null) {
                // Status 0 is success: the login dialog closes, phone and id card are saved, the
                // code-login flag is cleared, the game receives code 1, then the last-login name
                // and time are stored. Any other status only shows the server message.
                if (userInfo.getStatus() == 0) {
                    if (mSPLoginDialog != null && mSPLoginDialog.isShowing())
                        mSPLoginDialog.dismiss();
                    String phone = userInfo.getUser().getPhone();
                    String idCard = userInfo.getUser().getIdCard();
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "phone", phone);
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "id_card", idCard);
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "iscodelogin", false);
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(userInfo.getStatus());
                    loginResult.setUsername(userInfo.getUser().getUsername());
                    loginResult.setSessionId(userInfo.getSessionId());
                    loginResult.setToken(userInfo.getUser().getToken());
                    loginResult.setMsg(userInfo.getMsg());
                    loginResult.setTimestamp(userInfo.getTimestamp());

                    // getLoginCallback returns mLoginListener, already checked non-null above.
                    MasterAPI.getInstance().getLoginCallback().onSuccess(1, loginResult);

                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "WX_LAST_LOGIN_USERNAME", userInfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_USERNAME", userInfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
                } else {
                    ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), userInfo.getMsg());
                }

            }
        } else if (requestCode == 618 && (resultCode == 3)) {
            String loginJson = data.getStringExtra("LoginResult");
            LoginUserInfo userInfo = new Gson().fromJson(loginJson, LoginUserInfo.class);
            if (this.mLoginListener != null) {
                if (userInfo.getStatus() == 0) {
                    if (mSPLoginDialog != null && mSPLoginDialog.isShowing())
                        mSPLoginDialog.dismiss();
                    String phone = userInfo.getUser().getPhone();
                    String idCard = userInfo.getUser().getIdCard();
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "phone", phone);
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "id_card", idCard);
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "iscodelogin", false);
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(userInfo.getStatus());
                    loginResult.setUsername(userInfo.getUser().getUsername());
                    loginResult.setSessionId(userInfo.getSessionId());
                    loginResult.setToken(userInfo.getUser().getToken());
                    loginResult.setMsg(userInfo.getMsg());
                    loginResult.setTimestamp(userInfo.getTimestamp());

                    MasterAPI.getInstance().getLoginCallback().onSuccess(1, loginResult);

                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "QQ_LAST_LOGIN_USERNAME", userInfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_USERNAME", userInfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
                } else {
                    ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), userInfo.getMsg());
                }

            }
        }
    }

    public void onResume(Activity activity) {
        AdManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        AdManager.getInstance().onPause(activity);
    }

    /**
     * Cancels the timer too, so no anti-addiction ticks run after the game activity is destroyed.
     */
    public void onDestroy(Activity activity) {
        AdManager.getInstance().onDestroy();
        cancelTimer();
    }

    /**
     * Fetches notices for the game id and shows one only when its data is present with status 1;
     * display is posted to the UI thread because it adds windows and dialogs. Failures are
     * ignored.
     */
    public void startScrollText() {
        mSdkService.fetchNotice(ActivityManager.getInstance().getTopActivity(), mGameParams.getGameId(), 0, new OKHttpCallback<Notice>() {
            @Override
            public void onSuccess(String message, final Notice data) {
                if (null != data) {
                    if (data.getData() != null && data.getData().getStatus() == 1) {
                        ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScrollText(data.getData());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Times are in epoch seconds. Nothing is shown outside [start, end), so remainTime is positive
     * here. Type 1 is a marquee, type 2 a dialog, and other types show nothing.
     */
    public void showScrollText(final Notice.DataBean data) {
        // remainTime is computed before the range check but used only after it passes. Example:
        // start 1000, end 1600, now 1200 gives remainTime 400 seconds for the marquee countdown.
        long start = System.currentTimeMillis() / 1000;
        //剩余时间(秒)
        long remainTime = data.getEndTime() - start;

        if (start < data.getStartTime() || start >= data.getEndTime()) {
            return;
        }
        if (data.getType() == 1) {
            showScrollNotice(data, remainTime);
        } else if (data.getType() == 2) {
            final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
            dialog.setCancelIsGone(true);
            dialog.setOtherIsGone(true);
            dialog.setTipText(data.getNotice());
            dialog.setTitleText("公告");
            // Without a link the confirm button only dismisses; with one it first opens the link
            // in the web view activity under the bulletin title.
            if (TextUtils.isEmpty(data.getLink())) {
                dialog.setConfirmText("确认");
            } else {
                dialog.setConfirmText("查看详情");
            }
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(data.getLink())) {
                        String link = data.getLink();
                        XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),
                                ActivityManager.getInstance().getTopActivity().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "title_bulletin")), link, SPWebviewActivity.class);

                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Adds the inflated marquee as a top, full-width overlay window that takes no focus and does
     * not block touches outside it; the view leaves either through the close button or when a
     * countdown of remainTime seconds ends.
     */
    void showScrollNotice(final Notice.DataBean data, final long remainTime) {
        final View view = View.inflate(ActivityManager.getInstance().getTopActivity(), XResourceUtil.getLayoutId(ActivityManager.getInstance().getTopActivity(), "sp_marquee_text_layout"), null);
        final MarqueeTextView marqueeText = (MarqueeTextView) view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "auto_scroll_text"));
        final LinearLayout gotoWebview = (LinearLayout) view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "goto_webview"));
        final ImageView closeView = (ImageView) view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "close_marquee"));

        marqueeText.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
            @Override
            public void onScrollStatus(boolean isStart) {
                // When scrolling stops the link button is hidden, so the detail link is clickable
                // only while the text moves.
                if (!isStart)
                    gotoWebview.setVisibility(View.GONE);
            }
        });
        String notice = data.getNotice();
        // Type 3 text is split on CRLF and each part is followed by a run of spaces, so multi-line
        // text scrolls as one line; for example "a\r\nb" becomes "a", spaces, "b", spaces.
        if (data.getType() == 3) {
            StringBuilder noticeBuilder = new StringBuilder();
            String[] lines = notice.split("\\r\\n");
            if (lines.length > 0) {
                for (String line : lines) {
                    noticeBuilder.append(line + "               ");
                }
            }
            notice = noticeBuilder.toString();
        }
        marqueeText.setText(notice);
        marqueeText.setCircleTimes(5);//滚动循环次数
        marqueeText.setSpeed(80);//滚动速度
        marqueeText.startScrollShow();
        marqueeText.run();
        gotoWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = data.getLink();
                XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),
                        ActivityManager.getInstance().getTopActivity().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "title_bulletin")),
                        link, SPWebviewActivity.class);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加隐藏公告
                gotoWebview.setVisibility(View.GONE);
                // The countdown keeps running after this removal; its onFinish checks attachment
                // before removing again.
                mManager.removeView(view);
            }
        });
        // Must be assigned before addView; the close and finish handlers read this field when they
        // run, so they see this manager.
        mManager = (WindowManager) ActivityManager.getInstance().getTopActivity().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mManager.addView(view, params);
        // remainTime seconds become milliseconds with a one-second tick that does nothing; only
        // onFinish acts. Example: remainTime 400 gives a 400000 ms timer.
        new CountDownTimer(remainTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                gotoWebview.setVisibility(View.GONE);
                if (view.isAttachedToWindow()) {//关闭按钮可能已移除
                    mManager.removeView(view);
                }
            }
        }.start();
    }

    public int getObtainedStatus() {
        return obtainedStatus;
    }

    public int getNativeStatus() {
        return nativeStatus;
    }

    /**
     * 验证登录
     *
     * @param cpParams
     * @param loginCallback
     */
    public void verificationLogin(CPParams cpParams, LoginCallback loginCallback) {
        // Keeps cpParams for later payments, since paySys and the pay-info methods read its CP
        // name and data, then sends the combined login with the referer set by init.
        this.mCpParams = cpParams;
        mSdkService.loginCombine(ActivityManager.getInstance().getTopActivity(), cpParams, mGameParams.getReferer(), loginCallback);
    }

    /**
     * 平台登录登录
     *
     * @param cpParams
     * @param loginCallback
     */
    public void platformLogin(CPParams cpParams, final LoginCallback loginCallback) {
        // Same storage as verificationLogin, but the service's CP login request is used.
        this.mCpParams = cpParams;
        mSdkService.loginWithCp(ActivityManager.getInstance().getTopActivity(), cpParams, mGameParams.getReferer(), loginCallback);

    }

    /**
     * 请求支付
     *
     * @param price  金额
     */
    public void reqPayOrder(String price, String cpTrx, String productId, String productName, PayCallback
            payCallback) {
        // cpTrx is passed as the extend_info argument, and no CPParams are given.
        reqPayOrder(price, cpTrx, productId, productName, null, payCallback);
    }

    public void channelPayOrder(String price, String cpTrx, String productId, String productName, String roleName, String serverName, PayCallback payCallback) {
        // serverName fills the session_id parameter of the full overload, and CPParams is null.
        channelPayOrder(price, cpTrx, productId, productName, roleName, serverName, null, payCallback);
    }

    public void reqPayOrder(final String price, final String extend_info, final String productId, final
    String productName, final CPParams params, final PayCallback payCallback) {
        // The server's channel is stored in payStatus, which updatePayInfo then reads to pick the
        // route.
        paySys(new PaySysResult() {
            @Override
            public void onResult(int which) {
                payStatus = which;
                updatePayInfo(price, extend_info, productId, productName, params, payCallback);
            }
        });

    }

    public void channelPayOrder(final String price, final String extend_info, final String productId,
                                final String productName, final String role_name, final String session_id, final
                                CPParams params, final PayCallback payCallback) {
        paySys(new PaySysResult() {
            @Override
            public void onResult(int which) {
                payStatus = which;
                channelPayInfo(price, extend_info, productId, productName, role_name, session_id, params, payCallback);
            }
        });

    }

    /**
     * Checks run in order: missing GameParams shows 1002 and throws a RuntimeException, while the
     * other checks only toast and return; missing CP params or CP name shows 1004; an empty or -1
     * server shows 1001. Only when every check passes is the pay channel requested and result
     * called back.
     */
    public void paySys(PaySysResult result) {
        if (mGameParams == null) {
            ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[错误码: 1002]游戏未能正常初始化,请重启游戏");
            throw new RuntimeException("请初始化SDK");
        }
        if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
            ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[错误码: 1004]无法获取渠道信息,请确认是否登陆");
            return;
        }
        if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
            ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[错误码: 1001]无法获取服务器信息,请重新登陆游戏");
            return;
        }
        mSdkService.requestSysPay(ActivityManager.getInstance().getTopActivity(), result);
    }

    /**
     * 0 means the SDK's own order flow; set inside the paySys callbacks right before the pay-info
     * methods read it.
     */
    private int payStatus = 0;

    /**
     * Needs a logged-in userName. Channel 0 sends the SDK order with CP name and data, user and
     * server; any other channel goes to thirdPay, which runs its own game data, login and
     * certification checks. mCpParams is non-null here because paySys checked it.
     */
    private void updatePayInfo(final String price, final String extend_info, final String productId, final String productName, final CPParams params, final PayCallback payCallback) {
        if (!TextUtils.isEmpty(userName)) {
            if (payStatus == 0)
                mSdkService.requestPay(ActivityManager.getInstance().getTopActivity(), price, extend_info, productId
                        , productName, params, mCpParams.getCpName(), mCpParams.getCPData(), userName,
                        mGameParams.get_server(), payCallback);
            else
                thirdPay(price, productName, extend_info);
        } else {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "您还没登陆,请登陆之后再支付[错误码: 1003]");
        }
    }

    /**
     * Same routing as updatePayInfo, but channel 0 sends the open-auth order with role name and
     * session id.
     */
    private void channelPayInfo(final String price, final String extend_info, final String productId, final String productName, final String role_name, final String session_id, final CPParams params, final PayCallback payCallback) {
        if (!TextUtils.isEmpty(userName)) {
            if (payStatus == 0)
                mSdkService.requestOpenAuthPay(ActivityManager.getInstance().getTopActivity(), price, extend_info, productId
                        , productName, role_name, session_id, params, mCpParams.getCpName(), mCpParams.getCPData(), userName,
                        mGameParams.get_server(), payCallback);

            else
                thirdPay(price, productName, extend_info);

        } else {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "您还没登陆,请登陆之后再支付[错误码: 1003]");
        }
    }

    /**
     * Starts from the config's login switch, writes it to the per-game file only when no file
     * exists, then reads the file back, so the first stored value wins. Example: the file holds
     * status 1 and config says 0, so mLoginSys ends as 1. Only JSONException is caught; other
     * failures, such as missing GameParams, propagate.
     */
    public void updateLoginSys() {
        try {
            mLoginSys = getInstance().getConfigInfo().getLoginSwift();
            writeLoginTypeLocal(mLoginSys);

            // Same per-game path as writeLoginTypeLocal.
            String path = FileManagerUtils.BASE_FILE_PATH + "/sp_" +
                    getInstance().getGameParams().getGameId() + "_login_sys.json";
            if (FileManagerUtils.exists(path)) {
                String json = FileManagerUtils.readFile(path);
                // optInt gives 0 when the file has no status field.
                mLoginSys = new JSONObject(json).optInt("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * status:表示方案：0-新方案系统方案，1-盒子个人信息系统方案
     */
    private void writeLoginTypeLocal(int status) throws JSONException {

        // The file name carries the game id, so each game keeps its own scheme; the JSON holds
        // status and game_id.
        String path = FileManagerUtils.BASE_FILE_PATH + "/sp_" +
                getInstance().getGameParams().getGameId() + "_login_sys.json";
        //如果未找到数据， 写入拿到的数据
        if (!FileManagerUtils.exists(path)) {
            JSONObject session = new JSONObject();
            session.put("status", status);
            mLoginSys = status;
            session.put("game_id", getInstance().getGameParams().getGameId());
            String json = session.toString();
            FileManagerUtils.writeFile(path, json);
        }
    }


    /**
     * Reports online when the user's record exists and is not marked offline-reported, draws
     * offlineTime when vtreport is on, then schedules timerRun except for SDK_CHANNEL 1 with login
     * scheme 0. A running task is cancelled and replaced, so repeated calls keep one task on one
     * timer.
     */
    public void startAntiAddiction() {
        try {
            AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(userName);
            if (null != antiAddiction && !antiAddiction.getIs_upoffline()) {
                //上线数据上报
                uponline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vtreport) {
            if (isHoliday == 1) {
                //1.5~3小时
                offlineTime = (new Random().nextInt(90) + 90) * 60;
            } else {
                //1~1.5小时
                offlineTime = (new Random().nextInt(30) + 60) * 60;
            }
            LogUtil.d(ApiPaths.logTag, "spsdk offlinetime==" + offlineTime);
        }
        int sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
        // Tracking is skipped only when both conditions hold; SDK_CHANNEL 1 with getLoginSys
        // returning 1 still starts the timer.
        if (!(sdkChannel == 1 && getLoginSys() == 0)) {
            if (mTimer == null) {
                mTimer = new Timer();
            } else {
                timerTask.cancel();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    timerRun();
                }
            };
            // First run after 1 s, then every limitTimes seconds; with 3 the ticks fall at 1 s, 4
            // s, 7 s and so on.
            mTimer.schedule(timerTask, 1000, limitTimes * 1000);
        }
    }

    /**
     * Public status text rebuilt on every tick with online time, date and the offline threshold.
     */
    public String strlog;

    private TimerTask timerTask;
    /**
     * Tick period in seconds and also the amount added to online_time on each tick, so stored time
     * matches elapsed time.
     */
    int limitTimes = 3;

    /**
     * Runs on the Timer thread every limitTimes seconds and adds limitTimes to online_time, so
     * online_time is in seconds. On the first tick of a new day, online_time is reset to 3 and
     * then raised to 6, and limits are skipped for that tick. From there the 3600 s limit is
     * reached about 1199 ticks later.
     */
    private void timerRun() {
        long counttime = 0;
        // Filled from the device clock only while empty; once set, here or through setCurrentDate,
        // the same date is reused on every tick.
        if (TextUtils.isEmpty(currentDate)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        }
        AntiAddiction antiAddiction = getAntiAddiction();
        boolean canLimit = true;//是否应该登出
        if (null != antiAddiction) {
            LogUtil.d("upoffline==" + antiAddiction.getIs_upoffline());
            if (TextUtils.isEmpty(antiAddiction.getOnline_date()) || !currentDate.equals(antiAddiction.getOnline_date())) {
                //第一次或者第二天修改在线时间和日期
                canLimit = false;
                antiAddiction.setOnline_date(currentDate);
                antiAddiction.setOnline_time(limitTimes);
                antiAddiction.setIs_tip(false);
                antiAddiction.setIs_upoffline(false);
            }
            // Example: a stored 3597 plus 3 gives 3600, which meets getLimitedTime on this tick.
            counttime = antiAddiction.getOnline_time() + limitTimes;
            antiAddiction.setOnline_time(counttime);
            strlog = "在线时间: " + counttime + "    在线日期: " + currentDate + "\n    随机时间节点: " +
                    offlineTime + " / " + getLimitedTime() + "\n";
            Log.i(ApiPaths.logTag, "在线时间: " + counttime + "    在线日期: " + currentDate);
            // Defaults are restored on every tick; custom times replace them only when the
            // anti-addiction scheme value is 1 and the configured string is non-empty.
            loginVerifyStart = "21:00";
            loginVerifyEnd = "20:00";
            if (getConfigInfo().getAntiAddiction() == 1) {//处于新方案
                if (!TextUtils.isEmpty(getConfigInfo().getLoginVerifyStart())) {
                    loginVerifyStart = getConfigInfo().getLoginVerifyStart();
                }
                if (!TextUtils.isEmpty(getConfigInfo().getLoginVerifyEnd())) {
                    loginVerifyEnd = getConfigInfo().getLoginVerifyEnd();
                }
            }
            // Inside the window: report offline once, show the restriction prompt unless already
            // confirmed, stop the timer and return. The final save is skipped, so this tick's time
            // is stored only if upOffLine saved the record.
            if (TimeUtils.isCurrentInTimeScope(loginVerifyStart, loginVerifyEnd)) {
                Log.i(ApiPaths.logTag, "处于时间段:--==内 ");
                //下线统计
                if (!antiAddiction.getIs_upoffline()) {
                    upOffLine(antiAddiction, true);
                    strlog = strlog + "\b已上报下线数据";
                }
                if (!isVerifySkip)
                    verifySkip(antiAddiction);
                cancelTimer();
                strlog = strlog + "\n处于早8:00--晚上22:00之内时间段外:";
                return;
            }
            Log.i(ApiPaths.logTag, "处于早8:00--晚上22:00之内时间段外: ");
            strlog = strlog + "\n处于早8:00--晚上22:00之内时间段外:";

            long limitedTime = getLimitedTime();
            // Fires once per day: showVerifySkip sets is_tip and the new-day reset clears it.
            // Offline is reported if not yet done, the prompt appears unless already confirmed,
            // and the timer stops.
            if (canLimit && counttime >= limitedTime && !antiAddiction.isIs_tip()) {
                if (!antiAddiction.getIs_upoffline()) {
                    upOffLine(antiAddiction, true);
                }
                if (!isVerifySkip)
                    verifyOnline(antiAddiction, false);
                cancelTimer();
            }
            //随机时间节点 上报下线数据
            if (vtreport && counttime >= (offlineTime) && !antiAddiction.getIs_upoffline()) {
                upOffLine(antiAddiction, true);
                strlog = strlog + "\b已上报下线数据";
            }
        } else {
            //第一次
            antiAddiction = new AntiAddiction();
            antiAddiction.setUsername(userName);
            antiAddiction.setOnline_date(currentDate);
            antiAddiction.setOnline_time(limitTimes);
            antiAddiction.setIs_upoffline(false);
        }

        // Reached on every path except the in-window return above.
        CommonUtil.saveAntiAddiction(antiAddiction);
    }

    /**
     * Stores the flag on the record, when there is one, before reporting; the report is sent even
     * when the flag is false or the record is null. Later ticks and logout read the flag to avoid
     * a repeated report.
     */
    private void upOffLine(AntiAddiction antiAddiction, boolean isUpoffLine) {
        if (null != antiAddiction) {
            antiAddiction.setIs_upoffline(isUpoffLine);
            CommonUtil.saveAntiAddiction(antiAddiction);
        }
        doUpOffline();
    }

    /**
     * Sends the login report through the service; no local state changes.
     */
    private void uponline() {
        LogUtil.d("upoffline==" + "已上报 上线行为数据了");
        mSdkService.reportLogin();
    }

    /**
     * Set from certification code 11; logout then reports offline directly instead of consulting
     * the stored record.
     */
    private boolean hasAdult = false;//是否是成年人


    private void doUpOffline() {

        LogUtil.d("upoffline==" + "已上报 下线数据了");
        mSdkService.reportLogout();
    }

    /**
     * Daily-limit prompt: unverified players get the one-hour text with a certify button, verified
     * ones the restriction text with confirm only. adultVerifySkip 1 makes confirm log out; 0 lets
     * confirm close the prompt and stop tracking. Other values show nothing.
     */
    private void verifyOnline(final AntiAddiction antiAddiction, final Boolean forceLogout) {
        int adultVerifySkip = mConfigInfo.getAdultVerifySkip();
        if (adultVerifySkip == 0) {
            if (!isRealAuth) {
                showVerifySkip(antiAddiction, adultVerifySkip, false, true, String.format("根据国家相关规定，未实名用户每日游戏时间不得超过%s小时", "1"), "稍后认证", "实名认证", false);
            } else {
                //显示界面
                showVerifySkip(antiAddiction, adultVerifySkip, true, true, "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", "确定", "", false);
            }
        } else if (adultVerifySkip == 1) {
            if (!isRealAuth) {
                showVerifySkip(antiAddiction, adultVerifySkip, false, true, String.format("根据国家相关规定，未实名用户每日游戏时间不得超过%s小时", "1"), "稍后认证", "实名认证", true);
            } else {
                //显示界面
                showVerifySkip(antiAddiction, adultVerifySkip, true, true, "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", "确定", "", true);
            }

        }
    }


    /**
     * Used inside the restricted window, where every player gets the restriction text with confirm
     * only; adultVerifySkip 1 again makes confirm log out.
     */
    private void verifySkip(final AntiAddiction antiAddiction) {
        final int adultVerifySkip = mConfigInfo.getAdultVerifySkip();
        if (adultVerifySkip == 0) {
            showVerifySkip(antiAddiction, adultVerifySkip, true, true, "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", "确定", "", false);
        } else if (adultVerifySkip == 1) {
            showVerifySkip(antiAddiction, adultVerifySkip, true, true, "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", "确定", "", true);
        }
    }

    /**
     * Daily online limit in seconds, one hour, matching the one-hour text in verifyOnline.
     */
    private long getLimitedTime() {
        return 3600L;
    }

    /**
     * Time strings in hour:minute form, reassigned on every tick by timerRun.
     */
    private String loginVerifyStart;
    private String loginVerifyEnd;

    /**
     * Posts to the UI thread because timerRun runs on the Timer thread. Confirm either marks the
     * prompt as answered, reports offline when vtreport is off and stops the timer, or logs out
     * when isLogout is set. The other button logs out verified players and opens certification for
     * the rest; a 404 result closes the prompt unless adultVerifySkip is 1.
     */
    private void showVerifySkip(final AntiAddiction antiAddiction, final int adultVerifySkip, final boolean btnOtherIsGone, final boolean btnCancelIsGone, final String tip, final String btnConfirmTip, final String btnOtherTip, final boolean isLogout) {
        ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogForceLogout == null) {
                    dialogForceLogout = new MainDialog(ActivityManager.getInstance().getTopActivity());
                } else if (dialogForceLogout.isShowing()) {
                    return;
                }
                dialogForceLogout.setCancelIsGone(btnCancelIsGone);
                dialogForceLogout.setOtherIsGone(btnOtherIsGone);
                dialogForceLogout.setTitleText("温馨提示");
                dialogForceLogout.setConfirmText(btnConfirmTip);
                dialogForceLogout.setOtherText(btnOtherTip);
                dialogForceLogout.setTipText(tip);

                dialogForceLogout.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLogout) {
                            isVerifySkip = true;
                            dialogForceLogout.dismiss();
                            if (!vtreport) { //未选择实名上报下线行为数据
                                // Reads the record fresh from storage instead of using the one
                                // captured by the caller.
                                upOffLine(CommonUtil.getAntiAddiction(userName), true);
                            }
                            cancelTimer();
                        } else {//登出
                            dialogForceLogout.dismiss();
                            MainController.getInstance().logout();
                        }

                    }
                });
                dialogForceLogout.setOnOtherListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRealAuth) {
                            dialogForceLogout.dismiss();
                            MainController.getInstance().logout();
                        } else {
                            showCertification(new CertificationCallback() {
                                @Override
                                public void onResult(int code, String message) {
                                    switch (code) {
                                        case 1:
                                            ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "认证成功");
                                            dialogForceLogout.dismiss();
                                            break;
                                        case 404:
                                            if (adultVerifySkip != 1) {
                                                dialogForceLogout.dismiss();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });
                // Every key except search is consumed, so the prompt cannot be closed with back.
                dialogForceLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
                dialogForceLogout.show();
            }
        });
        // Set right away on the calling thread, before the dialog shows; on the daily-limit path
        // timerRun's final save stores it.
        antiAddiction.setIs_tip(true);

    }

    public void getPushOrder() {
        mSdkService.fetchPushOrders(ActivityManager.getInstance().getTopActivity());
    }

    public void getIsHadVoucher() {
        mSdkService.checkVoucher(ActivityManager.getInstance().getTopActivity());
    }

    /**
     * ad_register forwards type, username and isOk to the ad manager, and getString throws when
     * type or username is absent; ad_purchase goes to uploadPayInfo. Other types are ignored.
     */
    public void ADPush(String type, JSONObject object) throws Exception {
        if ("ad_register".equals(type)) {
            AdManager.getInstance().onRegister(object.getString("type"), object.getString("username"), object.optBoolean("isOk"));
        } else if ("ad_purchase".equals(type)) {
            uploadPayInfo(object);
        }
    }

    /**
     * With a register field, only register true reports, with send defaulting to true when absent
     * and isOk taken from register. Without it, status 0 gives isOk true and the report always
     * goes out. Example: {"status":1} reports isOk false; {"register":false} reports nothing.
     * Malformed JSON is logged and ignored.
     */
    public void eventUpRegister(String json, String userName) {
        try {
            JSONObject object = new JSONObject(json);
            boolean isOk = object.optInt("status") == 0;
            if (object.has("register")) {
                boolean register = object.optBoolean("register");
                if (register) {
                    //只有注册为true时才能进行做注册事件上报 如果不存在send字段 直接使用上报
                    if (object.has("send")) {
                        boolean send = object.optBoolean("send");
                        LogUtil.d(ApiPaths.logTag, "send =" + send + ",开始注册上报");
                        eventPushRegister(userName, "mobile", register, send);
                    } else {
                        LogUtil.d(ApiPaths.logTag, "缺少send,开始注册上报");
                        eventPushRegister(userName, "mobile", register, true);
                    }
                }
            } else {
                eventPushRegister(userName, "mobile", isOk, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the values into the JSON that ADPush expects for ad_register; send false only logs.
     */
    private void eventPushRegister(String username, String type, boolean isOk, boolean send) {
        if (send) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", username);
                jsonObject.put("isOk", isOk);
                jsonObject.put("type", type);
                ADPush("ad_register", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d(ApiPaths.logTag, "send = false,不进行注册上报");
        }
    }

    /**
     * An empty amount stops everything. The pay log is posted with a callback that only logs, and
     * the rest does not wait on it. The object is then marked as paid and passed to the ad manager
     * only when send is true, with first_pay adding the extra event. Finally the order id is sent
     * back through the websocket manager.
     */
    private void uploadPayInfo(JSONObject object) throws Exception {
        if (TextUtils.isEmpty(object.optString("amount"))) {
            return;
        }
        double amount = 0;
        try {
            // Example: "12.5" parses to 12.5; "abc" is logged and the amount stays 0, yet the
            // upload continues.
            amount = Double.parseDouble(object.optString("amount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean send = object.optBoolean("send");
        boolean firstPay = object.optBoolean("first_pay");
        String orderNum = object.optString("order_id");

        OkHttpParams params = new OkHttpParams();
        params.put("username", getInstance().getUserName());
        params.put("channel", getInstance().getGameParams().getReferer());
        params.put("game_id", getInstance().getGameParams().getGameId());
        params.put("order_id", orderNum);
        params.put("amount", amount);
        params.put("send", send);
        params.put("first_pay", firstPay);
        params.put("device_imei", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));

        OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).post(ApiPaths.hostPrefix + ApiPaths.payLogPath, params, false, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String message, Object data) {
                Log.i("SPSDK", "回传成功");
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });

        // status and msg are written into the caller's own object, so the caller sees them too.
        object.put("status", 1);
        object.put("msg", "支付成功");
        if (send) {//判断有没有上报权限
            AdManager.getInstance().onPurchase(amount, object);
            if (firstPay) {//在上报的前提下 上报首充
                AdManager.getInstance().onEvent(amount, object);
            }
        }

        OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).wsBaseManager.sendCallBack(orderNum);
    }

    private static class SPMasterAPIHolder {
        private static final MasterAPI INSTANCE = new MasterAPI();
    }

    /**
     * Created on first access, so callers never receive null.
     */
    public PayOrder getPayOrder() {
        if (mPayOrder == null) {
            mPayOrder = new PayOrder();
        }
        return mPayOrder;
    }


    /**
     * When MainSDK.isReview is set, only obtainedStatus counts. Otherwise a non-zero
     * obtainedStatus wins, else the file or config value. Example: obtainedStatus 0 and mLoginSys
     * 2 gives 2; obtainedStatus 1 gives 1.
     */
    public int getLoginSys() {
        //审核状态
        if (MainSDK.isReview) {
            return obtainedStatus;
        } else {
            return obtainedStatus == 0 ? mLoginSys : obtainedStatus;
        }
    }

    /**
     * Adds first_login=1 on the first three calls only (counts 0, 1 and 2) and never after
     * saveAgainRegister. Example: a stored count of 2 adds the flag and saves 3; the next call
     * sees 3 and adds nothing.
     */
    public void checkAndProcessFirstInstall(ParamsGenerate paramsGenerate) {
        boolean againRegistered = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "againRegister", false);
        int count = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "recordId", 0);
        if (!againRegistered && count < 3) {
            paramsGenerate.put("first_login", "1");
            XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "recordId", ++count);
        }
    }

    /**
     * Permanently stops checkAndProcessFirstInstall from adding first_login.
     */
    public void saveAgainRegister() {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "againRegister", true);
    }


    public void onRestart(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }
}

/*
 * Single entry point that a game calls for init, login, payment, logout, exit, ads, web pages and
 * Activity lifecycle. Each call goes either to the SDK's own MasterAPI flow or to the channel
 * layer mIChannelAPI. The choice depends on SDK_CHANNEL, read from the game config, and on
 * MasterAPI.getLoginSys(). Init runs onCreate, then initSDK or MasterAPI.initSDKConfig, then init,
 * then initChannel, and sets isInit when the channel answers success. login and pay refuse with
 * status 404 until isInit is set. setChannelAPI must run before onCreate, because most methods
 * dereference mIChannelAPI without a null check, and the static ApiPaths.sessionId is set on login
 * and cleared on logout.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import app.ad.plugin.OaIdCallback;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.PersonalCallback;
import com.sp.sdk.core.callback.QuestionCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.gm.config.GMAdManagerHolder;
import com.sp.sdk.gm.view.BannerFloatManager;
import com.sp.sdk.gm.view.GMRewardVideo;
import app.ad.constants.ApiPaths;
import app.ad.constants.DomainManager;
import app.ad.constants.MessageReceiver;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import app.ad.manager.AdManager;
import com.sp.sdk.plugin.BuglyApi;
import app.ad.manager.OaIdManager;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.FloatManager;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏sdk统一接口
 */

public class MainController implements IGameController{

    /**
     * Built from MainSDK.getSdkBaseConfig() in both onCreate and init; later read for DEBUG_TAG,
     * SDK_SPLASH, CP_NAME and game_name.
     */
    private ConfigParams mConfigParams;
    /**
     * Assigned only through setChannelAPI; lifecycle, login, pay, logout and listener setters call
     * it without a null check, so it must be set first.
     */
    private IChannelAPI mIChannelAPI;//渠道整合层
    /**
     * Saved by onCreate; initSuccessCallBack invokes it only when no splash was launched,
     * otherwise it stays reachable through getSPInitCallback.
     */
    private InitCallback mSPInitCallback;//初始化结果回调
    /**
     * Remembered by startPermission so that onRequestPermissionsResult and permission() can rerun
     * the login flow with the same callback after the user answers a permission prompt.
     */
    private LoginCallback mLoginCallback;//登录结果回调
    /**
     * logout invokes it directly only when SDK_CHANNEL is 0 or the login system is not 0; in the
     * remaining case setLogoutListener has already handed it to the channel.
     */
    private LogoutCallback mLogoutListener;// "切换账号"的回调,渠道需要处理完自己内部逻辑之后调用该接口
    private AccLogoutCallback mAccLogoutCallback;// "账号注销"的回调,渠道处理完自己内部逻辑之后调用该接口
    private QuestionCallback mQuestionCallback;// "问题反馈"的回调,渠道处理完自己内部逻辑之后调用该接口
    /**
     * Kept from onCreate so that initChannel, including a rerun from onActivityResult, can pass it
     * to mIChannelAPI.onCreate.
     */
    private Bundle mSavedInstanceState;
    /**
     * Orientation given to onCreate; forwarded to MasterAPI.init and MasterAPI.initSDKConfig.
     */
    private int mScreenOrientation = 0;
    /**
     * Overwritten in onCreate by Integer.parseInt of the game config value, which throws
     * NumberFormatException when the value is missing or not numeric. Value 0 routes login, pay,
     * exit and certification info to MasterAPI.
     */
    private int SDK_CHANNEL = 1;// 游戏分发渠道 //0 PP助手 //1渠道
    /**
     * Launch counter persisted under "start_times" and incremented once per onCreate, e.g. stored
     * 3 becomes 4. permission() retries login only while it is below 10.
     */
    private int startTimes;
    private Activity mActivity;
    /**
     * Becomes true only in the channel init callback with error_code 1; login and pay check it.
     */
    private boolean isInit = false;
    /**
     * Created lazily in onCreate for the "com.sp.msg" action; onDestroy unregisters it and sets it
     * back to null.
     */
    private MessageReceiver mMsgBroadcastReceiver;
    /**
     * Computed in init by comparing the game config string with "0". It decides whether the init
     * callback fires before or after Bugly init and whether permission() retries login.
     */
    private boolean isSpChannel;//是否是PP渠道
    private PersonalCallback mPersonalCallback;
    private  String TAG;
    /**
     * Set when startRunSplash launches SplashActivity, and nothing in this class clears it. While
     * it is true, initSuccessCallBack does not call mSPInitCallback.
     */
    private boolean isRunSplash = false;

    /**
     * Returns the Activity last passed to onCreate, or null before the first onCreate.
     */
    public Activity getActivity() {
        return mActivity;
    }
    @Override
    public void startSurroundingMalls(Activity activity, final SPCommonCallback callback) {
        if (!TextUtils.isEmpty(ApiPaths.sessionId)){
            String url = ApiPaths.mallHomeUrl + "?session_id=" + ApiPaths.sessionId + "&game_id=" + MainSDK.getGameConfig().get("GAME_ID");
            if (MasterAPI.getInstance().getGameData() != null) {
                url += "&_sid=" + MasterAPI.getInstance().getGameData().getServerid();
            }

            Intent intent = new Intent();
            intent.setClass(activity, SPWebviewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("webview_ismalls", true);
            intent.putExtra("JAVASCRIPT_INTERFACE", "spsdk");
            activity.startActivity(intent);
            callback.onSuccess("");
        }else {
            callback.onError("请先登录");
        }

    }

    @Override
    public void startWorkWechat(Activity activity, String guideKey, String sid, String roleId, WorkWxCallback wxCallback) {
        // Pure delegation to MasterAPI with all arguments unchanged.
        MasterAPI.getInstance().startWorkWx(activity,guideKey, sid, roleId, wxCallback);
    }

    //渠道API初始化
    public void setChannelAPI(IChannelAPI iChannelAPI){
        // Must be called before onCreate and before any lifecycle forwarding.
        mIChannelAPI = iChannelAPI;
    }


    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely when getInstance first loads
     * this nested class.
     */
    private static class MainControllerHolder {
        private static final MainController INSTANCE = new MainController();
    }

    public static MainController getInstance() {
        return MainControllerHolder.INSTANCE;
    }

    private MainController(){}

    /**
     * Throws RuntimeException with the package name if either config map is null. The order of
     * steps matters: mConfigParams must exist before startRunSplash reads SDK_SPLASH, and the
     * channel is initialised last, so the callback state is complete when it answers.
     */
    private void init(Activity activity,int ori,InitCallback spInitCallback){

        if(MainSDK.getSdkBaseConfig() == null){
            throw new RuntimeException("包名:" + ActivityManager.getInstance().getApplication().getPackageName() + "--请检查MainSDK的init方法是否调用," +
                    "其次是检查文件'plugin_config.properties'是否在Assets目录下");
        }
        if(MainSDK.getGameConfig() == null){
            throw new RuntimeException("包名:" + ActivityManager.getInstance().getApplication().getPackageName() + "--请检查MainSDK的init方法是否调用," +
                    "其次是检查文件'game_config.properties'是否在Assets目录下");
        }

        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());

        ApiPaths.logTag =  mConfigParams.getString("DEBUG_TAG");

        // Runs before the channel starts initialising, so the splash can be on screen while init
        // proceeds.
        startRunSplash(ori);

        TAG =  mConfigParams.getString("DEBUG_TAG");
        Log.i(TAG, "start sp init...");


        // Plain string comparison with "0", whereas SDK_CHANNEL uses the parsed integer.
        isSpChannel = MainSDK.getGameConfig().get("SDK_CHANNEL").equals("0");
        GMAdManagerHolder.init(activity);

        // Returns right after handing the callback to the channel; success is reported later
        // through the callback.
        initChannel();
    }



    /**
     * 异常捕捉
     */


    private static void initBuglyTbs() {
        // Reached only from the channel init callback after a successful result.
        BuglyApi.getInstance().init(ActivityManager.getInstance().getApplication());
    }

    /**
     * Asynchronous: the OAID arrives in onOaIdInitResult. It is always passed to AdManager, even
     * when empty, but reaches XDeviceManager only when non-empty. Any exception while starting the
     * request is printed and swallowed, so initSDK continues.
     */
    private void getOaid() {
        try {
            OaIdManager oaid = OaIdManager.getInstance();
            oaid.init(ActivityManager.getInstance().getApplication());
            oaid.requestOaId(ActivityManager.getInstance().getApplication(), new OaIdCallback() {
                @Override
                public void onOaIdInitResult(String msg) {
                    String oid = OaIdManager.getInstance().getOaId();
                    LogUtil.i(ApiPaths.logTag,"oid=" + oid);
                    AdManager.getInstance().setOaId(oid);
                    if (!TextUtils.isEmpty(oid)) {
                        XDeviceManager.getInstance().setOAID(oid);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also rerun by onActivityResult for request code 109, which sends a new init attempt to the
     * channel.
     */
    private void initChannel() {
        Log.i(TAG, "start sp initChannel...");
        InitCallback spInitCallback = new InitCallback() {
            @Override
            public void onResult(final int error_code, final String s) {

                // The channel may answer off the main thread, so handling is posted to the current
                // top Activity's UI thread.
                ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(error_code == 1){
                            isInit = true;
                            XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),ApiPaths.isAgreeLoginScheme,true);
                            if (!isSpChannel){
                                initSuccessCallBack(error_code,s);
                            }
                            initBuglyTbs();
                            if (isSpChannel){
                                initSuccessCallBack(error_code,s);
                            }

                            //激活
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MasterAPI.getInstance().mSdkService.reportDeviceActive(ActivityManager.getInstance().getTopActivity());
                                }
                            }, 2000);
                        }
                        // Runs for every error code, success or not.
                        MasterAPI.getInstance().updateGame();
                    }
                });

            }
        };
        mIChannelAPI.onCreate(ActivityManager.getInstance().getTopActivity(), mSavedInstanceState, mConfigParams, spInitCallback);
    }

    private void initSuccessCallBack(int error_code, String s) {
        // The game's init callback is skipped once a splash has been launched; the callback object
        // stays available through getSPInitCallback.
        if (!isRunSplash && mSPInitCallback != null) {
            mSPInitCallback.onResult(error_code,s);
        }

    }

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState, int ori, InitCallback spInitCallback){
        Log.i(TAG, "start sp onCreate");
        final MasterAPI masterAPI = MasterAPI.getInstance();
        mSavedInstanceState = savedInstanceState;
        mActivity = activity;
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        mSPInitCallback = spInitCallback;
        mScreenOrientation = ori;
        startTimes = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "start_times",0);
        startTimes++;
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "start_times",startTimes);
        // Integer.parseInt(null) also throws NumberFormatException, so the key must be present.
        SDK_CHANNEL = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
        MasterAPI.getInstance().checkEmulator(activity);
        //初始化域名信息
        DomainManager.getInstance().resetDomainIndex();

        String spChannel = AdManager.getInstance().getChannel(ActivityManager.getInstance().getApplication());
        if(masterAPI.isInitConfig){
            initSDK(activity, ori, spInitCallback);
        }
        else{
            masterAPI.initSDKConfig(ActivityManager.getInstance().getTopActivity(),mScreenOrientation, true,spInitCallback);
        }
        // Substring match on the channel name: for example "jrtt_01" or "baidu2" triggers
        // AdManager init, while "huawei" does not.
        if (spChannel.contains("gdt") || spChannel.contains("kuaishou") || spChannel.contains("jrtt") || spChannel.contains("baidu")){
            AdManager.getInstance().init(ActivityManager.getInstance().getApplication());
            Log.d("SPSDK", "ad+onCreate++====+++init..");
        }
        // Reuses an existing receiver; a new one is made only after onDestroy has nulled the old
        // one.
        if(mMsgBroadcastReceiver == null){
            mMsgBroadcastReceiver = new MessageReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sp.msg");
        // Registered on this Activity, so onDestroy must receive the same Activity to unregister
        // it.
        activity.registerReceiver(mMsgBroadcastReceiver, intentFilter);
        // Like most public entry points here, this saves a preference named after the method with
        // the marker value "已调用", recording that the method was called.
        XPreferenceUtil.savePreference(activity,"onCreate","已调用");
    }


    /**
     * Starts the OAID request, initialises MasterAPI with the stored orientation, then runs init.
     * The ori argument drives the splash, while MasterAPI gets mScreenOrientation.
     */
    public void initSDK(Activity activity, int ori, InitCallback spInitCallback) {
        getOaid();
        MasterAPI.getInstance().init(ActivityManager.getInstance().getTopActivity(),mScreenOrientation, true);
        init(activity, ori, spInitCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sp.msg");
        activity.registerReceiver(mMsgBroadcastReceiver, intentFilter);
        XPreferenceUtil.savePreference(activity,"onCreate","已调用");
    }

    /**
     * Launches the splash when SDK_SPLASH is 1, 2 or 3, or when the stored "animation_switch" is 1
     * and no splash has run yet. Example: with SDK_SPLASH 0 and switch 1, the first call launches
     * and a later call skips; with SDK_SPLASH 2, every call launches.
     */
    private void startRunSplash(int ori) {
        int SDK_SPLASH = mConfigParams.getInt("SDK_SPLASH");
        int animationSwitch = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "animation_switch",-1);
        if((!isRunSplash && animationSwitch == 1) || SDK_SPLASH == 1 || SDK_SPLASH == 2 || SDK_SPLASH == 3){
            isRunSplash = true;
            Intent intent = new Intent();
            intent.setClass(ActivityManager.getInstance().getApplication(), SplashActivity.class);
            intent.putExtra("splashImgName", "sp_splash_img");
            intent.putExtra("orientation", ori);
            // The intent is built with the application context but started from the top Activity,
            // which supplies the task to launch into.
            ActivityManager.getInstance().getTopActivity().startActivity(intent);
        }

    }


    //登录 （先进行权限申请）
    public void startPermission(final LoginCallback callBack) {
        // Stored before any branch so that a permission answer arriving later can resume this
        // flow.
        mLoginCallback = callBack;
        if (SDK_CHANNEL == 0) {
            //ppchannle的先请求权限，其他的到渠道登录的地方再请求权限，如果不请求有可能会导致渠道无法获取存储，无法登录
            // 如果是PP渠道，已经检查过存储权限，就不需要再请求,登录就可以了
            boolean permissionNoticeShown = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "permission", false);
            // Shows the storage notice once. Pressing the button saves "permission"=true and calls
            // startPermission again, which now skips the dialog; without the return, login would
            // also proceed at once.
            if(!permissionNoticeShown){
                new AlertDialog.Builder(ActivityManager.getInstance().getTopActivity()).content("我们将申请\"存储权限\"帮助我们读取本地账号信息进行登录，并用于账号信息本地存储。\n").positiveText("了解").onPositive(new AlertDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(),"permission",true);
                        dialog.dismiss();
                        startPermission(callBack);
                    }
                }).build().show();
                return;
            }
            // READ_EXTERNAL_STORAGE exists only from API 16, so older devices request WRITE alone.
            if (Build.VERSION.SDK_INT >= 16) {

               String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                // The "102" preference is set to 1 when the user denies storage; from then on this
                // check short-circuits and login proceeds without asking. Otherwise, if the check
                // returns false, the flow stops here and resumes in onRequestPermissionsResult
                // with code 102.
                int storageDenied = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "102", 0);
                if (storageDenied != 0 || PermissionUtils.checkMorePermissionAndRequest(ActivityManager.getInstance().getTopActivity(), permission, 102)) {
                    try {
                        // A database session failure is only printed; afterCreate and login still
                        // run.
                        CommonUtil.initDaoSession(ActivityManager.getInstance().getApplication());//初始化数据库的sessionId
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 登录
                    MasterAPI.getInstance().afterCreate(ActivityManager.getInstance().getTopActivity());
                    login(callBack);
                }

            } else {
                String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int storageDenied = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "102", 0);
                if (storageDenied != 0 || PermissionUtils.checkMorePermissionAndRequest(ActivityManager.getInstance().getTopActivity(), permission, 102)) {
                    try {
                        CommonUtil.initDaoSession(ActivityManager.getInstance().getApplication());//初始化数据库的sessionId
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 登录
                    MasterAPI.getInstance().afterCreate(ActivityManager.getInstance().getTopActivity());
                    login(callBack);
                }
            }
        }else {
            // Channels other than 0 skip the notice and the permission steps and go straight to
            // the database session and login.
            try {
                CommonUtil.initDaoSession(ActivityManager.getInstance().getApplication());//初始化数据库的sessionId
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 登录
            MasterAPI.getInstance().afterCreate(ActivityManager.getInstance().getTopActivity());
            login(callBack);
        }
    }


    @Override
    public void login(final LoginCallback callBack) {
        Log.i(TAG, "start sp doLogin...");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"login","已调用");
        if (isInit && MasterAPI.getInstance().getGameParams() != null) {
            if(SDK_CHANNEL == 0){
                ppLogin(callBack);
            }else {
                LoginCallback channelLoginCallback = new LoginCallback() {
                    @Override
                    public void onResult(final LoginResult response) {
                        // The username is recorded for every status, including failures.
                        MasterAPI.getInstance().setUserName(response.getUsername());//在sp登录成功前记录用户名
                        // Only status 1 stores the session id and starts the scroll text.
                        if(response.getStatus() == 1){
                            ApiPaths.sessionId = response.getSessionId();
                            MasterAPI.getInstance().startScrollText();//服务端登录成功开启滚动字幕
                        }

                        // With a null callBack, nothing else happens, not even the account saving
                        // below, since that runs inside this UI Runnable.
                        if(callBack != null){
                            ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Integer.parseInt of the game id throws if the id is not
                                    // numeric.
                                    int GAME_ID = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                                    // Status 8 means the channel asks for the login system to
                                    // switch. Every stored account for this game that lacks a
                                    // password gets one, all are upserted in one transaction, and
                                    // ppLogin takes over. The game then receives ppLogin's result
                                    // instead of the status 8 one.
                                    if(response.getStatus() == 8){//需要调用SDK登录系统的时候，继续调用SDK登录系统登录
                                        MasterAPI.getInstance().updateLoginSys();
                                        List<Account> gameNameList = CommonUtil.getGameAllAccount(GAME_ID);
                                        //记录的数据可能没有password，要加上
                                        for (Account account : gameNameList) {
                                            if(TextUtils.isEmpty(account.getPassword())){
                                                // The filler password is the device IMEI encrypted
                                                // with ParamsGenerate.ENCRYPT_KEY and the fixed
                                                // second argument, so it is the same for every
                                                // account on one device.
                                                String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                        "1234567890123456", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
                                                account.setPassword(password);
                                            }
                                        }
                                        CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(gameNameList);
                                        ppLogin(callBack);
                                    }else {
                                        // Only username, session id, token, money, timestamp,
                                        // message and status are copied into the new result handed
                                        // to the game.
                                        LoginResult res = new LoginResult();
                                        res.setUsername(response.getUsername());
                                        res.setSessionId(response.getSessionId());
                                        res.setToken(response.getToken());
                                        res.setMoney(response.getMoney());
                                        res.setTimestamp(response.getTimestamp());
                                        res.setMsg(response.getMsg());
                                        res.setStatus(response.getStatus());
                                        callBack.onResult(res);
                                    }


                                    // Runs after the game has been notified, and only for status 1
                                    // logins that are not scan-code logins. An existing stored
                                    // account keeps its saved password; a new one gets the
                                    // device-derived value.
                                    if(response.getStatus() == 1 && !response.isCodeLogin()){
                                        //非扫码登录时保存账号数据
                                        Account loginAccount = CommonUtil.getLoginAccount(response.getUsername());
                                        if(loginAccount == null){
                                            String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                    "1234567890123456", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));

                                            CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(),
                                                    response.getUsername(),password,GAME_ID);
                                        }
                                        else {
                                            CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(),response.getUsername(),
                                                    loginAccount.getPassword(),GAME_ID);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                //根据登录系统状态控制登录流程
                int loginSys = MasterAPI.getInstance().getLoginSys();
                if(loginSys == 0){//SDK登录系统
                    mIChannelAPI.login(channelLoginCallback);
                }
                else if(loginSys == 1){//PP登录系统
                    ppLogin(callBack);
                }
                else if(loginSys == 2){
                    ppLogin(callBack);
                }
                else {
                    mIChannelAPI.login(channelLoginCallback);
                }
            }
        } else {
            // A null callback just gets the log line.
            if(callBack != null){
                LoginResult loginResult = new LoginResult();
                loginResult.setMsg("SDK未能正常初始化,请重启游戏");
                loginResult.setStatus(404);
                callBack.onResult(loginResult);
            }

            Log.i(TAG, "Login error: SDK未能初始化");
        }
    }

    /**
     * Sets CP params from CP_NAME before MasterAPI.login. On success, the session, scroll text and
     * pending-order request are set up whether or not a callback exists. The game's callback is
     * called directly on whatever thread MasterAPI reports from; only the float-window work is
     * posted to the UI thread.
     */
    private void ppLogin(final LoginCallback callBack){
        final MasterAPI masterAPI = MasterAPI.getInstance();
        masterAPI.setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));
        masterAPI.login(ActivityManager.getInstance().getTopActivity(), new SPCallback<LoginResult>() {
            @Override
            public void onStartLogin(int status, String msg) {

            }
            @Override
            public void onSuccess(int position, LoginResult response) {
                masterAPI.setUserName(response.getUsername());//在sp登录成功前记录用户名
                ApiPaths.sessionId = response.getSessionId();
                masterAPI.startScrollText();
                masterAPI.getPushOrder();//登录后向服务器请求订单

                //登录成功flag===1,失败===0
                if(callBack != null){
                    LoginResult loginResult = new LoginResult();
                    // The result handed to the game is always status 1 with money 0, whatever the
                    // server response carried in those fields.
                    loginResult.setStatus(1);
                    loginResult.setMsg("登录成功");
                    loginResult.setMoney(0);
                    loginResult.setSessionId(response.getSessionId());
                    loginResult.setTimestamp(response.getTimestamp());
                    loginResult.setToken(response.getToken());
                    loginResult.setUsername(response.getUsername());
                    loginResult.setRealAuth(response.isRealAuth());
                    callBack.onResult(loginResult);
                    //登录成功显示浮点
                    ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).updateWindowManager(ActivityManager.getInstance().getTopActivity());
                            FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).createView();//登录成功显示浮空
                            //摇晃屏幕展开游戏浮点
                            new SensorManagerHelper(ActivityManager.getInstance().getTopActivity()).setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                                @Override
                                public void onShake() {
                                    // 未登录时摇一摇无效
                                    if (!TextUtils.isEmpty(masterAPI.getUserName())) {
                                        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).createView();
                                    }
                                }
                            });
                        }
                    });

                    // Runs only when callBack is non-null, after the float work has been posted.
                    masterAPI.getIsHadVoucher(); // 获取红包券信息
                }
            }
            @Override
            public void onFailure(final int position) {
                //登录失败flag===0
                if(position == 8){//需要调用SDK登录系统的时候，继续调用SDK登录系统登录
                    masterAPI.updateLoginSys();
                    FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).removeView();//登录失败隐藏浮点
                    mIChannelAPI.login(new LoginCallback() {
                        @Override
                        public void onResult(final LoginResult r) {
                            masterAPI.setUserName(r.getUsername());
                            if(callBack != null){
                                ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int GAME_ID = Integer.parseInt(masterAPI.getGameParams().getGameId());
                                        // A second status 8 switches the login system again and
                                        // reenters ppLogin.
                                        if(r.getStatus() == 8){//需要调用SDK登录系统的时候，继续调用SDK登录系统登录
                                            masterAPI.updateLoginSys();
                                            List<Account> gameNameList = CommonUtil.getGameAllAccount(GAME_ID);
                                            //记录的数据可能没有password，要加上
                                            for (Account account : gameNameList) {
                                                if(TextUtils.isEmpty(account.getPassword())){
                                                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                            "1234567890123456", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
                                                    account.setPassword(password);
                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(gameNameList);
                                            ppLogin(callBack);
                                        }else {
                                            LoginResult res = new LoginResult();
                                            res.setUsername(r.getUsername());
                                            res.setSessionId(r.getSessionId());
                                            res.setToken(r.getToken());
                                            res.setMoney(r.getMoney());
                                            res.setTimestamp(r.getTimestamp());
                                            res.setMsg(r.getMsg());
                                            res.setStatus(r.getStatus());
                                            callBack.onResult(res);
                                        }


                                        // Same account saving as in login(): only for status 1
                                        // logins that are not scan-code logins, reusing a stored
                                        // password when one exists.
                                        if(r.getStatus() == 1 && !r.isCodeLogin()){
                                            //非扫码登录时保存账号数据
                                            Account loginAccount = CommonUtil.getLoginAccount(r.getUsername());
                                            if(loginAccount == null){
                                                String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                        "1234567890123456", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));

                                                CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(),
                                                        r.getUsername(),password,GAME_ID);
                                            }
                                            else {
                                                CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(),r.getUsername(),
                                                        loginAccount.getPassword(),GAME_ID);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else {
                    // Any other position gives status 404: 202 maps to "用户取消登陆", and every other
                    // value maps to the not-initialised message.
                    if(callBack != null){
                        LoginResult loginResult = new LoginResult();
                        loginResult.setStatus(404);
                        loginResult.setMsg(position == 202 ? "用户取消登陆" : "登陆失败--SDK未初始化");
                        callBack.onResult(loginResult);
                    }
                }

            }
        });
    }

    @Override
    public void logout() {
        Log.i(TAG, "start sp doLogout...");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"logout","已调用");
        //渠道登录系统由渠道 logout 回调,一次登出只回调一次
        if (mLogoutListener != null && (SDK_CHANNEL == 0 || MasterAPI.getInstance().getLoginSys() != 0)) {
            mLogoutListener.onResult();//渠道需要处理完自己内部逻辑之后调用该接口
        }
        //先去判断渠道是否有Logout
        if (SDK_CHANNEL != 0) {
            if(MasterAPI.getInstance().getLoginSys() == 0){//SDK登录系统
                mIChannelAPI.logout();
            }
        }
        // The SDK logout runs and the session is cleared only when a username is recorded; with no
        // login, both are skipped.
        if(!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())){
            MasterAPI.getInstance().logout();
            ApiPaths.sessionId = "";
        }
    }

    @Override
    public void accountLogout() {
        String sdkType = "1";
        if(MasterAPI.getInstance().getLoginSys() == 0){
            sdkType = "2";
        }
        try {
            XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),"",MasterAPI.getInstance().getConfigInfo().getLogOffUserUrl()+
                    "?session_id="+ URLEncoder.encode(ApiPaths.sessionId, "UTF-8") +"&game_id="+MainSDK.getGameConfig().get("GAME_ID")+"&sdk_type="+sdkType,"spsdk",false,null,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAccLogoutListener(AccLogoutCallback accLogoutListener) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"setAccLogoutListener","已调用");
        mAccLogoutCallback = accLogoutListener;
        mIChannelAPI.setAccLogoutListener(mAccLogoutCallback);
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutListener){
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"setLogoutListener","已调用");
        this.mLogoutListener = logoutListener;
        mIChannelAPI.setLogoutListener(logoutListener);
    }

    @Override
    public void setQuestionListener(QuestionCallback callBack) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"setQuestionListener","已调用");
        mQuestionCallback = callBack;
    }

    public LogoutCallback getLogoutListener() {
        return mLogoutListener;
    }
    public AccLogoutCallback getAccLogoutListener(){ return  mAccLogoutCallback;}
    public QuestionCallback getQuestionListener() {
        return mQuestionCallback;
    }


    @Override
    public void pay(String orderId, String productPrice, String productName, String extendParam, final PayCallback callBack) {
        Log.i(TAG, "start sp doPay...");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"pay","已调用");
        if (isInit && MasterAPI.getInstance().getGameParams() != null) {
                if(SDK_CHANNEL == 0){// 支付流程采用pp助手
                    // Status 7 is sent right after thirdPay is started, so it does not reflect how
                    // thirdPay ends.
                    MasterAPI.getInstance().thirdPay(orderId,extendParam,productPrice);
                    PayOrder payOrder = new PayOrder();
                    payOrder.setStatus(7);
                    callBack.onResult(payOrder);
                }else {
                    if (MasterAPI.getInstance().getLoginSys() == 0) {//SDK登录系统，使用渠道支付
                        mIChannelAPI.pay(orderId, productPrice, productName, extendParam, new PayCallback() {
                            @Override
                            public void onResult(final PayOrder r) {
                                if (callBack != null) {
                                    ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Copies each PayOrder field the game receives into a
                                            // new object.
                                            PayOrder payOrder = new PayOrder();
                                            payOrder.setMoney(r.getMoney());
                                            payOrder.setExtendInfo(r.getExtendInfo());
                                            payOrder.setAccount(r.getAccount());
                                            payOrder.setAccountname(r.getAccountname());
                                            payOrder.setOrderid(r.getOrderid());
                                            payOrder.setProcessing(r.isProcessing());
                                            payOrder.setProductid(r.getProductid());
                                            payOrder.setProductname(r.getProductname());
                                            payOrder.setProductdesc(r.getProductdesc());
                                            payOrder.setStatus(r.getStatus());
                                            payOrder.setMsg(r.getMsg());
                                            callBack.onResult(payOrder);
                                        }
                                    });
                                }
                            }
                        });
                    } else {// 支付流程采用pp助手
                        MasterAPI.getInstance().thirdPay(orderId, extendParam, productPrice);
                        PayOrder payOrder = new PayOrder();
                        payOrder.setStatus(7);
                        callBack.onResult(payOrder);
                    }
                }
        } else {
            if(callBack != null){
                PayOrder payOrder = new PayOrder();
                payOrder.setMsg("SDK未能正常初始化,请重启游戏");
                payOrder.setStatus(404);
                callBack.onResult(payOrder);
            }
            Log.i(TAG, "Pay error: SDK未能初始化");
        }
    }

    @Override
    public void setGameData(GameData data,int type) {
        Log.i(TAG, "start sp set gameData...");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"setGameData","已调用");
        data.setDataType(type);
        data.setGameName(mConfigParams.getString("game_name"));
        MasterAPI.getInstance().setGameData(data);
        if (SDK_CHANNEL != 0) {
            mIChannelAPI.setGameData(data);
        }
    }

    @Override
    public void getRewardVideo(RewardVideoCallback rewardVideoCallback) {
        // Delegates to the reward-video singleton bound to the current top Activity.
        GMRewardVideo.getInstance(ActivityManager.getInstance().getTopActivity()).initRdVideo(rewardVideoCallback);
    }

    @Override
    public void getBanner(int position) {
        //banner广告
        BannerFloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).createView(position);
    }

    /**
     * The channel ad calls here are null-guarded and silently do nothing when no channel is set.
     */
    @Override
    public void getUnifiedAD() {
        //信息流广告
        if (mIChannelAPI!=null){
            mIChannelAPI.getUnifiedAD();
        }
    }

    @Override
    public void getFullScreenVideo() {
        //全屏视频广告
        if (mIChannelAPI!=null){
            mIChannelAPI.getFullScreenVideo();
        }
    }

    @Override
    public void getDrawFeed() {
        //draw信息流广告
        if (mIChannelAPI!=null){
            mIChannelAPI.getDrawFeed();
        }
    }

    @Override
    @Deprecated
    public void getPersonalCenter() {
        // Opens the account panel of the float window.
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).onFloatAccountClick();
    }

    @Override
    public void getPersonalCenter(GameRoleData gameRoleData,PersonalCallback personalCallback) {
        mPersonalCallback = personalCallback;

        MasterAPI.getInstance().setGameRoleData(gameRoleData);
        if(TextUtils.isEmpty(MasterAPI.getInstance().getUserName())){
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(),"未登录，请登录后再操作");
        }else {
            try {
                XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),"", ApiPaths.hostPrefix + ApiPaths.personalCenterPath,"spsdk",false,null,false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void getPackageCenter() {
        // Delegates to the float window's package action.
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).onFloatPackageClick();
    }

    @Override
    public void getServiceCenter() {
        // Delegates to the float window's service action.
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).onFloatServiceClick();
    }

    public PersonalCallback getPersonalCallback(){
        return mPersonalCallback;
    }

    public InitCallback getSPInitCallback(){
        return mSPInitCallback;
    }

    @Override
    public void validUser(String validUserName, int type) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"validUser","已调用");
        // Delegates after recording the call marker.
        MasterAPI.getInstance().validUser(validUserName,type);
    }

    @Override
    public void showCertification(CertificationCallback callback) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"showCertification","已调用");
        // Delegates after recording the call marker.
        MasterAPI.getInstance().showCertification(callback);
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback){
        //获取报送信息，用于做防沉迷报送
        if(MasterAPI.getInstance().getConfigInfo().getAntiAddictionReportMock() == false){
            if(SDK_CHANNEL == 0){
                MasterAPI.getInstance().getCertificationInfo(callback);
            }else {
                mIChannelAPI.getCertificationInfo(callback);
            }
        }else {//mock报送回调
            if(callback != null){
                callback.onResult(11,18,"已成年");
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "start sp onActivityResult");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onActivityResult","已调用");
        mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == 109) {
            initChannel();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "start sp onRequestPermissionsResult");
        XPreferenceUtil.savePreference(activity,"onRequestPermissionsResult","已调用");
        if(mIChannelAPI != null){
            mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        //广告插件需要的相应的权限
        AdManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean showRequestPermission = permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(ActivityManager.getInstance().getTopActivity(),
                permissions[0]);
        switch (requestCode) {
            case 102:
                // If storage is granted, startPermission reruns and now passes the check, so login
                // continues.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission(mLoginCallback);
                } else {
                    // Setting "102" to 1 makes later startPermission calls skip the request.
                    // Example: SP channel, startTimes 3, denied → "102"=1 → permission() →
                    // startPermission → login proceeds without storage.
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "102",1);
                    permission(showRequestPermission, requestCode, "需要获取手机存储权限用于账号保存和新版本下载等功能"
                            , "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                }
                break;
            case FloatManager.CAMERA_REQUEST:
                // 相机权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the camera is granted, code login starts; otherwise only a toast is
                    // shown.
                    FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).codeLogin();
                } else {
                    ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "无法使用扫一扫功能,若要使用扫码功能请在设置中开启相机权限");
                }
                break;
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission(mLoginCallback);
                } else {
                    // The "107" preference is saved here, but startPermission in this class reads
                    // only "102".
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "107",1);
                    permission(showRequestPermission, requestCode, "需要获取手机状态用于提供更优质的游戏服务", "无法初始化SDK,请在设置里启用读取手机权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retries login only when isSpChannel and fewer than 10 launches have been counted. Example:
     * on the tenth launch startTimes is 10, so no retry happens and login waits for the game.
     */
    private void permission(final boolean showRequestPermission, int requestCode,String rationaleText,String deniedText) {
        if(isSpChannel && (startTimes < 10)){
            startPermission(mLoginCallback);
        }
    }

    /**
     * 生命周期回调，有些插件可能会用到
     */
    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "start sp onStart");
        XPreferenceUtil.savePreference(activity,"onStart","已调用");
        mIChannelAPI.onStart(activity);
        MasterAPI.getInstance().onStart(activity);
    }
    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "start sp onResume");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onResume","已调用");
        mIChannelAPI.onResume(activity);
        MasterAPI.getInstance().onResume(activity);
    }
    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "start sp onPause");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onPause","已调用");
        mIChannelAPI.onPause(activity);
        MasterAPI.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "start sp onStop");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onStop","已调用");
        mIChannelAPI.onStop(activity);
        MasterAPI.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "start sp onRestart");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onRestart","已调用");
        mIChannelAPI.onRestart(activity);
        MasterAPI.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "start sp onNewIntent");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onNewIntent","已调用");
        // Only the channel receives new intents; MasterAPI is not told.
        mIChannelAPI.onNewIntent(activity, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.i(TAG, "start sp onBackPressed");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onBackPressed","已调用");
        // After the channel handles back, an open float popup is dismissed; the back event is not
        // consumed here.
        mIChannelAPI.onBackPressed(activity);
        // 关闭浮空
        if (FloatManager.getInstance(activity).getFloatIsShowing()) {
            FloatManager.getInstance(activity).getPopupWindow().dismiss();
        }
    }
    
    @Override
    public void onDestroy(Activity activity) {
        // The receiver is unregistered from this Activity and nulled, so a later onCreate builds
        // and registers a fresh one.
        Log.i(TAG, "start sp onDestroy");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"onDestroy","已调用");
        mIChannelAPI.onDestroy(activity);
        MasterAPI.getInstance().onDestroy(activity);
        if (mMsgBroadcastReceiver != null) {
            activity.unregisterReceiver(mMsgBroadcastReceiver);
            mMsgBroadcastReceiver = null;
        }
    }

    @Override
    public void extendMethod(Activity activity, String extendMethodName, JSONObject jo, ExtendCallback extendCallback) {
       if(mIChannelAPI != null){
           Log.d(TAG, "start sp extendMethod");
           XPreferenceUtil.savePreference(activity,"extendMethod","已调用");
           mIChannelAPI.extendMethod(activity,extendMethodName, jo,extendCallback);
       }
        if (extendMethodName.equals("startUserManifest")) {
            //跳转到个人信息采集页面
            //判断是否已经登录
            if(TextUtils.isEmpty(MasterAPI.getInstance().getUserName())){
                ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(),"未登录，请登录后再操作");
            }else {
                String sdkType = "1";
                if(MasterAPI.getInstance().getLoginSys() == 0){
                    sdkType = "2";
                }
                try {
                    XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),"",
                            ApiPaths.hostPrefix + ApiPaths.personalInfoPath + "?session_id=" + URLEncoder.encode(ApiPaths.sessionId, "UTF-8")
                    +"&sdk_type="+sdkType,"spsdk",false,null,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void exit(final ExitListener exitListener) {
        Log.i(TAG, "start sp exit...");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"exit","已调用");
        // 退出游戏，可以使用第三方，也可以使用pp助手的退出界面
        if (SDK_CHANNEL == 0) {// 退出流程采用pp助手
            MasterAPI.getInstance().exit(exitListener);
        }else {
            if(MasterAPI.getInstance().getLoginSys() == 0){//SDK
                mIChannelAPI.exit(new ExitListener() {
                    @Override
                    public void onExit(int i, String s) {
                        if(exitListener != null){
                            exitListener.onExit(i,s);
                        }
                    }
                });
            }else {// 退出流程采用pp助手
                MasterAPI.getInstance().exit(exitListener);
            }
        }
    }

}

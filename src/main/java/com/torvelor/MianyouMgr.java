/*
 * Bridges the game's script layer and the SPGameController channel SDK. The game sends JSON
 * requests to handleGameEvent, which moves to the UI thread, reads eventType and msg, and calls
 * one private handler. Handlers call the SDK and, from its callbacks, send fastjson-encoded
 * replies back through PlatFormMgr.sendMsgToGame, each tagged with a GameEventType value. One
 * shared instance holds the Context and Bundle given to preInit, and every handler casts that
 * Context to AppActivity, so preInit must run with the game activity before any game event
 * arrives. Activity lifecycle and key events are forwarded separately by the public on* methods
 * and dispatchKeyEvent.
 */
package com.torvelor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.AccLogoutCallback;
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
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道框架 免予sdk 使用
 */
public class MianyouMgr {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * context, bundle and init flag.
     */
    private static MianyouMgr instance = null;
    /**
     * Set only by preInit. Every handler and SDK callback casts it to AppActivity, so it must hold
     * the game activity.
     */
    private Context mContext = null;
    /**
     * Saved by preInit and passed to SPGameController.onCreate when the game first asks for
     * initialization.
     */
    private Bundle mBundle = null;
    /**
     * Log tag used by getImageUrl.
     */
    private String TAG ="MianyouMgr";
    /**
     * Becomes true only in the success branch of the init callback. Once it is set, later init
     * requests reply success at once, without calling onCreate or registering the listeners again.
     */
    private Boolean mIsInit = false;
    /**
     * Returns the shared instance, creating it when none exists yet.
     */
    public static MianyouMgr getInstance() {
        if (instance == null)
            instance = new MianyouMgr();
        return instance;
    }

    /**
     * Must be called before handleGameEvent or any SDK request, because those read the stored
     * context. A later call replaces the values stored earlier.
     */
    public void preInit(Context context, Bundle bundle) {
        mContext = context;
        mBundle = bundle;
    }

    public void init(String data) {
    }

    //分发键盘按键事件
    public void dispatchKeyEvent(AppActivity activity, KeyEvent event) {
        // Only a back key press going down notifies the game. The matching key-up and every other
        // key fall through with no effect, and nothing is returned to mark the event as handled.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The payload is the event name itself, so the game learns of the press only
                    // from the event type.
                    PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_BACK_KEY_DOWN_NOTIFY.getValue(), "MIANYOU_MSG_BACK_KEY_DOWN_NOTIFY");
                }
            }
            break;
            default:
                break;
        }
    }

    //生命周期方法 -------- start
    public void onActivityResult(AppActivity activity, int requestCode, int resultCode, Intent data) {
        // Each lifecycle method passes its activity and arguments straight to SPGameController
        // with no checks. The SDK therefore sees exactly the activity callbacks that the game
        // activity forwards here.
        SPGameController.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Only forwards to the SDK and does not notify the game, unlike the back key-down handled in
     * dispatchKeyEvent.
     */
    public void onBackPressed(AppActivity activity) {
        SPGameController.getInstance().onBackPressed(activity);
    }

    public void onDestroy(AppActivity activity) {
        SPGameController.getInstance().onDestroy(activity);
    }

    public void onNewIntent(AppActivity activity, Intent intent) {
        SPGameController.getInstance().onNewIntent(activity, intent);
    }

    public void onPause(AppActivity activity) {
        SPGameController.getInstance().onPause(activity);
    }

    public void onRequestPermissionsResult(AppActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        SPGameController.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onRestart(AppActivity activity) {
        SPGameController.getInstance().onRestart(activity);
    }

    public void onResume(AppActivity activity) {
        SPGameController.getInstance().onResume(activity);
    }

    public void onStart(AppActivity activity) {
        SPGameController.getInstance().onStart(activity);
    }

    public void onStop(AppActivity activity) {
        SPGameController.getInstance().onStop(activity);
    }
    //生命周期方法 -------- end

    //初始化，结果 {"state":"success/fail","msg":"","pca":"包名"} 发给游戏
    private void initMianYouSDK(){
        // A repeat init request after success skips the SDK and replies with state success and pca
        // set to the package name, with no msg key. The game can therefore send the init request
        // more than once.
        if(mIsInit){
            System.out.println("SDK已经初始化成功了，直接返回成功");
            Map<String,String> dataMap=new HashMap<>();
            dataMap.put("state","success");
            String pkgName=((AppActivity)mContext).getPackageName();
            dataMap.put("pca",pkgName);
            String sdkStr= JSON.toJSONString(dataMap);
            PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_INIT_RESP.getValue(),sdkStr);
            return;
        }
        // In the callback, result code 1 counts as success and 404 as failure. Any other code
        // leaves the map holding only pca.
        SPGameController.getInstance().onCreate((AppActivity)mContext,mBundle,1, new InitCallback() {
            @Override
            public void onResult(int resultCode,String params) {
                Map<String,String> dataMap=new HashMap<>();
                switch (resultCode){
                    case 1:
                        //初始化成功
                        //登出回调，设置该回调后，可以收到登出通知
                        dataMap.put("state","success");
                        // The three listeners are set only here, after a successful init, so
                        // logout, account-logout and questionnaire notices cannot reach the game
                        // before that. Each listener sends a fixed payload equal to its own event
                        // name.
                        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
                            @Override
                            public void onResult() {
                                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_LOGOUT_RESP.getValue(),"MIANYOU_MSG_LOGOUT_RESP");
                            }
                        });
                        //注销回调，设置该回调后，可以收到注销结果通知
                        SPGameController.getInstance().setAccLogoutListener(new AccLogoutCallback() {
                            @Override
                            public void onResult(int resultCode,String params) {
                                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_DELACCOUNT_RESP.getValue(),"MIANYOU_MSG_DELACCOUNT_RESP");
                            }
                        });
                        //设置问卷回调
                        SPGameController.getInstance().setQuestionListener(new QuestionCallback() {
                            @Override
                            public void onResult(int resultCode,String params) {
                                //提示用户领取问卷奖励
                                if(resultCode==0){
                                    // Only result code 0 triggers the questionnaire reward notice;
                                    // other codes are dropped.
                                    PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_QUESTION_RWARD_NOTIFY.getValue(),"MIANYOU_MSG_QUESTION_RWARD_NOTIFY");
                                }
                            }
                        });
                        // Set after the listeners are in place. A later init request skips this
                        // callback but still has the listeners registered here.
                        mIsInit=true;
                        break;
                    case 404:
                        //初始化失败逻辑
                        dataMap.put("state","fail");
                        // A null error text becomes an empty msg, so a failure reply always
                        // carries the key. The toast shows the text followed by the retry hint;
                        // for example, params "timeout" gives "游戏初始化失败，err: timeout,退出重试".
                        if(params!=null){
                            dataMap.put("msg",params);
                        }else{
                            dataMap.put("msg","");
                        }
                        String errTip=params!=null?(params+",退出重试"):"退出重试";
                        String tip="游戏初始化失败，err: "+errTip;
                        ToastUtils.clientToastLong((AppActivity)mContext,tip);
                        break;
                }
                // The package name is added whatever the result code, and then the whole map goes
                // out as a single init response.
                String pkgName=((AppActivity)mContext).getPackageName();
                dataMap.put("pca",pkgName);
                String sdkStr= JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_INIT_RESP.getValue(),sdkStr);
            }
        });
    }

    //登录，在UI线程把登录结果发给游戏
    private void loginSDK(){
        // The SDK result is passed to the UI thread before the reply is built, so the login
        // response is always sent from the main thread.
        SPGameController.getInstance().login(new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                ((AppActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 yields state, userID, pca, token, timestamp and isAuth. Status
                        // 404 yields only state fail. Any other status sends the empty object {}.
                        Map<String,String> dataMap=new HashMap<>();
                        switch (result.getStatus()) {
                            case 1:
                                //回调数据
                                Boolean isAuth = MasterAPI.getInstance().isRealAuth;
                                dataMap.put("state","success");
                                dataMap.put("userID",result.getUsername());
                                String pkgName=((AppActivity)mContext).getPackageName();
                                dataMap.put("pca",pkgName);
                                dataMap.put("token",result.getToken());
                                // The timestamp is turned into text so that every value in the map
                                // is a String; for example, 12345 becomes "12345".
                                dataMap.put("timestamp",""+result.getTimestamp());
                                // isAuth is read from MasterAPI when the callback runs and is
                                // reported as the text YES or NO, not as a boolean.
                                String isAuthStr = isAuth?"YES":"NO";
                                dataMap.put("isAuth",isAuthStr);
                                break;
                            case 404:
                                //失败后的流程
                                dataMap.put("state","fail");
                                break;
                        }
                        String sdkStr= JSON.toJSONString(dataMap);
                        PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_LOGIN_RESP.getValue(),sdkStr);
                    }
                });
            }
        });
    }

    //切换账号/注销账号--注销用户
    private void delAccount(){
        // No reply is sent here. The result reaches the game through the account-logout listener
        // that a successful init registers.
        SPGameController.getInstance().accountLogout();
    }
    //退出登录
    private void logOutApp(){
        // No reply is sent here. The game hears of the logout only through the logout listener
        // that a successful init registers.
        SPGameController.getInstance().logout();
    }
    //发送游戏角色数据到渠道方
    private void updateRoleData(String params){
        // Expects msg to be a JSON object string. The role id key is spelled roleId here, while
        // the personal-center request reads roleID, so senders must match each spelling.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        int dataType=jsonObj.getInteger("dataType");
        String serverID=jsonObj.getString("serverID");
        String serverName=jsonObj.getString("serverName");
        String roleID=jsonObj.getString("roleId");
        String roleName=jsonObj.getString("roleName");
        String roleType=jsonObj.getString("roleType");
        String level=jsonObj.getString("level");
        String partyName=jsonObj.getString("partyName");
        String vip=jsonObj.getString("vip");
        String diamondNum=jsonObj.getString("diamondNum");
        // getLongValue gives 0 when roleCTime or rolechangeTime is absent, whereas the String
        // fields come back null when absent.
        long roleCTime=jsonObj.getLongValue("roleCTime");
        long rolechangeTime=jsonObj.getLongValue("rolechangeTime");
        GameData gameData=new GameData();
        gameData.setDataType(dataType);
        gameData.setGamemoney(diamondNum);
        gameData.setLevel(level);
        gameData.setPartyName(partyName);
        gameData.setRolechangeTime(rolechangeTime);
        gameData.setRoleCTime(roleCTime);
        gameData.setRoleId(roleID);
        gameData.setRoleName(roleName);
        gameData.setRoleType(roleType);
        gameData.setServerid(serverID);
        gameData.setServerName(serverName);
        gameData.setVip(vip);
        // dataType is passed twice: inside GameData and as the second argument to setGameData. No
        // reply is sent to the game.
        SPGameController.getInstance().setGameData(gameData,dataType);
    }

    //上报在线时长
    private void updateOnlineTime(String params){
        // Reads onlineTime and serverId (lower-case d, unlike serverID in other requests) and
        // hands them to validUser. No reply is sent.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        int onlineTime=jsonObj.getInteger("onlineTime");
        String serverId = jsonObj.getString("serverId");
        SPGameController.getInstance().validUser(serverId,onlineTime);
    }
    //游戏充值
    private void startPurchase(String params){
        // All four order fields, price included, are read as strings and passed to pay unchanged.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String price=jsonObj.getString("price");
        String extend_info=jsonObj.getString("extend_info");
        String productID=jsonObj.getString("productID");
        String goodsName=jsonObj.getString("goodsName");
        SPGameController.getInstance().pay(price,extend_info,productID,goodsName, new PayCallback() {
            @Override
            public void onResult(PayOrder payOrder) {
                Map<String,String> dataMap=new HashMap<>();

                // Status 1 replies success with errCode "0" and the order id. Status 404 replies
                // fail with errCode "404". Any other status returns early, so the game gets no
                // purchase response for it.
                switch (payOrder.getStatus()){
                    case 1:
                        String json=payOrder.toString();
                        // On success only, logs the status and the order's toString under the tag
                        // pay.
                        Log.i("pay",payOrder.getStatus()+"  "+json);
                        dataMap.put("state","success");
                        dataMap.put("errCode","0");
                        dataMap.put("orderID",payOrder.getOrderid());
                        break;
                    case 404:
                        dataMap.put("state","fail");
                        dataMap.put("errCode",""+payOrder.getStatus());
                        break;
                    default:
                        //其他状态不通知游戏
                        return;
                }
                String sdkStr= JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_START_PURCHASE_RESP.getValue(),sdkStr);
            }
        });
    }
    //退出游戏

    /**
     *  {"state":"success"}
     *  {"state":"fail"}
     */
    private void exitGame(){
        // Result code 1 sends state success and 404 sends state fail. Any other code sends an
        // empty object that has no state key.
        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int resultCode,String params) {
                Map<String,String> dataMap=new HashMap<>();
                switch (resultCode) {
                    case 1:
                        dataMap.put("state", "success");
                        break;
                    case 404:
                        dataMap.put("state", "fail");
                        break;
                }
                String sdkStr= JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_EXIT_GAME_RESP.getValue(),sdkStr);
            }
        });

    }
    //实名认证
    /**
     * {"state":"HAS_ADULT","age":"1"}
     * {"state":"HAS_NOT_ADULT","age":"1"}
     * {"state":"NOT_CERTIFICATION","age":"1"}
     */
    private void startCertification(){
        // age is always included as a string, but state is set only for 9, 10 and 11. For example,
        // state 10 with age 16 gives age "16" and state HAS_NOT_ADULT, while state 12 would give
        // only the age.
        SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int state, int age,String params) {
                Map<String,String> dataMap=new HashMap<>();
                dataMap.put("age",""+age);
                switch (state) {
                    case 9:
                        dataMap.put("state","NOT_CERTIFICATION");
                        break;
                    case 10:
                        dataMap.put("state","HAS_NOT_ADULT");
                        break;
                    case 11:
                        dataMap.put("state","HAS_ADULT");
                        break;
                }
                String sdkStr= JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_START_CERTIFICATION_RESP.getValue(),sdkStr);
            }
        });
    }
    //与客户服务沟通
    private void openServiceCenter(){
        // Opens the SDK service page. There is no callback and no reply to the game.
        SPGameController.getInstance().getServiceCenter();
    }
    //领取SVIP礼包
    private void openSvipGiftBag(String params){
        // Copies eventType from the request into the lower-case key eventtype and calls the
        // extension method exampleMethod. The callback ignores its result, and no reply goes to
        // the game.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String eventType = jsonObj.getString("eventType");
        try {
            JSONObject json=new JSONObject();
            json.put("eventtype",eventType);
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "exampleMethod", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the argument is printed, and the extension call is
            // skipped.
            e.printStackTrace();
        }
    }

    //打开taptap评论页面
    //这里回调不传任何信息
    private void openTaptapComment(){
        // Sends {"type":"1"} to the startTap extension and ignores the callback.
        try {
            JSONObject json=new JSONObject();
            json.put("type","1");
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "startTap", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //taptap分享
    private void taptapShare(String params){
        // Each optional key is read only when present, so absent keys stay null and are left out
        // of the SDK argument. The desc key is renamed contents on the way.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String title = null;
        if(jsonObj.containsKey("title")){
            title = jsonObj.getString("title");
        }
        String desc = null;
        if(jsonObj.containsKey("desc")){
            desc = jsonObj.getString("desc");
        }
        String hashtag_ids = null;
        if(jsonObj.containsKey("hashtag_ids")){
            hashtag_ids = jsonObj.getString("hashtag_ids");
        }
        String group_label_id = null;
        if(jsonObj.containsKey("group_label_id")){
            group_label_id = jsonObj.getString("group_label_id");
        }
        String img_path = null;
        if(jsonObj.containsKey("path")){
            img_path = jsonObj.getString("path");
        }
        String shareFilePath = null;
        if(jsonObj.containsKey("shareFilePath")){
            shareFilePath = jsonObj.getString("shareFilePath");
        }
        try {
            JSONObject json=new JSONObject();
            if(title != null){
                json.put("title",title);
            }
            if(desc != null){
                json.put("contents",desc);
            }
            if(hashtag_ids != null){
                json.put("hashtag_ids",hashtag_ids);
            }
            if(group_label_id != null){
                json.put("group_label_id",group_label_id);
            }
            // footer_image_urls is added whenever either image key was given, even if both
            // conversions fail and the array ends up empty. For example, {"path":"a.png"} first
            // resolves a.png through ComMgr's asset cache and then turns the result into a Uri.
            if(img_path != null || shareFilePath != null){
                JSONArray array = new JSONArray();
                if(img_path != null) {
                    // path names an asset and is first resolved to a cached file path.
                    // shareFilePath is already a file path and goes straight to getImageUrl.
                    img_path = ComMgr.getInstance().getAssetsCacheFile(mContext, img_path);
                    if(img_path != null) {
                        Uri imageUrl = getImageUrl(img_path);
                        // A null Uri is skipped, so only images that converted successfully enter
                        // the array.
                        if(imageUrl != null)
                            array.put(imageUrl);
                    }

                }
                if(shareFilePath != null){
                    Uri imageUrl = getImageUrl(shareFilePath);
                    if(imageUrl != null)
                        array.put(imageUrl);
                }
                json.put("footer_image_urls",array);
            }
            // The call to TapTapShare is made even when the argument object has no keys.
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "TapTapShare", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                    // Codes -1 and -2 each show a short toast. Every other code, success included,
                    // is silent, and nothing is sent to the game.
                    switch (resultCode){
                        case -1:
                            ToastUtils.toastShort((AppActivity) mContext, "未安装taptap");
                            break;
                        case -2:
                            ToastUtils.toastShort((AppActivity) mContext, "此版本TAPTAP不支持分享,请更新TAPTAP到最新版本");
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a Uri for an image file path, or null when inserting it into the media store fails.
     */
    private Uri getImageUrl(String img_path){
        Uri imageUrl = null;
        String imPath = null;
        // Appending the current millisecond time keeps the title different on each call, for
        // example sharfile1234.
        String imName = "sharfile" + System.currentTimeMillis();

        // When the app targets an API level below 24, or the device runs below Android N, the raw
        // path is parsed as the Uri. Otherwise the image is copied into MediaStore and the content
        // Uri string it returns is parsed.
        if(((AppActivity)mContext).getApplicationInfo().targetSdkVersion < 24 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUrl = Uri.parse(img_path);
        }
        else{
            //高版本需先把图片插入媒体库再取其Uri
            try{
                // insertImage copies the file into the shared image store with an empty
                // description. Any exception leaves imageUrl null, and the caller then skips it.
                imPath = MediaStore.Images.Media.insertImage(((AppActivity)mContext).getContentResolver(), img_path, imName, "");
                Log.i(TAG,"comMgr sharefilePATH imPath = " + imPath);
                imageUrl = Uri.parse(imPath);
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        return imageUrl;
    }

    /**
     * 华为分享
     */
    private void huaweiShare(String params){
        // getString returns null for absent keys, so only present keys are copied. Unlike
        // taptapShare, at most one image is sent, and its cached path goes in as a plain string
        // rather than a Uri.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String title = jsonObj.getString("title");
        String contents = jsonObj.getString("contents");
        String hashtag_ids = jsonObj.getString("hashtag_ids");
        String group_label_id = jsonObj.getString("group_label_id");
        String imgName = jsonObj.getString("imgName");
        try {
            JSONObject json=new JSONObject();
            if(title != null){
                json.put("title",title);
            }
            if(contents != null){
                json.put("contents",contents);
            }
            if(hashtag_ids != null){
                json.put("hashtag_ids",hashtag_ids);
            }
            if(group_label_id != null){
                json.put("group_label_id",group_label_id);
            }
            if(imgName != null){
                // The image name is resolved through the asset cache. If that yields null, the
                // footer key is left out.
                imgName = ComMgr.getInstance().getAssetsCacheFile(mContext, imgName);
                if(imgName != null) {
                    JSONArray array = new JSONArray();
                    array.put(imgName);
                    json.put("footer_image_urls", array);
                }
            }
            // The HWShare result is ignored, and no reply goes to the game.
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "HWShare", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //打开华为动态
    private void openHuaweiMoment(){
        // Sends {"type":"1"} to openPgsMoment and ignores the callback.
        try {
            JSONObject json=new JSONObject();
            json.put("type","1");
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "openPgsMoment", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                    //定制化不需要返回结果
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开平台个人中心
    private void openPersonalCenter(){
        // Opens the SDK's own personal center with no role data and no callback, unlike
        // openGamePersonalCenter.
        SPGameController.getInstance().getPersonalCenter();
    }
    //打开礼包中心
    private void openPackageCenter(){
        // Opens the SDK package center. No reply is sent.
        SPGameController.getInstance().getPackageCenter();
    }

    /**
     * Builds GameRoleData from nickName, headUrl and roleID and opens the personal center with it.
     * The game is told only when the result code is 0, with a payload equal to the event name.
     */
    private void openGamePersonalCenter(String params){
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String nickName=jsonObj.getString("nickName");//昵称
        String headUrl=jsonObj.getString("headUrl");//头像url
        String roleID=jsonObj.getString("roleID");//角色的ID
        GameRoleData gameRoleData=new GameRoleData();
        gameRoleData.setFaceImage(headUrl);
        gameRoleData.setNickName(nickName);
        gameRoleData.setRoleId(roleID);
        SPGameController.getInstance().getPersonalCenter(gameRoleData, new PersonalCallback() {
            @Override
            public void onResult(int resultCode, String params) {
                if(resultCode==0){
                    PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_OPEN_GAME_PERSONALCENTER_RESP.getValue(),"MIANYOU_MSG_OPEN_GAME_PERSONALCENTER_RESP");
                }
            }
        });
    }

    //接广告流程

    //新插屏广告,积分墙广告//接广告流程
    private void showADInter(){
        // This and the full-screen and draw-feed ad calls take no callback, so the game gets no
        // result for them.
        SPGameController.getInstance().getUnifiedAD();
    }
    //全屏广告//接广告流程
    private void showADFull(){
        SPGameController.getInstance().getFullScreenVideo();
    }
    //信息流广告//接广告流程
    private void showADDrawFeed(){
        SPGameController.getInstance().getDrawFeed();
    }
    //banner广告//接广告流程
    private void showADBanner(String params){
        // posY must be present and numeric. It is passed to getBanner as the vertical position.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        int positionY=jsonObj.getInteger("posY");
        SPGameController.getInstance().getBanner(positionY);
    }
    //激励视频广告
    private void showADReward(){
        // onResult and onError both reply under the same event type. Code 0 gives success, other
        // codes give fail, and onError gives error. desp carries the SDK text only when it is not
        // null, and onAdClose sends nothing.
        SPGameController.getInstance().getRewardVideo(new RewardVideoCallback() {
            @Override
            public void onResult(int resultCode, String params) {
                Map<String,String> dataMap = new HashMap<>();
                dataMap.put("state", resultCode == 0 ? "success" : "fail");
                if(params != null){
                    dataMap.put("desp", params);
                }

                String sdkStr= JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_SHOW_AD_REWARD_RESP.getValue(),sdkStr);
            }

            @Override
            public void onAdClose(String params) {
            }

            @Override
            public void onError(int resultCode, String params) {
                Map<String,String> dataMap = new HashMap<>();
                dataMap.put("state", "error");
                if(params != null){
                    dataMap.put("desp", params);
                }

                String sdkStr= JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_SHOW_AD_REWARD_RESP.getValue(),sdkStr);
            }
        });
    }

    //过滤敏感词
    private void filterSensitiveWords(String params){
        // filterType is sent as text_scene alongside the text to the uic_filter extension.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String text=jsonObj.getString("text");
        int filterType=jsonObj.getInteger("filterType");
        try {
            JSONObject json=new JSONObject();
            json.put("text",text);
            json.put("text_scene",filterType);
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "uic_filter", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                    Map<String,String> dataMap=new HashMap<>();
                    // Code 0 replies success with the SDK's params under result. Any other code
                    // replies fail without the text.
                    if ( resultCode == 0) {
                        dataMap.put("state","success");
                        dataMap.put("result", params);
                    } else {
                        dataMap.put("state","fail");
                    }
                    String sdkStr= JSON.toJSONString(dataMap);
                    PlatFormMgr.getInstance().sendMsgToGame(GameEventType.MIANYOU_MSG_OPEN_FILTER_SENTIVE_WORDS_RESP.getValue(),sdkStr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开小游戏
    private void openMiniGame(String params){
        // guide_key, serverID and roleID go to startWorkWechat only when the SDK version is
        // strictly newer than 2.14.0. Otherwise a toast is shown and nothing else happens.
        com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
        String guide_key = jsonObj.getString("guide_key");
        String serverID=jsonObj.getString("serverID");
        String roleID=jsonObj.getString("roleID");
        // For example, SDK_VERSION 2.15.0 passes because 15 is greater than 14 at the second part.
        // Version 2.14.0 itself fails, and so does a null version.
        if(isNewerVersion("2.14.0",MainSDK.getSdkBaseConfig().get("SDK_VERSION"))) {
            SPGameController.getInstance().startWorkWechat((AppActivity) mContext, guide_key, serverID, roleID, new WorkWxCallback() {
                @Override
                public void onFailure(int errorCode, String msgError) {
                    // A failure shows a toast. A success is ignored, and no reply goes to the
                    // game.
                    ToastUtils.toastLong((AppActivity) mContext, "跳转失败");
                }

                @Override
                public void onResult(String msg) {
                }
            });
        }else{
            ToastUtils.toastLong((AppActivity) mContext,"旧版本不包含这个功能，无需显示");
        }
    }
    //打开用户分析
    private void openUserInfo(){
        // Sends {"type":"1"} to startUserManifest and ignores the callback.
        try {
            JSONObject json=new JSONObject();
            json.put("type","1");
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "startUserManifest", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode,String params) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开扫码
    private void openScanQRCode(){
        // Sends {"type":"1"} to scanQRCode and ignores the callback.
        try {
            JSONObject json=new JSONObject();
            json.put("type","1");
            SPGameController.getInstance().extendMethod((AppActivity) mContext, "scanQRCode", json, new ExtendCallback() {
                @Override
                public void onResult(int resultCode, String params) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every game request. params is a JSON object holding eventType and msg; when
     * a handler uses msg, it is itself a JSON object string. The work is posted to the UI thread,
     * so every handler above starts there.
     */
    public void handleGameEvent(String params){
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs inside the posted task, after the caller has already returned.
                com.alibaba.fastjson.JSONObject jsonObj= JSON.parseObject(params);
                String eventType=jsonObj.getString("eventType");
                String msg=jsonObj.getString("msg");

                // Event types are compared in order, and at most one handler runs. An eventType
                // that matches none of them is ignored with no reply.
                if(eventType.equals(GameEventType.MIANYOU_MSG_INIT_REQ.getValue())){
                    initMianYouSDK();
                }
                //请求登出
                else if(eventType.equals(GameEventType.MIANYOU_MSG_LOGOUT_REQ.getValue())){
                    logOutApp();
                }
                //请求切换&注销账号
                else if(eventType.equals(GameEventType.MIANYOU_MSG_DELACCOUNT_REQ.getValue())){
                    delAccount();
                }
                //进行登录
                else if(eventType.equals(GameEventType.MIANYOU_MSG_LOGIN_REQ.getValue())){
                    loginSDK();
                }
                //渠道提供方规定的数据上报
                else if(eventType.equals(GameEventType.MIANYOU_MSG_UPDATE_ROLE_DATA_NOTIFY.getValue())){
                    updateRoleData(msg);
                }
                //上报在线时长
                else if(eventType.equals(GameEventType.MIANYOU_MSG_ONLINE_TIME_NOTIFY.getValue())){
                    updateOnlineTime(msg);
                }
                //游戏充值
                else if(eventType.equals(GameEventType.MIANYOU_MSG_START_PURCHASE_REQ.getValue())){
                    startPurchase(msg);
                }
                //实名认证
                else if(eventType.equals(GameEventType.MIANYOU_MSG_START_CERTIFICATION_REQ.getValue())){
                    startCertification();
                }
                //退出游戏
                else if(eventType.equals(GameEventType.MIANYOU_MSG_EXIT_GAME_REQ.getValue())){
                    exitGame();
                }
                //显示banner广告//接广告流程
                else if(eventType.equals(GameEventType.MIANYOU_MSG_SHOW_AD_BANNER_NOTIFI.getValue())){
                    showADBanner(msg);
                }
                //显示新插屏广告,积分墙广告//接广告流程
                else if(eventType.equals(GameEventType.MIANYOU_MSG_SHOW_AD_INTER_NOTIFI.getValue())){
                    showADInter();
                }
                //显示全屏广告//接广告流程
                else if(eventType.equals(GameEventType.MIANYOU_MSG_SHOW_AD_FULL_NOTIFI.getValue())){
                    showADFull();
                }
                //显示信息流广告//接广告流程
                else if(eventType.equals(GameEventType.MIANYOU_MSG_SHOW_AD_DRAW_FEED_NOTIFI.getValue())){
                    showADDrawFeed();
                }
                //激励视频广告
                else if(eventType.equals(GameEventType.MIANYOU_MSG_SHOW_AD_REWARD_REQ.getValue())){
                    showADReward();
                }
                //打开玩家个人中心
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_PERSERNALCENTER_NOTIFY.getValue())){
                    openPersonalCenter();
                }
                //打开游戏个人中心
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_GAME_PERSONALCENTER_REQ.getValue())){
                    openGamePersonalCenter(msg);
                }
                //领取渠道礼包
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_PACKAGELCENTER_NOTIFY.getValue())){
                    openPackageCenter();
                }
                //与客户服务沟通
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_SERVICECENTER_NOTIFY.getValue())){
                    openServiceCenter();
                }
                //打开华为动态
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_HUAWEI_MOMENT_NOTIFY.getValue())){
                    openHuaweiMoment();
                }
                //华为分享
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_HUAWEI_SHARE_NOTIFY.getValue())){
                    huaweiShare(msg);
                }
                //打开taptap评论页面
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_TAPTAP_COMMENT_NOTIFY.getValue())){
                    openTaptapComment();
                }
                //taptap分享
                else if (eventType.equals(GameEventType.MIANYOU_MSG_OPEN_TAPTAP_SHARE_NOTIFY.getValue())) {
                    taptapShare(msg);
                }
                //领取SVIP礼包
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_SVIP_GIFTBAG_REQ.getValue())){
                    openSvipGiftBag(msg);
                }
                //过滤敏感词
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_FILTER_SENTIVE_WORDS_REQ.getValue())){
                    filterSensitiveWords(msg);
                }
                //打开小游戏
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_MINIGAME_NOTIFY.getValue())){
                    openMiniGame(msg);
                }
                //打开用户分析
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_USERINFO_NOTIFY.getValue())){
                    openUserInfo();
                }
                //打开扫码
                else if(eventType.equals(GameEventType.MIANYOU_MSG_OPEN_SCQRCODE_NOTIFY.getValue())){
                    openScanQRCode();
                }
            }
        });
    }

    /**
     * 比较版本号大小
     *
     * @param curVersion   当前版本号
     * @param otherVersion 待比较版本号
     * @return 返回待比较版本号比当前版本号新 false 否
     */
    private boolean isNewerVersion(String curVersion, String otherVersion) {

        // Compares dot-separated parts as numbers from the left, up to the shorter length, and
        // each part must be a decimal integer for Integer.valueOf. Returns true at the first part
        // where otherVersion is larger and false at the first part where it is smaller.
        if (curVersion == null || otherVersion == null) return false;
        String[] curVer = curVersion.split("\\.");
        String[] otherVer = otherVersion.split("\\.");
        int count = Math.min(curVer.length, otherVer.length);
        for (int i = 0; i < count; i++) {
            Integer curPart = Integer.valueOf(curVer[i]);
            Integer otherPart = Integer.valueOf(otherVer[i]);
            if (otherPart > curPart) {
                return true;
            } else if (otherPart < curPart) {
                return false;
            }
        }
        // Equal compared parts give false, so extra trailing parts are ignored: comparing 2.14
        // with 2.14.1 checks only two parts and returns false.
        return false;
    }
}

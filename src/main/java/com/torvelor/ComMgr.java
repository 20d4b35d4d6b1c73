/*
 * A lazily created singleton bridges game-side events to Android services. handleGameEvent parses
 * a JSON envelope of eventType and msg and routes it to sharing, clipboard, store, cache-path,
 * photo-saving, settings, invite-code, vibration and stuck-check handlers, many of which reply
 * through PlatFormMgr.sendMsgToGame. preInit must run before anything else, because the handlers
 * use the mContext and preferences helper it sets, and most cast that context to AppActivity. When
 * storage permission is missing, share and save requests park their JSON in sharePicInfo and
 * savePicType so startSharePicAfterPermission can replay or refuse them once the result arrives.
 */
package com.torvelor;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;

public class ComMgr {

    /**
     * Created by getInstance on first use and kept for the life of the process.
     */
    private static ComMgr instance;
    private Context mContext = null;
    private String TAG = "ComMgr";

    /**
     * Last network label sent to the game; starting empty means the first successful check always
     * reports.
     */
    private String curNetWorkName = "";

    private boolean isCheckFrameRateStart = false;//游戏帧率检测是否已经开始
    /**
     * Time mark reset by enterFront, gameFrameRateNotify and the stuck-check timer, which also
     * resets it once two seconds have passed or the start and end markers match.
     */
    private long scripNotifyTime = 0;
    /**
     * Gate for the stuck-check timer: set true by enterFront and gameFrameRateNotify, false by
     * enterBack, so the timer does nothing while the app is in the background.
     */
    private boolean isCanSendGameStuckPoint = false;

    /**
     * Pending request JSON kept while storage permission is being asked for;
     * startSharePicAfterPermission consumes it and sets it back to null.
     */
    private String sharePicInfo = null;
    /**
     * 1 means the pending request is a share, 2 a save to the photo album; read when the
     * permission result comes back.
     */
    private int   savePicType = 1;


    /**
     * Preference key holding how many times in a row storage permission was refused; a grant
     * resets it to 0.
     */
    private String savePermissionKey = "wrkj_cssc_savePermissionKey";//拒绝保存图片的次数
    private SharedPreferencesHelper mStorageHelper = null;

    /**
     * Markers from the game's stuck-check start and end events; equal non-empty values mean the
     * checked section has finished.
     */
    private String gameStuckCheckStartVal="";
    private String gameStuckCheckEndVal ="";

    public static ComMgr getInstance() {
        if (instance == null) {
            instance = new ComMgr();
        }
        return instance;
    }


    /**
     * Starts a background Timer that calls checkDevNetWorkType first after 5 seconds and then
     * every 180 seconds, so a network change is seen within three minutes; each call to init
     * starts another timer.
     */
    public void init(String json) {
        //设置定时器，查看网络类型，是否发生变化
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                checkDevNetWorkType();
            }
            //定时器分别为，5s开始遍历，3分钟遍历一次
        }, 5 * 1000, 3 * 60 * 1000);
    }


    /**
     * Must be called before init or any event, since every handler reads mContext and the
     * permission-refusal counter lives in this preferences store.
     */
    public void preInit(Context context){
        mContext = context;
        mStorageHelper = new SharedPreferencesHelper(mContext, "com_wrkj_cssc");
    }

    //可见的时候
    public void enterFront(){
        // Restarting the time mark on return to the foreground keeps the time spent in the
        // background from counting toward the two-second window.
        scripNotifyTime = System.currentTimeMillis();//重置时间
        isCanSendGameStuckPoint = true;
    }

    //不可见的时候
    public void enterBack(){
        isCanSendGameStuckPoint = false;
    }


    /**
     * Expects an envelope like {"eventType":"...","msg":"..."}; msg is passed on as a raw string,
     * and an unmatched eventType does nothing. A missing eventType yields null, and the first
     * equals call then throws.
     */
    public void handleGameEvent(String json){
        JSONObject jsonObj = JSON.parseObject(json);
        String eventType = jsonObj.getString("eventType");
        String msg = jsonObj.getString("msg");
        if(eventType.equals(GameEventType.COM_SDK_SYSTEM_SHARE.getValue())){
            share(msg);
        }else if(eventType.equals(GameEventType.COM_SDK_COPY.getValue())){
            copyToClipBoard(msg);
        }else if(eventType.equals(GameEventType.COM_SDK_OPEN_GOOGLEPAY.getValue())){
            openGooglePlay();
        }else if(eventType.equals(GameEventType.COM_SDK_NETWORK_TYPE_REQ.getValue())){
            checkDevNetWorkType();
        }else if(eventType.equals(GameEventType.COM_SDK_FILE_CACHE_PATH_REQ.getValue())){
            getFileCachePath();
        }else if(eventType.equals(GameEventType.COM_SDK_SAVE_PIC_PHOTO.getValue())){
            savePicToPhoto(msg);
        }else if(eventType.equals(GameEventType.COM_SDK_OPEN_SET_PERMISSION_REQ.getValue())){
            openAppSetPermission();//打开设置权限的页面
        }else if(eventType.equals(GameEventType.COM_SDK_GAMESTUCK_CHECK_START.getValue())){
            gameStuckCheckStart(msg);
        }else if(eventType.equals(GameEventType.COM_SDK_GAMESTUCK_CHECK_END.getValue())){
            gameStuckCheckEnd(msg);
        }else if(eventType.equals(GameEventType.COM_SDK_GET_INVITECODE_DATA_REQ.getValue())){
            getInviteCodeData();
        }else if(eventType.equals(GameEventType.COM_SDK_GET_PACKAGENAME_REQ.getValue())){
            getAppPackageName();
        }else if(eventType.equals(GameEventType.COM_SDK_VIBATE.getValue())){
            startVibrate(msg);
        }
    }

    /**
     * Runs both on the init timer thread and on request. Any connected type other than mobile is
     * labelled WIFI, and with no active network nothing is sent and the stored label is kept.
     */
    private void checkDevNetWorkType(){
        ConnectivityManager connectionManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()){
            String netType = networkInfo.getTypeName();
            String networkName = "";
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                networkName = "移动网络";
                //移动流量
            } else {
                networkName = "WIFI";
                //WIFI连接
            }
            // Reports only changes: going from WIFI to mobile sends {"ntype":"移动网络"}, while a
            // second mobile check sends nothing.
            if(!curNetWorkName.equals(networkName)){//有变化才进行通知
                curNetWorkName = networkName;
                Map<String,String> dataMap = new HashMap<>();
                dataMap.put("ntype",networkName);//网络信息
                String data = JSON.toJSONString(dataMap);
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.COM_SDK_NETWORK_TYPE_RESP.getValue(), data);
            }
        }
    }

    //检测外部存储权限
    private boolean checkMediaPermission(){
        boolean isGrant = true;
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Below API 23 the permission is granted at install, so the result stays true without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ((AppActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String[] permissions = new String[1];
                            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            ActivityCompat.requestPermissions(((AppActivity) mContext), permissions, 5896);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The request runs later on the UI thread, so false means only "not granted yet";
                // callers store their request and wait for startSharePicAfterPermission.
                isGrant = false;
            }
        }
        return isGrant;
    }

    /**
     * Receives the storage-permission outcome and handles it on the UI thread. A grant replays the
     * parked request as a share or a save, depending on savePicType. A refusal sends a tip to the
     * game, and from the second refusal in a row that tip asks the game to offer the settings
     * page.
     */
    public void startSharePicAfterPermission(boolean isGranted){
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isGranted) {
                    if(savePicType == 1){
                        // Requests of 10 characters or fewer are not replayed.
                        if (sharePicInfo != null && sharePicInfo.length() > 10) {
                            share(sharePicInfo);
                        }
                    }else{
                        if (sharePicInfo != null && sharePicInfo.length() > 10) {
                            savePicToPhoto(sharePicInfo);
                        }
                    }
                    // A grant resets the refusal count, so a later refusal shows the first tip
                    // again.
                    mStorageHelper.put(savePermissionKey, 0);
                } else {
                    int langID = 0;
                    if(savePicType == 1){
                        langID = 12411;
                    }else{
                        langID = 12412;
                    }
                    Map<String,String> dataMap = new HashMap<>();
                    int saveCount = 0;
                    // Example: stored count 1, another refusal gives saveCount 2, so langID
                    // becomes 12471 with param openSet, and 2 is stored.
                    if(mStorageHelper.contain(savePermissionKey)) {
                        saveCount = (int) mStorageHelper.getSharedPreference(savePermissionKey, 0);
                    }
                    saveCount +=1;
                    if(saveCount >= 2){//直接去打开UI，引导用户去设置里面开启权限
                        langID = 12471;
                        dataMap.put("param","openSet");
                    }
                    dataMap.put("langID",langID+"");
                    String data = JSON.toJSONString(dataMap);
                    PlatFormMgr.getInstance().sendMsgToGame(GameEventType.COM_SDK_PERMISSION_TIP_NOTIFY.getValue(), data);
                    mStorageHelper.put(savePermissionKey, saveCount);
                }
                // Cleared on both paths, so a second permission result for the same request
                // replays nothing.
                sharePicInfo = null;
            }
        });
    }
    //保存图片到相册
    private void savePicToPhoto(String json){
        // The msg string itself is used as the image file path for the MediaStore insert and the
        // media-scan broadcast. The request is parked as type 2 before the permission check, so a
        // later grant replays it through this method.
        int sdkVer = ((AppActivity) mContext).getApplicationInfo().targetSdkVersion;
        String title = "savePic"+System.currentTimeMillis();
        savePicType = 2;
        sharePicInfo = json;
        if(checkMediaPermission()){//直接可以保存图片
            // Saving only happens when both the target SDK and the device API level are 24 or
            // higher; otherwise the call is just logged.
            if(sdkVer >=24 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                try {
                    // A failed insert is only printed; the scan broadcast and the success tip
                    // below are still sent.
                    MediaStore.Images.Media.insertImage(((AppActivity)mContext).getContentResolver(), json, title, "");
                }catch (Exception e){
                    e.printStackTrace();
                }
                ((Activity)mContext).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(json))));
                //弹窗提示用户
                int langID = 12410;
                PlatFormMgr.getInstance().sendMsgToGame(GameEventType.COM_SDK_SHOW_ALERT_TIP_NOTIFY.getValue(), langID+"");
            }else{
                Log.i(TAG,"android api is low,and game slow,so do nothing");
            }
        }
    }

    private void share(String msg){
        JSONObject jsonObj = JSON.parseObject(msg);
        // getInteger returns an Integer, so a missing "type" throws when it is unboxed into int.
        int type = jsonObj.getInteger("type");// 2：文本
        String desc = jsonObj.getString("desc");//描述
        String path = jsonObj.getString("path");
        // The title for the inserted image, not a path. Example: path "a.png" at time 123 gives
        // "a.png123".
        String imageTitle = path+ System.currentTimeMillis();
        // A shareFilePath longer than 10 characters counts as a real file and needs storage
        // permission. Without it, msg is parked and share returns; once permission is granted,
        // startSharePicAfterPermission calls share again with the same msg.
        if(jsonObj.containsKey("shareFilePath")) {
            String shareFilePath = jsonObj.getString("shareFilePath");//分享的图片路径
            if(shareFilePath.length() > 10){
                imageTitle = "shareFilePath"+ System.currentTimeMillis();
                savePicType = 1;
                if(!checkMediaPermission()){
                    sharePicInfo = msg;
                    Log.i(TAG,"comMgr no exteral storage permission");
                    return;
                }
            }
        }
        String shareFilePath = "";
        if(jsonObj.containsKey("shareFilePath")) {
            shareFilePath = jsonObj.getString("shareFilePath");//分享的图片路径
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Log.i(TAG,"comMgr sharefilePATH = "+shareFilePath+",type = "+type);
        // Type 2 shares desc as plain text; any other type shares an image.
        if(type == 2){
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        }else{
            shareIntent.setType("image/*");

            Uri imageUri = null;

            int sdkVer = ((AppActivity) mContext).getApplicationInfo().targetSdkVersion;
            // With no usable shareFilePath, the asset named by path is first copied into the cache
            // dir and that copy is shared.
            if(shareFilePath.length() <= 10){
                shareFilePath = getAssetsCacheFile((AppActivity) mContext, path);
            }
            // With the target SDK and device API both at 24 or higher, the image is inserted into
            // MediaStore and shared by its content URI. If the insert throws, imageUri stays null
            // and is still attached.
            if(sdkVer >=24 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                try {
                    String imPath = MediaStore.Images.Media.insertImage(((AppActivity)mContext).getContentResolver(), shareFilePath, imageTitle, "");
                    imageUri =  Uri.parse(imPath);
                    Log.i(TAG,"comMgr sharefilePATH imPath = "+imPath);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {//老的方法可以用file
                imageUri = Uri.fromFile(new File(shareFilePath));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        ((AppActivity) mContext).startActivity(Intent.createChooser(shareIntent, ""));
    }
    /**
     * Replies to the game with the package name, or "noPackageName" if none is returned.
     */
    private void getAppPackageName(){
        try {
            String name = ((AppActivity)mContext).getPackageName();
            if(name == null){
                name = "noPackageName";
            }
            PlatFormMgr.getInstance().sendMsgToGame(GameEventType.COM_SDK_GET_PACKAGENAME_RESP.getValue(), name);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens this app's Play Store details page; setPackage limits the view intent to the Play
     * Store app instead of offering a browser.
     */
    private void openGooglePlay(){
        String packageName = ((AppActivity)mContext).getPackageName();
        if(packageName == null){
            packageName = "com.ssxz.gw";
        }
        String url = "https://play.google.com/store/apps/details?id="+packageName;
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.setPackage("com.android.vending");//指定打开谷歌市场
        mContext.startActivity(intent);
    }
    /**
     * A null string is ignored; getInviteCodeData passes an empty string so the same code is not
     * picked up twice.
     */
    private void copyToClipBoard(String str){
        if(str != null){
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", str);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Makes sure the app cache dir exists and sends its path to the game.
     */
    private void getFileCachePath(){
        File cacheDir = ((AppActivity) mContext).getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String path = cacheDir.getPath();
        Log.i(TAG,"java getFileCachePath,path = "+path);
        PlatFormMgr.getInstance().sendMsgToGame(GameEventType.COM_SDK_FILE_CACHE_PATH_RESP.getValue(), path);
    }

    //paramas:path
    public String getAssetsCacheFile(Context context, String path) {
        // Copies the asset at the given relative path into the cache dir under the same name,
        // overwriting any earlier copy. Returns the copy's path, or null if the file cannot be
        // created or an IOException occurs.
        try {
            File cacheFile = null;
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            cacheFile = new File(cacheDir, path);
            if (!cacheFile.exists()) {
                if (!cacheFile.createNewFile()) {
                    return null;
                }
            }
            try (InputStream inputStream = context.getAssets().open(path);
                 FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; the buffer moves up to
                // 1024 bytes per pass.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
            }
            return cacheFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the system settings page for this app so the user can grant the permission by hand.
     */
    private void openAppSetPermission(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",mContext.getPackageName(),null);
                intent.setData(uri);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Pulls an invite code between "[[" and "]]" from the first clipboard item. Example: "join
     * [[AB12]] now" sends "AB12" to the game and then empties the clipboard. If "]]" comes before
     * "[[", substring throws and the error is only logged; "[[]]" sends an empty code.
     */
    private void getInviteCodeData(){
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if( clip != null && clip.getItemCount() > 0 ){
            CharSequence clipText = clip.getItemAt(0).getText();
            if(clipText != null){
                try {
                    String str = clipText.toString();//[[asfdasfasfdasfas]]
                    int codeStart = str.indexOf("[[");
                    int codeEnd = str.indexOf("]]");
                    if( codeStart >= 0 && codeEnd >=0){//能找到
                        str = str.substring(codeStart+2, codeEnd);
                        if(str != null){
                            PlatFormMgr.getInstance().sendMsgToGame(GameEventType.COM_SDK_GET_INVITECODE_DATA_RESP.getValue(), str);
                            copyToClipBoard("");
                        }
                    }
                }catch (Exception e){
                    Log.i(TAG,"wowo 获取邀请码出错了啊!!!!");
                }
            }
        }
    }

    //震动
    private void startVibrate(String json){
        // Expects msg like {"time":50} and vibrates for that many milliseconds on a new thread.
        // Bad JSON or a missing time is ignored without any reply.
        if(json != null){
            try {
                JSONObject jsonObj = JSON.parseObject(json);
                final int vibrateTime = jsonObj.getInteger("time");
                new Thread(new Runnable() {
                    @Override
                    public void run(){
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(vibrateTime);
                    }
                }).start();
            }catch (Exception e){

            }
        }
    }

    /**
     * Starts the stuck-check timer only once: after 1 second it runs every 500 ms. While the app
     * is in front, each tick restarts the time mark when the start and end markers match, or once
     * two seconds have passed since the last mark.
     */
    private void gameFrameRateNotify(){
        scripNotifyTime = System.currentTimeMillis();
        isCanSendGameStuckPoint = true;
        if(!isCheckFrameRateStart){//定时器检测卡点的逻辑只开启一次
            isCheckFrameRateStart = true;
            //设置定时器
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if(isCanSendGameStuckPoint) {

                        if(gameStuckCheckStartVal.length() > 0 && gameStuckCheckStartVal.equals(gameStuckCheckEndVal)){
                            scripNotifyTime = System.currentTimeMillis();
                        }

                        long curTime = System.currentTimeMillis();
                        if (curTime - scripNotifyTime >= 2000) {//重置时间
                            scripNotifyTime = System.currentTimeMillis();
                        }
                    }
                }
                //1秒后开始，每500毫秒检测一次
            }, 1 * 1000, 500);
        }
    }
    /**
     * Stores the start marker; the first start event also switches on the stuck-check timer.
     */
    private void gameStuckCheckStart(String val){
        gameStuckCheckStartVal = val;
        if(!isCheckFrameRateStart){
            gameFrameRateNotify();
        }
    }

    /**
     * Storing a value equal to the start marker lets the timer treat the checked section as
     * finished.
     */
    private void gameStuckCheckEnd(String val){
        gameStuckCheckEndVal = val;
    }
}

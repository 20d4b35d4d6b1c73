// Stand-in for Baidu's BaiduAction (ad attribution): each action is "reported" and, with printing on, logged under "baidu_action".
package com.baidu.mobads.action;

import android.content.Context;
import android.text.TextUtils;
import com.sp.sdk.utils.LogUtil;

import org.json.JSONObject;

public class BaiduAction {
    private static final String TAG = "baidu_action";
    private static long sUserActionSetId;
    private static String sSecretKey;
    private static boolean sPrintLog;
    private static int sPrivacyStatus;
    private static String sOaid;

    public static void init(Context context, long userActionSetId, String secretKey) {
        sUserActionSetId = userActionSetId;
        sSecretKey = secretKey;
    }

    public static void setPrintLog(boolean print) {
        sPrintLog = print;
    }

    public static void enableClip(boolean enable) {
    }

    public static void enableBackgroundRequest(boolean enable) {
    }

    public static void disenableMiit(boolean disable) {
    }

    public static void setActivateInterval(Context context, int days) {
    }

    public static void enableAndroidId(boolean enable) {
    }

    public static void setPrivacyStatus(int status) {
        sPrivacyStatus = status;
    }

    public static void setOaid(String oaid) {
        sOaid = oaid;
    }

    public static void logAction(String actionType) {
        logAction(actionType, new JSONObject());
    }

    /** Succeeds only after init with an action set id and a secret key. */
    public static void logAction(String actionType, JSONObject params) {
        // Nothing is sent anywhere: with printing off the action is silently dropped, whereas the
        // real SDK reports actions to its server.
        if (!sPrintLog) {
            return;
        }
        if (sUserActionSetId == 0 || TextUtils.isEmpty(sSecretKey)) {
            LogUtil.i(TAG, actionType + " 行为上报失败: 未初始化");
        } else {
            LogUtil.i(TAG, actionType + " 行为上报成功 user_action_set_id=" + sUserActionSetId + " oaid=" + sOaid
                    + " privacy=" + sPrivacyStatus + " " + params);
        }
    }
}

// Stand-in for Tencent's GDTAction (ad attribution): each action is "reported" and logged as one line under "gdt_action".
package com.qq.gdt.action;

import android.content.Context;
import android.text.TextUtils;
import com.sp.sdk.utils.LogUtil;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "gdt_action";
    private static String sActionSetId;
    private static String sSecretKey;

    public static void init(Context context, String actionSetId, String secretKey) {
        sActionSetId = actionSetId;
        sSecretKey = secretKey;
    }

    /** Succeeds only after init with an action set id and a secret key. */
    public static void logAction(String actionType, JSONObject params) {
        if (TextUtils.isEmpty(sActionSetId) || TextUtils.isEmpty(sSecretKey)) {
            LogUtil.i(TAG, "LogAction failed: " + actionType + " (not initialised)");
        } else {
            LogUtil.i(TAG, "LogAction success: " + actionType + " user_action_set_id=" + sActionSetId + " " + params);
        }
    }
}

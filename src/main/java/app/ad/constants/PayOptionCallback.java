/*
 * Interprets the pay-option HTTP response and reports 1 to the PaySysResult when the JSON has
 * status 0 and bool true, otherwise 0. On success the report goes to the UI thread through
 * ResultRunnable. On failure it is called directly with the flag, still 0, on whatever thread
 * delivers onFailure.
 */
package app.ad.constants;

import android.app.Activity;
import android.util.Log;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.OKHttpCallback;

import org.json.JSONObject;

class PayOptionCallback extends OKHttpCallback {
    final Activity activity;
    final MasterAPI.PaySysResult result;
    final SdkService sdkService;
    /**
     * Starts at 0 and is only ever raised to 1; a parse error leaves it at 0.
     */
    int successFlag = 0;

    PayOptionCallback(SdkService sdkService, Activity activity, MasterAPI.PaySysResult result) {
        this.sdkService = sdkService;
        this.activity = activity;
        this.result = result;
    }

    public void onFailure(Exception ex) {
        Log.e(ApiPaths.logTag + "_ERROR", "支付选项请求失败" + ex.getMessage());
        this.result.onResult(this.successFlag);
    }

    public void onSuccess(String data, Object info) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.optInt("status");
            boolean bool = json.optBoolean("bool");
            // Example: a status of 0 with bool true gives 1; status 0 without bool gives 0, since
            // optBoolean defaults to false; bool true without status gives 1, since optInt
            // defaults to 0.
            if (status == 0 && bool) {
                this.successFlag = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ApiPaths.logTag + "_ERROR", "错误提示,支付信息数据解析异常");
        }
        this.activity.runOnUiThread(new ResultRunnable(this));
    }
}

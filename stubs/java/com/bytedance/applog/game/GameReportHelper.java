// Stand-in for ByteDance AppLog's GameReportHelper: game events sent through AppLog.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {

    /**
     * Events only reach this stub's AppLog.send, which drops them unless InitConfig's log switch
     * is on.
     */
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.send("register", "method=" + method + " is_success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.send("purchase", "content_type=" + contentType + " content_name=" + contentName
                + " content_id=" + contentId + " content_num=" + contentNum + " payment_channel=" + paymentChannel
                + " currency=" + currency + " is_success=" + isSuccess + " currency_amount=" + currencyAmount);
    }
}

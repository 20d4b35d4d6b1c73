/*
 * Holds the answer listing paid orders that are not yet acknowledged, as Gson fills it. data is
 * null when the answer has no list, and each entry carries an order id, an amount string and two
 * flags.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of /pay/order/get_push_orders: paid orders not yet acknowledged.
 */
public class PushOrderBean {
    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("order_id")
        private String orderId;
        /**
         * The amount is kept as the server's text. Parse it before any arithmetic.
         */
        private String amount;
        /**
         * Both flags are false when their keys are missing, so an absent send reads the same as an
         * explicit false.
         */
        private boolean send;
        @SerializedName("first_pay")
        private boolean firstPay;

        public String getOrderId() {
            return orderId;
        }

        public String getAmount() {
            return amount;
        }

        public boolean isSend() {
            return send;
        }

        public boolean isFirstPay() {
            return firstPay;
        }
    }
}

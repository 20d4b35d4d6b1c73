/*
 * Gson model of the available-voucher answer: a status code plus a flag for whether the user holds
 * a usable voucher.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of user/voucher/is_had_available_voucher.
 */
public class Voucher {
    private int status;
    /**
     * Maps the JSON key is_had_available_voucher onto this field; without it Gson would look for
     * hadAvailableVoucher.
     */
    @SerializedName("is_had_available_voucher")
    private boolean hadAvailableVoucher;

    public int getStatus() {
        return status;
    }

    public boolean isHadAvailableVoucher() {
        return hadAvailableVoucher;
    }
}

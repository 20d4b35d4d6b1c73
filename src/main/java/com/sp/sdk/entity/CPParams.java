package com.sp.sdk.entity;

import org.json.JSONObject;

/**
 * The channel (cp) name and the channel's own login/pay data sent with it.
 */
public class CPParams {
    private final String cpName;
    private final JSONObject cpData = new JSONObject();

    public CPParams(String cpName) {
        this.cpName = cpName;
    }

    public String getCpName() {
        return cpName;
    }

    public JSONObject getCPData() {
        return cpData;
    }
}

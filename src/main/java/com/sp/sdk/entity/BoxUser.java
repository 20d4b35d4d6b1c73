package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The box (app centre) session of the user.
 */
public class BoxUser {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

/*
 * Holds a login outcome. It is filled either by Gson from the server's answer, where session_id
 * and the two flags map through @SerializedName, or through setters before it is handed to the
 * game. Missing keys leave 0, false or null.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Login result handed to the game; also the answer of /game/combine_sdk/login (status 0 = success).
 */
public class LoginResult {
    private int status;
    private String msg;
    private String username;
    @SerializedName("session_id")
    private String sessionId;
    private String token;
    private long timestamp;
    private int money;
    @SerializedName("real_auth")
    private boolean realAuth;
    /**
     * codeLogin has a getter but no setter, so only deserialization can set it. An object built by
     * hand always reports false.
     */
    @SerializedName("code_login")
    private boolean codeLogin;
    /**
     * resultStr has a setter but no getter, so nothing in this class reads it back.
     */
    private String resultStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public boolean isCodeLogin() {
        return codeLogin;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}

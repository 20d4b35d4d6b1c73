/*
 * Holds the answer of the SDK's own logins as Gson fills it. There are no setters, so every value
 * comes from the parsed JSON, and a missing key leaves 0, false or null. The user details sit in
 * the nested UserBean, which is null when the answer has no user object.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the SDK's own logins (/login, /login/openid/..., /login/open_auth/...): status 0 = success.
 */
public class LoginUserInfo {
    private int status;
    private String msg;
    @SerializedName("session_id")
    private String sessionId;
    private long timestamp;
    @SerializedName("register_device")
    private boolean registerDevice;
    private UserBean user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRegisterDevice() {
        return registerDevice;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Prints only status, message and the nested username, so the token, phone and id card never
     * appear in the string. If user is null, it prints "user=null" instead of throwing.
     */
    @Override
    public String toString() {
        return "LoginUserInfo{status=" + status + ", msg=" + msg + ", user=" + (user == null ? null : user.username) + "}";
    }

    public static class UserBean {
        private String username;
        private String token;
        private String phone;
        @SerializedName("id_card")
        private String idCard;
        @SerializedName("wss_host")
        private String wssHost;
        /**
         * The port is held as a string. A caller must parse it before opening a socket, and an
         * absent key leaves it null, not 0.
         */
        @SerializedName("wss_port")
        private String wssPort;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getWssHost() {
            return wssHost;
        }

        public String getWssPort() {
            return wssPort;
        }
    }
}

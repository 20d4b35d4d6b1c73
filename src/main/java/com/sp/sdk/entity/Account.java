/*
 * Holds one saved login as five plain strings: user name, password, type, login time and game
 * name. There are no checks, so each field stays null until its setter runs, and any value, empty
 * or null, is kept exactly as given.
 */
package com.sp.sdk.entity;

/**
 * An account saved on this device (table "account", see CommonUtil).
 */
public class Account {
    private String userName;
    private String password;
    private String type;
    /**
     * This is held as text, not a number, so any ordering of accounts by login time depends on the
     * format that whoever sets it uses.
     */
    private String loginTime;
    private String gameName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}

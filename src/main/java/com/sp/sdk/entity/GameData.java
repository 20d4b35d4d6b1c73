/*
 * Carries the game's current role data as a mutable holder. Only dataType, serverid, roleName and
 * level have getters; every other field is write-only in this class.
 */
package com.sp.sdk.entity;

/**
 * The game's role data (dataType 1 create role, 2 enter game, ...); sent as JSON to the ad plug-ins.
 */
public class GameData {
    /**
     * A new object has dataType 0, which is none of the types listed above, until setDataType
     * runs.
     */
    private int dataType;
    private String gameName;
    private String serverid;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleType;
    /**
     * Level, VIP and game money are held as strings. A caller must parse them before doing any
     * numeric comparison; for example, "10" sorts before "9" as text.
     */
    private String level;
    private String partyName;
    private String vip;
    private String gamemoney;
    /**
     * These two are stored as longs, and this class does not convert them. Their unit is whatever
     * the caller passes.
     */
    private long roleCTime;
    private long rolechangeTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * This setter has no getter, so gameName cannot be read back through this class once set.
     */
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setGamemoney(String gamemoney) {
        this.gamemoney = gamemoney;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRolechangeTime(long rolechangeTime) {
        this.rolechangeTime = rolechangeTime;
    }
}

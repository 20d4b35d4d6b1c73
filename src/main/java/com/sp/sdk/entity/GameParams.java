/*
 * Holds the game's ids for the current session; MasterAPI keeps the instance.
 * ParamsGenerate.getHttpParams reads gameId and referer from it to fill each request's game_id and
 * channel fields. If MasterAPI has no instance yet, ParamsGenerate falls back to GAME_ID and
 * SP_CHANNEL from the game config.
 */
package com.sp.sdk.entity;

/**
 * The game's ids for this session (set by MasterAPI.init; "-1" servers until role data arrives).
 */
public class GameParams {
    private String gameId;
    private String gsChannelCode;
    /**
     * This value is sent to the gateway as the "channel" field, not under its own name.
     */
    private String referer;
    private String union;
    private String developerServer;
    private String ad_param;
    private int platform;
    /**
     * Two separate server fields exist: _server has a getter and server has none. Setting one does
     * not change the other.
     */
    private String _server;
    private String server;
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGsChannelCode(String gsChannelCode) {
        this.gsChannelCode = gsChannelCode;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * The string is built by concatenation, so unset strings print as "null" and unset ints as 0.
     * For example, a new object prints "GameParams{gameId=null, ..., platform=0, ...,
     * screenOrientation=0}".
     */
    @Override
    public String toString() {
        return "GameParams{gameId=" + gameId + ", gsChannelCode=" + gsChannelCode + ", referer=" + referer
                + ", union=" + union + ", developerServer=" + developerServer + ", ad_param=" + ad_param
                + ", platform=" + platform + ", _server=" + _server + ", server=" + server
                + ", screenOrientation=" + screenOrientation + "}";
    }
}

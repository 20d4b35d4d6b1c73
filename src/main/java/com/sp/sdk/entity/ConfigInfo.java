/*
 * Gson fills this holder from the server's config object, matching each snake_case key to a field
 * through @SerializedName. A key missing from the answer leaves the field at its Java default: 0
 * for ints, false for booleans, and null for strings, lists and the three nested beans. So callers
 * must null-check before reading nested values. Only updateSwitch has a setter; every other value
 * is read-only once parsed.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "config" object of /sdk/config.
 */
public class ConfigInfo {
    /**
     * These switches are ints, not booleans. A missing key gives 0, so any check written as "== 1"
     * treats an absent key the same as 0.
     */
    @SerializedName("adult_verify_skip")
    private int adultVerifySkip;
    @SerializedName("anti_addiction")
    private int antiAddiction;
    @SerializedName("anti_addiction_report_mock")
    private boolean antiAddictionReportMock;
    /**
     * Start and end are kept as raw strings. Parsing them and comparing them with the current time
     * is left to the code that reads them.
     */
    @SerializedName("login_verify_start")
    private String loginVerifyStart;
    @SerializedName("login_verify_end")
    private String loginVerifyEnd;
    @SerializedName("login_swift")
    private int loginSwift;
    @SerializedName("update_switch")
    private int updateSwitch;
    @SerializedName("animation_switch")
    private int animationSwitch;
    @SerializedName("animation_landscape")
    private String animationLandscape;
    @SerializedName("animation_portrait")
    private String animationPortrait;
    @SerializedName("quit_copywriting")
    private String quitCopywriting;
    @SerializedName("log_off_user_url")
    private String logOffUserUrl;
    @SerializedName("privacy_protocol_url")
    private String privacyProtocolUrl;
    @SerializedName("user_protocol_url")
    private String userProtocolUrl;
    @SerializedName("children_privacy_protocol_url")
    private String childrenPrivacyProtocolUrl;
    /**
     * The getter returns this parsed list itself, not a copy. A caller that changes the list
     * changes it for every later reader, and the list is null when the key is absent.
     */
    @SerializedName("main_services")
    private List<String> mainServices;
    @SerializedName("get_services")
    private List<String> getServices;
    /**
     * This is null when the answer has no sp_box object, so reading getSpBox().getApiUrl() without
     * a check throws.
     */
    @SerializedName("sp_box")
    private SpBoxBean spBox;
    @SerializedName("sp_mall")
    private SpMallBean spMall;
    /**
     * This is null when the answer carries no version_control object.
     */
    @SerializedName("version_control")
    private VersionControlBean versionControl;

    public int getAdultVerifySkip() {
        return adultVerifySkip;
    }

    public int getAntiAddiction() {
        return antiAddiction;
    }

    public boolean getAntiAddictionReportMock() {
        return antiAddictionReportMock;
    }

    public String getLoginVerifyStart() {
        return loginVerifyStart;
    }

    public String getLoginVerifyEnd() {
        return loginVerifyEnd;
    }

    public int getLoginSwift() {
        return loginSwift;
    }

    public int getUpdateSwitch() {
        return updateSwitch;
    }

    /**
     * This is the only setter in the class, so updateSwitch is the one value that code can
     * override after parsing.
     */
    public void setUpdateSwitch(int updateSwitch) {
        this.updateSwitch = updateSwitch;
    }

    public int getAnimationSwitch() {
        return animationSwitch;
    }

    public String getAnimationLandscape() {
        return animationLandscape;
    }

    public String getAnimationPortrait() {
        return animationPortrait;
    }

    public String getQuitCopywriting() {
        return quitCopywriting;
    }

    public String getLogOffUserUrl() {
        return logOffUserUrl;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public String getChildrenPrivacyProtocolUrl() {
        return childrenPrivacyProtocolUrl;
    }

    public List<String> getMainServices() {
        return mainServices;
    }

    public List<String> getGetServices() {
        return getServices;
    }

    public SpBoxBean getSpBox() {
        return spBox;
    }

    public SpMallBean getSpMall() {
        return spMall;
    }

    public VersionControlBean getVersionControl() {
        return versionControl;
    }

    /**
     * Each URL is kept exactly as the server sent it, with no check that it is well formed or
     * non-empty.
     */
    public static class SpBoxBean {
        @SerializedName("api_url")
        private String apiUrl;
        @SerializedName("home_url")
        private String homeUrl;
        @SerializedName("message_url")
        private String messageUrl;
        @SerializedName("android_download_link")
        private String androidDownloadLink;

        public String getApiUrl() {
            return apiUrl;
        }

        public String getHomeUrl() {
            return homeUrl;
        }

        public String getMessageUrl() {
            return messageUrl;
        }

        public String getAndroidDownloadLink() {
            return androidDownloadLink;
        }
    }

    public static class SpMallBean {
        @SerializedName("home_url")
        private String homeUrl;

        public String getHomeUrl() {
            return homeUrl;
        }
    }

    /**
     * The latest version is kept as a string. Comparing it with the running version is left to the
     * caller. forceUpdate is false when the key is missing.
     */
    public static class VersionControlBean {
        @SerializedName("latest_version")
        private String latestVersion;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("force_update")
        private boolean forceUpdate;

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }
    }
}

/*
 * Holds mutable static strings for request paths, hosts and preference keys shared across the SDK.
 * Several hosts start empty and, being non-final, can be assigned at runtime. Some paths begin
 * with a slash and others do not, so code joining them to a host must handle the separator for
 * each path.
 */
package app.ad.constants;

public class ApiPaths {
    public static String hostPrefix = "";
    public static String userCenterPath = "/user/center/index?sdk=3";
    public static String kefuPath = "/kefu/kefu.html?sdk=3";
    public static String agreementPath = "err_page/agreement.html";
    public static String giftCardListPath = "game_gift/card/list/game_id/";
    public static String captchaPath = "index/captcha";
    public static String announcementPath = "form/item/get/model/game_announcement";
    public static String socketUrl = "";
    public static String socketConnectPath = "/pay/order/socket_connect?";
    public static String payLogPath = "/sdk/callback_pay_log";
    public static String boxHost = "https://box.example";
    public static String boxHomeUrl = "";
    public static String boxMessageUrl = "";
    public static String boxDownloadUrl = "";
    public static String mallHomeUrl = "";
    public static String personalInfoPath = "user/personal_information_list";
    public static String personalCenterPath = "user/personal_center";//用户中心统一路径（不带有host）
    /**
     * Has no initializer, so it stays null until assigned.
     */
    public static String sessionId;
    /**
     * These two are preference keys, not paths; DomainManager reads isAgreeLoginScheme as a
     * boolean preference.
     */
    public static String isAgreeLoginScheme = "isAgreeLoginScheme";
    public static String personalInfoKey = "personalInfoKey";
    public static String logTag = "SPSDK";

}

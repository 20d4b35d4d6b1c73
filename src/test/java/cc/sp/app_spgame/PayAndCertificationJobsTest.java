/*
 * Drives the demo screen's pay, account-deletion, certification and anti-addiction buttons against
 * the test server and checks the requests, toasts, dialogs and started pages that follow. Before
 * each test the server's config returns to its starting values and SdkService is reset. Each test
 * then picks the SDK channel and login system with launchAs, logs in and presses buttons. Most
 * checks count a route's recorded requests before an action and wait for the count to grow, so
 * earlier requests do not matter. Pay-page orders are posted with OkHttp as the page would post
 * them, and the socket checks count the SDK's own log lines.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.ad.constants.ApiPaths;
import app.ad.constants.SdkService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sp.sdk.R;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Pay, real-name certification and its query, the anti-addiction timer and the pay-order socket. */
public class PayAndCertificationJobsTest extends SdkTestBase {
    /**
     * Routes that the anti-addiction tests count: sending role data adds one ONLINE request, and
     * logging out adds one OFFLINE request.
     */
    private static final String ONLINE = "/user/behavior_record/login";
    private static final String OFFLINE = "/user/behavior_record/logout";
    /**
     * The toast the certification query shows before the account is certified; each certification
     * test waits for it before opening the form.
     */
    private static final String UNVERIFIED = "您还未实名认证,请先完成实名认证   是否成年: 9年龄 :0";
    /**
     * The tip the main certification dialog shows once certification succeeds.
     */
    private static final String REWARD = "您已实名认证,可以领取奖励了\n元宝:999999";

    /** The server's config as it starts; and a new SdkService. */
    @Before
    public void resetConfigAndSdkService() {
        // Every test starts from these values: the three switches at 0 and a login window from
        // 20:00 to 21:00.
        server.setConfig("adult_verify_skip", 0);
        server.setConfig("third_pay", 0);
        server.setConfig("anti_addiction", 0);
        server.setConfig("login_verify_start", "20:00");
        server.setConfig("login_verify_end", "21:00");
        resetSdkService();
    }

    @Test
    public void payAsksThePaySystemThenOrdersThroughTheChannel() {
        // Channel 1 with login system 0: the player logs in through the channel, not through the
        // SDK's dialog.
        MasterActivity activity = launchAs("1", 0);
        loginThroughChannel(activity);
        // Clears the stored order so that the wait below can only be met by the order this click
        // creates.
        MasterAPI.getInstance().setPayOrder(null);
        // These counts are taken before the click; the assertions only need the counts to grow
        // past them.
        int queries = count("/sdk/yapsw");
        int orders = count("/game/combine_sdk/pay");
        // Role data goes first; without it, the channel's order stops and asks for the server, as
        // the next test shows.
        click(activity, R.id.updateGamedate);
        click(activity, R.id.btn_pay_test);
        // the channel's two orders run side by side: wait for this order's combine request too
        waitFor("channel order", () -> MasterAPI.getInstance().getPayOrder().getStatus() == 7 && count("/game/combine_sdk/pay") > orders);
        // The pay-system query went out during this pay.
        assertTrue(count("/sdk/yapsw") > queries);
        // The combine order carries the amount 0.1 and the logged-in user's name, and the stored
        // PayOrder keeps the same money.
        JsonObject order = last("/game/combine_sdk/pay").getAsJsonObject("params");
        assertEquals("0.1", order.get("amount").getAsString());
        assertEquals(MasterAPI.getInstance().getUserName(), order.get("username").getAsString());
        assertEquals("0.1", MasterAPI.getInstance().getPayOrder().getMoney());
    }

    @Test
    public void payNeedsAUserAndInitAndOpensThePayPageWhenTheServerSaysSo() {
        server.setConfig("adult_verify_skip", -1);
        MasterActivity activity = launchAs("1", 0);
        // Pay pressed before any login only shows the login-first toast.
        click(activity, R.id.btn_pay_test);
        waitForToast("请先登录再进行支付");
        loginThroughChannel(activity);
        // no role data yet: the channel's orders ask for the server first
        click(activity, R.id.btn_pay_test);
        waitForToast("[错误码: 1001]无法获取服务器信息,请重新登陆游戏");
        click(activity, R.id.updateGamedate);
        // A refused order comes back through the channel's stored callback to the game's.
        type(activity, R.id.pay_amout_edt, "0");
        click(activity, R.id.btn_pay_test);
        waitForToast("STATUS: 404MSG: 金额错误");
        // the channel places a second order too, but the game hears its pay once
        List<PayOrder> heard = new ArrayList<>();
        // Pays 0 directly through the controller so the test holds the callback; heard::add
        // collects every PayOrder the game is told about.
        SPGameController.getInstance().pay("0", "sp_test_pay", "商品ID", "商品名字", heard::add);
        // No event marks the second order's answer, so this waits one second of wall-clock time
        // before checking that exactly one PayOrder was heard.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("both orders' answers", () -> System.currentTimeMillis() > settled);
        assertEquals(1, heard.size());

        // With third_pay at 1, the same button starts a WebView pay page instead of placing a
        // channel order.
        server.setConfig("third_pay", 1);
        type(activity, R.id.pay_amout_edt, "6");
        click(activity, R.id.btn_pay_test);
        // The started page is an SPWebviewActivity aimed at the gateway; its header's data is a
        // /pay/order/submit request for amount 6.
        Intent page = waitForStarted(activity);
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.URL_TAG).endsWith("sdk/gateway"));
        JsonObject data = JsonParser.parseString(pageData(page)).getAsJsonObject();
        assertEquals("/pay/order/submit", data.get("route").getAsString());
        assertEquals("6", data.getAsJsonObject("params").get("amount").getAsString());
        // The channel login's session makes the order.
        assertTrue(post(page.getStringExtra(WebViewActivity.URL_TAG), pageData(page)).contains("id=\"order_id\""));

        // Without game params, the pay is refused with the init 404 toast before any order is
        // made.
        MasterAPI.getInstance().setGameParams(null);
        click(activity, R.id.btn_pay_test);
        waitForToast("STATUS: 404MSG: SDK未能正常初始化,请重启游戏");
    }

    @Test
    public void aChannelLoginsSessionOpensTheAccountDeletionPage() throws Exception {
        // The channel login leaves its session id in ApiPaths.sessionId, and the deletion URL is
        // built from it.
        MasterActivity activity = launchAs("1", 0);
        loginThroughChannel(activity);
        click(activity, R.id.btn_valid_user);
        // The expected URL has the session id encoded in UTF-8, then game_id 1001 and sdk_type 2,
        // in that order; it is compared as a whole string.
        assertEquals(server.url("/user/log_off") + "?session_id=" + URLEncoder.encode(ApiPaths.sessionId, "UTF-8")
                + "&game_id=1001&sdk_type=2", waitForStarted(activity).getStringExtra(WebViewActivity.URL_TAG));
    }

    @Test
    public void certificationTurnsTheDialogIntoTheRewardView() {
        // Channel 0 with login system 1: the login goes through the SDK's own dialog.
        MasterActivity activity = launchAs("0", 1);
        loginWithSdkDialog(activity, "t3cert");
        click(activity, R.id.btn_certification_info);
        waitForToast(UNVERIFIED);
        // Keeps the main dialog; the form that its confirm opens is then the latest dialog.
        Dialog main = openCertificationForm(activity);
        Dialog form = ShadowDialog.getLatestDialog();
        submitCertification(form, "张三", "110105199003071239");
        // On success the form closes, and the main dialog's tip and confirm button become the
        // reward view.
        waitFor("reward view", () -> REWARD.equals(text(main, R.id.sp_dlg_tip)));
        assertFalse(form.isShowing());
        // The submitted ID number reached the server as params.id_card.
        assertEquals("110105199003071239", last("/user/center/certification").getAsJsonObject("params").get("id_card").getAsString());
        assertEquals("领取奖励", text(main, R.id.sp_dlg_confirm));
        // Confirming the reward shows the success toast and closes the main dialog.
        click(main, R.id.sp_dlg_confirm);
        waitForToast("领取成功");
        assertFalse(main.isShowing());
    }

    @Test
    public void certificationFormChecksItsFieldsAndClosesWith404() {
        MasterActivity activity = launchAs("0", 1);
        loginWithSdkDialog(activity, "t3badid");
        click(activity, R.id.btn_certification_info);
        waitForToast(UNVERIFIED);
        Dialog main = openCertificationForm(activity);
        Dialog form = ShadowDialog.getLatestDialog();
        // An empty ID number is rejected on the device with a toast, and the main dialog keeps its
        // tip.
        submitCertification(form, "张三", "");
        waitForToast("请输入姓名和身份证号");
        assertEquals("元宝:999999\n您未实名认证,请先实名认证", text(main, R.id.sp_dlg_tip));
        // Closing the form closes the main dialog along with it.
        click(form, R.id.sp_dlg_certify_close);
        assertFalse(form.isShowing());
        assertFalse(main.isShowing());
    }

    @Test
    public void certificationQueryToastsTheChannelsOrTheServersAnswer() {
        // Channel 1's query toasts an adult answer.
        click(launchAs("1", 0), R.id.btn_certification_info);
        waitForToast("已成年   是否成年: 11年龄 :18");
        // This count is taken between the two launches, so channel 0's query is shown to ask the
        // anti_addiction route exactly once.
        int asked = count("/user/center/anti_addiction");
        click(launchAs("0", 1), R.id.btn_certification_info);
        waitForToast("未登录   是否成年: 12年龄 :0");
        assertEquals(asked + 1, count("/user/center/anti_addiction"));
    }

    @Test
    public void antiAddictionKeepsOnlineSecondsAndReportsOnlineThenOffline() {
        noCurfew();
        MasterActivity activity = launchAs("0", 1);
        loginWithSdkDialog(activity, "t3online");
        // Seeds today's record at 100 seconds, so the timer counts on from there.
        CommonUtil.saveAntiAddiction(record("t3online", 100));
        int online = count(ONLINE);
        int offline = count(OFFLINE);
        click(activity, R.id.updateGamedate);
        // Sending role data starts the timer, which reports online once.
        waitFor("online report", () -> count(ONLINE) == online + 1);
        // At least 3 seconds counted beyond the seeded 100 (100 + 3 = 103), with no offline report
        // yet.
        waitFor("online seconds", () -> CommonUtil.getAntiAddiction("t3online").getOnline_time() >= 103);
        assertEquals(offline, count(OFFLINE));
        // Logging out reports offline once and sends no second online report.
        click(activity, R.id.btn_logout_test);
        waitFor("offline report", () -> count(OFFLINE) == offline + 1);
        assertEquals(online + 1, count(ONLINE));
    }

    @Test
    public void antiAddictionStopsAnUnverifiedPlayerAtTheDailyLimit() {
        noCurfew();
        MasterActivity activity = launchAs("0", 1);
        loginWithSdkDialog(activity, "t3limit");
        // Turns the verification skip off so the daily limit applies to this unverified account.
        MasterAPI.getInstance().isVerifySkip = false;
        // 3597 seconds are seeded, so three more seconds reach 3600, the one-hour limit in the
        // prompt, within the wait.
        CommonUtil.saveAntiAddiction(record("t3limit", 3597));
        int offline = count(OFFLINE);
        click(activity, R.id.updateGamedate);
        // The prompt, the offline report and the record's tip flag arrive separately, so each one
        // is waited for.
        waitFor("limit prompt", () -> "根据国家相关规定，未实名用户每日游戏时间不得超过1小时".equals(text(ShadowDialog.getLatestDialog(), R.id.sp_dlg_tip)));
        waitFor("offline report", () -> count(OFFLINE) == offline + 1);
        waitFor("record", () -> CommonUtil.getAntiAddiction("t3limit").isIs_tip());
        AntiAddiction saved = CommonUtil.getAntiAddiction("t3limit");
        // The record stops at exactly 3600 seconds and is marked as reported offline.
        assertEquals(3600, saved.getOnline_time());
        assertTrue(saved.getIs_upoffline());
        // Dismisses the prompt; otherwise ShadowDialog.getLatestDialog would still return it.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void antiAddictionCurfewStopsAVerifiedMinor() {
        // Anti-addiction is on, with a window from 00:00 to 24:00 that covers the whole day.
        server.setConfig("anti_addiction", 1);
        server.setConfig("login_verify_start", "00:00");
        server.setConfig("login_verify_end", "24:00");
        MasterActivity activity = launchAs("0", 1);
        loginWithSdkDialog(activity, "t3minor");
        click(activity, R.id.btn_certification_info);
        waitForToast(UNVERIFIED);
        Dialog main = openCertificationForm(activity);
        // The ID submitted here leads to the curfew prompt once role data is sent.
        submitCertification(ShadowDialog.getLatestDialog(), "李四", "11010520140101001X");
        waitFor("reward view", () -> REWARD.equals(text(main, R.id.sp_dlg_tip)));
        // Turns the skip off again so the curfew check runs for this certified account.
        MasterAPI.getInstance().isVerifySkip = false;
        int offline = count(OFFLINE);
        click(activity, R.id.updateGamedate);
        waitFor("curfew prompt", () -> "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。".equals(text(ShadowDialog.getLatestDialog(), R.id.sp_dlg_tip)));
        assertEquals("确定", text(ShadowDialog.getLatestDialog(), R.id.sp_dlg_confirm));
        waitFor("offline report", () -> count(OFFLINE) == offline + 1);
        AntiAddiction saved = CommonUtil.getAntiAddiction("t3minor");
        // The record keeps 6 seconds of online time and the offline flag.
        assertEquals(6, saved.getOnline_time());
        assertTrue(saved.getIs_upoffline());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void paidOrdersOpenThePaySocketWhichReportsLogsAndAcknowledgesThem() {
        // No curfew, so only the pay and socket steps decide what happens.
        noCurfew();
        server.setConfig("adult_verify_skip", -1);
        MasterActivity activity = launchAs("0", 1);
        loginWithSdkDialog(activity, "t3sock");
        click(activity, R.id.updateGamedate);
        int sockets = count("/pay/order/socket_connect");
        int opened = socketsOpened();
        // Two orders, for 6 and 3, go through the pay page; each order's id is read from the
        // page's HTML.
        String first = orderThroughPayPage(activity, "6");
        String second = orderThroughPayPage(activity, "3");
        // Each pay page opens the socket at the login's address first; its orders are not paid yet.
        waitFor("pay page sockets", () -> count("/pay/order/socket_connect") == sockets + 2 && socketsOpened() == opened + 2);
        // The orders are marked paid only after this logout.
        click(activity, R.id.btn_logout_test);
        waitForToast("登出成功");
        server.markPaid(first);
        server.markPaid(second);

        // Another account is asked with its own session and sees none of these orders.
        int asked = count("/pay/order/get_push_orders");
        int logs = count("/sdk/callback_pay_log");
        // Toasts are cleared before each login and logout so that waitForToast can only match the
        // new one.
        ShadowToast.reset();
        loginWithSdkDialog(activity, "t3other");
        waitFor("push orders", () -> count("/pay/order/get_push_orders") == asked + 1);
        // The push-order query carries the new account's session id.
        assertEquals(ApiPaths.sessionId, last("/pay/order/get_push_orders").get("session_id").getAsString());
        ShadowToast.reset();
        click(activity, R.id.btn_logout_test);
        waitForToast("登出成功");
        // The other account's session opened no socket and sent no pay log.
        assertEquals(sockets + 2, count("/pay/order/socket_connect"));
        assertEquals(logs, count("/sdk/callback_pay_log"));

        click(activity, R.id.btn_login_test);
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, R.id.sp_login_account, "t3sock");
        type(login, R.id.sp_login_password, "secret123");
        // Read before this login, so the wait below sees the ad report caused by this login's paid
        // orders.
        int reported = XPreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), "purchase_times", 0);
        click(login, R.id.sp_login_btn_login);
        // Logging t3sock back in opens the socket with its own session.
        waitFor("socket", () -> count("/pay/order/socket_connect") > sockets + 2);
        assertEquals(ApiPaths.sessionId, last("/pay/order/socket_connect").get("session_id").getAsString());
        waitFor("pay callback logs", () -> count("/sdk/callback_pay_log") >= logs + 2);
        Set<String> logged = new HashSet<>();
        // Only the logs after the earlier count are read; the order id may sit under params or at
        // the top level.
        for (JsonObject log : server.received("/sdk/callback_pay_log").subList(logs, count("/sdk/callback_pay_log"))) {
            logged.add((log.has("params") ? log.getAsJsonObject("params") : log).get("order_id").getAsString());
        }
        // Both paid orders were logged, and no others.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), logged);
        waitFor("ad purchase report", () -> (int) XPreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), "purchase_times", 0) > reported);
        // Asks the gateway for push orders with this session until neither order is listed, which
        // shows both were acknowledged.
        waitFor("acks", () -> {
            String left = post(server.url("/sdk/gateway"), "{\"route\":\"/pay/order/get_push_orders\",\"session_id\":\"" + ApiPaths.sessionId + "\"}");
            return !left.contains(first) && !left.contains(second);
        });
    }

    /** Sets the distribution channel (SDK_CHANNEL) and the server's login system, then opens the demo screen. */
    private MasterActivity launchAs(String sdkChannel, int loginSwift) {
        MainSDK.getGameConfig().put("SDK_CHANNEL", sdkChannel);
        server.setConfig("login_swift", loginSwift);
        // The device keeps the first login system it was told (file on the shared storage): start clean.
        new File(FileManagerUtils.BASE_FILE_PATH, "sp_" + MainSDK.getGameConfig().get("GAME_ID") + "_login_sys.json").delete();
        // Cleared so that checks on ApiPaths.sessionId can only see the session set by this
        // launch's login.
        ApiPaths.sessionId = null;
        return launchMaster();
    }

    /** Certification button, then the dialog's confirm: returns that dialog; the form is the latest one. */
    private Dialog openCertificationForm(MasterActivity activity) {
        click(activity, R.id.btn_certification);
        Dialog main = ShadowDialog.getLatestDialog();
        click(main, R.id.sp_dlg_confirm);
        return main;
    }

    /**
     * Types the name and ID number as given, empty text included, and presses submit; the form's
     * own checks decide what follows.
     */
    private void submitCertification(Dialog form, String name, String idNumber) {
        type(form, R.id.sp_dlg_certify_name, name);
        type(form, R.id.sp_dlg_certify_idcard, idNumber);
        click(form, R.id.sp_dlg_certify_submit);
    }

    /** Anti-addiction on the config's times, which never match: no curfew. */
    private void noCurfew() {
        server.setConfig("anti_addiction", 1);
        server.setConfig("login_verify_start", "00:00");
        server.setConfig("login_verify_end", "00:00");
    }

    /** Today's anti-addiction record (the timer's date when the server sends none). */
    private static AntiAddiction record(String user, long seconds) {
        AntiAddiction record = new AntiAddiction();
        record.setUsername(user);
        // The date is the device's current day in yyyy-MM-dd form.
        record.setOnline_date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        record.setOnline_time(seconds);
        return record;
    }

    /** Pays an amount through the pay page (what its WebView posts): returns the stand-in's unpaid order. */
    private static String orderThroughPayPage(MasterActivity activity, String amount) {
        // Types the amount, presses pay and waits for the page that starts.
        type(activity, R.id.pay_amout_edt, amount);
        click(activity, R.id.btn_pay_test);
        Intent page = waitForStarted(activity);
        // Posts the page's data as its WebView would and reads back the HTML.
        String html = post(page.getStringExtra(WebViewActivity.URL_TAG), pageData(page));
        // Captures the word characters between the order_id element and the next '<'; if there is
        // no match, the HTML becomes the failure message.
        Matcher m = Pattern.compile("id=\"order_id\">(\\w+)<").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /**
     * Waits with peek, which leaves the intent queued, then removes it with getNext so the next
     * call waits for a newer page.
     */
    private static Intent waitForStarted(Activity activity) {
        waitFor("started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String pageData(Intent page) {
        // The HEADER extra is JSON whose data field is the string the page posts.
        return JsonParser.parseString(page.getStringExtra(WebViewActivity.HEADER)).getAsJsonObject().get("data").getAsString();
    }

    private static String post(String url, String data) {
        // Posts data as a single form field; try-with-resources closes the response, and an
        // IOException fails the test as an AssertionError.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(new FormBody.Builder().add("data", data).build()).build()).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sockets the SDK saw open (SdkService's listener logs each). */
    private static int socketsOpened() {
        int opened = 0;
        // Counts every matching line logged so far, so callers compare against a count taken
        // earlier.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(ApiPaths.logTag)) {
            if ("onOpen:".equals(line.msg)) {
                opened++;
            }
        }
        return opened;
    }

    private static int count(String route) {
        // The number of requests the server has recorded for this route so far.
        return server.received(route).size();
    }
}

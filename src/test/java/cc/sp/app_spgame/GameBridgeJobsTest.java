/*
 * Drives the game's bridge through PlatFormMgr.handleGameEvent, the same entry a Cocos script
 * uses. It checks the replies the bridge writes back as eventCenter.emit scripts, which
 * Cocos2dxJavascriptJavaBridge.scripts() collects, and it also checks the activity's lifecycle,
 * key, result and permission hooks. Each request is an outer JSON object that holds an eventType
 * with a MIANYOU_MSG_ or COM_SDK_ prefix and a msg string, and each send idles the main looper.
 * The field seen counts the scripts already taken: replies looks only past it and heard moves it
 * to the end, so replies must be taken in order. Server effects are read from the shared server's
 * received routes, counted before a request so that older traffic is ignored.
 */
package cc.sp.app_spgame;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import app.ad.constants.MessageReceiver;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.gm.view.GMBanner;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.torvelor.MianyouMgr;
import com.torvelor.PlatFormMgr;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The Cocos game's requests through PlatFormMgr, the replies it hears, its activity's hooks. */
public class GameBridgeJobsTest extends SdkTestBase {
    /**
     * Index into the bridge's script list; scripts before it are already taken, those after it are
     * still unheard.
     */
    private int seen;
    private ActivityController<AppActivity> game;
    private AppActivity activity;

    @Before
    public void startGame() throws Exception {
        // a new game process: the Mianyou bridge has not initialised the SDK yet, and the SDK's
        // requests are not tied to an activity (and its cookies) of an earlier test
        resetSdkService();
        // Clears MianyouMgr's static instance so that the bridge singleton is built again for this
        // test and has not yet run INIT_REQ.
        Field instance = MianyouMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Taken before the activity is built, so scripts emitted while it starts count as unheard.
        seen = Cocos2dxJavascriptJavaBridge.scripts().size();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
    }

    // ---------------------------------------------------------------- Mianyou requests

    @Test
    public void initRequestInitialisesTheSdkAndReplies() {
        // Counted first so the asserts below measure exactly one new config request, whatever
        // earlier tests sent.
        int configs = server.received("/sdk/config").size();
        JSONObject reply = mianyou("INIT_REQ", "", "MIANYOU_MSG_INIT_RESP");
        assertEquals("success", reply.getString("state"));
        assertEquals("com.sp.sdk", reply.getString("pca"));
        assertEquals(configs + 1, server.received("/sdk/config").size());
        // asked again after success: the same answer at once, no second init
        assertEquals(reply, mianyou("INIT_REQ", "", "MIANYOU_MSG_INIT_RESP"));
        assertEquals(configs + 1, server.received("/sdk/config").size());
    }

    @Test
    public void accountRoleCertificationPayAndLogoutRequests() {
        init();
        String user = login();
        JSONObject login = reply("MIANYOU_MSG_LOGIN_RESP");
        assertEquals("success", login.getString("state"));
        assertEquals(user, login.getString("userID"));
        assertFalse(login.getString("token").isEmpty());

        // Both counts are taken before the role notify, so waitFor and newParams look only at
        // requests it caused.
        int checks = server.received("/user/center/anti_addiction").size();
        int roles = server.received("/sdk/enter_game").size();
        // Every role field except dataType is sent as a string, as the game sends them.
        mianyou("UPDATE_ROLE_DATA_NOTIFY", msg("dataType", 1, "serverID", "7", "serverName", "沙城7服", "roleId", "r1",
                "roleName", "恶魔猎人", "roleType", "1", "level", "1", "partyName", "p", "vip", "0", "diamondNum", "5"));
        // newParams waits for the request at index roles, which is the first enter_game request
        // after the notify.
        JsonObject role = newParams("/sdk/enter_game", roles);
        assertEquals("恶魔猎人", role.get("role").getAsString());
        assertEquals("7", role.get("_sid").getAsString());
        assertEquals(user, role.get("username").getAsString());
        // The certification check runs after enter_game on its own schedule, so it is polled
        // rather than asserted at once.
        waitFor("role certification check", () -> server.received("/user/center/anti_addiction").size() > checks);

        int reports = server.received("/sdk/valid_user").size();
        mianyou("ONLINE_TIME_NOTIFY", msg("onlineTime", 120, "serverId", "7"));
        JsonObject online = newParams("/sdk/valid_user", reports);
        assertEquals("7", online.get("_sid").getAsString());
        // onlineTime 120 reaches the server as valid_user_type 120.
        assertEquals(120, online.get("valid_user_type").getAsInt());

        JSONObject cert = mianyou("START_CERTIFICATION_REQ", "", "MIANYOU_MSG_START_CERTIFICATION_RESP");
        assertEquals("NOT_CERTIFICATION", cert.getString("state"));
        assertEquals("0", cert.getString("age"));

        // not certified: the SDK warns first; "later" goes on to the unpaid order page
        mianyou("START_PURCHASE_REQ", msg("price", "6", "extend_info", "x1", "productID", "p1", "goodsName", "钻石"));
        // The warning dialog appears because the cert reply above said NOT_CERTIFICATION.
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(text(warn, "sp_dlg_tip").contains("不可向未实名用户提供付费服务"));
        click(warn, "sp_dlg_other");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // The pay page's HEADER extra is JSON whose data field is itself a JSON string, so it is
        // parsed twice to reach params.
        JSONObject order = JSON.parseObject(JSON.parseObject(pay.getStringExtra("HEADER")).getString("data")).getJSONObject("params");
        assertEquals("6", order.getString("amount"));
        assertEquals("钻石", order.getString("product"));
        assertEquals("x1", order.getString("extra"));
        assertEquals(user, order.getString("username"));

        mianyou("DELACCOUNT_REQ", "");
        String page = nextPage();
        // The page is the assert message so that a failure shows the URL that was started.
        assertTrue(page, page.startsWith(server.url("/user/log_off?session_id=")) && page.contains("&game_id=1001&sdk_type="));

        mianyou("LOGOUT_REQ", "");
        // For logout the payload the game hears is the reply type itself, not a JSON object.
        assertEquals("MIANYOU_MSG_LOGOUT_RESP", heard("MIANYOU_MSG_LOGOUT_RESP"));
        assertEquals("", MasterAPI.getInstance().getUserName());
    }

    @Test
    public void centerAndExtendRequestsOpenTheSdkPages() {
        init();
        login();
        reply("MIANYOU_MSG_LOGIN_RESP");
        // Pairs of request type and expected URL prefix; every request gets the same message, and
        // session ids vary, so only prefixes are compared.
        String[][] pages = {{"OPEN_PERSERNALCENTER_NOTIFY", "/user/center/index?sdk=3&session_id="},
                {"OPEN_PACKAGELCENTER_NOTIFY", "/game_gift/card/list/game_id/1001?session_id="},
                {"OPEN_SERVICECENTER_NOTIFY", "/kefu/kefu.html?sdk=3&session_id="},
                {"OPEN_GAME_PERSONALCENTER_REQ", "/user/personal_center"},
                {"OPEN_USERINFO_NOTIFY", "/user/personal_information_list?session_id="}};
        for (String[] page : pages) {
            mianyou(page[0], msg("nickName", "n", "headUrl", "h", "roleID", "r1"));
            assertTrue(page[0], nextPage().startsWith(server.url(page[1])));
        }

        mianyou("OPEN_MINIGAME_NOTIFY", msg("guide_key", "g1", "serverID", "7", "roleID", "r1"));
        // The mini program link starts asynchronously, so the test waits until a started activity
        // is queued.
        waitFor("mini program link", () -> shadowOf(activity).peekNextStartedActivity() != null);
        String link = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(link, link.startsWith("spdemo://open?") && link.contains("guide_key=g1&sid=7&role_id=r1"));

        // channel extensions: each goes to the SDK's extendMethod (it records the call)
        for (String request : new String[]{"OPEN_HUAWEI_MOMENT_NOTIFY", "OPEN_HUAWEI_SHARE_NOTIFY", "OPEN_TAPTAP_COMMENT_NOTIFY",
                "OPEN_TAPTAP_SHARE_NOTIFY", "OPEN_SVIP_GIFTBAG_REQ", "OPEN_SCQRCODE_NOTIFY"}) {
            // Cleared before each request so the assertion proves that this request, not an
            // earlier one, made the call.
            XPreferenceUtil.savePreference(activity, "extendMethod", "");
            mianyou(request, msg("title", "t", "desc", "d", "eventType", "svip"));
            assertEquals(request, "已调用", XPreferenceUtil.getPreference(activity, "extendMethod", ""));
        }
        // the channel has no word filter: the game hears "fail"
        assertEquals("fail", mianyou("OPEN_FILTER_SENTIVE_WORDS_REQ", msg("text", "abc", "filterType", 1),
                "MIANYOU_MSG_OPEN_FILTER_SENTIVE_WORDS_RESP").getString("state"));
        mianyou("LOGOUT_REQ", "");
    }

    @Test
    public void adAndExitRequests() {
        init();
        mianyou("SHOW_AD_BANNER_NOTIFI", msg("posY", 120));
        View banner = null;
        // Scans the windows the shadow window manager holds; if several GMBanner views exist, the
        // last one is used.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof GMBanner) {
                banner = v;
            }
        }
        // posY 120 from the game becomes the banner window's y offset of 120.
        assertEquals(120, ((WindowManager.LayoutParams) banner.getLayoutParams()).y);

        mianyou("SHOW_AD_REWARD_REQ", "");
        JSONObject reward = reply("MIANYOU_MSG_SHOW_AD_REWARD_RESP");
        assertEquals("success", reward.getString("state"));
        assertEquals("视频观看完成", reward.getString("desp"));

        mianyou("EXIT_GAME_REQ", "");
        // The same exit dialog answers fail on sp_dlg_other and success on sp_dlg_confirm.
        click(ShadowDialog.getLatestDialog(), "sp_dlg_other");
        assertEquals("fail", reply("MIANYOU_MSG_EXIT_GAME_RESP").getString("state"));
        mianyou("EXIT_GAME_REQ", "");
        click(ShadowDialog.getLatestDialog(), "sp_dlg_confirm");
        assertEquals("success", reply("MIANYOU_MSG_EXIT_GAME_RESP").getString("state"));
    }

    @Test
    public void personalCenterRequestAsksForLoginFirst() {
        init();
        mianyou("LOGOUT_REQ", "");
        // The logout reply is taken so that it cannot be mistaken for a later reply.
        heard("MIANYOU_MSG_LOGOUT_RESP");
        mianyou("OPEN_PERSERNALCENTER_NOTIFY", "");
        assertEquals("未登录，请登录后再操作", ShadowToast.getTextOfLatestToast());
        // No page is started while logged out; only the toast is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- common requests

    @Test
    public void packageNameAndCachePathRequestsReply() {
        com("GET_PACKAGENAME_REQ", "");
        // Common requests reply with plain strings, not JSON, so heard is used instead of reply.
        assertEquals("com.sp.sdk", heard("COM_SDK_GET_PACKAGENAME_RESP"));
        com("FILE_CACHE_PATH_REQ", "");
        assertEquals(activity.getCacheDir().getPath(), heard("COM_SDK_FILE_CACHE_PATH_RESP"));
    }

    @Test
    public void clipboardShareAndSettingsRequests() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        com("COPY", "邀请你来玩");
        assertEquals("邀请你来玩", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A code between double square brackets is found; for "join [[AB12]] now" the reply is
        // AB12 and the clipboard is then emptied.
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "join [[AB12]] now"));
        com("GET_INVITECODE_DATA_REQ", "");
        assertEquals("AB12", heard("COM_SDK_GET_INVITECODE_DATA_RESP"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Reversed brackets and text with no brackets give no reply at all; seen was moved by
        // heard above, so only this request's scripts are searched.
        for (String bad : new String[]{"]]AB12[[", "no code"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("l", bad));
            com("GET_INVITECODE_DATA_REQ", "");
            assertTrue(bad, replies("COM_SDK_GET_INVITECODE_DATA_RESP").isEmpty());
        }

        com("SYSTEM_SHARE", msg("type", 2, "desc", "来玩", "path", ""));
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("来玩", send.getStringExtra(Intent.EXTRA_TEXT));
        // Type 1 is an image share of a file named by path; the test checks that a non-empty
        // main.json exists in the cache dir.
        com("SYSTEM_SHARE", msg("type", 1, "path", "main.json"));
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(new java.io.File(activity.getCacheDir(), "main.json").length() > 0);

        com("OPEN_GOOGLEPAY", "");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.sp.sdk", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());
        com("OPEN_SET_PERMISSION_REQ", "");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.sp.sdk", settings.getDataString());
    }

    @Test
    public void imageShareBelowApi24SendsTheFileUri() {
        activity.getApplicationInfo().targetSdkVersion = 23;
        com("SYSTEM_SHARE", msg("type", 1, "path", "main.json"));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + new java.io.File(activity.getCacheDir(), "main.json"),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void savePictureAsksForStorageThenSavesOrExplains() {
        String picture = activity.getCacheDir() + "/shot_0001.png";
        com("SAVE_PIC_PHOTO", picture);
        // 5896 is the request code the save-picture permission request carries.
        assertEquals(5896, shadowOf(activity).getLastRequestedPermission().requestCode);
        // First denial gives tip 12412; the second denial gives tip 12471 with param openSet; a
        // grant gives alert 12410 and a media scan.
        answerPermissionScreen(PERMISSION_DENIED);
        assertEquals("12412", reply("COM_SDK_PERMISSION_TIP_NOTIFY").getString("langID"));
        com("SAVE_PIC_PHOTO", picture);
        answerPermissionScreen(PERMISSION_DENIED);
        JSONObject tip = reply("COM_SDK_PERMISSION_TIP_NOTIFY");
        assertEquals("12471", tip.getString("langID"));
        assertEquals("openSet", tip.getString("param"));

        com("SAVE_PIC_PHOTO", picture);
        answerPermissionScreen(PERMISSION_GRANTED);
        assertEquals("12410", heard("COM_SDK_SHOW_ALERT_TIP_NOTIFY"));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The scan is the newest broadcast, so the last element is taken.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + picture, scan.getDataString());
    }

    @Test
    public void networkTypeOnRequestAndByThePoll() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(connectivity, ConnectivityManager.TYPE_MOBILE);
        com("NETWORK_TYPE_REQ", "");
        // The first answer is emitted only if the type was not known yet, so seen skips it either
        // way and the test does not depend on it.
        seen = Cocos2dxJavascriptJavaBridge.scripts().size(); // (said only if it was not known yet)
        network(connectivity, ConnectivityManager.TYPE_WIFI);
        com("NETWORK_TYPE_REQ", "");
        assertEquals("WIFI", reply("COM_SDK_NETWORK_TYPE_RESP").getString("ntype"));
        // unchanged: nothing more is said
        com("NETWORK_TYPE_REQ", "");
        // reply on the line above moved seen, so an empty list shows that the unchanged type
        // produced no new script.
        assertTrue(replies("COM_SDK_NETWORK_TYPE_RESP").isEmpty());
        // the poll (5 s after start) tells the game of the change by itself
        network(connectivity, ConnectivityManager.TYPE_MOBILE);
        // No request is sent here: reply keeps polling until the periodic check reports the change
        // on its own.
        assertEquals("移动网络", reply("COM_SDK_NETWORK_TYPE_RESP").getString("ntype"));
    }

    @Test
    public void vibrateRequestVibratesForTheGivenTime() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        com("VIBATE", msg("time", 300));
        // Vibration may start after the request returns, so it is polled before the duration is
        // read.
        waitFor("vibration", () -> shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    // ---------------------------------------------------------------- activity hooks

    @Test
    public void backKeyDownNotifiesTheGameAndBackClosesTheSdkMenu() {
        init();
        login();
        reply("MIANYOU_MSG_LOGIN_RESP");
        View ball = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // The floating ball is the window that contains the sp_float_red_point view; if
            // several match, the last one wins.
            if (v.findViewById(XResourceUtil.getId(activity, "sp_float_red_point")) != null) {
                ball = v;
            }
        }
        ball.performClick();
        assertTrue(FloatManager.getInstance(activity).getFloatIsShowing());

        // Only ACTION_DOWN sends the notify; ACTION_UP closes the SDK menu and sends nothing more,
        // as the empty replies check shows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("MIANYOU_MSG_BACK_KEY_DOWN_NOTIFY", heard("MIANYOU_MSG_BACK_KEY_DOWN_NOTIFY"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(replies("MIANYOU_MSG_BACK_KEY_DOWN_NOTIFY").isEmpty());
        assertFalse(FloatManager.getInstance(activity).getFloatIsShowing());
        mianyou("LOGOUT_REQ", "");
    }

    @Test
    public void lifecycleResultsAndPermissionsReachTheSdk() {
        init();
        // Cleared so the log holds only the pause and resume events below.
        ShadowLog.clear();
        game.pause().resume();
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tea_log")) {
            if (item.msg.startsWith("event:page_")) {
                // Cuts each message at " user_unique_id" so only the event name and page remain
                // for comparison.
                pages.add(item.msg.substring(0, item.msg.indexOf(" user_unique_id")));
            }
        }
        assertEquals(List.of("event:page_pause page=AppActivity", "event:page_resume page=AppActivity"), pages);

        // Result code 51426 is passed on as a broadcast with type file_select, carrying the
        // original result intent as data.
        shadowOf(activity).callOnActivityResult(51426, Activity.RESULT_OK, new Intent().putExtra("picked", "a.png"));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent file = broadcasts.get(broadcasts.size() - 1);
        assertEquals("file_select", file.getStringExtra("type"));
        assertEquals("a.png", ((Intent) file.getParcelableExtra("data")).getStringExtra("picked"));

        // Request code 110 with CAMERA denied gives the camera toast after idling.
        activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_DENIED});
        idle();
        assertEquals("无法使用扫一扫功能,若要使用扫码功能请在设置中开启相机权限", ShadowToast.getTextOfLatestToast());

        assertTrue(sdkReceiverRegistered());
        // Destroying the activity unregisters the SDK's MessageReceiver.
        game.pause().stop().destroy();
        assertFalse(sdkReceiverRegistered());
    }

    /**
     * True when any receiver registered on the application is a MessageReceiver.
     */
    private boolean sdkReceiverRegistered() {
        for (ShadowApplication.Wrapper r : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (r.broadcastReceiver instanceof MessageReceiver) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private void init() {
        // Fails the test unless the bridge answers INIT_REQ with state success.
        assertEquals("success", mianyou("INIT_REQ", "", "MIANYOU_MSG_INIT_RESP").getString("state"));
    }

    /** Asks to log in: storage notice, the permission answer through the game's activity, a new account. */
    private String login() {
        mianyou("LOGIN_REQ", "");
        // Accepting the storage notice makes the activity request WRITE and READ external storage,
        // in that order.
        click(ShadowDialog.getLatestDialog(), "sp_dlg_alert_positive");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissionScreen(PERMISSION_GRANTED, PERMISSION_GRANTED);
        Dialog login = ShadowDialog.getLatestDialog();
        click(login, "sp_login_tab_register");
        // nanoTime modulo 1000000 gives names from gamer0 to gamer999999, so repeated runs usually
        // register a name the server has not seen.
        String user = "gamer" + System.nanoTime() % 1000000;
        ((EditText) view(login, "sp_login_reg_account")).setText(user);
        ((EditText) view(login, "sp_login_reg_password")).setText("secret123");
        click(login, "sp_login_btn_register");
        return user;
    }

    /** The system's permission screen (a started activity) answers the game activity's last request. */
    private void answerPermissionScreen(int... results) {
        // Takes the started permission screen off the queue so later getNextStartedActivity calls
        // see the SDK's pages.
        shadowOf(activity).getNextStartedActivity();
        answerPermissions(activity, results);
    }

    /**
     * Builds a JSON string from key, value pairs, keeping insertion order; msg("posY", 120) gives
     * {"posY":120}.
     */
    private static String msg(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o.toJSONString();
    }

    private static void send(String sdk, String eventType, String msg) {
        // The inner msg travels as a string inside the outer object, so the bridge parses two
        // levels.
        PlatFormMgr.handleGameEvent(sdk, msg("eventType", eventType, "msg", msg));
        // Idles so the work the bridge posts to the main thread runs before the test asserts.
        idle();
    }

    private void mianyou(String type, String msg) {
        send("SDK_TYPE_MIANYOU", "MIANYOU_MSG_" + type, msg);
    }

    private JSONObject mianyou(String type, String msg, String replyType) {
        mianyou(type, msg);
        return reply(replyType);
    }

    private void com(String type, String msg) {
        send("SDK_TYPE_COM", "COM_SDK_" + type, msg);
    }

    /** Payloads the game heard for a reply type since the last reply was taken. */
    private List<String> replies(String type) {
        // Scripts look like eventCenter.emit('TYPE', 'payload') and so on; the prefix up to the
        // payload's opening quote is matched and the last two characters are dropped.
        String head = "eventCenter.emit('" + type + "', '";
        List<String> all = Cocos2dxJavascriptJavaBridge.scripts();
        List<String> found = new ArrayList<>();
        // Only scripts after seen are searched, so replies already taken are never returned again.
        for (String s : all.subList(seen, all.size())) {
            if (s.startsWith(head)) {
                found.add(s.substring(head.length(), s.length() - 2));
            }
        }
        return found;
    }

    /** Waits for a reply, takes it (and everything heard before it) and gives its payload. */
    private String heard(String type) {
        waitFor(type, () -> !replies(type).isEmpty());
        List<String> found = replies(type);
        // Moves seen to the end, discarding every script heard so far, including replies of other
        // types.
        seen = Cocos2dxJavascriptJavaBridge.scripts().size();
        // When several replies of the type arrived, the newest one is returned.
        return found.get(found.size() - 1);
    }

    private JSONObject reply(String type) {
        return JSON.parseObject(heard(type));
    }

    private static JsonObject newParams(String route, int before) {
        waitFor(route, () -> server.received(route).size() > before);
        // The request at index before is the first one sent after the count was taken.
        return server.received(route).get(before).getAsJsonObject("params");
    }

    private String nextPage() {
        return shadowOf(activity).getNextStartedActivity().getStringExtra("URL");
    }

    private static void network(ConnectivityManager connectivity, int type) {
        // Reports a connected, available network of the given type as the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static View view(Dialog dialog, String id) {
        // Ids are resolved by name through XResourceUtil, since the SDK's views are looked up by
        // resource name.
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(Dialog dialog, String id) {
        // Idles after the click so the dialog's posted work and any next dialog are in place.
        view(dialog, id).performClick();
        idle();
    }
}

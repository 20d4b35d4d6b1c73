/*
 * Tests the SDK's web page activity, its JavaScript bridge and the ad jobs against the SdkServer
 * that the base class starts. Each test launches MasterActivity through launchMaster, and page
 * tests open SPWebviewActivity with XCommUtil.startWebViewActivity, then build the activity from
 * the intent that call queued. Pages are driven through the JsBridge registered under "spsdk",
 * either directly or through the "_dsbridge" interface. Answers are read back from the shadow
 * WebView's last loaded URL or last evaluated script, after the main looper is idled. Shared
 * static state that a test changes is put back in finally blocks, so the next test starts clean:
 * the user name, ApiPaths.hostPrefix, the WebViewActivity listener, the WebViewFactory provider
 * field and EventBus registrations.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.constants.ApiPaths;
import app.ad.constants.JsBridge;

import com.sp.sdk.R;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.AdConfig;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.gm.view.GMBanner;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.utils.XCommUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

public class WebAndAdJobsTest extends SdkTestBase {

    /** The personal centre page (hostPrefix + personalCenterPath, bridge "spsdk"); no user: a toast. */
    @Test
    public void personalCenterOpensTheUserCentreOrAsksForLogin() {
        // launchMaster waits until the SDK's init fills the role fields, so the controller and
        // config are ready before any button is pressed.
        MasterActivity activity = launchMaster();
        // An empty user name takes the not-logged-in branch, which shows the toast and starts no
        // page; nextWebPage returning null confirms that no SPWebviewActivity intent was queued.
        MasterAPI.getInstance().setUserName("");
        activity.findViewById(R.id.btn_personal_center).performClick();
        waitForToast("未登录，请登录后再操作");
        assertNull(nextWebPage());
        // With a name set, the same click starts the page, and its intent extras hold hostPrefix
        // plus the personal centre path and the bridge name "spsdk".
        MasterAPI.getInstance().setUserName("tester");
        try {
            activity.findViewById(R.id.btn_personal_center).performClick();
            Intent page = nextWebPage();
            assertEquals(ApiPaths.hostPrefix + "user/personal_center", page.getStringExtra(WebViewActivity.URL_TAG));
            assertEquals("spsdk", page.getStringExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG));
        } finally {
            // The name is cleared here in finally, so later tests start logged out even if an
            // assertion above failed.
            MasterAPI.getInstance().setUserName("");
            SPGameController.getInstance().getPersonalCenter(new GameRoleData(), null);//drops the demo's System.exit callback
        }
    }

    /** The bridge is registered under the intent's name and a page's call reaches the activity. */
    @Test
    public void pageCallReachesTheWebActivity() {
        // openPage returns the controller after setup, so the page is already created, started and
        // resumed before the bridge is called.
        SPWebviewActivity page = openPage(launchMaster(), "").get();
        // wv_close is called on the bridge object in Java, not through JavaScript; waitFor idles
        // the main looper, so a finish posted from the call also lands before the check.
        bridge(page).wv_close();
        waitFor("page closed", page::isFinishing);
    }

    /** The page handles each ACTION_JS_CALLBACK_RESULT type the bridges send. */
    @Test
    public void pageHandlesTheBridgesBroadcasts() throws Exception {
        MasterActivity master = launchMaster();
        ActivityController<SPWebviewActivity> c = openPage(master, "");
        SPWebviewActivity page = c.get();
        DWebView web = webView(page);
        // The "cb" stub makes the page answer by evaluating window.cb with its reply, and the next
        // assertion reads that reply back from the shadow's last evaluated script.
        dsCall(web, "wv_change_orientation", "cb");
        waitFor("orientation", () -> page.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.cb(\"回调给js\")"));
        // syncCookies before h5_result: Robolectric takes a javascript: load for the page's url
        CookieManager.getInstance().setCookie("127.0.0.1", "h5_token=abc");
        bridge(page).syncCookies(0);
        waitFor("cookies", () -> Arrays.asList(OkHttp.getCookie()).contains("h5_token=abc"));
        OkHttp.setCookie(null);
        // Type 7 lists accounts, and the answer arrives as a javascript: load of onList. The
        // prefix check confirms both the function name and an array argument.
        bridge(page).wv_data("{type:7,method_name:'onList'}");
        assertTrue(pageAnswer(page, "onList").startsWith("javascript:onList('["));
        // file_select: the chooser's result reaches the page's callback
        Uri[][] chosen = new Uri[1][];
        // Calling the chrome client directly acts as the page's file input. The activity answers
        // by starting the chooser intent for a result, and the next line captures that request.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, new Chooser());
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        c.pause().stop();//the chooser covers the page
        // The proxy provider is installed only around receiveResult, and finally removes it, so no
        // other test runs with a WebView provider set.
        setChooserParser(true);
        try {
            shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
            waitFor("file chosen", () -> chosen[0] != null);
        } finally {
            setChooserParser(false);
        }
        // Starting and resuming the page again matches the page coming back to the front once the
        // chooser closes.
        c.start().resume();
        assertEquals("content://files/1", chosen[0][0].toString());
        // When canGoBack is true, wv_back navigates the WebView and the page stays open. When it
        // is false, the same call finishes the activity, so both branches are checked in turn.
        shadowOf(web).setCanGoBack(true);
        bridge(page).wv_back();
        waitFor("went back", () -> shadowOf(web).getGoBackInvocations() == 1);
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        bridge(page).wv_back();
        waitFor("left page", page::isFinishing);
        // The first page is destroyed before the same controller variable is reused for the pay
        // page.
        c.destroy();

        // wx_referer: a pay page sends the page's referer with its links; cancel_play closes it
        c = openPage(master, master.getString(R.string.pay));
        DWebView payWeb = webView(c.get());
        bridge(c.get()).setReferer("https://ref.example");
        // The override is repeated on each poll, so the Referer header is checked again until
        // setReferer has taken effect on the main looper.
        waitFor("referer", () -> {
            shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb, "https://shop.example/item");
            return "https://ref.example".equals(shadowOf(payWeb).getLastAdditionalHttpHeaders().get("Referer"));
        });
        // wv_cancel_play with an empty JSON object is enough to close the pay page.
        bridge(c.get()).wv_cancel_play("{}");
        waitFor("pay closed", c.get()::isFinishing);
        c.destroy();

        // idcard_verify: the result goes to the page's listener and the page closes
        String[] verified = new String[1];
        // The listener is static on WebViewActivity, so finally clears it. The listener joins code
        // and message, which turns 1 and 认证成功 into "1认证成功".
        WebViewActivity.setWebViewListener((code, msg) -> verified[0] = code + msg);
        try {
            c = openPage(master, "");
            bridge(c.get()).onVerifyResult(1, "认证成功");
            waitFor("verified", c.get()::isFinishing);
            assertEquals("1认证成功", verified[0]);
        } finally {
            WebViewActivity.setWebViewListener(null);
        }
    }

    /** The page gives file pages no other origin, hears only this app's broadcasts and stops its orientation sensor at destroy. */
    @Test
    public void pageKeepsToItsAppAndStopsItsSensorAtDestroy() {
        // An accelerometer is added to the shadow sensor manager so the page has a sensor to
        // listen to. The listener count is 1 before destroy and 0 after, which shows the page
        // registers its listener and then removes it.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<SPWebviewActivity> c = openPage(launchMaster(), "");
        assertFalse(webView(c.get()).getSettings().getAllowUniversalAccessFromFileURLs());
        // Each receiver registered for the JS callback action is mapped to its
        // RECEIVER_NOT_EXPORTED bit. The expected one-element list means exactly one such receiver
        // exists and it carries the flag.
        assertEquals(Arrays.asList(Context.RECEIVER_NOT_EXPORTED), shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(WebViewActivity.JS_CALLBACK_ACTION)).map(w -> w.flags & Context.RECEIVER_NOT_EXPORTED).collect(Collectors.toList()));
        assertEquals(1, sensors.getListeners().size());
        c.destroy();
        assertEquals(0, sensors.getListeners().size());
    }

    /** A cookie sync from a page whose host has no cookies leaves the page open. */
    @Test
    public void cookieSyncFromAPageWithoutCookies() {
        SPWebviewActivity page = openPage(launchMaster(), "").get();
        // removeAllCookies(null) empties the store, so syncCookies finds nothing for the page's
        // host.
        CookieManager.getInstance().removeAllCookies(null);
        bridge(page).syncCookies(0);
        // idle runs anything the call posted before the finishing check.
        idle();
        assertFalse(page.isFinishing());
    }

    /** A page's password change that cannot reach the server leaves the page open. */
    @Test
    public void pageCallWithoutTheServerLeavesThePageOpen() {
        SPWebviewActivity page = openPage(launchMaster(), "").get();
        // hostPrefix is a static that every request uses. Saving it and restoring it in finally
        // keeps the unreachable address out of later tests.
        String host = ApiPaths.hostPrefix;
        ApiPaths.hostPrefix = "http://127.0.0.1:1/";//nothing listens there
        try {
            data(page, "{type:3,old_password:'secret1',password:'secret3',method_name:'onPsw'}");
            // The loading dialog that the type 3 call shows is captured now; its hiding marks that
            // the failed request has been handled.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor("failure", () -> !loading.isShowing());
        } finally {
            ApiPaths.hostPrefix = host;
        }
        assertFalse(page.isFinishing());
    }

    /** wv_data types 1-13 reach their server routes and answer the page's JS; login reports tea_agent. */
    @Test
    public void pageAccountCallsReachTheServerAndAnswerThePage() {
        SPWebviewActivity page = openPage(launchMaster(), "").get();
        Events events = new Events();
        // Events keeps the first element of each reported pair. It is unregistered in finally, so
        // it hears nothing from other tests.
        EventBus.getDefault().register(events);
        try {
            data(page, "{type:8,username:'t4user',password:'secret1',method_name:'onReg'}");
            assertTrue(pageAnswer(page, "onReg").contains("注册成功"));
            // Clearing seen after the registration keeps only the reports caused by the login that
            // follows.
            events.seen.clear();
            data(page, "{type:6,username:'t4user',password:'secret1',method_name:'onLogin'}");
            assertTrue(pageAnswer(page, "onLogin").contains("登录成功"));
            waitFor("tea_agent", () -> events.seen.contains("upRegister"));//jrtt's setUserUniqueID
            // refresh_token: the box session is fetched with the SDK session at its first use, then refreshed
            DWebView web = webView(page);
            // The wait needs both exactly one refresh request at the server and a callback script
            // that contains the box user's access token.
            dsCall(web, "refresh_token", "onToken");
            waitFor("token to page", () -> server.received("/api/v1/auth/refresh").size() == 1
                    && String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(MasterAPI.mBoxUser.getAccessToken()));
            data(page, "{type:7,method_name:'onList'}");
            assertTrue(pageAnswer(page, "onList").contains("t4user"));
            data(page, "{type:5,bd_name:'张三',bd_idcard:'11010519491231002X',method_name:'onCert'}");
            assertTrue(pageAnswer(page, "onCert").contains("认证成功"));
            data(page, "{type:4,binding_phone:'13800000004',method_name:'onPhone'}");
            assertTrue(pageAnswer(page, "onPhone").contains("验证码已发送"));
            // A changed password logs out: the calls after it need no session.
            data(page, "{type:3,old_password:'secret1',password:'secret3',method_name:'onPsw'}");
            assertTrue(pageAnswer(page, "onPsw").contains("修改成功"));
            data(page, "{type:9,username:'t4user',method_name:'onDel'}");
            // After type 9 deletes t4user, the account list that the page gets back no longer
            // holds that name.
            assertFalse(pageAnswer(page, "onDel").contains("t4user"));
            data(page, "{type:1,phone:'13800000001',method_name:'onCaptcha'}");
            assertTrue(pageAnswer(page, "onCaptcha").contains("验证码已发送"));
            // The captcha is read back from the server for the number that type 1 just used, so
            // type 11 sends that captcha. The check is on the server's request count for the
            // cellphone route, not on a page answer.
            data(page, "{type:11,username:'13800000001',captcha:'" + server.lastCaptcha("13800000001") + "',method_name:'onCode'}");
            waitFor("phone login", () -> server.received("/login/openid/!/type/cellphone").size() == 2);
            data(page, "{type:13,username:'13800000001',method_name:'onFind'}");
            assertTrue(pageAnswer(page, "onFind").contains("验证码已发送"));
            // With code 000000x, the page's answer carries 验证码错误.
            data(page, "{type:2,username:'13800000001',code:'000000x',password:'secret2',method_name:'onReset'}");
            assertTrue(pageAnswer(page, "onReset").contains("验证码错误"));
            data(page, "{type:12,method_name:'onOut'}");
            assertTrue(pageAnswer(page, "onOut").contains("登出成功"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** User and game info, clipboard, box, QQ and personal-info calls. */
    @Test
    public void pageCallsReachTheSdk() throws Exception {
        MasterActivity master = launchMaster();
        SPWebviewActivity page = openPage(master, "").get();
        JsBridge bridge = bridge(page);
        // sessionId and the user name are set directly on static state, so getUserInfo's JSON can
        // be checked as userName|sessionId.
        ApiPaths.sessionId = "sid-t4";
        MasterAPI.getInstance().setUserName("t4info");
        JSONObject user = new JSONObject(bridge.getUserInfo());
        assertEquals("t4info|sid-t4", user.getString("userName") + "|" + user.getString("sessionId"));
        JSONObject game = new JSONObject(bridge.getGameConfig());
        assertEquals("1001", game.getString("gameId"));
        // The privacy URL in the game config is the test server's address plus /protocol/privacy.
        assertEquals(server.url("/protocol/privacy"), game.getJSONObject("config").getString("privacyProtocolUrl"));

        // copy and wv_clipboard both write to the system clipboard, and each is checked right
        // after its call.
        ClipboardManager clip = (ClipboardManager) master.getSystemService(Context.CLIPBOARD_SERVICE);
        bridge.copy("code-1");
        assertEquals("code-1", clip.getText().toString());
        bridge.wv_clipboard("code-2");
        assertEquals("code-2", clip.getText().toString());

        // launch_box from the open page (the box navigator): no box app, its download opens
        bridge.launch_box(null, null);
        // nextStarted takes the next intent from the application's started-activity queue, so each
        // assertion reads the intent from the call just before it.
        assertEquals(server.url("/download/sp_box.apk"), nextStarted().getDataString());
        bridge.startQQ("12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", nextStarted().getDataString());

        // onJsClick 1 closes the personal page through the game's callback; 2 saves the personal info
        int[] personal = {-1};
        // The role id given to getPersonalCenter is the one later found in the saved personal-info
        // file as 角色ID：123.
        GameRoleData role = new GameRoleData();
        role.setRoleId("123");
        SPGameController.getInstance().getPersonalCenter(role, (status, msg) -> personal[0] = status);
        bridge.onJsClick("{type:'1'}");
        assertEquals(0, personal[0]);
        bridge.onJsClick("{type:'2'}");
        // The file is read from the app's external downloads directory, and only saved[0] is read.
        File[] saved = master.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("角色ID：123"));
    }

    /** The banner button shows a GMBanner window at y 100, filled with the ad SDK's ad and its picture. */
    @Test
    public void bannerButtonShowsTheAdWindow() {
        MasterActivity activity = launchMaster();
        // The banner needs the advertise config, and waiting for its configs keeps the click from
        // running before the config request has answered.
        waitFor("ad config", () -> MasterAPI.getInstance().getAdvertiseConfig().getConfigs() != null);
        activity.findViewById(R.id.btn_banner).performClick();
        GMBanner banner = null;
        // The banner is added as a window, so it is looked up among the window manager's views
        // rather than in the activity's layout; if there are several, the last GMBanner is kept.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof GMBanner) banner = (GMBanner) v;
        }
        TextView title = banner.findViewById(R.id.tv_native_ad_title);
        // The title and the picture are filled after the ad answer arrives, so each is awaited
        // before its check.
        waitFor("ad title", () -> title.length() > 0);
        assertEquals("广告 1001001 #1", title.getText().toString());
        ImageView picture = banner.findViewById(R.id.iv_native_image);
        waitFor("ad picture", () -> picture.getDrawable() != null);
        assertEquals(100, ((WindowManager.LayoutParams) banner.getLayoutParams()).y);
        // without the ad config (its request failed) the banner's load fails quietly
        MasterAPI.getInstance().setAdvertiseConfig(new AdConfig());
        activity.findViewById(R.id.btn_banner).performClick();
        idle();
    }

    /** A play error (its screen closing) gives 播放失败, then a new screen's video plays to its end; without an ad unit the load fails. */
    @Test
    public void rewardVideoPlaysOrReportsTheLoadError() {
        // The screen is finished before the click, so the video is asked from a closing activity,
        // and the result is 播放失败.
        MasterActivity closing = launchMaster();
        waitFor("ad config", () -> MasterAPI.getInstance().getAdvertiseConfig().getConfigs() != null);
        closing.finish();
        closing.findViewById(R.id.btn_rewardvideo).performClick();
        waitForToast("播放失败");
        // Toasts are reset so the second screen's checks see only its own messages.
        ShadowToast.reset();
        MasterActivity activity = launchMaster();
        activity.findViewById(R.id.btn_rewardvideo).performClick();
        waitForToast("广告页面关闭");
        assertTrue(ShadowToast.showedToast("视频观看完成"));
        assertFalse(ShadowToast.showedToast("播放失败"));

        // The ad config and the game config's GM_POSID are both cleared, which leaves no ad unit
        // to load, so this click ends in 播放失败.
        MasterAPI.getInstance().setAdvertiseConfig(new AdConfig());
        MainSDK.getGameConfig().put("GM_POSID", "");
        activity.findViewById(R.id.btn_rewardvideo).performClick();
        waitForToast("播放失败");
    }

    /** Two videos asked before the first answers, the second from a new screen: both play there. */
    @Test
    public void videosAskedAgainFromANewScreenBothPlay() {
        MasterActivity first = launchMaster();
        waitFor("ad config", () -> MasterAPI.getInstance().getAdvertiseConfig().getConfigs() != null);
        first.findViewById(R.id.btn_rewardvideo).performClick();
        first.finish();
        // The second screen is built without launchMaster, so there is no init wait, and its click
        // comes while the first screen's request may still be pending.
        MasterActivity second = Robolectric.buildActivity(MasterActivity.class).create().start().resume().get();
        second.findViewById(R.id.btn_rewardvideo).performClick();
        // The wait ends on either outcome, and the asserts then require the completion toast and
        // no failure toast.
        waitFor("videos answered", () -> ShadowToast.showedToast("广告页面关闭") || ShadowToast.showedToast("播放失败"));
        idle();
        assertTrue(ShadowToast.showedToast("视频观看完成"));
        assertFalse(ShadowToast.showedToast("播放失败"));
    }

    /** Opens a web page with the "spsdk" bridge the way the SDK starts it. */
    private ActivityController<SPWebviewActivity> openPage(Activity from, String title) {
        // Under Robolectric this call only queues the intent; nextWebPage takes it from the queue
        // and the activity is built and set up from it.
        XCommUtil.startWebViewActivity(from, title, server.url("/user/personal_center"), "spsdk", false, null, false);
        return Robolectric.buildActivity(SPWebviewActivity.class, nextWebPage()).setup();
    }

    private static DWebView webView(Activity page) {
        // game_server_webview is the page's DWebView, which every bridge lookup and shadow check
        // goes through.
        return page.findViewById(R.id.game_server_webview);
    }

    private static JsBridge bridge(Activity page) {
        // The bridge object is fetched from the shadow by the name "spsdk", the same name that
        // openPage passes.
        return (JsBridge) shadowOf(webView(page)).getJavascriptInterface("spsdk");
    }

    private static void data(Activity page, String json) {
        // The JSON's type picks the account operation, and method_name names the JS function the
        // page is answered through.
        bridge(page).wv_data(json);
    }

    /** A page's dsbridge call with a JS callback. */
    private static void dsCall(DWebView web, String method, String callback) {
        ((DWebView.JsCall) shadowOf(web).getJavascriptInterface("_dsbridge")).call("spsdk." + method, "{'_dscbstub':'" + callback + "'}");
    }

    /** The page's JS function call that answered (h5_result). */
    private static String pageAnswer(Activity page, String function) {
        DWebView web = webView(page);
        // String.valueOf keeps the poll from failing on a null last URL before any load has
        // happened.
        waitFor(function, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + function + "("));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static Intent nextStarted() {
        // Returns null when no further started activity is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Robolectric has no WebView provider; a device's one parses a file chooser's result into its uris. */
    private static void setChooserParser(boolean on) throws Exception {
        // Reflection reaches the hidden WebViewFactoryProvider types, and two dynamic proxies
        // build a provider whose getStatics returns the parser; every other method returns null.
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider");
        // The parser turns RESULT_OK and an intent into a one-element array holding the intent's
        // data Uri; any other call or result code gives null.
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[]{statics}, (o, m, a) ->
                "parseFileChooserResult".equals(m.getName()) && (int) a[0] == Activity.RESULT_OK ? new Uri[]{((Intent) a[1]).getData()} : null);
        Object factory = Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider}, (o, m, a) ->
                "getStatics".equals(m.getName()) ? parser : null);
        // sProviderInstance is the static field WebViewFactory holds its provider in; setting it
        // back to null removes the proxy again.
        Field instance = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, on ? factory : null);
    }

    /** A page's file input. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        /**
         * Chooser describes a single image picker in open mode, and createIntent builds a
         * GET_CONTENT intent for image types.
         */
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}

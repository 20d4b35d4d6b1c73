/*
 * Exercises the SDK's login through the demo MasterActivity: the storage prompt and permission
 * grant, then the SPLogin dialog for register, password, phone captcha and real-name
 * certification. It also covers the channel login system chosen by the server's login_swift
 * config, and the floating ball menu that appears after the SDK's own login. Tests that change
 * server config, static fields or the stored login-system file restore them in finally. Because
 * the SDK's singletons live across tests, @After logs out any user, and launch idles long enough
 * for device activation to bind SdkService to the current activity.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.ad.constants.ApiPaths;

import com.google.gson.JsonElement;

import com.sp.sdk.R;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdk.view.SetPswDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Login through both login systems, and the floating ball after the SDK's own login. */
public class LoginJobsTest extends SdkTestBase {
    /**
     * The phone number used for captcha requests; the server's last captcha for it is read back.
     */
    private static final String PHONE = "13800138000";
    /**
     * The intent action the scan menu entry is expected to start once the camera is granted.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** The SDK's singletons outlive the test: leave no user logged in. */
    @After
    public void logOut() {
        // Logs out only when a user name is set, so tests that never logged in skip it.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            SPGameController.getInstance().logout();
        }
    }

    @Test
    public void sdkLoginSystemRegistersAndLogsInThroughItsDialog() {
        MasterActivity activity = launch();
        SPLogin login = clickLoginAndAllowStorage(activity);
        registerInSdkLogin(login, "hero_one");
        assertFalse(login.isShowing());
        // The newest /login request carried the name just registered.
        assertEquals("hero_one", str(last("/login").getAsJsonObject("params").get("username")));
        // A second login press while logged in is refused with a toast instead of a dialog.
        click(activity, R.id.btn_login_test);
        waitForToast("您已经登录,请先登出再登录");
    }

    @Test
    public void channelLoginSystemLogsInThroughTheChannelAndTheServer() {
        // Saved so the finally block can restore the login system that other tests expect.
        int loginSys = MasterAPI.getInstance().mLoginSys;
        MainSDK.getGameConfig().put("SDK_CHANNEL", "1");
        try {
            // login system 2 (config login_swift) still opens the SDK's dialog, with no storage prompt
            server.setConfig("login_swift", 2);
            // Deletes the file that stores the login system for this game id, so the next launch
            // takes the value just set on the server.
            loginSysFile().delete();
            launchMaster().findViewById(R.id.btn_login_test).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof SPLogin);
            ShadowDialog.getLatestDialog().dismiss();

            server.setConfig("login_swift", 0);
            loginSysFile().delete();
            MasterActivity activity = launch();
            loginThroughChannel(activity);
            // Exactly one toast shows that the game's login callback ran once.
            assertEquals("the game hears one login", 1, ShadowToast.shownToastCount());
            assertEquals(0, MasterAPI.getInstance().getLoginSys());
            assertEquals("sp", str(last("/game/combine_sdk/login").getAsJsonObject("params").get("cp")));
            // The channel login reached the open_auth route once.
            assertEquals(1, server.received("/login/open_auth/!/platform/sp").size());
            click(activity, R.id.btn_login_test);
            waitForToast("您已经登录,请先登出再登录");
            // Reset so the count below measures only the logout.
            ShadowToast.reset();
            click(activity, R.id.btn_logout_test);
            idle();
            assertEquals("the game hears one logout", 1, ShadowToast.shownToastCount());
        } finally {
            // Puts back login_swift 1 and removes the file again so the next test does not read
            // the channel choice.
            server.setConfig("login_swift", 1);
            loginSysFile().delete();
            MasterAPI.getInstance().mLoginSys = loginSys;
        }
    }

    @Test
    public void savedAccountLogsInAgainWhileWrongPasswordAndTakenNameAreRefused() {
        MasterActivity activity = launch();
        SPLogin login = clickLoginAndAllowStorage(activity);
        registerInSdkLogin(login, "hero_two");
        click(activity, R.id.btn_logout_test);
        waitForToast("登出成功");
        ShadowToast.reset();

        click(activity, R.id.btn_login_test);
        login = (SPLogin) ShadowDialog.getLatestDialog();
        // After logout the dialog is prefilled with the saved account.
        assertEquals("hero_two", text(login, R.id.sp_login_account));
        type(login, R.id.sp_login_password, "wrong123");
        click(login, R.id.sp_login_btn_login);
        waitForToast("账号或密码错误[错误码: -2]");
        click(login, R.id.sp_login_tab_register);
        type(login, R.id.sp_login_reg_account, "hero_two");
        type(login, R.id.sp_login_reg_password, "other123");
        click(login, R.id.sp_login_btn_register);
        waitForToast("用户名已存在[错误码: -2]");
        // the saved account: empty password field logs in with the stored one
        click(login, R.id.sp_login_tab_account);
        // An empty password field makes the saved account log in with its stored password.
        type(login, R.id.sp_login_password, "");
        click(login, R.id.sp_login_btn_login);
        waitForToast("登录成功");
        assertFalse(login.isShowing());
    }

    /**
     * Real name required (adult_verify 1): a password login follows the account's certification, so the new
     * account certifies first and then logs in by password on a device that has no record of it.
     */
    @Test
    public void realNameRequiredPasswordLoginFollowsTheAccountsCertification() {
        server.setConfig("adult_verify", "1");
        try {
            SPLogin login = clickLoginAndAllowStorage(launch());
            click(login, R.id.sp_login_tab_register);
            type(login, R.id.sp_login_reg_account, "hero_real");
            type(login, R.id.sp_login_reg_password, "secret123");
            click(login, R.id.sp_login_btn_register);
            waitForToast("必须实名认证，才能正常登录游戏！");
            Dialog form = ShadowDialog.getLatestDialog();
            type(form, R.id.sp_dlg_certify_name, "张三");
            type(form, R.id.sp_dlg_certify_idcard, "110105199003071239");
            click(form, R.id.sp_dlg_certify_submit);
            waitFor("certified", () -> !form.isShowing());
            // Deletes every local account row, so this login must rely on the server's
            // certification record, not a local one.
            CommonUtil.getDaoSession().getDatabase().delete("account", null, null);//a new device
            click(login, R.id.sp_login_tab_account);
            type(login, R.id.sp_login_account, "hero_real");
            type(login, R.id.sp_login_password, "secret123");
            click(login, R.id.sp_login_btn_login);
            waitForToast("登录成功");
        } finally {
            server.setConfig("adult_verify", "0");
        }
    }

    @Test
    public void phoneCaptchaLoginChecksTheCodeThenAsksForAPassword() {
        server.setConfig("adult_verify_skip", -1);
        try {
            MasterActivity activity = launch();
            SPLogin login = clickLoginAndAllowStorage(activity);
            click(login, R.id.sp_login_tab_phone);
            type(login, R.id.sp_login_phone, PHONE);
            click(login, R.id.sp_login_btn_send_captcha);
            waitForToast("验证码已发送");
            String code = server.lastCaptcha(PHONE);
            // Picks a code that differs from the real one: 000000, or 000001 if the real code is
            // 000000.
            type(login, R.id.sp_login_captcha, code.equals("000000") ? "000001" : "000000");
            click(login, R.id.sp_login_btn_phone_login);
            waitForToast("验证码错误[错误码: -4]");
            type(login, R.id.sp_login_captcha, code);
            click(login, R.id.sp_login_btn_phone_login);
            waitFor("set-password dialog", () -> ShadowDialog.getLatestDialog() instanceof SetPswDialog);
            Dialog setPsw = ShadowDialog.getLatestDialog();
            type(setPsw, R.id.sp_dlg_set_psw_input, "phone123");
            click(setPsw, R.id.sp_dlg_set_psw_confirm);
            waitForToast("登录成功");
            // Setting the password went to the server once, through edit_pass.
            assertEquals(1, server.received("/user/center/edit_pass").size());
        } finally {
            server.setConfig("adult_verify_skip", 0);
        }
    }

    @Test
    public void loginRefusesMissingInputUncertifiedPhoneAndAnUninitialisedSdk() throws Exception {
        MasterActivity activity = launch();
        SPLogin login = clickLoginAndAllowStorage(activity);
        type(login, R.id.sp_login_account, "");
        click(login, R.id.sp_login_btn_login);
        // The empty-account check shows its toast at once, so it is asserted without waiting.
        assertTrue(ShadowToast.showedToast("请输入账号"));
        type(login, R.id.sp_login_account, "nobody");
        click(login, R.id.sp_login_btn_login);
        waitForToast("请输入密码");
        click(login, R.id.sp_login_btn_register);
        waitForToast("请输入账号和密码");
        click(login, R.id.sp_login_btn_send_captcha);
        waitForToast("请输入手机号");
        type(login, R.id.sp_login_phone, "13900139000");
        click(login, R.id.sp_login_btn_phone_login);
        waitForToast("请输入手机号和验证码");
        // anti-addiction is on (server default): a phone account without real name must certify first
        click(login, R.id.sp_login_btn_send_captcha);
        waitForToast("验证码已发送");
        type(login, R.id.sp_login_captcha, server.lastCaptcha("13900139000"));
        click(login, R.id.sp_login_btn_phone_login);
        waitForToast("必须实名认证，才能正常登录游戏！");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        // The refused phone login leaves no user logged in.
        assertEquals("", MasterAPI.getInstance().getUserName());

        // before the SDK's init has answered, login answers 404
        Field isInit = MainController.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(MainController.getInstance(), false);
        // A one-slot array lets the callback store its result, since a lambda cannot assign a
        // local variable.
        LoginResult[] result = new LoginResult[1];
        try {
            MainController.getInstance().login(r -> result[0] = r);
        } finally {
            isInit.set(MainController.getInstance(), true);
        }
        // The result is read right after login returns, so the refusal reaches the callback before
        // the call ends.
        assertEquals(404, result[0].getStatus());
        assertEquals("SDK未能正常初始化,请重启游戏", result[0].getMsg());
    }

    @Test
    public void floatBallAfterSdkLoginOpensCentresAndScansWithCamera() {
        MasterActivity activity = launch();
        // No floating ball exists before the SDK's own login.
        assertNull(floatBall(activity));
        registerInSdkLogin(clickLoginAndAllowStorage(activity), "hero_float");
        View ball = floatBall(activity);
        assertNotNull(ball);
        // Each menu URL ends with the current session id held in ApiPaths.
        String sid = "session_id=" + ApiPaths.sessionId;
        assertEquals(server.url("/user/center/index?sdk=3&") + sid, openMenuItem(activity, ball, R.id.sp_float_account));
        assertEquals(server.url("/game_gift/card/list/game_id/1001?") + sid, openMenuItem(activity, ball, R.id.sp_float_package));
        assertEquals(server.url("/kefu/kefu.html?sdk=3&") + sid, openMenuItem(activity, ball, R.id.sp_float_service));

        ball.performClick();
        menu(activity).findViewById(R.id.sp_float_scan).performClick();
        // The scan entry asks only for CAMERA, with request code 110.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(110, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(SCAN, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void floatBallRedPointNeedsLoginAndCameraRefusalAndHidingAreToldToTheUser() {
        MasterActivity activity = launch();
        // Opening the package centre before login only shows a toast.
        SPGameController.getInstance().getPackageCenter();
        waitForToast("未登录，请登录后再操作");

        registerInSdkLogin(clickLoginAndAllowStorage(activity), "hero_red");
        // the role reaches the first reward level: the package entry gets its red point
        int entered = server.received("/sdk/enter_game").size();
        ((EditText) activity.findViewById(R.id.input_partyName_name_edt)).setText("2"); // 2: enters the game
        ((EditText) activity.findViewById(R.id.input_level_name_edt)).setText("10");
        click(activity, R.id.updateGamedate);
        waitFor("enter game", () -> server.received("/sdk/enter_game").size() > entered);
        View ball = floatBall(activity);
        ball.performClick();
        View point = menu(activity).findViewById(R.id.sp_float_package_point);
        // The red point appears once the server answers, so it is polled.
        waitFor("red point", () -> point.getVisibility() == View.VISIBLE);
        menu(activity).findViewById(R.id.sp_float_package).performClick();
        // Opening the package page hides the red point and starts a page.
        assertEquals(View.GONE, point.getVisibility());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        ball.performClick();
        menu(activity).findViewById(R.id.sp_float_scan).performClick();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        waitForToast("无法使用扫一扫功能,若要使用扫码功能请在设置中开启相机权限");
        // After denial the scan activity is not the next started activity.
        assertNotEquals(SCAN, shadowOf(activity).getNextStartedActivity().getAction());

        ball.performClick();
        menu(activity).findViewById(R.id.sp_float_hide).performClick();
        waitForToast("悬浮球已隐藏,摇一摇手机可重新显示");
        // Hiding removes the ball's window, so it is no longer found.
        assertNull(floatBall(activity));
    }

    /**
     * Launches the demo and lets the SDK's device activation (2 s after init) run: it hands SdkService
     * this test's activity, whose application holds the session cookie (the singletons outlive the
     * application of an earlier test).
     */
    private MasterActivity launch() {
        MasterActivity activity = launchMaster();
        // Advances main-looper time by 2 seconds so the activation scheduled after init becomes
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForDeviceActivation(activity);
        return activity;
    }

    /** Presses the demo's login button, accepts the storage prompt and grants the permissions (102). */
    private SPLogin clickLoginAndAllowStorage(MasterActivity activity) {
        click(activity, R.id.btn_login_test);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(text(prompt, R.id.sp_dlg_alert_content).contains("存储权限"));
        click(prompt, R.id.sp_dlg_alert_positive);
        // 102 is the storage request code; both the storage permissions are granted through one
        // answer.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        return (SPLogin) ShadowDialog.getLatestDialog();
    }

    private static View menu(Activity activity) {
        // The ball's menu is the newest popup window; the assert makes sure it is open before its
        // views are used.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Opens the ball's menu, presses an entry and returns the URL of the web page it started. */
    private static String openMenuItem(Activity activity, View ball, int item) {
        ball.performClick();
        menu(activity).findViewById(item).performClick();
        return shadowOf(activity).getNextStartedActivity().getStringExtra("URL");
    }

    private static File loginSysFile() {
        // Path of the login-system file, built from BASE_FILE_PATH and the game config's GAME_ID.
        return new File(FileManagerUtils.BASE_FILE_PATH + "/sp_" + MainSDK.getGameConfig().get("GAME_ID") + "_login_sys.json");
    }

    private static String str(JsonElement element) {
        return element.getAsString();
    }
}

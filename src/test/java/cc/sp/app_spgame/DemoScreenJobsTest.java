/*
 * Robolectric tests that press the demo MasterActivity's buttons against the base class's local
 * test server. They check the resulting toasts, the intents of launched web pages and the state of
 * the SDK singletons. Screen tests begin through start(), and logOut runs again after each test,
 * because MasterAPI and SPGameController keep their user between tests. Logins go through the SDK
 * login dialog with a fresh name each time, and page URLs must match exactly, including the
 * session id.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.ad.constants.ApiPaths;

import com.google.gson.JsonObject;
import com.sp.sdk.R;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.http.OkHttp;
import com.torvelor.MianyouMgr;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

/** The demo screen's buttons: re-init, logout, account deletion, role data, H5 cache, transaction, user info, malls, exit and its version rule. */
public class DemoScreenJobsTest extends SdkTestBase {
    /**
     * Counts logins across the run; combined with the clock it gives each login a new name, e.g.
     * the third login at 1234567 ms becomes t1user334567.
     */
    private static int users;

    @After
    public void logOut() {
        // Logout runs only when a user name is set, so with nobody logged in this only resets the
        // toasts.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            SPGameController.getInstance().logout();
        }
        ShadowToast.reset();
    }

    /** The demo screen, with no user left over from another test (singletons outlive tests). */
    private MasterActivity start() {
        MasterActivity activity = launchMaster();
        logOut();
        return activity;
    }

    @Test
    public void reinitTakesTheTypedGameId() {
        MasterActivity activity = start();
        // An empty id must be rejected with a toast before any re-init happens.
        type(activity, R.id.gameid_input, "");
        clickAndIdle(activity, R.id.init);
        assertTrue(ShadowToast.showedToast("您还没输入GameID"));

        type(activity, R.id.gameid_input, "1002");
        clickAndIdle(activity, R.id.init);
        waitForToast("重新初始化成功,GameID为 1002");
        assertEquals("1002", MasterAPI.getInstance().getGameParams().getGameId());
    }

    @Test
    public void logoutTearsDownTheSession() {
        MasterActivity activity = start();
        login(activity);
        // A login must leave cookies in OkHttp and a floating ball on screen, and logout must
        // clear both as well as the user name.
        assertTrue(OkHttp.getCookie().length > 0);
        assertNotNull(floatBall(activity));

        clickAndIdle(activity, R.id.btn_logout_test);
        waitForToast("登出成功");
        assertEquals("", MasterAPI.getInstance().getUserName());
        assertEquals(0, OkHttp.getCookie().length);
        assertNull(floatBall(activity));
        // the screen's own login state is cleared too: logging in again is allowed
        ShadowToast.reset();
        clickAndIdle(activity, R.id.btn_login_test);
        assertFalse(ShadowToast.showedToast("您已经登录,请先登出再登录"));
    }

    @Test
    public void accountDeletionOpensThePageAndItsJsLogsOut() throws Exception {
        MasterActivity activity = start();
        clickAndIdle(activity, R.id.btn_valid_user);
        assertTrue(ShadowToast.showedToast("未登录，请登录后再操作"));

        login(activity);
        clickAndIdle(activity, R.id.btn_valid_user);
        Intent page = nextWebPage();
        // The log-off URL carries the URL-encoded session id, game_id 1001 and sdk_type 1; the
        // comparison is exact, so parameter order matters.
        assertEquals(server.url("/user/log_off") + "?session_id=" + URLEncoder.encode(ApiPaths.sessionId, "UTF-8")
                + "&game_id=1001&sdk_type=1", page.getStringExtra(WebViewActivity.URL_TAG));

        SPWebviewActivity web = Robolectric.buildActivity(SPWebviewActivity.class, page).setup().get();
        // Calls accLogout on the WebView's spsdk JavaScript interface by reflection, the way the
        // page's script would, and expects the user to be logged out.
        Object bridge = shadowOf((android.webkit.WebView) web.findViewById(R.id.game_server_webview)).getJavascriptInterface("spsdk");
        bridge.getClass().getMethod("accLogout", String.class).invoke(bridge, "注销完成");
        waitForToast("账号已注销");
        assertEquals("", MasterAPI.getInstance().getUserName());
    }

    @Test
    public void roleDataReachesTheServer() {
        MasterActivity activity = start();
        String user = login(activity);
        clickAndIdle(activity, R.id.updateGamedate);
        // Polls the server's enter_game requests; only the first entry for this test's user is
        // checked, so other tests' users are skipped, and it must carry role 恶魔猎人 and _sid 1.
        waitFor("enter_game", () -> {
            for (JsonObject data : server.received("/sdk/enter_game")) {
                JsonObject p = data.getAsJsonObject("params");
                if (user.equals(p.get("username").getAsString())) {
                    return "恶魔猎人".equals(p.get("role").getAsString()) && "1".equals(p.get("_sid").getAsString());
                }
            }
            return false;
        });

        // With the role name empty, and then with the party field empty, the upload is refused
        // with the matching toast.
        type(activity, R.id.input_player_name_edt, "");
        clickAndIdle(activity, R.id.updateGamedate);
        assertTrue(ShadowToast.showedToast("请填写角色名"));

        type(activity, R.id.input_player_name_edt, "恶魔猎人");
        type(activity, R.id.input_partyName_name_edt, "");
        clickAndIdle(activity, R.id.updateGamedate);
        assertTrue(ShadowToast.showedToast("请填写帮派ID"));
    }

    @Test
    public void refreshClearsTheH5Cache() {
        MasterActivity activity = start();
        clickAndIdle(activity, R.id.btn_refresh);
        assertTrue(ShadowToast.showedToast("清空APP H5 缓存"));
    }

    @Test
    public void transactionOpensTheTypedOrTheShopUrl() {
        MasterActivity activity = start();
        login(activity);
        type(activity, R.id.edt_url, "http://127.0.0.1/trade");
        clickAndIdle(activity, R.id.transaction);
        assertEquals("http://127.0.0.1/trade", nextWebPage().getStringExtra(WebViewActivity.URL_TAG));

        type(activity, R.id.edt_url, "");
        clickAndIdle(activity, R.id.transaction);
        // An empty URL falls back to the shop page, whose session id is appended without URL
        // encoding, unlike the log-off and user-info URLs.
        assertEquals("https://shop-web.example?session_id=" + ApiPaths.sessionId,
                nextWebPage().getStringExtra(WebViewActivity.URL_TAG));
    }

    @Test
    public void userInfoPageNeedsALogin() throws Exception {
        MasterActivity activity = start();
        clickAndIdle(activity, R.id.btn_wecombtn);
        assertTrue(ShadowToast.showedToast("未登录，请登录后再操作"));

        login(activity);
        clickAndIdle(activity, R.id.btn_wecombtn);
        // The user-info URL has no game_id, only the encoded session and sdk_type.
        assertEquals(server.url("/user/personal_information_list") + "?session_id=" + URLEncoder.encode(ApiPaths.sessionId, "UTF-8")
                + "&sdk_type=1", nextWebPage().getStringExtra(WebViewActivity.URL_TAG));
    }

    @Test
    public void mallsOpenWithTheSessionAndAskForALoginAfterLogout() {
        MasterActivity activity = start();
        login(activity);
        clickAndIdle(activity, R.id.updateGamedate);
        ArrayList<View> found = new ArrayList<>();
        // Uploading role data puts a 周边商城 entry on screen, and the test clicks the first view with
        // that text.
        activity.getWindow().getDecorView().findViewsWithText(found, "周边商城", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(server.url("/mall/home") + "?session_id=" + ApiPaths.sessionId + "&game_id=1001&_sid=1",
                nextWebPage().getStringExtra(WebViewActivity.URL_TAG));

        clickAndIdle(activity, R.id.btn_logout_test);
        // After logout the same view opens no page, and the API reports 请先登录 to its callback.
        found.get(0).performClick();
        assertNull(nextWebPage());
        final String[] error = new String[1];
        SPGameController.getInstance().startSurroundingMalls(activity, new SPCommonCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(String msg) {
                error[0] = msg;
            }
        });
        // This is checked right after the call, so the error must arrive before
        // startSurroundingMalls returns.
        assertEquals("请先登录", error[0]);
    }

    @Test
    public void backShowsTheExitDialogAndConfirmExits() {
        MasterActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // sp_dlg_other closes the exit dialog without finishing the activity.
        dialog.findViewById(R.id.sp_dlg_other).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        final int[] status = {0};
        // A direct exit call must report status 1 once its dialog's confirm button is pressed.
        SPGameController.getInstance().exit((s, msg) -> status[0] = s);
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_dlg_confirm).performClick();
        assertEquals(1, status[0]);
    }

    @Test
    public void versionComparison() throws Exception {
        // isNewerVersion(a, b) is true only when b is newer than a, with dot-separated parts
        // compared as numbers (1.10 beats 1.9); 1.2 is not newer than 1.2.5, and a null version
        // gives false.
        assertTrue(MasterActivity.isNewerVersion("1.9", "1.10"));
        assertFalse(MasterActivity.isNewerVersion("1.3", "1.2"));
        assertFalse(MasterActivity.isNewerVersion("1.2.5", "1.2"));
        assertFalse(MasterActivity.isNewerVersion(null, "1.2"));

        // MianyouMgr's private copy is reached by reflection and must agree: 2.14 is not newer
        // than 2.14.0, and a null candidate gives false.
        Method mgr = MianyouMgr.class.getDeclaredMethod("isNewerVersion", String.class, String.class);
        mgr.setAccessible(true);
        MianyouMgr m = MianyouMgr.getInstance();
        assertTrue((Boolean) mgr.invoke(m, "2.9", "2.10"));
        assertFalse((Boolean) mgr.invoke(m, "2.14.0", "2.14"));
        assertFalse((Boolean) mgr.invoke(m, "2.14.0", "2.13.9"));
        assertFalse((Boolean) mgr.invoke(m, "2.14.0", null));
    }

    /** Logs in through the SDK's own login dialog as a new user. */
    private String login(MasterActivity activity) {
        return loginWithSdkDialog(activity, "t1user" + (++users) + System.currentTimeMillis() % 100000);
    }

    /** Presses a button and lets the screen's posted work run. */
    private static void clickAndIdle(Activity activity, int id) {
        click(activity, id);
        idle();
    }
}

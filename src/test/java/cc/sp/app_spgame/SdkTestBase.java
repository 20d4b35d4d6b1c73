package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import app.ad.constants.DomainManager;
import app.ad.constants.SdkService;

import com.google.gson.JsonObject;
import com.sp.sdk.R;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts the server stand-in on a free port and points the SDK's test environment at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void pointSdkAtServer() {
        MainSDK.getSdkBaseConfig().put("SDK_TEST_URL", DomainManager.encrypt(server.url(""), "SpDemoDomainKey1"));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Launches the demo screen and waits for the SDK's init to fill the role fields. */
    protected MasterActivity launchMaster() {
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        MasterActivity activity = controller.get();
        waitFor("init", () -> "1".equals(text(activity, R.id.input_level_name_edt)));
        return activity;
    }

    /**
     * Channel login (login system 0): both of the channel's logins (verification and platform) have answered
     * and 登录成功 is shown before this returns (else a later test gets an answer).
     */
    protected static void loginThroughChannel(Activity activity) {
        int[] answers = {0};
        MasterAPI.getInstance().mSdkService = new SdkService() {
            @Override
            public void loginCombine(Context context, CPParams cpParams, String adAccount, LoginCallback callback) {
                super.loginCombine(context, cpParams, adAccount, result -> {
                    callback.onResult(result);
                    answers[0]++;
                });
            }

            @Override
            public void loginWithCp(Context context, CPParams cpParams, String adAccount, LoginCallback callback) {
                super.loginWithCp(context, cpParams, adAccount, result -> {
                    callback.onResult(result);
                    answers[0]++;
                });
            }
        };
        ShadowToast.reset();
        click(activity, R.id.btn_login_test);
        waitFor("both channel logins", () -> answers[0] == 2 && ShadowToast.showedToast("登录成功"));
    }

    /** Waits for the answer to the device activation (2 s after init) that the test let run: else a later test gets it. */
    protected static void waitForDeviceActivation(Activity activity) {
        waitFor("device activation", () -> XPreferenceUtil.getPreference(activity, "data_active", false));
    }

    /** A new SdkService: the old one keeps the first activity it was handed (an earlier test's, with its cookies). */
    protected static void resetSdkService() {
        MasterAPI.getInstance().mSdkService = new SdkService();
    }

    /**
     * Logs in through the login button and the SDK's own login dialog: storage permission granted, the
     * 了解 notice accepted if it shows, then a new account registered in SPLogin.
     */
    protected static String loginWithSdkDialog(Activity activity, String user) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, R.id.btn_login_test);
        idle();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            click(ShadowDialog.getLatestDialog(), R.id.sp_dlg_alert_positive);
        }
        registerInSdkLogin(ShadowDialog.getLatestDialog(), user);
        assertEquals(user, MasterAPI.getInstance().getUserName());
        return user;
    }

    /** Registers a new account (password secret123) in the SPLogin dialog and waits for the login. */
    protected static void registerInSdkLogin(Dialog login, String user) {
        click(login, R.id.sp_login_tab_register);
        type(login, R.id.sp_login_reg_account, user);
        type(login, R.id.sp_login_reg_password, "secret123");
        click(login, R.id.sp_login_btn_register);
        waitForToast("登录成功");
    }

    /**
     * The system's answer to the activity's last permission request (one answer for all, or one each),
     * delivered as Android delivers it.
     */
    protected static void answerPermissions(Activity activity, int... answers) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] names = request.requestedPermissions;
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = answers[Math.min(i, answers.length - 1)];
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    /** The next started SPWebviewActivity intent (others started after it are skipped), or null. */
    protected static Intent nextWebPage() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !SPWebviewActivity.class.getName().equals(intent.getComponent().getClassName())) {
        }
        return intent;
    }

    /** The SDK's floating ball window, or null. */
    protected static View floatBall(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.sp_float_ball_icon) != null) {
                return view;
            }
        }
        return null;
    }

    /** The last request the server received on a route. */
    protected static JsonObject last(String route) {
        List<JsonObject> all = server.received(route);
        return all.get(all.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A dialog's text, "" when there is no dialog or no such view. */
    protected static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Hears the ad plug-ins' EventBus reports. */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(Pair<String, String> report) {
            seen.add(report.first);
        }
    }
}

/*
 * Checks the SDK's background work started from the demo screen. This covers ad reports routed by
 * AdManager to the active channel's plug-in, the marketing activation report, and server notices
 * shown as a marquee or a dialog. It also covers a newer version's download and install, and the
 * resolution of gateway domains. Results are read from saved preferences, log lines, the window
 * manager's views, the latest dialog and the test server's recorded requests. Changes to shared
 * static state, such as game config entries, the ad channel, the package path and init flags, are
 * put back in finally blocks so later tests start from the shipped setup. MediaDownloads lets the
 * downloaded package be stored and read back through a content URI.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.ad.constants.ApiPaths;
import app.ad.constants.DomainManager;
import app.ad.manager.AdManager;

import com.google.gson.Gson;
import com.sp.sdk.R;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.utils.XPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SdkBackgroundJobsTest extends SdkTestBase {
    /**
     * Preference keys that each plug-in sets to true from its SDK's log lines; key + "_times"
     * holds the matching count.
     */
    private static final String[] FLAGS = {"active", "register", "purchase"};

    /**
     * With the shipped channel (jrtt_demo) AdManager hands the reports to JrttAD, which counts the successes and
     * sets its flags from AppLog's lines; after a login in the SDK's dialog AppLog sends the user with its events.
     */
    @Test
    public void adReportsGoToTheShippedChannelsPlugin() throws Exception {
        MasterActivity activity = launchMaster();
        // launchMaster initialises AdManager with the shipped channel, so jrtt is the active
        // plug-in.
        assertEquals("jrtt", AdManager.activeChannel);
        Context app = RuntimeEnvironment.getApplication();
        // Zeroes the success counter, the flags and their counts, so the checks below count only
        // this test's reports.
        XPreferenceUtil.savePreference(app, "jrtt_data_times", 0);
        resetFlags(app);
        AdManager ad = AdManager.getInstance();
        ad.onActivate(app);
        loginWithSdkDialog(activity, "t4ad");//its register report, then tea_agent with the user
        JSONObject order = new JSONObject().put("order_id", "o1").put("amount", "6");
        // After these calls, the active, register and purchase counts are each expected at 1, and
        // two successful sends are expected.
        ad.onPurchase(6, order);
        ad.onEvent(6, order);
        ad.onRoleActive(new JSONObject().put("roleName", "r").put("dataType", 1));
        assertEquals("1 1 1", times(app, "active_times") + " " + times(app, "register_times") + " " + times(app, "purchase_times"));
        // AppLog's "sender worked:success." lines of the register and purchase events
        assertEquals(2, times(app, "jrtt_data_times"));
        assertFlags(app, "jrtt");
        boolean userSent = false;
        // Looks for AppLog's purchase event line carrying the logged-in user t4ad.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Tea_log")) {
            userSent |= line.msg.startsWith("event:purchase") && line.msg.contains("user_unique_id=t4ad");
        }
        assertTrue(userSent);
        // Logs out the t4ad session started above.
        SPGameController.getInstance().logout();
    }

    /** With marketing reports on (IS_UP_MKT 1) the device activation reaches the SDK's marketing route too. */
    @Test
    public void deviceActivationReachesTheMarketingReport() {
        // IS_UP_MKT lives in the shared game config, so the finally block puts 0 back whatever
        // happens.
        MainSDK.getGameConfig().put("IS_UP_MKT", "1");
        try {
            MasterActivity activity = launchMaster();
            // Advances the main looper by 2 seconds of simulated time before waiting for the
            // activation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitForDeviceActivation(activity);
            // Passes as soon as any recorded mkt_report has action active in its params.
            waitFor("marketing activation", () -> server.received("/advertise/mkt_report").stream()
                    .anyMatch(r -> "active".equals(r.getAsJsonObject("params").get("action").getAsString())));
        } finally {
            MainSDK.getGameConfig().put("IS_UP_MKT", "0");
        }
    }

    /**
     * The channel (an ad platform's apk entry first, else SP_CHANNEL) picks the plug-in the demo screen starts;
     * each hears the reports and counts its SDK's success lines.
     */
    @Test
    public void adChannelChoiceAndSuccessCounting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdManager ad = AdManager.getInstance();
        // The package path and account id are changed below, so they are kept here and restored in
        // finally.
        String sourceDir = app.getApplicationInfo().sourceDir;
        String accountId = (String) MainSDK.getGameConfig().get("MKT_ACCOUNT_ID");
        Events events = new Events();
        // Events is registered on the default EventBus here and unregistered in finally; its seen
        // list holds the names compared below.
        EventBus.getDefault().register(events);
        try {
            for (String channel : new String[]{"gdt_demo", "baidu_demo", "kuaishou_demo"}) {
                MainSDK.getGameConfig().put("SP_CHANNEL", channel);
                // The package has no channel entries yet, so getChannel returns SP_CHANNEL as set.
                assertEquals(channel, ad.getChannel(app));
                resetFlags(app);
                launchMaster();
                // The plug-in name is the channel without _demo; for example, gdt_demo gives gdt.
                assertEquals(channel.replace("_demo", ""), AdManager.activeChannel);
                // Cleared so that only this channel's four reports are compared, in the order they
                // were made.
                events.seen.clear();
                ad.onActivate(app);
                ad.onRegister("phone", "t4ad", true);
                ad.onRoleActive(new JSONObject().put("roleName", "r").put("dataType", 1));
                // 6.4 is the amount; gdt logs it in cents, 6.4 × 100 = 640.
                ad.onPurchase(6.4, new JSONObject().put("order_id", "o2").put("amount", "6.4"));
                assertEquals(channel, Arrays.asList("upActive", "upRegister", "upGameData", "upPay"), events.seen);
                if (channel.startsWith("gdt")) {//the purchase in cents
                    boolean inCents = false;
                    for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("gdt_action")) {
                        inCents |= line.msg.contains("PURCHASE") && line.msg.contains("\"value\":640");
                    }
                    assertTrue(inCents);
                }
                assertFlags(app, channel);
                if (!channel.startsWith("kuaishou")) {//AdManager counts kuaishou's too
                    assertEquals(channel, "1 1", times(app, "active_times") + " " + times(app, "purchase_times"));
                }
            }
            // uc_demo gives uc after init alone, without a launch.
            MainSDK.getGameConfig().put("SP_CHANNEL", "uc_demo");
            ad.init(app);
            assertEquals("uc", AdManager.activeChannel);
            // the package's entries: jrtt's channel comes before the SP channel
            File apk = new File(app.getCacheDir(), "channel.apk");
            // Two empty entries under META-INF, which serve as the package's channel markers that
            // loadChannelIds reads.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("META-INF/spchannel_gdt_pack"));
                zip.putNextEntry(new ZipEntry("META-INF/jrttchannel_jrtt_pack"));
            }
            app.getApplicationInfo().sourceDir = apk.getPath();
            ad.loadChannelIds(app);
            // The jrttchannel_ entry wins over the SP entry, and getChannel returns the text after
            // that prefix: jrtt_pack.
            assertEquals("jrtt_pack", ad.getChannel(app));
            MainSDK.getGameConfig().put("MKT_ACCOUNT_ID", "10002");//the reports' fields are read at init too
            ad.init(app);
            assertEquals("jrtt", AdManager.activeChannel);
            // fillCommonParams puts in the account id that init read, here 10002.
            assertEquals("10002", ad.fillCommonParams(new JSONObject(), 0).getString("account_id"));
        } finally {
            // Restores the shipped setup: account id, EventBus, package path and jrtt_demo, then
            // reloads the ids and re-inits so jrtt is active again.
            MainSDK.getGameConfig().put("MKT_ACCOUNT_ID", accountId);
            EventBus.getDefault().unregister(events);
            app.getApplicationInfo().sourceDir = sourceDir;
            MainSDK.getGameConfig().put("SP_CHANNEL", "jrtt_demo");
            ad.loadChannelIds(app);
            ad.init(app);
        }
    }

    /** Notice type 1 shows the marquee window, type 2 a dialog; outside its time nothing shows. */
    @Test
    public void announcementShowsMarqueeOrDialogOnlyInItsTime() {
        MasterActivity activity = launchMaster();
        // Notice times are in epoch seconds; this window runs from a minute ago to ten minutes
        // ahead.
        long now = System.currentTimeMillis() / 1000;
        server.putNotice("1001", 1, "维护公告", "", now - 60, now + 600);
        // Each startScrollText asks the announcement route and shows what the server returns.
        MasterAPI.getInstance().startScrollText();
        waitFor("marquee", () -> marqueeText(activity).equals("维护公告"));

        // A type 2 notice with the same window opens a dialog instead of the marquee.
        server.putNotice("1001", 2, "活动公告", "", now - 60, now + 600);
        MasterAPI.getInstance().startScrollText();
        waitFor("notice dialog", () -> "活动公告".equals(dialogText(R.id.sp_dlg_tip)));
        assertEquals("公告", dialogText(R.id.sp_dlg_title));
        ShadowDialog.getLatestDialog().dismiss();

        int asked = server.received(ApiPaths.announcementPath).size();
        // This notice ended a minute ago.
        server.putNotice("1001", 2, "过期公告", "", now - 600, now - 60);
        MasterAPI.getInstance().startScrollText();
        // Waits until the request is made, then runs the looper so any dialog it would post is
        // shown.
        waitFor("notice asked", () -> server.received(ApiPaths.announcementPath).size() == asked + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the one dismissed earlier, so nothing new appeared.
        assertEquals("活动公告", dialogText(R.id.sp_dlg_tip));
    }

    /** A marquee closed before its notice ends stays closed when the notice ends. */
    @Test
    public void marqueeClosedBeforeItsEnd() {
        MasterActivity activity = launchMaster();
        // The notice ends 2 seconds from now, in epoch seconds.
        long end = System.currentTimeMillis() / 1000 + 2;
        // Shows the marquee directly from a Notice parsed from lenient JSON, without asking the
        // server.
        MasterAPI.getInstance().showScrollText(new Gson().fromJson("{type:1,notice:'维护公告',end_time:" + end + "}", Notice.DataBean.class));
        View close = null;
        // Finds the close button among the views added to the activity's window manager.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v.findViewById(R.id.close_marquee) != null) close = v.findViewById(R.id.close_marquee);
        }
        close.performClick();
        // Runs the looper 3 seconds ahead, past the notice's end at 2 seconds, so any work timed
        // to that end has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No view holding the marquee text remains, so marqueeText falls back to empty.
        assertEquals("", marqueeText(activity));
    }

    /** A newer version_control after init: update dialog, ranged download (206), install intent. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // With latest_version at 3, the SDK finds a newer version after init.
        server.setConfig("latest_version", "3");
        resetSdkService();//a fresh start: no update dialog of an earlier launch
        // Registers MediaDownloads under the MediaStore authority so the download can be stored
        // through it.
        Robolectric.setupContentProvider(MediaDownloads.class, MediaStore.AUTHORITY);
        MasterActivity activity = launchMaster();
        waitFor("update dialog", () -> "发现新版本,是否安装?".equals(dialogText(R.id.sp_dlg_tip)));
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_dlg_confirm).performClick();
        // A second prompt appears when on mobile data; it is confirmed too when shown.
        if ("当前为使用数据流量,是否安装?".equals(dialogText(R.id.sp_dlg_tip))) {
            ShadowDialog.getLatestDialog().findViewById(R.id.sp_dlg_confirm).performClick();
        }
        File apk = new File(activity.getCacheDir(), "game_1001_v3.apk");
        // The downloaded package is expected to reach 64 × 1024 = 65536 bytes.
        waitFor("download", () -> apk.length() == 64 * 1024);
        //the install starts 4 s after the download thread's completion message, which may come later than the file
        waitFor("install", () -> {
            // Each poll advances the main looper by 1 second, so the 4-second delay passes after
            // about four polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        waitForDeviceActivation(activity);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The action and MIME type are joined into one string so a single check covers both.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        // The install URI reads through MediaDownloads' in-memory bytes, which must equal the
        // downloaded file.
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    /** ENVIRONMENT 1: services → encrypted domain answer → api_url → /sdk/config; all domains fail → exit dialog. */
    @Test
    public void domainsResolveTheGatewayOrEndInTheExitDialog() {
        MainSDK.getSdkBaseConfig().put("ENVIRONMENT", "1");
        MasterAPI.getInstance().setGameParams(null);//a first start: no GameParams yet
        resetSdkService();
        // Cleared so the check below shows that resolution set it.
        ApiPaths.hostPrefix = "";
        int configs = server.received("/sdk/config").size();
        try {
            // The first service is on an unreachable port and the second is the test server's, so
            // resolution has to move on to the second.
            services("http://127.0.0.1:1/sdk/domain/gone", server.url("/sdk/domain/main"));
            launchMaster();
            // The domain request carried game_id 1001.
            assertEquals("1001", server.received("/sdk/domain/main").get(0).get("game_id").getAsString());
            assertEquals(server.url("") + "/", ApiPaths.hostPrefix);
            // Resolution led to exactly one config request.
            assertEquals(configs + 1, server.received("/sdk/config").size());

            // Allows a new init, this time with only the unreachable service saved.
            MasterAPI.getInstance().isInitConfig = false;
            services("http://127.0.0.1:1/sdk/domain/gone");
            Robolectric.buildActivity(MasterActivity.class).setup();
            waitFor("exit dialog", () -> "系统异常,请微信扫码或联系客服 ".equals(dialogText(R.id.sp_dlg_tip)));
            // When every domain fails, no config request is made.
            assertEquals(configs + 1, server.received("/sdk/config").size());
        } finally {
            // Put back so that later launches run init again.
            MasterAPI.getInstance().isInitConfig = false;
        }
    }

    /**
     * Saves the URLs, each encrypted by DomainManager, as a JSON array under main_services, in the
     * order given.
     */
    private static void services(String... urls) {
        JSONArray list = new JSONArray();
        for (String url : urls) {
            list.put(DomainManager.encrypt(url, "SpDemoDomainKey1"));
        }
        XPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "main_services", list.toString());
    }

    private static int times(Context app, String key) {
        // Returns 0 when the key was never saved.
        return XPreferenceUtil.getPreference(app, key, 0);
    }

    /** Clears the plug-ins' active, register and purchase flags and their counts. */
    private static void resetFlags(Context app) {
        for (String key : FLAGS) {
            XPreferenceUtil.savePreference(app, key, false);
            XPreferenceUtil.savePreference(app, key + "_times", 0);
        }
    }

    /** The plug-in set the active, register and purchase flags from its SDK's log lines. */
    private static void assertFlags(Context app, String channel) {
        for (String key : FLAGS) {
            assertTrue(channel + " " + key, XPreferenceUtil.getPreference(app, key, false));
        }
    }

    /**
     * Returns the text of a view in the latest dialog, or null when there is no dialog or no such
     * view.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Returns the text of the first window view holding the marquee text, or empty when no such
     * view is attached.
     */
    private static String marqueeText(MasterActivity activity) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            TextView text = v.findViewById(R.id.auto_scroll_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return "";
    }

    /** A device's media provider, which Robolectric lacks: Downloads rows by display name, content in memory. */
    public static class MediaDownloads extends ContentProvider {
        /**
         * Display names in insertion order; a row's id is its index plus one, and deleted rows
         * keep their slot as null.
         */
        private final List<String> names = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * The new row's id is names.size(), so the first row is 1; its stream lives in memory, and
         * every later open reads back the bytes written so far.
         */
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            Uri item = ContentUris.withAppendedId(uri, names.size());
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            resolver.registerOutputStream(item, content);
            resolver.registerInputStreamSupplier(item, () -> new ByteArrayInputStream(content.toByteArray()));
            return item;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The selection is not read: rows match when their name equals args[0], so one
            // argument is required.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            for (int i = 0; i < names.size(); i++) {
                if (args[0].equals(names.get(i))) cursor.addRow(new Object[]{i + 1});
            }
            return cursor;
        }

        public int delete(Uri uri, String selection, String[] args) {
            // Turns the 1-based id back into an index; the slot becomes null so later ids still
            // line up.
            names.set((int) ContentUris.parseId(uri) - 1, null);
            return 1;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }
    }
}

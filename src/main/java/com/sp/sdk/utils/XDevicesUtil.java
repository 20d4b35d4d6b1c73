/*
 * Collects device and network facts as strings or small ints for request parameters. Each method
 * is static and stands alone. Most catch their failures and return a default such as "", 0 or
 * Build.HARDWARE instead of throwing. buildNetworkState turns XNetworkUtil's int codes into
 * labels, and isInstall backs XCommUtil.isInstallBox.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts sent with the requests.
 */
public class XDevicesUtil {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or no SIM.
     */
    public static int getCarrierType(Context context) {
        // Starts as "", so a thrown exception and a null manager both reach the empty check and
        // return 0.
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm == null ? "" : tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        // The SIM operator is the MCC+MNC string; each case list groups codes under one carrier
        // number, and any code not listed gives 0.
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either key wins, and the text after its first colon
                // is trimmed; for example, "Hardware\t: abc" gives "abc".
                if ((line.startsWith("Hardware") || line.startsWith("model name")) && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when neither key appears or the file cannot be read.
        return Build.HARDWARE;
    }

    public static String buildNetworkState(Context context) {
        // XNetworkUtil.OTHER has no case of its own; it falls to default and gives "OTHER", like
        // any unknown code.
        switch (XNetworkUtil.getAPNType(context)) {
            case XNetworkUtil.NONE:
                return "NONE";
            case XNetworkUtil.WIFI:
                return "WIFI";
            case XNetworkUtil.NET_2G:
                return "2G";
            case XNetworkUtil.NET_3G:
                return "3G";
            case XNetworkUtil.NET_4G:
                return "4G";
            case XNetworkUtil.NET_5G:
                return "5G";
            default:
                return "OTHER";
        }
    }

    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String getDiskCacheDir(Context context) {
        File dir = null;
        // External cache is tried only when storage is mounted; getExternalCacheDir may still
        // return null, so the internal cache dir is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /**
     * The first IPv4 address of an interface that is up, or "" when there is none.
     */
    public static String getPhoneIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down and loopback interfaces are skipped; interfaces are taken in the order the
                // system lists them, so with both wifi and mobile up, the first listed wins.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface with only IPv6 contributes
                    // nothing.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // getDefaultUserAgent can throw when WebView cannot load; the JVM http.agent property
            // is the fallback, and "" if that is unset.
            return System.getProperty("http.agent", "");
        }
    }

    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Tells an emulator from a device: with() creates a detector, setDebug and setCheckQemuProps
 * toggle logging and the property test, and detect() runs the tests in order, stopping at the
 * first that reports true. Build fields are checked first, then known emulator files, then, only
 * when enabled, how many QEMU system properties match.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Tells an emulator from a device by its build fields, its emulator files and (optionally) its QEMU properties.
 */
public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";
    /**
     * Any single existing path marks an emulator.
     */
    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    /**
     * Pairs of property name and expected substring; a null expectation means any non-empty value
     * counts.
     */
    private static final String[][] QEMU_PROPS = {{"ro.kernel.qemu", "1"}, {"ro.hardware", "goldfish"}, {"ro.hardware", "ranchu"},
            {"ro.product.device", "generic"}, {"ro.product.model", "sdk"}, {"ro.bootloader", "unknown"}, {"init.svc.qemud", null},
            {"init.svc.qemu-props", null}, {"qemu.hw.mainkeys", null}, {"qemu.sf.fake_camera", null}, {"ro.kernel.android.qemud", null}};
    private final Context context;
    private boolean debug;
    private boolean checkQemuProps;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public EmulatorDetector setCheckQemuProps(boolean check) {
        this.checkQemuProps = check;
        return this;
    }

    public boolean detect() {
        // Short-circuit: later checks are skipped once one is true, and the property test is off
        // unless setCheckQemuProps(true) was called.
        boolean result = checkBuild() || checkFiles() || (checkQemuProps && checkQemuProps());
        log("是否模拟器: " + result);
        return result;
    }

    private boolean checkBuild() {
        // One matching field is enough, except brand and device, which must both start with
        // "generic".
        boolean result = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.HARDWARE.equals("vbox86")
                || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk_x86")
                || Build.PRODUCT.equals("vbox86p") || Build.BOARD.toLowerCase().contains("nox")
                || Build.BOOTLOADER.toLowerCase().contains("nox") || Build.HARDWARE.toLowerCase().contains("nox")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        log("系统信息判断: " + result);
        return result;
    }

    private boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                log("模拟器文件: " + path);
                return true;
            }
        }
        return false;
    }

    private boolean checkQemuProps() {
        int found = 0;
        for (String[] prop : QEMU_PROPS) {
            String value = getProp(prop[0]);
            // {"ro.hardware", "goldfish"} counts when the value contains "goldfish";
            // {"init.svc.qemud", null} counts for any non-empty value; a null value never counts.
            if (prop[1] == null ? value != null && value.length() > 0 : value != null && value.contains(prop[1])) {
                found++;
            }
        }
        log("qemu属性个数: " + found);
        // At least 5 of the 11 entries must match, so four matches still give false.
        return found >= 5;
    }

    private String getProp(String name) {
        try {
            // SystemProperties is a hidden class reached by reflection; any failure returns null,
            // counted as no match.
            Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    private void log(String msg) {
        // Nothing is logged unless setDebug(true) was called.
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}

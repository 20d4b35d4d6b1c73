/*
 * Checks the download library's PermissionRequester under Robolectric, whose activity shadow
 * records each permission request instead of showing a dialog. Each test sends a request through
 * the requester, reads back the recorded request, and plays the user's answer by calling
 * onRequestPermissionsResult. The callback turns every call into a string in heard, so one list
 * comparison checks both which callbacks fired and in what order. JUnit builds a fresh instance
 * per test, so the activity, requester and list start empty each time.
 */
package com.ss.android.download.api.impl;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ss.android.download.api.config.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The download library's permission requester asks, checks and hands the answer to its caller. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionRequester requester = new PermissionRequester();
    /**
     * Holds "granted" or "denied <permission>" per callback call, in call order; an empty list
     * means no callback fired.
     */
    private final List<String> heard = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onDenied(String permission) {
            heard.add("denied " + permission);
        }
    };

    @Test
    public void requestAsksTheActivityAndHandsTheAnswerBack() {
        assertFalse(requester.hasPermission(activity, CAMERA));
        requester.requestPermissions(activity, new String[]{CAMERA}, callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        // A request alone must not call back; the answer only comes through
        // onRequestPermissionsResult.
        assertTrue(heard.isEmpty());

        // The result array does not change Robolectric's permission state, so the grant is made on
        // the application shadow for hasPermission to see it afterwards.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Passing the recorded request code and permissions back pairs this answer with the
        // pending request.
        requester.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(List.of("granted"), heard);
        assertTrue(requester.hasPermission(activity, CAMERA));
    }

    @Test
    public void firstAnswerDecidesAndEmptyOrUnaskedAnswersSayNothing() {
        String[] both = {CAMERA, RECORD_AUDIO};
        // an answer with no request behind it reaches nobody
        requester.onRequestPermissionsResult(activity, 1, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(heard.isEmpty());

        requester.requestPermissions(activity, both, callback);
        // Empty arrays after a real request must produce no callback.
        requester.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        assertTrue(heard.isEmpty());
        // CAMERA is denied and RECORD_AUDIO granted: the single expected call names the first
        // denied permission, and there is no later "granted".
        requester.onRequestPermissionsResult(activity, 1, both, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(List.of("denied " + CAMERA), heard);
        // A null context yields false rather than an exception.
        assertFalse(requester.hasPermission(null, CAMERA));
    }
}

/*
 * Callback interface with a single no-argument method that serves as a bare notification signal.
 */
package com.sp.sdk.core.callback;

public interface LogoutCallback {
    void onResult();
}

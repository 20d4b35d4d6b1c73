/*
 * Single-method callback interface reporting an int status and a String message.
 */
package com.sp.sdk.core.callback;

public interface AccLogoutCallback {
    void onResult(int status, String msg);
}

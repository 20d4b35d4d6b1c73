/*
 * Callback interface with one method for a String result and one for a String error.
 */
package com.sp.sdk.core.callback;

public interface NativeCallback {
    void onResult(String result);
    void onError(String msg);
}

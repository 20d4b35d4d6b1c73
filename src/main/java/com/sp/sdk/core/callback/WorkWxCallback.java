/*
 * Callback interface delivering a String message, or a code and a message on failure.
 */
package com.sp.sdk.core.callback;

public interface WorkWxCallback {
    void onResult(String msg);
    void onFailure(int errorCode, String msgError);
}

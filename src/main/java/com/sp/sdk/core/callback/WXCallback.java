/*
 * Callback interface delivering a String url, or an int code and a message on failure.
 */
package com.sp.sdk.core.callback;

public interface WXCallback {
    void onResult(String url);
    void onFailure(int errorCode, String msgError);
}

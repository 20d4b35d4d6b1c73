/*
 * Callback interface with a success method taking String data and an error method taking a String
 * message.
 */
package com.sp.sdk.core.callback;

public interface SPCommonCallback {
    void onSuccess(String data);
    void onError(String msg);
}

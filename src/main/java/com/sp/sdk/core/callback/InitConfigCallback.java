/*
 * Callback interface with separate result and failure methods, each taking a code and a message.
 */
package com.sp.sdk.core.callback;

public interface InitConfigCallback {
    void onResult(int errorCode, String msgError);
    void onFailure(int errorCode, String msgError);
}

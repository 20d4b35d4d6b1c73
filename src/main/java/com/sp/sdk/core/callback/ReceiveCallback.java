/*
 * Single-method callback interface passing one String result to its implementer.
 */
package com.sp.sdk.core.callback;

public interface ReceiveCallback {
    void onResult(String result);
}

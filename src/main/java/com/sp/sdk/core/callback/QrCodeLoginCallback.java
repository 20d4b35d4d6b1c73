/*
 * Single-method callback interface passing one String result to its implementer.
 */
package com.sp.sdk.core.callback;

public interface QrCodeLoginCallback {
    void onResult(String result);
}

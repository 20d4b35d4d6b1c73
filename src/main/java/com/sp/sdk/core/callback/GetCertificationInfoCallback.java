/*
 * Single-method callback interface passing an int code and a String message.
 */
package com.sp.sdk.core.callback;

public interface GetCertificationInfoCallback {
    void onResult(int code, String message);
}

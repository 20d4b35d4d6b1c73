/*
 * Callback interface with one method taking a code, an age and a message.
 */
package com.sp.sdk.core.callback;

public interface CertificationInfoCallback {
    void onResult(int code, int age, String message);
}

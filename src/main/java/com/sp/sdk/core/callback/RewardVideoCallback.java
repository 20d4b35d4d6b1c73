/*
 * Callback interface with three methods: a result with a code, a close notice, and an error with a
 * code.
 */
package com.sp.sdk.core.callback;

public interface RewardVideoCallback {
    void onResult(int code, String msg);
    void onAdClose(String msg);
    void onError(int code, String msg);
}

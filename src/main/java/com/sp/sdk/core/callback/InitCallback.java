/*
 * Single-method callback receiving an init status; SplashActivity sends status 1 on success.
 */
package com.sp.sdk.core.callback;

public interface InitCallback {
    void onResult(int status, String message);
}

/*
 * Single-method callback interface passing one String argument to its implementer.
 */
package com.sp.sdk.core.callback;

public interface ADConfigCallback {
    void onResult(String adconfig);
}

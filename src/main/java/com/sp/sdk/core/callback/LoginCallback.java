/*
 * Single-method callback interface handing one LoginResult object to its implementer.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

public interface LoginCallback {
    void onResult(LoginResult result);
}

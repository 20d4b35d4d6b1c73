/*
 * Single-method callback interface handing one RepackBean object to its implementer.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.RepackBean;

public interface RewardCallback {
    void onResult(RepackBean bean);
}

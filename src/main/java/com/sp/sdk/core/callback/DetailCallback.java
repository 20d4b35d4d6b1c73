/*
 * Single-method callback interface handing one RepackDetailedBean to its implementer.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.RepackDetailedBean;

public interface DetailCallback {
    void onResult(RepackDetailedBean detail);
}

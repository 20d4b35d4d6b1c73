/*
 * Single-method callback interface handing one PayOrder object to its implementer.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

public interface PayCallback {
    void onResult(PayOrder order);
}

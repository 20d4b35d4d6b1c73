/*
 * Generic callback with a start-login notice plus success and failure methods that carry a
 * position.
 */
package com.sp.sdk.core.callback;

public interface SPCallback<T> {
    void onStartLogin(int status, String msg);

    void onSuccess(int position, T result);

    void onFailure(int position);
}

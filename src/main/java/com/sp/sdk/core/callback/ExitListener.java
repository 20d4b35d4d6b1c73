/*
 * Single-method listener interface receiving an int status and a String message.
 */
package com.sp.sdk.core.callback;

public interface ExitListener {
    void onExit(int status, String msg);
}

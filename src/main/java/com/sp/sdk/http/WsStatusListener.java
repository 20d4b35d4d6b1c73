package com.sp.sdk.http;

import okhttp3.Response;
import okio.ByteString;

/**
 * State of the pay-order socket, delivered on the main thread; subclasses override what they use.
 */
public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}

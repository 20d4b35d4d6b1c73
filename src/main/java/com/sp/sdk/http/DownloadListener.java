package com.sp.sdk.http;

/**
 * Progress of a ranged download.
 */
public interface DownloadListener {

    void start(long totalSize);

    /** Bytes received so far (including the resumed part), in KB. */
    void loading(int progress);

    void complete(String filePath);

    void loadfail(String msg);

    void fail(int errorCode, String message);
}

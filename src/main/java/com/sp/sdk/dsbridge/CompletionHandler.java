package com.sp.sdk.dsbridge;

/**
 * 异步JS接口的回调: complete 把结果交回页面。
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}

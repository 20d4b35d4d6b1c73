// Stand-in for the ByteDance download SDK's RetryConfig: a plain type that DownloadConfigurator names.
package com.ss.android.download.api.config;

public interface RetryConfig {
}

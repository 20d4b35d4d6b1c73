// Stand-in for the ByteDance download SDK's AppInfoConfig: a plain type that DownloadConfigurator names.
package com.ss.android.download.api.config;

public interface AppInfoConfig {
}

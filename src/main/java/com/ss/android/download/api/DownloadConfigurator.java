/*
 * Declares a chainable configuration contract for a download, with one setter for each piece of
 * configuration: settings, notification, app info, network, permission handling, retry, click
 * handling, the download model, a downloader builder and a channel string. start() returns
 * nothing, so it ends any chain and is the only call that is not a setter. The interface itself
 * does not say which setters are required or what happens if one is skipped.
 */
package com.ss.android.download.api;

import com.ss.android.download.api.config.ClickConfig;
import com.ss.android.download.api.config.AppInfoConfig;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.NetworkConfig;
import com.ss.android.download.api.config.NotificationConfig;
import com.ss.android.download.api.config.PermissionHandler;
import com.ss.android.download.api.config.RetryConfig;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

/**
 * Chain call configuration, and finally call {@link #start()} method.
 *
 * Every setter returns the configurator itself so the calls can be chained.
 */
public interface DownloadConfigurator {

    DownloadConfigurator setDownloadSettings(DownloadSettings downloadSettings);

    DownloadConfigurator setNotificationConfig(NotificationConfig configuration);

    DownloadConfigurator setAppInfoConfig(AppInfoConfig appInfoConfig);

    DownloadConfigurator setNetworkConfig(NetworkConfig networkConfig);

    DownloadConfigurator setPermissionHandler(PermissionHandler permissionHandler);

    DownloadConfigurator setRetryConfig(RetryConfig retryConfig);

    DownloadConfigurator setClickConfig(ClickConfig clickConfig);

    DownloadConfigurator setDownloadModel(DownloadModel downloadModel);

    DownloadConfigurator setDownloaderBuilder(DownloaderBuilder builder);

    DownloadConfigurator setChannel(String channel);

    /**
     * The interface has no getters, so values passed to the setters can be read back only through
     * an implementation.
     */
    void start();
}

// Stand-in for the ByteDance download SDK's DownloaderBuilder: a plain type that DownloadConfigurator names.
package com.ss.android.socialbase.downloader.downloader;

public class DownloaderBuilder {
}

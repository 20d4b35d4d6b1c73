// Stand-in for the ByteDance download SDK's DownloadModel: a plain type that DownloadConfigurator names.
package com.ss.android.download.api.model;

public interface DownloadModel {
}

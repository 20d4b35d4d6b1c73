package com.sp.sdk.entity;

/**
 * The ad config as parsed from the server's answer; kept by MasterAPI as its AdConfig.
 */
public class AdvertiseConfig extends AdConfig {
}

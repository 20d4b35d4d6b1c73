package com.sp.sdk.entity;

/**
 * Answer of /reward/reward/receive_detail.
 */
public class RepackDetailedBean {
}

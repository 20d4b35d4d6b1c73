package com.sp.sdk.entity;

/**
 * Answer of /reward/reward/receive_detail.
 */
public class RepackDetailedBean {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

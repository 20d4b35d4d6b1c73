// Stand-in for the ByteDance ad SDK's TTAdLoadType: how an ad request is made.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}

// Stand-in for the ByteDance ad SDK's TTAdInteractionListener: hears ad events (type + data).
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTAdInteractionListener {
    void onAdEvent(int type, Map map);
}

/*
 * Stand-in for Pangle's TTAdSdk (com.bytedance.sdk.openadsdk), which no registry reachable here serves.
 * The stand-in's ads are plain local views ("广告") with nothing to configure; the ad manager exists
 * from init on.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        adManager = new TTAdManager();
    }

    /** Null until init. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}

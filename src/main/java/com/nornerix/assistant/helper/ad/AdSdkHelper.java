/*
 * Initializes the ad SDK at most once and hands out its TTAdManager. AdManager checks the static
 * initialized flag before creating its loader, so until init runs AdManager has no loader.
 */
package com.nornerix.assistant.helper.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.nornerix.assistant.helper.App;

public class AdSdkHelper {
    private static boolean initialized = false;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(4, 1)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    private static void initSdk() {
        // Repeated init calls return here, so the SDK is configured only once.
        if (initialized) {
            return;
        }
        TTAdSdk.init(App.getInstance(), buildConfig());
        // Set only after TTAdSdk.init returns; if init throws, the flag stays false.
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        // AdManager checks isInitialized first, so only a call made before init throws here.
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init() {
        initSdk();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

/*
 * Static ad settings shared by AdManager and AdBaseActivity: on/off switches, interstitial pacing
 * counters, and the ad unit ids used for SDK init and ad slots.
 */
package com.nornerix.assistant.helper.ad;

import com.nornerix.assistant.helper.App;

/**
 * 广告配置
 */
public class AdConfig {
    public static int dislikeCounter = 0;

    public static boolean adEnabled = true;
    public static boolean adsRemoved = false;

    /**
     * With 15, one interstitial is shown and the next 15 requests are skipped; see
     * AdManager.showInterstitial.
     */
    public static int maxAdInterval = 15;
    public static int adShownCount = 0;

    private final static String PREF_KEY_REMOVE_AD = App.getInstance().getPackageName() + ".UseRecord";

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getBannerAdId() {
        return "YOUR_BANNER_AD_ID";
    }
    public static String getInterstitialAdId() {
        return "YOUR_INTERSTITIAL_AD_ID";
    }
    public static String getFullVideoAdId() {
        return "YOUR_FULL_VIDEO_AD_ID";
    }

    public static String getNativeAdId() {
        return "YOUR_NATIVE_AD_ID";
    }
}

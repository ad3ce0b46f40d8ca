/*
 * Singleton that loads and shows ads through the ad SDK and reports outcomes as EventBus events.
 * AdClosedEvent ends a VIP-or-video flow and AdDialogClosedEvent ends an interstitial;
 * AdBaseActivity subscribes to both. Callers chain getInstance().withActivity(activity) before a
 * show method, because the show calls and the dialog use that stored activity. The TTAdNative
 * loader is created once AdSdkHelper is initialized, and one full-screen video can be preloaded
 * into fullScreenVideoAd for the next showFullScreenVideo. AdConfig supplies the switches, pacing
 * counters and slot ids.
 */
package com.nornerix.assistant.helper.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.loginAndVip.ui.RegisterActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.VipActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.VipDialog;
import com.nornerix.assistant.helper.loginAndVip.ui.VipDialogListener;

import java.util.List;

public class AdManager {

    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;

    /**
     * Null until the SDK is initialized; every ad load goes through it.
     */
    private TTAdNative adNative;

    /**
     * Preloaded video held for the next showFullScreenVideo; null when none is ready.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Last activity given to withActivity; it is used to show ads and open screens, and each call
     * replaces it.
     */
    private Activity activity;

    private AdManager() {
        // Left null until AdSdkHelper.init() has run (never, with ads removed); getInstance retries.
        if (AdSdkHelper.isInitialized()) adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
    }

    private void postAdClosedEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdClosedEvent());
    }

    private void postAdDialogClosedEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdDialogClosedEvent());
    }

    /**
     * Creates the singleton on first use and retries creating the loader on every call, so an
     * instance made before SDK init gains one later.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.adNative == null && AdSdkHelper.isInitialized()) {
            instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }

    /**
     * With no preloaded ad, it loads one and shows it on arrival. Otherwise it shows the cached
     * ad; on close it clears the ad, posts AdClosedEvent and preloads the next one.
     */
    private void showFullScreenVideo() {
        if (fullScreenVideoAd == null) {
            loadFullScreenVideoAd(true);
        } else {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("Adactivity", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("Adactivity", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("Adactivity", "Callback --> FullVideoAd close");
                    // Cleared before posting, so a caller reacting to the event cannot reuse the
                    // ad just shown.
                    fullScreenVideoAd = null;
                    postAdClosedEvent();
                    loadFullScreenVideoAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("Adactivity", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("Adactivity", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * Drops the singleton; the next getInstance builds a fresh one with no preloaded ad and no
     * activity.
     */
    public void release() {
        fullScreenVideoAd = null;
        adNative = null;
        instance = null;
    }

    public void showInterstitial() {
        // Every skip, load error and close posts AdDialogClosedEvent so that the waiting screen's
        // onAdDialogClosed runs.
        if (adNative == null || !AdConfig.adEnabled || AdConfig.adsRemoved) {
            postAdDialogClosedEvent();
            return;
        }
        // Pacing: a count of 0 shows an ad and any other value skips. With maxAdInterval 15, a
        // show leaves the count at 1. Calls 2 to 16 are skipped, the 16th raises it to 16 and
        // resets it to 0, and call 17 shows again.
        if (AdConfig.adShownCount != 0) {
            AdConfig.adShownCount += 1;
            if (AdConfig.adShownCount == AdConfig.maxAdInterval + 1) {
                AdConfig.adShownCount = 0;
            }
            postAdDialogClosedEvent();
            return;
        }
        // Counted before the load, so a failed load still starts the skip window.
        AdConfig.adShownCount += 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialAdId()) //广告位id
                .setDownloadType(1)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("Adactivity", "插屏广告，"+ code + " : " + message);
                postAdDialogClosedEvent();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The ad is shown as soon as it loads and is not cached; its close ends the wait.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        postAdDialogClosedEvent();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });

    }

    /**
     * With autoShow true, the ad is shown on load; AdClosedEvent is posted on close or on error,
     * and a new ad is preloaded after a close. With autoShow false, the ad is only stored in
     * fullScreenVideoAd and errors are just logged.
     */
    public void loadFullScreenVideoAd(boolean autoShow) {
        //创建全屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullVideoAdId())
                .setDownloadType(1)
                .build();
        // Precondition: adNative has been created, meaning the SDK is initialized.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("Adactivity", "全屏视频广告，"+ code + " : " + message);
                if (autoShow) {
                    postAdClosedEvent();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!autoShow) {
                    AdManager.this.fullScreenVideoAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("Adactivity", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("Adactivity", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("Adactivity", "Callback --> FullVideoAd close");
                            postAdClosedEvent();
                            // After a shown ad closes, a new one is preloaded silently for the
                            // next request.
                            loadFullScreenVideoAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("Adactivity", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("Adactivity", "Callback --> FullVideoAd skipped");
                        }
                    });
                    // Reads the activity field when the load completes, so a withActivity call
                    // made in between changes where the ad is shown.
                    ad.showFullScreenVideoAd(AdManager.this.activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    /**
     * Stores the activity for later show calls and returns this for chaining.
     */
    public AdManager withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Skipped entirely when ads are off. Otherwise it requests three 600x90 banner ads, renders
     * the first into container and lets the user dismiss it through DislikeDialog.
     */
    public void showBannerAd(final ViewGroup container) {
        if (!AdConfig.adEnabled || AdConfig.adsRemoved) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerAdId()) //广告位id
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(600,90) //期望模板广告view的size
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("DML", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) {
                    return;
                }

                // Only the first ad of the batch is used.
                TTNativeExpressAd mTTAd = ads.get(0);
                //设置轮播的时间间隔
                mTTAd.setSlideIntervalTime(15 * 1000); //15s轮播一次
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Replaces whatever the container held with the rendered view.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
                // 设置广告的不喜欢
                DislikeInfo dislikeInfo = mTTAd.getDislikeInfo();
                if (dislikeInfo != null) {
                    // The custom dislike dialog is attached only when there are filter words to
                    // list.
                    if (dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                        DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);

                        // The selected word is ignored; any choice removes the banner.
                        dislikeDialog.setOnFilterSelectedListener(filterWord -> container.removeAllViews());
                        mTTAd.setDislikeDialog(dislikeDialog);
                    }
                }
                // Starts rendering; the view is added only in onRenderSuccess.
                mTTAd.render();
            }
        });
    }

    /**
     * Decides what a gated action shows. Example: adsRemoved true, adEnabled true, canShowLogin
     * true and logged in opens VipActivity. adEnabled false always posts AdClosedEvent, so the
     * caller continues at once.
     */
    public void showVipOrAd(boolean canShowLogin, boolean canShowVip) {
        if (!AdConfig.adEnabled || AdConfig.adsRemoved) {
            if (canShowLogin && AdConfig.adEnabled) {
                // 尚未登录 先登录
                if (!UserManager.getInstance().isLoggedIn()) {
                    RegisterActivity.launchRegister(activity, true);
                    return;
                }

                // 已登录 打开VIP页面
                Intent intent = new Intent(activity, VipActivity.class);
                activity.startActivity(intent);
                return;
            }

            postAdClosedEvent();
            return;
        }
        // With ads on, the VIP dialog decides: onVipAvailable lets the caller go on without an ad,
        // and onDismissed plays the full-screen video, whose close posts AdClosedEvent.
        VipDialog.showIfNotVip(activity, new VipDialogListener() {
            @Override
            public void onVipAvailable() {
                postAdClosedEvent();
            }

            @Override
            public void onDismissed() {
                showFullScreenVideo();
            }
        }, canShowVip);
    }

}

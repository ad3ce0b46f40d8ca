/*
 * Runs the launch sequence. initData resets the ad counters, loads the service contact and the
 * user, and requests remote config. The config reply, or the last failed retry, schedules
 * decideLaunch one second later. decideLaunch either goes straight to MainActivity when ads are
 * removed, or sets up analytics and the ad SDK and loads a splash ad. Splash errors, skips,
 * countdown ends and timeouts each lead to startMainActivity. The shared state is retryCount,
 * launchHandler and the static AdConfig flags.
 */
package com.nornerix.assistant.helper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.util.QqConfig;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    /**
     * Counts config request attempts, starting at 1. onError retries while the count is 2 or less,
     * so at most three requests are made before launching without config.
     */
    private int retryCount = 1;

    /**
     * Holds the delayed decideLaunch post so onDestroy can drop it.
     */
    private Handler launchHandler;

    /**
     * Container for the splash ad view. The annotation binds it from the layout, and it is checked
     * for null before use.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Finishing here takes the launcher off the back stack, so back from MainActivity does not
     * return to it. The finish override also suppresses the transition.
     */
    private void startMainActivity() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    /**
     * Asks the server for the config stored under the app id. RxLife ties the subscription to this
     * activity's lifecycle.
     */
    private void loadAdConfig() {
        RxHttpFormParam param = RxHttp.postForm("api/queryConfigByKey");
        param.add("key", AdConfig.getAppId());
        param.asClass(AdConfigModel.class).to(RxLife.to(LauncherActivity.this))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Retry the config request before giving up and launching anyway
                        if (retryCount > 2) {
                            scheduleLaunch();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel mapAdConfigModel) {
                        // Only a code of 200 with a non-null map updates adsRemoved, read under
                        // the key given by the channel string resource. Any other reply keeps the
                        // current value, and the launch is scheduled either way.
                        if (mapAdConfigModel.getCode() == 200) {
                            Map<String, String> configMap = mapAdConfigModel.getObj();
                            if (configMap != null) {
                                AdConfig.adsRemoved = "1.2".equalsIgnoreCase(configMap.get(getString(R.string.channel)));
                            }
                        }
                        scheduleLaunch();
                    }
                });
    }

    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Runs after the one-second delay. With ads removed it goes straight to MainActivity and skips
     * analytics, ad SDK setup and the splash; otherwise all three run, in that order.
     */
    private void decideLaunch() {
        if (!AdConfig.adsRemoved) {
            initUmeng();
            AdSdkHelper.init();
            loadSplashAd();
        } else {
            startMainActivity();
        }
    }

    /**
     * Requests a splash ad, passing 3000 as the load timeout that leads to onTimeout. A loaded ad
     * goes into the container; load errors and the timeout go on to MainActivity.
     */
    private void loadSplashAd() {
        AdSdkHelper.getAdManager().createAdNative(this).loadSplashAd(new AdSlot.Builder().setDownloadType(1)
                .setCodeId(AdConfig.getNativeAdId()).setImageAcceptedSize(1080, 1920).build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("LauncherActivity", String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("LauncherActivity", "开屏广告请求成功");
                if (ttSplashAd == null) {
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // If the container is gone or the activity is finishing, the ad view is not shown
                // and the app moves on instead.
                if (mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    if (AdConfig.adsRemoved) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }

                // Clicks and shows are only logged; a skip or the end of the countdown closes the
                // splash and opens MainActivity.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("LauncherActivity", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("LauncherActivity", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("LauncherActivity", "onAdSkip");
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("LauncherActivity", "onAdTimeOver");
                        startMainActivity();
                    }
                });
                // Download-type ad
                if (ttSplashAd.getInteractionType() == 4) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean activeReported = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!activeReported) {
                                activeReported = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                startMainActivity();
            }
        }, 3000);
    }

    /**
     * Posts decideLaunch on the main thread 1000 ms later, so at least a second passes between the
     * config outcome and the next screen.
     */
    private void scheduleLaunch() {
        launchHandler = new Handler(getMainLooper());
        launchHandler.postDelayed(this::decideLaunch, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * Resets the per-launch ad counters, calls QqConfig.loadServiceQq and loads the user before
     * the config request starts the launch chain.
     */
    @Override
    protected void initData() {
        // Launcher was brought back to front over an existing task; just close it
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        AdConfig.dislikeCounter = 0;
        AdConfig.adShownCount = 0;

        QqConfig.loadServiceQq();
        UserManager.getInstance().loadUser();
        loadAdConfig();
    }

    @Override
    public void finish() {
        // overridePendingTransition(0, 0) right after finish turns off the exit animation, both
        // when handing off to MainActivity and for the early close in initData.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // A launch still waiting is dropped once the user has left.
        if (launchHandler != null) {
            // A null token removes every pending callback and message on this handler.
            launchHandler.removeCallbacksAndMessages(null);
        }
        if (mSplashContainer != null) {
            // Detaches the splash ad view so the container no longer holds it.
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}

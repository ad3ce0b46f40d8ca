/*
 * Base screen that starts an ad or access check and resumes when AdManager posts an EventBus
 * event. checkAccessAndShowAd leads to onAdClosed, matched by the static pendingAdActivity class
 * name. showInterstitialAd leads to onAdDialogClosed, matched by the per-instance adShowing flag.
 * With ads removed, either the hook runs directly or the login or VIP screen opens instead.
 */
package com.nornerix.assistant.helper.ad;

import android.content.Intent;
import android.os.Bundle;

import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.loginAndVip.ui.RegisterActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 可展示激励视频和插屏广告的BaseActivity
 */
public abstract class AdBaseActivity extends BaseActivity {
    /**
     * 正在等待广告关闭回调的Activity类名
     */
    public static String pendingAdActivity = null;

    protected boolean adShowing = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdClosedEvent event) {
        // Matching is by class name, not by instance; the first matching subscriber clears the
        // field, so onAdClosed runs once per event.
        String className = getClass().getName();
        // 同一个Activity
        if (className.equals(pendingAdActivity)) {
            pendingAdActivity = null;
            onAdClosed();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogClosedEvent event) {
        // AdDialogClosedEvent reaches every registered screen; only the one that called
        // showInterstitialAd reacts to it.
        if (adShowing) {
            adShowing = false;
            onAdDialogClosed();
        }
    }

    @SuppressWarnings("unused")
    protected void onAdClosed() {
    }

    @SuppressWarnings("unused")
    protected void onAdDialogClosed() {
    }


    protected void showInterstitialAd() {
        // No event will arrive on this path, so the hook is called directly and adShowing stays
        // false.
        if (AdConfig.adsRemoved) {
            onAdDialogClosed();
            return;
        }
        adShowing = true;
        AdManager.getInstance().withActivity(activity).showInterstitial();
    }

    protected void checkAccessAndShowAd(boolean canShowLogin, boolean canShowVip) {
        if (AdConfig.adsRemoved) {
            // 需要登录 且尚未登录
            if (canShowLogin && !UserManager.getInstance().isLoggedIn()) {
                RegisterActivity.launchRegister(activity, true);
                return;
            }

            // 需要VIP 且不是VIP
            if (canShowVip && !UserManager.getInstance().isVip()) {
                Intent intent = new Intent(activity, VipActivity.class);
                activity.startActivity(intent);
                return;
            }

            onAdClosed();
            return;
        }
        // Set before the call because showVipOrAd can post AdClosedEvent straight away, and a
        // main-thread post to a MAIN subscriber is delivered immediately.
        pendingAdActivity = this.getClass().getName();
        AdManager.getInstance().withActivity(activity).showVipOrAd(canShowLogin, canShowVip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerEventBus();
    }
}

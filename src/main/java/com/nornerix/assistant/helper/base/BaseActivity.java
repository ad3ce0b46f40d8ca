package com.nornerix.assistant.helper.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.ad.AdManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout, binds views, then runs initViews and initData. Back goes
 * through handleBackPress and doOnBackPressed, so a screen can keep the user while it is busy.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Activity activity;
    protected Context context;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void onPageResume() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        if (useDefaultStatusBar()) {
            QMUIStatusBarHelper.translucent(this);
        }
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPageResume();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean useDefaultStatusBar() {
        return true;
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    protected boolean hasTopBar() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /** Registers once; onDestroy unregisters. */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected boolean shouldShowAd() {
        return true;
    }

    /** Shows the banner in this screen's fl_banner, unless ads are off for it. */
    protected void loadAd() {
        View banner = findViewById(ViewIds.fl_banner);
        if (shouldShowAd() && !AdConfig.adsRemoved && banner instanceof ViewGroup) {
            AdManager.getInstance().withActivity(this).showBannerAd((ViewGroup) banner);
        }
    }

    /** Lets content draw under a translucent status bar while the given container keeps clear of it. */
    protected void setupInsets(View container) {
        container.setPadding(container.getPaddingLeft(), QMUIStatusBarHelper.getStatusbarHeight(this),
                container.getPaddingRight(), container.getPaddingBottom());
    }

    protected void showTip(View anchor, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showErrorTip(View anchor, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void showLoading(String msg) {
        dismissLoadingDialog();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void dismissLoading() {
        dismissLoadingDialog();
    }

    protected void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    protected void handleBackPress() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}

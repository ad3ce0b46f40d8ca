/*
 * Entry screen that puts the privacy dialog in front of the app. It forwards to LauncherActivity
 * at once when showPrivacy returns false, or later when the user agrees; declining only closes the
 * screen.
 */
package com.nornerix.assistant.helper.activity;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    public StartActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
        // The listener fires later from the dialog; the return value decides the immediate path.
        boolean showPri = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // 同意并继续
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                // Finishing takes this screen off the back stack, so pressing back in
                // LauncherActivity does not return here.
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                // 拒绝并退出
                StartActivity.this.finish();
            }
        });

        // 未显示隐私协议 直接使用
        if (!showPri) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }

    }


}

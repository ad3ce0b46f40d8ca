/*
 * About screen that shows a titled top bar with a back button, a fixed version label, the
 * customer-service QQ number from QqConfig and a fixed service-hours text. Views are looked up
 * through a small per-activity cache, so repeated lookups of the top bar cost only a map get.
 */
package com.nornerix.assistant.helper.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.util.QqConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    private HashMap viewCache;

    /**
     * The map is created lazily on first use. A miss calls findViewById and stores whatever it
     * returns. If that result is null, a later call sees null again and repeats the lookup.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).setTitle("\u5173\u4e8e\u6211\u4eec");
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Back goes through onBackPressed, so the normal activity back handling applies.
                AboutUsActivity.this.onBackPressed();
            }
        });

        TextView tvAppVersion = (TextView) findViewCached(ViewIds.tv_app_version);
        // The version is hard-coded here rather than read from the package info.
        tvAppVersion.setText("V1.2");
        TextView tvCustomerService = (TextView) findViewCached(ViewIds.tv_customer_service);
        tvCustomerService.setText("客服QQ: " + QqConfig.SERVICE_QQ);
        TextView tvServiceDes = (TextView) findViewCached(ViewIds.tv_service_des);
        tvServiceDes.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n" +
                "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }
}

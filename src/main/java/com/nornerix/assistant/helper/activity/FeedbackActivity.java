/*
 * Shows a feedback screen with a titled top bar whose back button closes it. The submit button
 * reads nothing from the form; it only shows a long toast and finishes the activity. Views are
 * found through a lazily filled id cache.
 */
package com.nornerix.assistant.helper.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {

    /**
     * Id-to-view cache for getCachedView, created on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).setTitle("给点意见");
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView submitBtn = (TextView) getCachedView(ViewIds.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    // Looks up views by id once and caches them
    public View getCachedView(int id) {
        // Same caching as in DmActivity: a null lookup result is stored but still triggers a fresh
        // findViewById on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

}

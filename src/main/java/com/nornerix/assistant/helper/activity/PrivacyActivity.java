/*
 * Shows one of three bundled HTML assets in a WebView, chosen by the int extra "type" that start
 * and Launcher put in the intent. initData wires the top bar back button, enables JavaScript and
 * installs a WebViewClient, then sets the title and loads the asset. When a page finishes, the
 * client calls script functions in it to insert the company name, the app name and a contact
 * string. For type 2 it also inserts purchase text and the QQ number from QqConfig. Views are
 * looked up through findCachedView, which memoizes findViewById per id.
 */
package com.nornerix.assistant.helper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.util.QqConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
    public PrivacyActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initData() {
        ((QMUITopBarLayout)PrivacyActivity.this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
        // Read once and captured by the page-load callback below; a missing extra gives 0, which
        // selects the privacy policy.
        final int type = this.getIntent().getIntExtra("type", 0);    //从意图中获得type的值，默认为0

        WebSettings webSettings = ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).getSettings();
        // The script calls made in onPageFinished depend on JavaScript being on, so it is enabled
        // before any page loads.
        webSettings.setJavaScriptEnabled(true);
        ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            // Runs after each page finish; the result of every evaluateJavascript call goes to a
            // no-op callback.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", CompanyCallback.INSTANCE);
                ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", AppNameCallback.INSTANCE);
                ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setQQ('support@mail.example')", QqCallback.INSTANCE);
                // 2：购买须知
                if (type == 2) {
                    /**
                     * 设置购买顶部的内容
                     */
                    ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setVipContent('手机实用工具，图片视频压缩，无广告打扰')", VipContentCallback.INSTANCE);
                    ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setqq('" + QqConfig.qqNumber + "')", QqNumberCallback.INSTANCE);
                }

            }
        });
        // 0：隐私政策，2：购买须知，其他：用户协议
        if (type != 0) {
            QMUITopBarLayout topBar;
            // Example: start(context, 2) takes the else branch and loads vip.html; start(context,
            // 5) lands here and shows the user agreement.
            if (type != 2) {
                topBar = (QMUITopBarLayout)PrivacyActivity.this.findCachedView(ViewIds.topBar);
                topBar.setTitle("用户协议");
                ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
            } else {
                topBar = (QMUITopBarLayout)PrivacyActivity.this.findCachedView(ViewIds.topBar);
                topBar.setTitle("购买须知");
                ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
            }
        } else {
            ((QMUITopBarLayout)PrivacyActivity.this.findCachedView(ViewIds.topBar)).setTitle("隐私政策");
            ((WebView)PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        }

    }

    private HashMap viewCache;

    /**
     * Creates the cache on first use. A null lookup result is stored, but get then returns null,
     * so findViewById runs again on the next call for that id.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }


    public static final PrivacyActivity.Launcher starter = new PrivacyActivity.Launcher();

    /**
     * Convenience entry that delegates to the shared Launcher.
     */
    public static final void start(Context context, int type) {
        starter.launch(context, type);
    }

    public static final class Launcher {
        /**
         * Does nothing for a null context; otherwise it starts PrivacyActivity with "type" boxed
         * as an Integer extra, which getIntExtra reads back.
         */
        public final void launch(Context context, int type) {
            if(context != null) {
                Pair[] pairs = new Pair[]{TuplesKt.to("type", Integer.valueOf(type))};
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, pairs);
            }

        }

        private Launcher() {
        }
    }
}

/*
 * Stand-in for Pangle's TTNativeExpressAd (com.bytedance.sdk.openadsdk), which no registry reachable here
 * serves: a banner. render() builds a plain strip reading 广告 with a close mark ✕ that opens the dislike
 * dialog; it reports render success, show (once on screen) and clicks. Its dislike reasons are fixed
 * ones, one of them with second-level options.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public final class TTNativeExpressAd {
    /** Opens a landing page; the stand-in's ads do nothing else on a click. */
    private static final int INTERACTION_TYPE = 3;

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The stand-in has one ad to show, so there is nothing to rotate. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public DislikeInfo getDislikeInfo() {
        FilterWord poor = new FilterWord("内容质量差");
        poor.addOption(new FilterWord("内容低俗"));
        poor.addOption(new FilterWord("虚假欺诈"));
        return new DislikeInfo(Arrays.asList(new FilterWord("不感兴趣"), poor, new FilterWord("看过了")));
    }

    public void render() {
        LinearLayout view = new LinearLayout(context);
        view.setBackgroundColor(Color.rgb(255, 224, 130));
        view.setMinimumHeight((int) (slot.expressHeight * context.getResources().getDisplayMetrics().density));
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> listener.onAdClicked(view, INTERACTION_TYPE));
        TextView close = new TextView(context);
        close.setText("✕");
        close.setGravity(Gravity.CENTER);
        close.setPadding(40, 0, 40, 0);
        close.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            }
        });
        view.addView(ad, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, INTERACTION_TYPE);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
    }
}

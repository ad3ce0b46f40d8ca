/*
 * Stand-in for Pangle's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk), which no registry reachable
 * here serves. The "video" is a plain full-screen dialog reading 广告 that plays for VIDEO_MS and then
 * closes; its 关闭 button skips to the close. It reports show, bar click (tapping 广告), complete or
 * skipped, and close.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TTFullScreenVideoAd {
    static final long VIDEO_MS = 5000;

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextSize(40);
        ad.setTextColor(Color.WHITE);
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdVideoBarClick();
            }
        });
        Button close = new Button(activity);
        close.setText("关闭");
        layout.addView(ad);
        layout.addView(close);
        Runnable end = () -> {
            if (listener != null) {
                listener.onVideoComplete();
            }
            dialog.dismiss();
        };
        close.setOnClickListener(v -> {
            layout.removeCallbacks(end);
            if (listener != null) {
                listener.onSkippedVideo();
            }
            dialog.dismiss();
        });
        dialog.setOnShowListener(d -> {
            layout.postDelayed(end, VIDEO_MS);
            if (listener != null) {
                listener.onAdShow();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdClose();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }
}

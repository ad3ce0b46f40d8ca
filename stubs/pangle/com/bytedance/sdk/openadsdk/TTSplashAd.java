/*
 * Stand-in for Pangle's TTSplashAd (com.bytedance.sdk.openadsdk), which no registry reachable here serves.
 * The splash view is a plain full-screen 广告 with a 跳过 mark. Once on screen it reports show, then
 * time over after SHOW_MS, or skip when 跳过 is tapped, whichever comes first. It poses as a download ad
 * (interaction type 4) that never downloads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTSplashAd {
    static final long SHOW_MS = 3000;
    private static final int INTERACTION_TYPE = 4;

    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean over;

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(255, 224, 130));
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextSize(40);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(view, INTERACTION_TYPE);
            }
        });
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setPadding(40, 40, 40, 40);
        skip.setOnClickListener(v -> end(true));
        view.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted, so a listener set right after addView still hears it.
                v.post(() -> {
                    if (listener != null) {
                        listener.onAdShow(view, INTERACTION_TYPE);
                    }
                });
                v.postDelayed(() -> end(false), SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        downloadListener.onIdle();
    }

    private void end(boolean skipped) {
        if (over || listener == null) {
            return;
        }
        over = true;
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }
}

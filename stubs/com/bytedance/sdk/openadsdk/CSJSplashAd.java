// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

/** A splash ad: one plain placeholder view of the slot's accepted size; a tap on it closes the ad. */
public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final AdSlot adSlot;
    private SplashAdListener listener;

    CSJSplashAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        View view = TTAdSdk.placeholder(container.getContext(), "广告");
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClose(this, 1);
            }
        });
        container.addView(view, adSlot.imageWidth, adSlot.imageHeight);
        TTAdSdk.post(() -> {
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
        });
    }
}

// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/** Loads: a splash ad reports load, then render success; a banner load gives one ad. */
public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The timeout is ignored here, while the real SDK fails a load that runs past it.
     */
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        CSJAdError error = TTAdSdk.takeLoadError();
        if (error != null) {
            TTAdSdk.post(() -> listener.onSplashLoadFail(error));
            return;
        }
        CSJSplashAd ad = new CSJSplashAd(adSlot);
        TTAdSdk.post(() -> listener.onSplashLoadSuccess(ad));
        TTAdSdk.post(() -> listener.onSplashRenderSuccess(ad));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        CSJAdError error = TTAdSdk.takeLoadError();
        if (error != null) {
            TTAdSdk.post(() -> listener.onError(error.getCode(), error.getMsg()));
            return;
        }
        TTNativeExpressAd ad = new TTNativeExpressAd(context);
        TTAdSdk.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(ad)));
    }
}

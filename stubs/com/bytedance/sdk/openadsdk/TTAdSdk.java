// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The stand-in's entry point. init keeps the config; start reports success, so the SDK is ready.
 * Every callback is posted to the main looper. Only a test's own call to failNextStart or
 * failNextLoad makes the next start or the next ad load fail with the code given.
 */
public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static TTAdConfig sConfig;
    private static boolean sReady;
    private static int sNextStartError;
    private static int sNextLoadError;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        int error = sNextStartError;
        sNextStartError = 0;
        post(() -> {
            if (sConfig == null) {
                callback.fail(4000, "SDK not initialised");
            } else if (error != 0) {
                callback.fail(error, "start failed");
            } else {
                sReady = true;
                callback.success();
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /** The config handed to init, so a test can ask its privacy answers. */
    public static TTAdConfig getConfig() {
        return sConfig;
    }

    /** For tests: the next start fails with this code. */
    public static void failNextStart(int code) {
        sNextStartError = code;
    }

    /** For tests: the next splash or banner load fails with this code. */
    public static void failNextLoad(int code) {
        sNextLoadError = code;
    }

    static CSJAdError takeLoadError() {
        int code = sNextLoadError;
        sNextLoadError = 0;
        return code == 0 ? null : new CSJAdError(code, "load failed");
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The plain view that stands for an ad: a word on a dark ground. */
    static View placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }
}

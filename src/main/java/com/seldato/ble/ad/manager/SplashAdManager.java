/*
 * Loads a full-screen splash ad through the ad SDK and shows it in a dialog that cannot be
 * cancelled, but only after a fixed start time and a minimum interval since the last load. Callers
 * get the shared instance from getInstance and call loadAndShowAd. That method checks the gates,
 * starts the SDK if needed and hands off to doLoadAd, whose load callback runs showAdDialog on the
 * UI thread. mIsLoading, mSplashAd and mAdDialog carry state across these steps. The last load
 * time is kept in private SharedPreferences, so the interval survives restarts.
 */
package com.seldato.ble.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.seldato.ble.R;
import com.seldato.ble.ad.config.TTAdManagerHolder;

public class SplashAdManager {
    private static final String TAG = "SplashAdManager";
    private static final String CODE_ID = "YOUR_SPLASH_CODE_ID";
    /**
     * Minimum gap between loads in milliseconds (60,000). canLoadAd compares against it and
     * getRemainingSeconds counts down from it.
     */
    private static final long MIN_INTERVAL = 60 * 1000;
    /**
     * Timeout in milliseconds passed to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 5000;

    // 广告生效时间：2026-05-12 11:00:00
    public static final long AD_START_TIME = 1778554800000L;

    private static final String PREF_NAME = "splash_ad_pref";
    private static final String KEY_LAST_SHOW_TIME = "last_show_time";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SplashAdManager sInstance;
    private final SharedPreferences mSharedPreferences;
    private TTAdNative mTTAdNative;
    /**
     * Set before the SDK start or load, and cleared on start failure, load failure, render success
     * or render failure. While it is true, loadAndShowAd returns without any callback.
     */
    private boolean mIsLoading = false;
    private CSJSplashAd mSplashAd;
    private AlertDialog mAdDialog;

    /**
     * Every method defaults to a no-op, so callers override only what they need. onLimited
     * receives the whole seconds left in the interval.
     */
    public interface SplashAdCallback {
        default void onLoaded() {}
        default void onFailed(int errorCode, String message) {}
        default void onShown() {}
        default void onLimited(int remainingSeconds) {}
    }

    private SplashAdManager(Context context) {
        // Uses the application context, so the singleton does not keep a reference to the Activity
        // it was given.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever argument is passed.
     */
    public static SplashAdManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SplashAdManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashAdManager(context);
                }
            }
        }
        return sInstance;
    }

    public static boolean isAdTimeReady() {
        return System.currentTimeMillis() >= AD_START_TIME;
    }

    /**
     * A stored time of 0 means no load has been recorded yet and always allows loading. For
     * example, a last load 45 s ago gives timeDiff 45000, which is below 60000, so the result is
     * false.
     */
    public boolean canLoadAd() {
        long lastShowTime = mSharedPreferences.getLong(KEY_LAST_SHOW_TIME, 0);
        long timeDiff = System.currentTimeMillis() - lastShowTime;
        boolean canLoad = timeDiff >= MIN_INTERVAL;
        if (lastShowTime == 0) {
            Log.d(TAG, "canLoadAd: true, 首次加载广告");
            return true;
        }
        Log.d(TAG, "canLoadAd: " + canLoad + ", 距上次: " + (timeDiff / 1000) + "秒");
        return canLoad;
    }

    public int getRemainingSeconds() {
        long lastShowTime = mSharedPreferences.getLong(KEY_LAST_SHOW_TIME, 0);
        if (lastShowTime == 0) return 0;
        // Example: a last load 45,000 ms ago leaves 15,000 ms and returns 15. Integer division
        // truncates, so 15,999 ms also returns 15.
        long remaining = MIN_INTERVAL - (System.currentTimeMillis() - lastShowTime);
        return remaining > 0 ? (int) (remaining / 1000) : 0;
    }

    /**
     * Gates run in order: start time, interval, load already in flight, SDK initialised. The
     * start-time and in-flight cases return with no callback at all.
     */
    public void loadAndShowAd(Activity activity, SplashAdCallback callback) {
        // 1. 时间验证：当前时间未达到广告生效时间
        if (System.currentTimeMillis() < AD_START_TIME) {
            Log.d(TAG, "当前时间未达到广告生效时间，不弹出开屏广告");
            return;
        }

        // 2. 时间间隔验证：距离上次广告时间小于1分钟
        if (!canLoadAd()) {
            Log.d(TAG, "广告加载受限，距离下次可加载还有 " + getRemainingSeconds() + " 秒");
            if (callback != null) callback.onLimited(getRemainingSeconds());
            return;
        }

        if (mIsLoading) {
            Log.d(TAG, "广告正在加载中");
            return;
        }

        // 3. 检查 SDK 是否已初始化
        if (!TTAdManagerHolder.isInit()) {
            Log.e(TAG, "SDK未初始化");
            if (callback != null) callback.onFailed(-1, "SDK未初始化");
            return;
        }

        // Set before the asynchronous SDK start, so a second call during start-up is turned away
        // by the in-flight check above.
        mIsLoading = true;

        // 4. 检查 SDK 是否已启动
        if (!TTAdManagerHolder.isStart()) {
            Log.d(TAG, "SDK未启动，正在启动...");
            TTAdManagerHolder.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.d(TAG, "SDK启动成功");
                    // Posts to the activity's UI thread, so doLoadAd and the callbacks it makes
                    // run there whatever thread delivers success.
                    activity.runOnUiThread(() -> doLoadAd(activity, callback));
                }

                @Override
                public void fail(int code, String msg) {
                    Log.e(TAG, "SDK启动失败: " + code + ", " + msg);
                    mIsLoading = false;
                    if (callback != null) activity.runOnUiThread(() -> callback.onFailed(code, msg));
                }
            });
        } else {
            doLoadAd(activity, callback);
        }
    }

    private void doLoadAd(Activity activity, SplashAdCallback callback) {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the requested image size matches the
        // full physical screen.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CODE_ID)
                .setImageAcceptedSize(width, height)
                .build();

        // Checked after building the slot. On null the loading flag is released and the failure is
        // reported synchronously on the caller's thread.
        if (mTTAdNative == null) {
            mIsLoading = false;
            if (callback != null) callback.onFailed(-1, "创建广告对象失败");
            return;
        }

        Log.d(TAG, "开始加载开屏广告...");
        // The interval timestamp is written when the request starts, not when the ad appears. A
        // failed or timed-out load therefore also starts the 60-second wait.
        saveLastShowTime();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.d(TAG, "开屏广告加载成功");
                // Kept for showAdDialog, which attaches it to the dialog's container. The dialog's
                // dismiss listener clears it.
                mSplashAd = ad;
                activity.runOnUiThread(() -> {
                    if (callback != null) callback.onLoaded();
                    showAdDialog(activity, callback);
                });
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.e(TAG, "开屏广告加载失败: code=" + error.getCode() + ", msg=" + error.getMsg());
                mIsLoading = false;
                activity.runOnUiThread(() -> {
                    if (callback != null) callback.onFailed(error.getCode(), error.getMsg());
                });
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.d(TAG, "开屏广告渲染成功");
                // A successful load releases the loading flag here rather than in
                // onSplashLoadSuccess.
                mIsLoading = false;
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.e(TAG, "开屏广告渲染失败: code=" + error.getCode() + ", msg=" + error.getMsg());
                mIsLoading = false;
                activity.runOnUiThread(() -> {
                    // The dialog may already be open from the load-success path, so it is closed
                    // before the failure is reported.
                    dismissAdDialog();
                    if (callback != null) callback.onFailed(error.getCode(), error.getMsg());
                });
            }
        }, AD_TIME_OUT);
    }

    private void showAdDialog(Activity activity, SplashAdCallback callback) {
        // No dialog is created for a finishing or destroyed activity, and the caller then gets no
        // onShown.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_splash_ad, null);

        FrameLayout adContainer = dialogView.findViewById(R.id.ad_container);
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);
        ImageView closeButton = dialogView.findViewById(R.id.btn_close);

        // Without an ad or a container, the dialog still opens, holding only the progress bar and
        // the close button.
        if (mSplashAd != null && adContainer != null) {
            mSplashAd.showSplashView(adContainer);
            mSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                @Override
                public void onSplashAdShow(CSJSplashAd ad) {
                    Log.d(TAG, "开屏广告展示");
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    if (callback != null) callback.onShown();
                }

                @Override
                public void onSplashAdClick(CSJSplashAd ad) {
                    Log.d(TAG, "开屏广告点击");
                }

                @Override
                public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                    Log.d(TAG, "开屏广告关闭, closeType: " + closeType);
                    activity.runOnUiThread(() -> dismissAdDialog());
                }
            });
        }

        closeButton.setOnClickListener(v -> dismissAdDialog());

        // The fullscreen theme plus setCancelable(false) means back presses do not close the
        // dialog. Only the close button or the ad's own close event dismiss it.
        mAdDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        // Runs on every dismissal, removing the ad view from the container and dropping the ad
        // reference.
        mAdDialog.setOnDismissListener(dialog -> {
            if (adContainer != null) adContainer.removeAllViews();
            mSplashAd = null;
        });

        mAdDialog.show();
    }

    private void dismissAdDialog() {
        // Because the field is nulled after dismissing, a second call, such as from both the close
        // button and the ad's close event, does nothing.
        if (mAdDialog != null && mAdDialog.isShowing()) {
            mAdDialog.dismiss();
            mAdDialog = null;
        }
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences update at once, so
     * canLoadAd sees the new value immediately.
     */
    private void saveLastShowTime() {
        mSharedPreferences.edit()
                .putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis())
                .apply();
    }
}

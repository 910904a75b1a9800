/*
 * Shows a full-screen splash ad and then opens MainActivity, or opens MainActivity at once when no
 * ad can be shown. onCreate starts a 10-second safety timer and calls loadAd. loadAd checks the ad
 * schedule and whether the SDK was initialised, starts the SDK if it is not running, and then
 * loadSplashAd requests an ad sized to the real screen. When the ad renders, a 5-second display
 * limit replaces the safety timer. A close, a load or render failure, or either timer all lead to
 * goToMainActivity, and the mForceGoMain flag makes that exit run only once.
 */
package com.seldato.ble.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.seldato.ble.MainActivity;
import com.seldato.ble.R;
import com.seldato.ble.ad.config.TTAdManagerHolder;
import com.seldato.ble.ad.manager.SplashAdManager;

/**
 * 开屏广告Activity
 */
public class SplashAdActivity extends Activity {

    private static final String TAG = "SplashAdActivity";

    // 开屏广告加载超时时间（毫秒）
    private static final int AD_TIME_OUT = 6000;

    // 开屏广告展示最大时间（毫秒）
    private static final int AD_SHOW_MAX_TIME = 5000;

    // 总超时时间（毫秒），这是广告与主界面切换的总时间控制
    private static final int LOAD_TIMEOUT = 10000;

    private static final String CODE_ID = "YOUR_SPLASH_CODE_ID";

    private TTAdNative mTTAdNative;
    private CSJSplashAd mSplashAd;
    private FrameLayout mSplashContainer;
    private LinearLayout mLoadingContainer;

    // 是否已经跳转过主界面（防止多次跳转）
    private boolean mForceGoMain;

    // 广告是否已经渲染成功
    private boolean mAdRendered;

    /**
     * Bound to the main looper, so the delayed timeouts run on the UI thread. Both timers share
     * this handler, so removeCallbacksAndMessages(null) cancels whichever one is pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        mSplashContainer = findViewById(R.id.splash_container);
        mLoadingContainer = findViewById(R.id.loading_container);

        // 设置总超时，如果超过10秒还没跳转，强制跳转
        mHandler.postDelayed(() -> {
            // Does nothing if the screen has already been left, or if the ad has rendered and the
            // display limit now controls the exit.
            if (!mForceGoMain && !mAdRendered) {
                Log.d(TAG, "加载超时，跳转到主页");
                goToMainActivity();
            }
        }, LOAD_TIMEOUT);

        // Loading starts only after the safety timer is set, so even an SDK start that never calls
        // back is still cut off after 10 seconds.
        loadAd();
    }

    private void loadAd() {
        // 首先检查当前时间是否已到广告生效时间
        if (!SplashAdManager.isAdTimeReady()) {
            Log.d(TAG, "当前时间未达到广告生效时间(2026-05-12 11:00:00)，跳转主页");
            goToMainActivity();
            return;
        }
        // Without initialisation there is no manager to create an ad loader from, so the ad is
        // skipped entirely.
        if (!TTAdManagerHolder.isInit()) {
            Log.e(TAG, "SDK未初始化，跳转到主页");
            goToMainActivity();
            return;
        }
        if (TTAdManagerHolder.isStart()) {
            Log.d(TAG, "SDK已经启动，直接加载广告");
            loadSplashAd();
        } else {
            // Starting the SDK is asynchronous. Both outcomes go through runOnUiThread, so the ad
            // request or the switch to the main screen runs on the UI thread.
            TTAdManagerHolder.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.d(TAG, "SDK启动成功");
                    runOnUiThread(() -> {
                        loadSplashAd();
                    });
                }

                @Override
                public void fail(int code, String msg) {
                    Log.e(TAG, "SDK启动失败: code=" + code + ", msg=" + msg);
                    runOnUiThread(() -> {
                        goToMainActivity();
                    });
                }
            });
        }
    }

    private void loadSplashAd() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full physical display size, without subtracting system bars. A
        // 1080x2400 screen therefore asks for a 1080x2400 image.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CODE_ID)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .build();

        // If no loader could be created, the splash is dropped and the main screen opens instead.
        if (mTTAdNative == null) {
            goToMainActivity();
            return;
        }
        // AD_TIME_OUT (6 s) is passed as the load timeout. This is shorter than the 10-second
        // safety timer, so a load failure callback would normally arrive first.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Log.d(TAG, "开屏广告加载成功");
                mSplashAd = csjSplashAd;
                if (mSplashContainer != null) {
                    mSplashAd.showSplashView(mSplashContainer);
                }
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.e(TAG, "开屏广告加载失败: code=" + csjAdError.getCode() + ", msg=" + csjAdError.getMsg());
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.d(TAG, "开屏广告渲染成功");
                // Set before the timers are swapped, so the safety timer's guard also fails if it
                // was already queued.
                mAdRendered = true;
                hideLoading();
                if (mSplashAd != null) {
                    mSplashAd.setSplashAdListener(new SplashAdListener());
                }

                // 设置广告展示最大时间
                mHandler.removeCallbacksAndMessages(null);
                // The line above removed the 10-second timer, so this limit is counted from the
                // moment of render. An ad that renders at 3 s leaves the screen by 8 s at the
                // latest.
                mHandler.postDelayed(() -> {
                    if (!mForceGoMain) {
                        Log.d(TAG, "广告展示时间到，跳转主页");
                        goToMainActivity();
                    }
                }, AD_SHOW_MAX_TIME);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.e(TAG, "开屏广告渲染失败: code=" + csjAdError.getCode() + ", msg=" + csjAdError.getMsg());
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }

    private void hideLoading() {
        if (mLoadingContainer != null) {
            mLoadingContainer.setVisibility(View.GONE);
        }
    }

    public class SplashAdListener implements CSJSplashAd.SplashAdListener {
        @Override
        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "开屏广告展示");
        }

        @Override
        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "开屏广告点击");
        }

        @Override
        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
            Log.d(TAG, "开屏广告关闭, closeType: " + closeType);
            // Any close type ends the splash. If a timer has already moved on, goToMainActivity
            // returns immediately.
            goToMainActivity();
        }
    }

    /**
     * Single exit point: the flag turns repeat calls from the timers and ad callbacks into no-ops.
     * Clearing the handler stops any pending timer from firing after finish.
     */
    private void goToMainActivity() {
        if (mForceGoMain) {
            return;
        }
        mForceGoMain = true;

        // 清理 Handler 所有回调
        mHandler.removeCallbacksAndMessages(null);

        Intent intent = new Intent(SplashAdActivity.this, MainActivity.class);
        startActivity(intent);

        // 清理广告容器中的 View
        if (mSplashContainer != null) {
            // Detaches the ad views from the activity before it finishes.
            mSplashContainer.removeAllViews();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理 Handler 所有回调
        mHandler.removeCallbacksAndMessages(null);
        // 清理广告容器中的 View
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
    }

    /**
     * Back presses are swallowed, so the screen is left only through the ad or a timer.
     */
    @Override
    public void onBackPressed() {
        // 开屏页面禁止返回
    }
}

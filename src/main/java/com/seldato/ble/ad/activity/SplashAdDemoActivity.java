/*
 * Demonstrates loading and showing a full-screen splash ad. A tap on the load button clears the
 * container and checks the shared TTAdManagerHolder flags. It starts the SDK if needed, then
 * requests an ad sized to the real screen. The SDK reports back in two stages, load and then
 * render, and each stage switches to the UI thread to update the status text and progress bar. The
 * loaded ad is kept in mSplashAd and drawn into mAdContainer, and its show, click and close events
 * are observed only once rendering succeeds. Every failure on the way ends with the progress bar
 * hidden and a message shown.
 */
package com.seldato.ble.ad.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.seldato.ble.R;
import com.seldato.ble.ad.config.TTAdManagerHolder;

/**
 * 开屏广告演示页面
 */
public class SplashAdDemoActivity extends AppCompatActivity {

    private static final String TAG = "SplashAdDemo";
    
    /**
     * Slot code id placed into every AdSlot built by doLoadSplashAd.
     */
    private static final String CODE_ID = "YOUR_SPLASH_CODE_ID";
    
    /**
     * Load timeout in milliseconds, so 5000 means 5 seconds; it is passed as the last argument of
     * loadSplashAd.
     */
    private static final int AD_TIME_OUT = 5000;

    private FrameLayout mAdContainer;
    private ProgressBar mProgressBar;
    private TextView mTvStatus;

    private TTAdNative mTTAdNative;
    /**
     * Set by onSplashLoadSuccess and reset to null at the start of every load; the render callback
     * attaches its event listener only while this is non-null.
     */
    private CSJSplashAd mSplashAd;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad_demo);

        mAdContainer = findViewById(R.id.ad_container);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvStatus = findViewById(R.id.tv_status);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // Each tap starts a fresh attempt; views of an earlier ad are removed in loadSplashAd.
        findViewById(R.id.btn_load_ad).setOnClickListener(v -> loadSplashAd());

        // Shows the SDK flags once at creation; later load messages overwrite this text.
        updateSdkStatus();
    }

    /**
     * Builds a three-line status: the holder's init and start flags plus the SDK's own readiness,
     * each shown as a yes/no label.
     */
    private void updateSdkStatus() {
        StringBuilder status = new StringBuilder();
        status.append("SDK初始化: ").append(TTAdManagerHolder.isInit() ? "已初始化" : "未初始化");
        status.append("\nSDK启动: ").append(TTAdManagerHolder.isStart() ? "已启动" : "未启动");
        status.append("\nSDK就绪: ").append(TTAdManagerHolder.isSdkReady() ? "就绪" : "未就绪");
        mTvStatus.setText(status.toString());
    }

    /**
     * Resets earlier ad state, then branches on the holder. If it is not initialised, the attempt
     * stops here. If it is initialised but not started, the SDK is started and loading continues
     * in the success callback. If it is already started, the ad loads at once.
     */
    private void loadSplashAd() {
        if (mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
        mSplashAd = null;
        
        mProgressBar.setVisibility(View.VISIBLE);
        mTvStatus.setText("正在加载广告...");

        if (!TTAdManagerHolder.isInit()) {
            mTvStatus.setText("SDK未初始化");
            mProgressBar.setVisibility(View.GONE);
            return;
        }

        if (!TTAdManagerHolder.isStart()) {
            mTvStatus.setText("正在启动SDK...");
            // Both outcomes are wrapped in runOnUiThread, so views are touched and the load begins
            // on the main thread whichever thread the SDK calls back on.
            TTAdManagerHolder.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    runOnUiThread(() -> {
                        mTvStatus.setText("SDK启动成功，正在加载广告...");
                        doLoadSplashAd();
                    });
                }

                @Override
                public void fail(int code, String msg) {
                    runOnUiThread(() -> {
                        mTvStatus.setText("SDK启动失败: " + code + ", " + msg);
                        mProgressBar.setVisibility(View.GONE);
                    });
                }
            });
        } else {
            doLoadSplashAd();
        }
    }

    /**
     * Creates an ad loader bound to this activity and requests one splash ad as large as the whole
     * display.
     */
    private void doLoadSplashAd() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the full display including system bars, so a 1080x2400 panel
        // yields 1080x2400 even when bars occupy part of it.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CODE_ID)
                .setImageAcceptedSize(width, height)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("show_adn_load_error_detail", true)
                        .build())
                .build();

        // A null loader ends the attempt here, with the progress bar hidden.
        if (mTTAdNative == null) {
            mTvStatus.setText("创建广告对象失败");
            mProgressBar.setVisibility(View.GONE);
            return;
        }

        // Load and render are reported separately: a successful load puts the ad into the
        // container, and render success or failure then ends the progress display.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {
                Log.d(TAG, "开屏广告加载成功");
                // Stored before the thread switch because the UI-thread block and the render
                // callback both read mSplashAd rather than the argument.
                mSplashAd = splashAd;
                runOnUiThread(() -> {
                    mTvStatus.setText("广告加载成功，正在渲染...");
                    if (mAdContainer != null && mSplashAd != null) {
                        // Cleared again so the container holds only this ad's view.
                        mAdContainer.removeAllViews();
                        mSplashAd.showSplashView(mAdContainer);
                    }
                });
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.e(TAG, "开屏广告加载失败: code=" + error.getCode() + ", msg=" + error.getMsg());
                runOnUiThread(() -> {
                    mTvStatus.setText("广告加载失败: [" + error.getCode() + "] " + error.getMsg());
                    mProgressBar.setVisibility(View.GONE);
                });
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                Log.d(TAG, "开屏广告渲染成功");
                runOnUiThread(() -> {
                    // The progress bar is hidden only here or on a failure, so it stays visible
                    // between load success and the end of rendering.
                    mProgressBar.setVisibility(View.GONE);
                    mTvStatus.setText("广告展示成功");
                    if (mSplashAd != null) {
                        mSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                            @Override
                            public void onSplashAdShow(CSJSplashAd ad) {
                                Log.d(TAG, "开屏广告展示");
                            }

                            @Override
                            public void onSplashAdClick(CSJSplashAd ad) {
                                Log.d(TAG, "开屏广告点击");
                            }

                            @Override
                            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                                Log.d(TAG, "开屏广告关闭, closeType: " + closeType);
                                // Close may arrive off the main thread, so the status update is
                                // posted to it.
                                runOnUiThread(() -> mTvStatus.setText("广告已关闭"));
                            }
                        });
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                Log.e(TAG, "开屏广告渲染失败: code=" + error.getCode() + ", msg=" + error.getMsg());
                runOnUiThread(() -> {
                    mTvStatus.setText("广告渲染失败: [" + error.getCode() + "] " + error.getMsg());
                    mProgressBar.setVisibility(View.GONE);
                });
            }
        }, AD_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);
        if (mAdContainer != null) {
            // Detaches the ad views from the container as the activity is destroyed.
            mAdContainer.removeAllViews();
        }
    }
}

/*
 * Holds process-wide state for the ad SDK in static flags and wraps its setup in two steps that
 * must run in order. init hands the SDK its configuration once, and start fails at once with code
 * -1 until init has run. The start flag is set only by the SDK's success callback, and later start
 * calls skip the SDK and report success immediately. sUserAgreed is read whenever a custom
 * controller method is called, so it decides whether device identifiers, Wi-Fi state and
 * personalised ads are allowed.
 */
package com.seldato.ble.ad.config;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    /**
     * Set after TTAdSdk.init returns; it blocks any second init.
     */
    private static boolean sInit;
    /**
     * True only after a successful start callback and reset on failure, so a later start call
     * tries the SDK again.
     */
    private static boolean sStart;
    /**
     * Read live by the custom controller, so changing it after init still affects later controller
     * calls.
     */
    private static boolean sUserAgreed;

    /**
     * Returns the SDK's manager on each call; nothing is cached here.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void setUserAgreed(boolean agreed) {
        sUserAgreed = agreed;
    }

    public static void init(Context context) {
        doInit(context);
    }

    /**
     * Repeat calls only log and return, so the configuration (app id, name, debug off, mediation
     * on, custom controller) reaches the SDK at most once.
     */
    private static void doInit(Context context) {
        if (sInit) {
            Log.d(TAG, "SDK已经初始化过了");
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("蓝牙BLE助手")
                .debug(false)
                .useMediation(true)
                .customController(getTTCustomController())
                .build());
        sInit = true;
        Log.d(TAG, "穿山甲SDK初始化完成（用户已同意隐私政策: " + sUserAgreed + "）");
    }

    /**
     * Results reach the caller only through the callback, which may be null; a null callback just
     * means nobody is told.
     */
    public static void start(final TTAdSdk.Callback callback) {
        if (!sInit) {
            Log.e(TAG, "还没初始化SDK，请先进行初始化");
            if (callback != null) {
                // -1 is this class's own code for calling start before init, delivered through the
                // same fail path as SDK errors.
                callback.fail(-1, "SDK未初始化");
            }
            return;
        }

        if (!sStart) {
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    sStart = true;
                    Log.i(TAG, "SDK启动成功, isSdkReady: " + TTAdSdk.isSdkReady());
                    if (callback != null) {
                        callback.success();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    sStart = false;
                    Log.e(TAG, "SDK启动失败: code = " + code + " msg = " + msg);
                    if (callback != null) {
                        callback.fail(code, msg);
                    }
                }
            });
        } else {
            // Already started: success is reported synchronously on the caller's thread without
            // contacting the SDK.
            if (callback != null) {
                callback.success();
            }
        }
    }

    public static boolean isInit() {
        return sInit;
    }

    public static boolean isStart() {
        return sStart;
    }

    /**
     * Asks the SDK on each call, whereas isInit and isStart only report this class's flags.
     */
    public static boolean isSdkReady() {
        return TTAdSdk.isSdkReady();
    }

    /**
     * Location, audio recording, external writes, the MAC address and installed-package reading
     * are always refused. Android ID, OAID and Wi-Fi state are allowed only when sUserAgreed is
     * true, and the identifier getters return an empty string otherwise.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public String getDevOaid() {
                // With consent, the superclass's default lookup supplies the value.
                return sUserAgreed ? super.getDevOaid() : "";
            }

            @Override
            public boolean isCanUseWifiState() {
                return sUserAgreed;
            }

            @Override
            public String getMacAddress() {
                return "";
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return sUserAgreed;
            }

            @Override
            public String getAndroidId() {
                return sUserAgreed ? super.getAndroidId() : "";
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public Map<String, Object> userPrivacyConfig() {
                Map<String, Object> config = new HashMap<>();
                config.put("is_can_read_installed_packages", false);
                return config;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Without consent, personalised ads are limited and programmatic recommendation is
                // off; the custom app list is always empty.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return !sUserAgreed;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return sUserAgreed;
                    }

                    @Override
                    public List<String> getCustomAppList() {
                        return Collections.emptyList();
                    }
                };
            }
        };
    }
}

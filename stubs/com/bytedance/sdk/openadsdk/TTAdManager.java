// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}

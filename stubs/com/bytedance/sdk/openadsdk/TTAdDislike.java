// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}

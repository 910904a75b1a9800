// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/** What an ad request asks for; the stand-in serves one ad whatever it asks, at the image size accepted. */
public class AdSlot {
    /** Accepted image size in pixels; a splash ad's view takes this size. */
    final int imageWidth;
    final int imageHeight;

    AdSlot(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public static class Builder {
        private int imageWidth;
        private int imageHeight;

        /**
         * The code id is dropped here, while the real SDK uses it to pick the ad placement.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(imageWidth, imageHeight);
        }
    }
}

// Plain stand-in for the ad SDK (not served by the registry; an ad service is not rebuilt): no real ads,
// only what the project calls. See TTAdSdk for how it behaves.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

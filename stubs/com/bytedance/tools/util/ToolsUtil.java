// Plain stand-in for the ad SDK's test tools (not served by the registry): it only logs that the
// tools were asked for.
package com.bytedance.tools.util;

import android.content.Context;
import android.util.Log;

public class ToolsUtil {
    public static void start(Context context) {
        Log.i("ToolsUtil", "test tools requested by " + context.getClass().getName());
    }
}

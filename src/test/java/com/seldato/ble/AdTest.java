/*
 * Drives MainActivity, SplashAdManager and SplashAdDemoActivity against the TTAdSdk used in tests,
 * whose failNextLoad makes the next ad load fail with a chosen code. Time is moved with idle on
 * the main looper, so delays such as the three-second banner wait and the one-minute dialog limit
 * are checked by stepping the clock. Each test starts from the statics BaseAppTest resets: no
 * consent and an uninitialised SDK.
 */
package com.seldato.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.seldato.ble.ad.activity.SplashAdDemoActivity;
import com.seldato.ble.ad.config.TTAdManagerHolder;
import com.seldato.ble.ad.manager.SplashAdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The ad screens through the ad SDK stand-in, and the consent answers the app gives it. */
public class AdTest extends BaseAppTest {

    /**
     * Consent is recorded before init, and both happen before the activity is built, so
     * MainActivity starts with an initialised SDK the user has agreed to.
     */
    private MainActivity openMainAfterConsent() {
        TTAdManagerHolder.setUserAgreed(true);
        TTAdManagerHolder.init(app());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Without consent or init, the ad button writes exactly one log line under the ToolsUtil tag.
     */
    @Test
    public void adButtonOpensTheSdkTestTools() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_ad).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("ToolsUtil").size());
    }

    /**
     * The dialog shown on open holds one ad view with its spinner hidden. Closing it removes the
     * view, and a second request within the minute is refused through onLimited with no new
     * dialog.
     */
    @Test
    public void adDialogShowsOnOpenClosesAndIsLimitedToOnceAMinute() {
        MainActivity main = openMainAfterConsent();
        idle();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        FrameLayout container = dialog.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());

        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, container.getChildCount());

        List<Integer> limited = new ArrayList<>();
        SplashAdManager.getInstance(main).loadAndShowAd(main, new SplashAdManager.SplashAdCallback() {
            @Override
            public void onLimited(int remainingSeconds) {
                limited.add(remainingSeconds);
            }
        });
        idle();
        assertEquals(1, limited.size());
        // A range rather than exactly 60 leaves room for any time the idle calls moved the clock
        // on.
        assertTrue(limited.get(0) >= 55 && limited.get(0) <= 60);
        assertFalse(latestDialog().isShowing());
    }

    /**
     * Without consent or init, no dialog appears on open. loadAndShowAd reports code -1 before any
     * idle, so the failure callback runs during the call itself.
     */
    @Test
    public void adDialogReportsFailureBeforeTheSdkIsInitialised() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(latestDialog());
        List<String> failures = new ArrayList<>();
        SplashAdManager.getInstance(main).loadAndShowAd(main, new SplashAdManager.SplashAdCallback() {
            @Override
            public void onFailed(int errorCode, String message) {
                failures.add(errorCode + " " + message);
            }
        });
        assertEquals(List.of("-1 SDK未初始化"), failures);
    }

    /**
     * The banner container starts visible but empty, is still empty at 2900 ms and is filled at
     * 3000 ms. A click on the ad view hides and empties it, and no reload follows in the next ten
     * seconds.
     */
    @Test
    public void bannerLoadsThreeSecondsAfterOpenAndADislikeHidesIt() {
        MainActivity main = openMainAfterConsent();
        FrameLayout banner = main.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        idle(2_900);
        assertEquals(0, banner.getChildCount());
        idle(100);
        assertEquals(1, banner.getChildCount());

        banner.getChildAt(0).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        idle(10_000);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void bannerRetriesAfterError10089AndEmptiesOnOtherErrors() {
        MainActivity main = openMainAfterConsent();
        FrameLayout banner = main.findViewById(R.id.banner_container);
        // Idling first lets the dialog ad load from opening run, so the armed failure hits the
        // banner load instead.
        idle();
        TTAdSdk.failNextLoad(10089);
        // Error 10089 leaves the banner empty but starts another attempt three seconds later,
        // which fills it.
        idle(3_000);
        assertEquals(0, banner.getChildCount());
        idle(3_000);
        assertEquals(1, banner.getChildCount());

        MainActivity other = openMainAfterConsent();
        FrameLayout otherBanner = other.findViewById(R.id.banner_container);
        // A placeholder child shows that a different error code empties the container rather than
        // leaving it as it was.
        otherBanner.addView(new View(other));
        idle();
        TTAdSdk.failNextLoad(40000);
        idle(3_000);
        assertEquals(0, otherBanner.getChildCount());
        // No retry follows code 40000, and the container stays visible, unlike after a click on
        // the ad.
        idle(10_000);
        assertEquals(0, otherBanner.getChildCount());
        assertEquals(View.VISIBLE, otherBanner.getVisibility());
    }

    @Test
    public void demoPageShowsSdkStateAndLoadsAnAd() {
        // Before init the status reports not initialised, not started and not ready, and loading
        // only reports that the SDK is not initialised.
        SplashAdDemoActivity demo = Robolectric.buildActivity(SplashAdDemoActivity.class).setup().get();
        TextView status = demo.findViewById(R.id.tv_status);
        assertEquals("SDK初始化: 未初始化\nSDK启动: 未启动\nSDK就绪: 未就绪", status.getText().toString());
        demo.findViewById(R.id.btn_load_ad).performClick();
        assertEquals("SDK未初始化", status.getText().toString());

        TTAdManagerHolder.init(app());
        demo.findViewById(R.id.btn_load_ad).performClick();
        // After init the first load reports that the SDK is starting. Once the looper idles, the
        // ad shows, the spinner is hidden and one ad view is added.
        assertEquals("正在启动SDK...", status.getText().toString());
        idle();
        assertEquals("广告展示成功", status.getText().toString());
        assertEquals(View.GONE, demo.findViewById(R.id.progress_bar).getVisibility());
        FrameLayout container = demo.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertEquals("广告已关闭", status.getText().toString());

        // A failed load shows the code in brackets with the message in the status line and leaves
        // the container empty.
        TTAdSdk.failNextLoad(20001);
        demo.findViewById(R.id.btn_load_ad).performClick();
        idle();
        assertEquals("广告加载失败: [20001] load failed", status.getText().toString());
        assertEquals(0, container.getChildCount());

        demo.findViewById(R.id.btn_back).performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void privacyAnswersWithholdIdentifiersUntilTheUserAgrees() {
        TTAdManagerHolder.init(app());
        // The same controller is queried before and after consent, so its answers are worked out
        // per call from the agreement flag rather than fixed when init ran.
        TTCustomController controller = TTAdSdk.getConfig().getCustomController();
        assertEquals("", controller.getDevOaid());
        assertEquals("", controller.getAndroidId());
        assertFalse(controller.isCanUseAndroidId());
        // Before consent both identifiers are empty strings, Android ID use is refused and
        // personal ads are limited.
        assertTrue(controller.getMediationPrivacyConfig().isLimitPersonalAds());

        TTAdManagerHolder.setUserAgreed(true);
        assertTrue(controller.isCanUseAndroidId());
        // After consent Android ID use is allowed but the controller returns null for it; location
        // stays off and the MAC address stays empty.
        assertNull(controller.getAndroidId());
        assertFalse(controller.getMediationPrivacyConfig().isLimitPersonalAds());
        assertFalse(controller.isCanUseLocation());
        assertEquals("", controller.getMacAddress());
    }
}

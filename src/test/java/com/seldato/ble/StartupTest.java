/*
 * Drives the app's start-up screens under Robolectric, from the privacy-policy page through the
 * splash ad to MainActivity. Each test builds activities with Robolectric, clicks views or spans,
 * and checks which activity was started next and whether the page is finishing. TTAdSdk posts its
 * callbacks to the main looper, so most tests call idle() before asserting on their results.
 * Consent is read through DataManager's first-run flag and TTAdManagerHolder's init and start
 * state. The test-only hooks failNextStart and failNextLoad each fail just the next start or load.
 */
package com.seldato.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.seldato.ble.ad.activity.SplashAdActivity;
import com.seldato.ble.ad.config.TTAdManagerHolder;
import com.seldato.ble.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** From the launcher through the policy page and the splash ad to MainActivity. */
public class StartupTest extends BaseAppTest {

    /**
     * setup() runs the create, start and resume steps, so any redirect the page makes on launch
     * has already happened when this returns.
     */
    private PrivacyPolicyActivity launch() {
        return Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
    }

    @Test
    public void firstLaunchAgreeRecordsConsentAndGoesThroughSplashToMain() {
        PrivacyPolicyActivity policy = launch();
        TextView content = policy.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("欢迎使用蓝牙BLE助手"));

        // idle() follows because TTAdSdk.start only posts its result, so isStart() could still be
        // false right after the click.
        policy.findViewById(R.id.btn_agree).performClick();
        idle();

        assertFalse(DataManager.getInstance().isFirstRun());
        assertTrue(TTAdManagerHolder.isInit());
        assertTrue(TTAdManagerHolder.isStart());
        assertTrue(policy.isFinishing());
        Intent splash = nextStarted(policy);
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());

        // The splash is built from the intent the policy page started, so it gets the same intent
        // that page sent.
        SplashAdActivity splashAd = Robolectric.buildActivity(SplashAdActivity.class, splash).setup().get();
        idle(5000);
        assertEquals(MainActivity.class.getName(), nextStarted(splashAd).getComponent().getClassName());
    }

    @Test
    public void firstLaunchDisagreeOnlyClosesThePage() {
        PrivacyPolicyActivity policy = launch();
        // No idle() here: the assertions must hold right after the click, and isInit() being false
        // shows the ad SDK was not set up without consent.
        policy.findViewById(R.id.btn_disagree).performClick();

        assertTrue(policy.isFinishing());
        assertTrue(DataManager.getInstance().isFirstRun());
        assertFalse(TTAdManagerHolder.isInit());
        assertNull(nextStarted(policy));
    }

    @Test
    public void laterLaunchSkipsThePolicyPage() {
        // Marking the first run done beforehand makes the page skip its content, so tv_content is
        // null.
        DataManager.getInstance().setFirstRunCompleted();
        PrivacyPolicyActivity policy = launch();

        assertNull(policy.findViewById(R.id.tv_content));
        assertTrue(policy.isFinishing());
        assertTrue(TTAdManagerHolder.isInit());
        assertEquals(SplashAdActivity.class.getName(), nextStarted(policy).getComponent().getClassName());
    }

    @Test
    public void policyLinkOpensThePolicyAddress() {
        PrivacyPolicyActivity policy = launch();
        TextView content = policy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span must exist, and it must cover only the bracketed title.
        assertEquals(1, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // The span's onClick is called directly with the text view, which is the view a real tap
        // would pass.
        links[0].onClick(content);

        Intent browse = nextStarted(policy);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://policy.example/BLE.html", browse.getDataString());
    }

    @Test
    public void splashShowsTheAdThenOpensMainOnceAfterFiveSeconds() {
        // init comes first so the splash sees a set-up SDK, unlike the last test.
        TTAdManagerHolder.init(app());
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // After idle() the posted load, render and show callbacks have run, so the container holds
        // one ad view.
        idle();

        FrameLayout container = splash.findViewById(R.id.splash_container);
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.loading_container).getVisibility());
        assertNull(nextStarted(splash));

        // The waits of 4900 and 100 total 5000. Nothing is started before the second wait, and
        // after it MainActivity is started once; the final 10000 checks that it is not started
        // again.
        idle(4900);
        assertNull(nextStarted(splash));
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        idle(10000);
        assertNull(nextStarted(splash));
    }

    @Test
    public void splashClosedByTheUserOpensMainAtOnce() {
        TTAdManagerHolder.init(app());
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idle();

        ((FrameLayout) splash.findViewById(R.id.splash_container)).getChildAt(0).performClick();

        // A tap on the ad view calls onSplashAdClose with close type 1, which must open
        // MainActivity with no idle().
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesOnAtOnceWhenStartOrLoadFails() {
        TTAdManagerHolder.init(app());
        // 4001 only needs to be nonzero. The start error is cleared once taken, so the second
        // splash starts normally and fails at load.
        TTAdSdk.failNextStart(4001);
        SplashAdActivity failedStart = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted(failedStart).getComponent().getClassName());

        TTAdSdk.failNextLoad(20001);
        SplashAdActivity failedLoad = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted(failedLoad).getComponent().getClassName());
    }

    @Test
    public void splashWithoutAnInitialisedSdkOpensMainAtOnce() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // Without init() or idle(), MainActivity must be started during setup, before any posted
        // SDK callback can run.
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}

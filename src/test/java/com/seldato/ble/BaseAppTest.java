/*
 * Runs each subclass under Robolectric, which starts the app's Application before every test. It
 * offers helpers for permissions, the Bluetooth adapter, the main looper, started activities and
 * dialogs. After each test it clears static fields through reflection, because singletons and ad
 * SDK flags live for the whole test process and would otherwise carry one test's state into the
 * next.
 */
package com.seldato.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.seldato.ble.ad.config.TTAdManagerHolder;
import com.seldato.ble.ad.manager.SplashAdManager;
import com.seldato.ble.ble.BleManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app as Robolectric starts it: BleApplication first. The singletons and the ad SDK keep
 * static state that would outlive one test, so it is cleared after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseAppTest {

    @After
    public void resetStatics() throws Exception {
        // Names must match the declared field names; renaming one of these fields makes
        // getDeclaredField throw NoSuchFieldException at every teardown.
        setStatic(BleManager.class, "instance", null);
        setStatic(SplashAdManager.class, "sInstance", null);
        setStatic(TTAdManagerHolder.class, "sInit", false);
        setStatic(TTAdManagerHolder.class, "sStart", false);
        setStatic(TTAdManagerHolder.class, "sUserAgreed", false);
        setStatic(TTAdSdk.class, "sConfig", null);
        setStatic(TTAdSdk.class, "sReady", false);
        setStatic(TTAdSdk.class, "sNextStartError", 0);
        setStatic(TTAdSdk.class, "sNextLoadError", 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows writing private fields; the null target passed to set selects the
        // static field.
        field.setAccessible(true);
        field.set(null, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the two runtime Bluetooth permissions that scanning and connecting check.
     */
    static void grantBluetoothPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    static void setBluetoothEnabled(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    }

    /**
     * Advances the looper's clock by millis and runs the tasks that fall due, so delayed posts can
     * be reached step by step.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs only tasks already due, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns and removes the next recorded startActivity intent, or null when none was started.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Null when no dialog has been shown.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}

/*
 * Opens SettingsActivity through the intent MainActivity starts from its settings button, then
 * changes each setting through its dialog, list or switch. Each change is checked twice, in the
 * summary text on the page and in the value stored in DataManager or UuidConfigManager. Reopening
 * the page shows the stored values again, and a newly built MainActivity picks up a saved scan
 * timeout for its next scan.
 */
package com.seldato.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldato.ble.ad.activity.SplashAdDemoActivity;
import com.seldato.ble.ble.BleManager;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.data.UuidConfigManager;
import com.seldato.ble.model.BleDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings page as MainActivity's settings button opens it. */
public class SettingsTest extends BaseAppTest {

    private SettingsActivity settings;

    private SettingsActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
        return settings;
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the item, fills the field of the dialog it opened, confirms, and idles so the posted
     * updates run.
     */
    private void enter(int item, int field, String value) {
        settings.findViewById(item).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void savedScanTimeoutShowsAndIsTheNextScansTimeout() {
        open();
        assertEquals("90 秒", text(R.id.tv_scan_timeout));
        settings.findViewById(R.id.item_scan_timeout).performClick();
        assertEquals("90", ((EditText) latestDialog().findViewById(R.id.et_timeout)).getText().toString());
        // Closed without saving, so the stored timeout stays 90 until enter confirms 15.
        latestDialog().dismiss();

        enter(R.id.item_scan_timeout, R.id.et_timeout, "15");
        assertEquals("15 秒", text(R.id.tv_scan_timeout));
        assertEquals(15, UuidConfigManager.getInstance().getScanTimeoutSeconds());

        grantBluetoothPermissions();
        setBluetoothEnabled(true);
        // A new main screen scans with the saved value: still scanning at 14 s and stopped at 15
        // s.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(14_000);
        assertTrue(BleManager.getInstance().isScanning());
        idle(1_000);
        assertFalse(BleManager.getInstance().isScanning());
    }

    @Test
    public void emptyOrNonNumericEntriesAreRefused() {
        open();
        // An empty entry shows a toast. "abc" and "1e3" are refused as well, so the timeout and
        // the log limit keep their earlier values.
        enter(R.id.item_scan_timeout, R.id.et_timeout, "");
        assertEquals("请输入有效的数字", ShadowToast.getTextOfLatestToast());
        enter(R.id.item_scan_timeout, R.id.et_timeout, "abc");
        enter(R.id.item_log_limit, R.id.et_limit, "1e3");
        assertEquals("90 秒", text(R.id.tv_scan_timeout));
        assertEquals(90, UuidConfigManager.getInstance().getScanTimeoutSeconds());
        assertEquals(1000, DataManager.getInstance().getDataLogLimit());
    }

    @Test
    public void eachSettingShowsItsValueStoresAChangeAndShowsItAgainOnReopen() {
        open();
        assertEquals("-80 dBm", text(R.id.tv_rssi_threshold));
        assertEquals("1000 条", text(R.id.tv_log_limit));
        assertEquals("HEX", text(R.id.tv_data_format));
        CompoundButton autoReconnect = settings.findViewById(R.id.switch_auto_reconnect);
        CompoundButton rssiFilter = settings.findViewById(R.id.switch_rssi_filter);
        assertTrue(autoReconnect.isChecked());
        assertTrue(rssiFilter.isChecked());

        enter(R.id.item_rssi_threshold, R.id.et_rssi, "-65");
        enter(R.id.item_log_limit, R.id.et_limit, "200");
        settings.findViewById(R.id.item_data_format).performClick();
        // The second entry in the format list stores "string", and the page shows it in upper
        // case.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        // Each click flips a switch, and the change is stored.
        autoReconnect.performClick();
        rssiFilter.performClick();

        DataManager data = DataManager.getInstance();
        assertEquals(-65, data.getRssiThreshold());
        assertEquals(200, data.getDataLogLimit());
        assertEquals("string", data.getDefaultDataFormat());
        assertFalse(data.getAutoReconnect());
        assertFalse(data.getShowRssiFilter());

        // A fresh page reads its values back from storage.
        settings.finish();
        open();
        assertEquals("-65 dBm", text(R.id.tv_rssi_threshold));
        assertEquals("200 条", text(R.id.tv_log_limit));
        assertEquals("STRING", text(R.id.tv_data_format));
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_auto_reconnect)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_rssi_filter)).isChecked());
    }

    @Test
    public void clearAllDataAsksFirst() {
        // Data is seeded before the page opens, so the clear has something to remove.
        DataManager data = DataManager.getInstance();
        BleDevice device = new BleDevice();
        device.setDeviceId("AA:00:00:00:00:01");
        data.saveFavoriteDevice(device);
        data.saveConnectionHistory(device);
        data.setRssiThreshold(-60);
        data.setFirstRunCompleted();
        open();

        settings.findViewById(R.id.btn_clear_data).performClick();
        // Cancelling leaves everything in place.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, data.getFavoriteDevices().size());

        settings.findViewById(R.id.btn_clear_data).performClick();
        // Confirming removes favourites and history, returns the RSSI threshold to -80, sets the
        // first-run flag again and refreshes the summary on the page.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(data.getFavoriteDevices().isEmpty());
        assertTrue(data.getConnectionHistory().isEmpty());
        assertEquals(-80, data.getRssiThreshold());
        assertTrue(data.isFirstRun());
        assertEquals("-80 dBm", text(R.id.tv_rssi_threshold));
    }

    @Test
    public void policyDemoAndBackItems() {
        open();
        // The privacy item opens a view intent with the policy page's address.
        settings.findViewById(R.id.item_privacy_policy).performClick();
        Intent browse = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://policy.example/BLE.html", browse.getDataString());

        settings.findViewById(R.id.item_splash_ad_demo).performClick();
        assertEquals(SplashAdDemoActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // Back finishes the page.
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }
}

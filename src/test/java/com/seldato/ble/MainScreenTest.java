/*
 * Drives MainActivity with Robolectric's Bluetooth adapter as the radio. Scanning starts by itself
 * once permissions are granted and Bluetooth is on, and advertisements are injected straight into
 * the scanner's registered callbacks. Results are read back through the list adapter's views and
 * the state of the BleManager, DataManager and UuidConfigManager singletons. Looper time is
 * advanced with idle(ms) to reach scan timeouts. Dialogs are reached through latestDialog and
 * their buttons.
 */
package com.seldato.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.seldato.ble.ble.BleManager;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.data.UuidConfigManager;
import com.seldato.ble.model.UuidConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

/** MainActivity with Robolectric's Bluetooth adapter as the radio. */
public class MainScreenTest extends BaseAppTest {

    private MainActivity main;

    /** Bluetooth on and permissions granted; Bluetooth was off when the app started. */
    private MainActivity openMain() {
        // Both must be set before setup, because the activity starts scanning during setup only
        // when permissions and Bluetooth allow it.
        grantBluetoothPermissions();
        setBluetoothEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** One advertisement reaching the running scan. */
    private static void advertise(String mac, String name, int rssi, int... serviceUuids16) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        if (serviceUuids16.length > 0) {
            record.write(1 + 2 * serviceUuids16.length);
            record.write(0x03);
            for (int uuid : serviceUuids16) {
                record.write(uuid & 0xFF);
                // For a 16-bit value, shifting by 8 leaves the high byte, and write keeps only the
                // low 8 bits.
                record.write(uuid >> 8);
            }
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi, 0);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    private ListView list() {
        return main.findViewById(R.id.list_view);
    }

    private View row(int position) {
        // Builds a fresh row with no recycled view, so it shows the adapter's current data.
        return list().getAdapter().getView(position, null, list());
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        // AlertDialog's title view has the AppCompat id, not a framework id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void scanListsDevicesWithTheirDetailsAndUpdatesThemInPlace() {
        openMain();
        Button scan = main.findViewById(R.id.btn_scan);
        // No click is needed, because opening the screen already starts the scan.
        assertTrue(BleManager.getInstance().isScanning());
        assertEquals("停止扫描", scan.getText().toString());

        advertise("AA:00:00:00:00:01", "Heart", -49, 0x180D, 0x180F);
        advertise("AA:00:00:00:00:02", "Lamp", -50);
        advertise("AA:00:00:00:00:03", "Door", -70);

        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Heart", rowText(0, R.id.tv_name));
        assertEquals("AA:00:00:00:00:01", rowText(0, R.id.tv_mac));
        assertEquals("-49 dBm", rowText(0, R.id.tv_rssi));
        // The two advertised service UUIDs are counted on the row.
        assertEquals("服务: 2 个", rowText(0, R.id.tv_services));
        assertTrue(rowText(0, R.id.tv_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_favorite).getVisibility());
        // A device with no advertised services has its services label hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_services).getVisibility());
        // The colour bands put -49 as strong, -50 as medium and -70 as weak.
        assertEquals(color(R.color.rssi_strong_color), rssiColor(0));
        assertEquals(color(R.color.rssi_medium_color), rssiColor(1));
        assertEquals(color(R.color.rssi_weak_color), rssiColor(2));
        assertEquals("🔍 扫描中... 已发现 3 个设备",
                ((TextView) main.findViewById(R.id.tv_scan_status)).getText().toString());

        // A second advertisement from a known MAC updates its row in place: the count stays 3 and
        // the row keeps position 0 with the new RSSI.
        advertise("AA:00:00:00:00:01", "Heart", -80);
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Heart", rowText(0, R.id.tv_name));
        assertEquals("-80 dBm", rowText(0, R.id.tv_rssi));

        scan.performClick();
        assertFalse(BleManager.getInstance().isScanning());
        assertEquals("扫描所有BLE设备", scan.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_scan_status).getVisibility());
    }

    private int color(int id) {
        return ContextCompat.getColor(main, id);
    }

    private int rssiColor(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_rssi)).getCurrentTextColor();
    }

    @Test
    public void scanWorksWhenBluetoothWasOffAsTheAppStarted() {
        // With Bluetooth off (and no background BLE scanning) the adapter gives no LE scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        ((BleApplication) app()).onCreate();

        openMain();
        assertTrue(BleManager.getInstance().isScanning());
        advertise("AA:00:00:00:00:01", "Heart", -40);
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void scanEndsByItselfAfterTheDefaultTimeout() {
        openMain();
        // Still scanning at 89 s and stopped at 90 s, which matches the default 90-second timeout.
        idle(89_000);
        assertTrue(BleManager.getInstance().isScanning());
        idle(1_000);
        assertFalse(BleManager.getInstance().isScanning());
        View scan = main.findViewById(R.id.btn_scan);
        assertEquals("扫描所有BLE设备", ((TextView) scan).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_scan_status).getVisibility());

        scan.performClick();
        assertTrue(BleManager.getInstance().isScanning());

        // A scan stopped by hand leaves no timer behind to end the next scan early.
        idle(5_000);
        // The second scan starts at t0 and is stopped at t0+5 s, and the third starts at t0+15 s.
        // A timer left over from the second scan would fire at t0+90 s, which is 75 s into the
        // third scan, so the assertion at 89,999 ms fails unless that timer was cancelled.
        scan.performClick();
        idle(10_000);
        scan.performClick();
        idle(89_999);
        assertTrue(BleManager.getInstance().isScanning());
        idle(1);
        assertFalse(BleManager.getInstance().isScanning());
    }

    @Test
    public void bluetoothOffShowsItsDialogInsteadOfScanning() {
        // Bluetooth stays off, so setup neither scans nor shows a dialog. The dialog appears only
        // when scan is clicked.
        grantBluetoothPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(BleManager.getInstance().isScanning());
        assertNull(latestDialog());

        main.findViewById(R.id.btn_scan).performClick();

        AlertDialog dialog = latestDialog();
        assertEquals("蓝牙未开启", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted(main).getAction());
    }

    @Test
    public void missingPermissionsAreExplainedThenRequestedAndARefusalPointsToSettings() {
        // Bluetooth is on but no permissions are granted, so the scan click first shows an
        // explanation.
        setBluetoothEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(BleManager.getInstance().isScanning());
        assertNull(latestDialog());

        main.findViewById(R.id.btn_scan).performClick();
        AlertDialog rationale = latestDialog();
        assertEquals("权限申请说明", title(rationale));
        assertTrue(message(rationale).contains("蓝牙扫描权限"));
        assertTrue(message(rationale).contains("蓝牙连接权限"));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Request code 1001 asks for both scan and connect together.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);

        // The result is delivered by hand. The dialog that follows names only the denied
        // permission and no scan starts.
        main.onRequestPermissionsResult(1001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog denied = latestDialog();
        assertEquals("权限不足", title(denied));
        assertTrue(message(denied).contains("蓝牙扫描权限"));
        assertFalse(message(denied).contains("蓝牙连接权限"));
        assertFalse(BleManager.getInstance().isScanning());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:com.seldato.ble", settings.getDataString());

        grantBluetoothPermissions();
        // Once every result is granted, the scan starts from the permission callback.
        main.onRequestPermissionsResult(1001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(BleManager.getInstance().isScanning());
    }

    @Test
    public void filtersHideUnknownDevicesAndMatchSearchTextOnNameIdOrMac() {
        openMain();
        advertise("AA:00:00:00:00:01", "Heart Monitor", -40);
        advertise("BB:00:00:00:00:02", null, -40);
        advertise("CC:00:00:00:00:03", "Lamp", -40);
        // The unnamed device is hidden by default.
        assertEquals(2, list().getAdapter().getCount());

        CheckBox showUnknown = main.findViewById(R.id.cb_show_unknown);
        showUnknown.setChecked(true);
        assertEquals(3, list().getAdapter().getCount());
        // Shown with the placeholder name, and the list keeps the order of arrival.
        assertEquals("未知设备", rowText(1, R.id.tv_name));

        EditText search = main.findViewById(R.id.et_search);
        search.setText("HEART");
        // Typing alone does not filter. The search action applies the text, matching
        // case-insensitively.
        assertEquals(3, list().getAdapter().getCount());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Heart Monitor", rowText(0, R.id.tv_name));

        // The search also matches a MAC prefix typed in lower case.
        search.setText("cc:00");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Lamp", rowText(0, R.id.tv_name));

        // Clearing empties the field and brings back the full list.
        main.findViewById(R.id.btn_clear_search).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, list().getAdapter().getCount());
    }

    @Test
    public void longPressTogglesTheFavourite() {
        openMain();
        advertise("AA:00:00:00:00:01", "Heart", -40);
        advertise("AA:00:00:00:00:02", "Lamp", -40);

        // The handler returns true to consume the long press. A second long press removes the
        // favourite again.
        assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_favorite).getVisibility());
        assertEquals(1, DataManager.getInstance().getFavoriteDevices().size());
        assertEquals("AA:00:00:00:00:02", DataManager.getInstance().getFavoriteDevices().get(0).getDeviceId());

        list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1);
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_favorite).getVisibility());
        assertTrue(DataManager.getInstance().getFavoriteDevices().isEmpty());
    }

    @Test
    public void uuidDialogShowsSavesAndResetsTheConfig() {
        openMain();
        main.findViewById(R.id.btn_uuid).performClick();
        AlertDialog dialog = latestDialog();
        EditText service = dialog.findViewById(R.id.et_service_uuid);
        EditText notify = dialog.findViewById(R.id.et_notify_uuid);
        EditText write = dialog.findViewById(R.id.et_write_uuid);
        // Defaults: the service is FFE0, and the notify and write characteristics are both FFE1.
        assertEquals("0000FFE0-0000-1000-8000-00805F9B34FB", service.getText().toString());
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", notify.getText().toString());
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", write.getText().toString());

        service.setText("0000180D-0000-1000-8000-00805F9B34FB");
        notify.setText("00002A37-0000-1000-8000-00805F9B34FB");
        write.setText("00002A39-0000-1000-8000-00805F9B34FB");
        // The positive button stores all three fields.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        UuidConfig saved = UuidConfigManager.getInstance().getUuidConfig();
        assertEquals("0000180D-0000-1000-8000-00805F9B34FB", saved.getServiceUuid());
        assertEquals("00002A37-0000-1000-8000-00805F9B34FB", saved.getNotifyUuid());
        assertEquals("00002A39-0000-1000-8000-00805F9B34FB", saved.getWriteUuid());

        // Reopening the dialog fills it from the saved config.
        main.findViewById(R.id.btn_uuid).performClick();
        dialog = latestDialog();
        assertEquals("0000180D-0000-1000-8000-00805F9B34FB",
                ((EditText) dialog.findViewById(R.id.et_service_uuid)).getText().toString());
        // The neutral button puts back the defaults.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        UuidConfig reset = UuidConfigManager.getInstance().getUuidConfig();
        assertEquals("0000FFE0-0000-1000-8000-00805F9B34FB", reset.getServiceUuid());
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", reset.getWriteUuid());
    }

    @Test
    public void settingsButtonOpensSettings() {
        openMain();
        main.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}

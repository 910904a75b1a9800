/*
 * Runs the connect flow and the device detail page end to end, with Robolectric's shadow Bluetooth
 * stack playing the remote peer. Before each test a connection interceptor gives every new GATT
 * connection one primary service holding a read, write and notify characteristic with its CCCD.
 * The helpers follow the user's path in order: build the main screen, push a scan result into the
 * scanner's callbacks, tap the row, have the shadow GATT report the connection, then open the
 * detail activity from the intent the main screen started. Later steps send writes, inject
 * notifications through the GATT callback, or call the BleManager singleton directly.
 */
package com.seldato.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.ble.ble.BleManager;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.model.BleDevice;
import com.seldato.ble.model.GattCharacteristic;
import com.seldato.ble.model.GattService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Connecting from the main list and the detail page, with Robolectric's
 * Bluetooth device and GATT as the peer. The peer offers the default FFE0 service whose FFE1
 * characteristic reads, writes and notifies.
 */
public class DeviceTest extends BaseAppTest {

    private static final String MAC = "AA:00:00:00:00:01";
    /**
     * Written in upper case, but the manager reports UUIDs in lower case, so the assertions
     * compare against toLowerCase(). These are the same values the UUID dialog shows as defaults,
     * so the detail page targets this characteristic without any configuration.
     */
    private static final String SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805F9B34FB";
    /**
     * Connecting should leave ENABLE_NOTIFICATION_VALUE in this descriptor, which the notification
     * test checks.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice peer;
    private BluetoothGattCharacteristic characteristic;
    private MainActivity main;
    /**
     * Kept so a test can push the detail page through pause, stop and destroy itself.
     */
    private ActivityController<DeviceDetailActivity> detailController;
    private DeviceDetailActivity detail;

    @Before
    public void setUpPeer() {
        // Permissions and the adapter state are set before any activity is built, because the main
        // screen decides at setup whether it may scan.
        grantBluetoothPermissions();
        setBluetoothEnabled(true);
        peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(peer).setName("Sensor");
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        // Runs on each connection the peer accepts, including reconnects, so every new
        // BluetoothGatt can discover the service and enable notification on the characteristic.
        shadowOf(peer).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        });
    }

    /**
     * The peer keeps every BluetoothGatt opened against it, and each connect attempt adds one, so
     * the last entry is the current connection. Calling this before any connect throws, because
     * get(-1) is out of range.
     */
    private BluetoothGatt latestGatt() {
        List<BluetoothGatt> gatts = shadowOf(peer).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The main screen finds the peer and the user taps its row. */
    private void tapPeerOnMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No scan record, RSSI -55 and timestamp 0. Only the device matters for tapping the row.
        ScanResult result = new ScanResult(peer, null, -55, 0);
        // Delivered to every registered callback, because the callback is whatever the main
        // screen's scan registered.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
        ListView list = main.findViewById(R.id.list_view);
        // The peer is the only device found, so it sits at position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Connecting as the user goes: tap, the peer accepts, the detail page opens for it. */
    private DeviceDetailActivity connectAndOpenDetail() {
        tapPeerOnMainScreen();
        // Reports a successful connection through the GATT's callback. The idle then runs whatever
        // the app posts to the main looper, including starting the detail page.
        shadowOf(latestGatt()).notifyConnection(MAC);
        idle();
        Intent intent = nextStarted(main);
        detailController = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
        detail = detailController.get();
        return detail;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Calls the three-argument onCharacteristicChanged directly on the app's callback, as the
     * stack would, then idles so the page's posted UI updates run.
     */
    private void peerNotifies(byte[] value) {
        BluetoothGatt gatt = latestGatt();
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        idle();
    }

    /**
     * A split limit of -1 keeps trailing empty pieces, so a match at the very end still counts.
     * For example, "a--b--" split on "--" gives ["a", "b", ""], which is length 3 and therefore 2
     * matches. Pattern.quote stops regex characters in part from being read as a pattern.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void tappingARowConnectsRecordsHistoryAndOpensTheDetailPage() {
        tapPeerOnMainScreen();
        // Tapping a row stops the scan, but nothing opens until the peer accepts the connection.
        assertFalse(BleManager.getInstance().isScanning());
        assertNull(nextStarted(main));

        shadowOf(latestGatt()).notifyConnection(MAC);
        idle();

        Intent intent = nextStarted(main);
        assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isConnected", false));
        BleDevice device = intent.getParcelableExtra("device");
        assertEquals(MAC, device.getDeviceId());
        assertEquals("Sensor", device.getName());
        // The newest connection is first in the history.
        assertEquals(MAC, DataManager.getInstance().getConnectionHistory().get(0).getDeviceId());
    }

    @Test
    public void aFailedConnectionShowsItsMessage() {
        tapPeerOnMainScreen();
        // A failed status together with the disconnected state is treated as a failed connect. It
        // shows a toast, records no history and closes that GATT.
        shadowOf(peer).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE,
                BluetoothProfile.STATE_DISCONNECTED);
        idle();

        assertEquals("设备连接失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));
        assertTrue(DataManager.getInstance().getConnectionHistory().isEmpty());
        assertTrue(shadowOf(latestGatt()).isClosed());
    }

    @Test
    public void detailPageShowsTheStatusDisconnectsAndReconnects() {
        connectAndOpenDetail();
        Button connect = detail.findViewById(R.id.btn_connect);
        assertEquals("Sensor", text(R.id.tv_device_name));
        assertEquals("✅ 连接成功", text(R.id.tv_connection_status));
        assertEquals("断开", connect.getText().toString());
        // The monitor gets one listening marker per successful connect and is not cleared, so
        // after the reconnect below the count is 2.
        assertEquals(1, count(text(R.id.tv_received_send_data_monitor), "--- 开始监听数据"));

        // The same button disconnects while connected and reconnects while disconnected, and its
        // label follows the state.
        connect.performClick();
        idle();
        assertEquals("❌ 连接已断开", text(R.id.tv_connection_status));
        assertEquals("连接", connect.getText().toString());
        assertFalse(BleManager.getInstance().isDeviceConnected(MAC));

        connect.performClick();
        // The pending status is set at the click itself, before the peer answers.
        assertEquals("🔄 正在重新连接...", text(R.id.tv_connection_status));
        shadowOf(latestGatt()).notifyConnection(MAC);
        idle();
        assertEquals("✅ 连接成功", text(R.id.tv_connection_status));
        assertEquals("断开", connect.getText().toString());
        assertEquals(2, count(text(R.id.tv_received_send_data_monitor), "--- 开始监听数据"));

        // A disconnect started by the peer also closes the GATT.
        shadowOf(latestGatt()).notifyDisconnection(MAC);
        idle();
        assertEquals("❌ 连接已断开", text(R.id.tv_connection_status));
        assertTrue(shadowOf(latestGatt()).isClosed());
    }

    @Test
    public void sendWritesToTheWriteCharacteristicAndReportsIt() {
        connectAndOpenDetail();
        detail.findViewById(R.id.btn_send_zero).performClick();
        assertArrayEquals("0000".getBytes(StandardCharsets.UTF_8), shadowOf(latestGatt()).getLatestWrittenBytes());
        assertEquals("✅ 数据\"0000\"发送成功", text(R.id.tv_send_status));
        // Monitor lines read "[HH:MM:SS] 📤 value" plus a newline. The (?s) flag lets ".*" run
        // across earlier lines.
        assertTrue(text(R.id.tv_received_send_data_monitor).matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d] 📤 0000\n"));

        EditText input = detail.findViewById(R.id.et_input_data);
        // Multi-byte UTF-8 text is written as its UTF-8 bytes.
        input.setText("你好 BLE");
        detail.findViewById(R.id.btn_send_custom).performClick();
        assertArrayEquals("你好 BLE".getBytes(StandardCharsets.UTF_8), shadowOf(latestGatt()).getLatestWrittenBytes());
        assertTrue(text(R.id.tv_received_send_data_monitor).endsWith("📤 你好 BLE\n"));

        // An empty field sends nothing new, so the status still names the previous payload.
        input.setText("");
        detail.findViewById(R.id.btn_send_custom).performClick();
        assertEquals("✅ 数据\"你好 BLE\"发送成功", text(R.id.tv_send_status));
    }

    @Test
    public void aRefusedWriteAndADisconnectedDeviceAreReported() {
        connectAndOpenDetail();
        // The shadow makes the next write return this error code, and the page reports that write
        // as failed.
        shadowOf(latestGatt()).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED);
        detail.findViewById(R.id.btn_send_zero).performClick();
        assertEquals("❌ 数据发送失败", text(R.id.tv_send_status));

        // After disconnecting, the send button only shows a toast.
        detail.findViewById(R.id.btn_connect).performClick();
        detail.findViewById(R.id.btn_send_zero).performClick();
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedPacketsShowInTheTabChosenWhenTheyArrivedAndRepeatsAreDropped() throws Exception {
        connectAndOpenDetail();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristic.getDescriptor(CCCD).getValue());

        peerNotifies(new byte[]{0x01, (byte) 0xAB});
        // Switching the display format affects only later packets. The first packet keeps its hex
        // form "01 AB".
        detail.findViewById(R.id.btn_string).performClick();
        peerNotifies("Hi".getBytes(StandardCharsets.UTF_8));
        // The same payload repeated at once is dropped, so "Hi" appears once.
        peerNotifies("Hi".getBytes(StandardCharsets.UTF_8));

        String monitor = text(R.id.tv_received_send_data_monitor);
        assertTrue(monitor.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d] 📥 01 AB\n.*"));
        assertTrue(monitor.endsWith("] 📥 Hi\n"));
        assertEquals(1, count(monitor, "📥 Hi"));

        // After 510 ms the same payload counts as new and is shown again.
        Thread.sleep(510);
        peerNotifies("Hi".getBytes(StandardCharsets.UTF_8));
        assertEquals(2, count(text(R.id.tv_received_send_data_monitor), "📥 Hi"));

        // Once the page is left, packets (even one already on its way) no longer reach it.
        BluetoothGatt gatt = latestGatt();
        byte[] late = "Late".getBytes(StandardCharsets.UTF_8);
        characteristic.setValue(late);
        // This packet is dispatched before the page is destroyed, but its UI work only runs at the
        // idle after destroy. The final assertion shows that neither it nor "After" reaches the
        // monitor.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, late);
        detailController.pause().stop().destroy();
        idle();
        peerNotifies("After".getBytes(StandardCharsets.UTF_8));
        assertTrue(text(R.id.tv_received_send_data_monitor).endsWith("] 📥 Hi\n"));
    }

    @Test
    public void managerListsServicesReadsValuesAndClearsItsRepeatCache() {
        connectAndOpenDetail();
        BleManager manager = BleManager.getInstance();
        assertTrue(manager.isDeviceConnected(MAC));

        // Services come back as model objects with lower-case UUID strings and with the
        // characteristic's properties and descriptors listed.
        List<GattService> services = manager.getServices(MAC);
        assertEquals(1, services.size());
        assertEquals(SERVICE.toLowerCase(), services.get(0).getUuid());
        GattCharacteristic found = services.get(0).getCharacteristics().get(0);
        assertEquals(CHARACTERISTIC.toLowerCase(), found.getUuid());
        assertEquals(SERVICE.toLowerCase(), found.getServiceUuid());
        assertTrue(found.hasProperty("read") && found.hasProperty("write") && found.hasProperty("notify"));
        assertFalse(found.hasProperty("indicate"));
        assertEquals(CCCD.toString(), found.getDescriptors().get(0).getUuid());
        // An unknown device gets an empty list, not null.
        assertTrue(manager.getServices("BB:00:00:00:00:09").isEmpty());

        List<String> received = new ArrayList<>();
        manager.setDataReceiveListener((deviceId, serviceUuid, characteristicUuid, data) ->
                received.add(deviceId + " " + characteristicUuid + " " + new String(data, StandardCharsets.UTF_8)));
        characteristic.setValue("42".getBytes(StandardCharsets.UTF_8));
        // Both reads are accepted, yet the listener gets one delivery because the second identical
        // value is dropped as a repeat.
        assertTrue(manager.readCharacteristic(MAC, SERVICE, CHARACTERISTIC));
        assertTrue(manager.readCharacteristic(MAC, SERVICE, CHARACTERISTIC));
        idle();
        assertEquals(1, received.size());
        assertEquals(MAC + " " + CHARACTERISTIC.toLowerCase() + " 42", received.get(0));

        // Clearing the device's repeat cache lets the same "42" through again, which raises the
        // count to 2.
        manager.clearDataCache(MAC);
        manager.readCharacteristic(MAC, SERVICE, CHARACTERISTIC);
        idle();
        assertEquals(2, received.size());
    }

    @Test
    public void unknownServiceCharacteristicOrDeviceIsRefused() {
        connectAndOpenDetail();
        BleManager manager = BleManager.getInstance();
        String otherUuid = "0000180F-0000-1000-8000-00805F9B34FB";
        byte[] data = {1};

        // Each call returns false when the service, the characteristic or the device is not known.
        assertFalse(manager.readCharacteristic(MAC, otherUuid, CHARACTERISTIC));
        assertFalse(manager.readCharacteristic(MAC, SERVICE, otherUuid));
        assertFalse(manager.writeCharacteristic(MAC, otherUuid, CHARACTERISTIC, data));
        assertFalse(manager.writeCharacteristic(MAC, SERVICE, otherUuid, data));
        assertFalse(manager.enableNotification(MAC, otherUuid, CHARACTERISTIC));
        assertFalse(manager.enableNotification(MAC, SERVICE, otherUuid));
        assertFalse(manager.writeCharacteristic("BB:00:00:00:00:09", SERVICE, CHARACTERISTIC, data));
    }
}

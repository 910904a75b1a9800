/*
 * Checks what the app keeps through DataManager and UuidConfigManager: favourites, connection
 * history, per-device logs, typed settings and their defaults, the export text, the first-run
 * flag, and the UUID and scan-timeout settings. It also round-trips a BleDevice through a Parcel
 * and pins DataUtils' byte and time formats. Each test relies on fresh storage, so defaults such
 * as the first-run flag can be asserted.
 */
package com.seldato.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.seldato.ble.data.DataManager;
import com.seldato.ble.data.UuidConfigManager;
import com.seldato.ble.model.BleDevice;
import com.seldato.ble.model.DataLog;
import com.seldato.ble.model.UuidConfig;
import com.seldato.ble.utils.DataUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** DataManager and UuidConfigManager as BleApplication sets them up; DataUtils' forms. */
public class DataTest extends BaseAppTest {

    /**
     * Taken when the test instance is built, after Robolectric has started the application.
     */
    private final DataManager data = DataManager.getInstance();
    private final UuidConfigManager uuids = UuidConfigManager.getInstance();

    /**
     * The id doubles as the MAC address; all other fields stay at their defaults, timestamp 0
     * included.
     */
    private static BleDevice device(String id, String name) {
        BleDevice device = new BleDevice();
        device.setDeviceId(id);
        device.setMacAddress(id);
        device.setName(name);
        return device;
    }

    /**
     * Every log shares device AA, service ffe0, characteristic ffe1 and a successful write; only
     * the direction and bytes vary.
     */
    private static DataLog log(String direction, byte... bytes) {
        DataLog log = new DataLog();
        log.setDeviceId("AA");
        log.setServiceUuid("ffe0");
        log.setCharacteristicUuid("ffe1");
        log.setOperation("write");
        log.setDirection(direction);
        log.setData(bytes);
        log.setSuccess(true);
        return log;
    }

    /**
     * Saving a device whose id is already a favourite replaces it in its old place, so "Heart 2"
     * is first and the count stays 2. Stored favourites come back flagged as favourites.
     */
    @Test
    public void favouritesAreSavedUpdatedInPlaceListedAndRemoved() {
        BleDevice heart = device("AA:01", "Heart");
        heart.setRssi(-40);
        List<String> services = new ArrayList<>();
        services.add("0000180d-0000-1000-8000-00805f9b34fb");
        heart.setServiceUuids(services);
        assertTrue(data.saveFavoriteDevice(heart));
        data.saveFavoriteDevice(device("AA:02", "Lamp"));
        data.saveFavoriteDevice(device("AA:01", "Heart 2"));

        List<BleDevice> favourites = data.getFavoriteDevices();
        assertEquals(2, favourites.size());
        assertEquals("Heart 2", favourites.get(0).getName());
        assertTrue(favourites.get(0).isFavorite());

        data.removeFavoriteDevice("AA:01");
        assertEquals(1, data.getFavoriteDevices().size());
        assertEquals("AA:02", data.getFavoriteDevices().get(0).getDeviceId());
    }

    /**
     * 51 saves with ids ID0 to ID50 keep 50, newest first: ID50 is at index 0, ID0 has been
     * dropped and ID1 is last.
     */
    @Test
    public void historyIsNewestFirstAndKeepsFifty() {
        for (int i = 0; i < 51; i++) {
            data.saveConnectionHistory(device("ID" + i, "D" + i));
        }
        List<BleDevice> history = data.getConnectionHistory();
        assertEquals(50, history.size());
        assertEquals("ID50", history.get(0).getDeviceId());
        assertEquals("ID1", history.get(49).getDeviceId());
        // The helper leaves the timestamp at 0, so a positive value shows that saving stamps it.
        assertTrue(history.get(0).getTimestamp() > 0);
    }

    /**
     * Saving 1001 logs for AA keeps 1000. Index 5 still holds byte 5, so the list starts from the
     * first log saved and the 1001st is the one not kept. BB's two logs are stored separately, and
     * an unknown device gives an empty list.
     */
    @Test
    public void dataLogsAreKeptPerDeviceUpToAThousand() {
        List<DataLog> logs = new ArrayList<>();
        for (int i = 0; i < 1001; i++) {
            logs.add(log("send", (byte) i));
        }
        data.saveDataLogs("AA", logs);
        data.saveDataLogs("BB", logs.subList(0, 2));

        assertEquals(1000, data.getDataLogs("AA").size());
        assertEquals(2, data.getDataLogs("BB").size());
        assertArrayEquals(new byte[]{5}, data.getDataLogs("AA").get(5).getData());
        assertTrue(data.getDataLogs("CC").isEmpty());
    }

    /**
     * With fresh storage the defaults are auto-reconnect on, a 1000-entry log limit, hex format,
     * the RSSI filter shown and a -80 dBm threshold. Long and float values keep their types, while
     * a list is not stored and the default comes back.
     */
    @Test
    public void settingsHaveTypedValuesAndDefaults() {
        assertTrue(data.getAutoReconnect());
        assertEquals(1000, data.getDataLogLimit());
        assertEquals("hex", data.getDefaultDataFormat());
        assertTrue(data.getShowRssiFilter());
        assertEquals(-80, data.getRssiThreshold());

        data.saveSetting("long", 5L);
        data.saveSetting("float", 1.5f);
        data.saveSetting("list", new ArrayList<>());
        assertEquals(Long.valueOf(5L), data.getSetting("long", 0L));
        assertEquals(Float.valueOf(1.5f), data.getSetting("float", 0f));
        assertEquals("none", data.getSetting("list", "none"));
    }

    @Test
    public void exportListsEachLogWithHexAndAscii() {
        DataLog sent = log("send", (byte) 0x41, (byte) 0x0A);
        DataLog received = log("receive", (byte) 0xC8);
        String text = data.exportDataLogs(List.of(sent, received));

        assertTrue(text.startsWith("蓝牙BLE助手数据日志导出\n导出时间: "));
        assertTrue(text.contains("[1] " + DataUtils.formatDateTime(sent.getTimestamp()) + "\n设备: AA\n操作: WRITE (发送)\n"
                + "服务: ffe0\n特征值: ffe1\n状态: 成功\n数据: HEX: 41 0A\nASCII: A.\n"));
        assertTrue(text.contains("[2] "));
        assertTrue(text.contains("操作: WRITE (接收)"));
        assertTrue(text.contains("数据: HEX: C8\nASCII: .\n"));
    }

    @Test
    public void firstRunFlagIsClearedOnce() {
        assertTrue(data.isFirstRun());
        data.setFirstRunCompleted();
        assertFalse(data.isFirstRun());
    }

    /**
     * Identity, RSSI, favourite flag and service list all survive the parcel round trip.
     */
    @Test
    public void deviceTravelsThroughAParcel() {
        BleDevice heart = device("AA:01", "Heart");
        heart.setRssi(-61);
        heart.setFavorite(true);
        heart.setServiceUuids(List.of("180d"));
        Parcel parcel = Parcel.obtain();
        heart.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the CREATOR reads.
        parcel.setDataPosition(0);
        BleDevice copy = BleDevice.CREATOR.createFromParcel(parcel);

        assertEquals("AA:01", copy.getDeviceId());
        assertEquals("Heart", copy.getName());
        assertEquals(-61, copy.getRssi());
        assertTrue(copy.isFavorite());
        assertEquals(List.of("180d"), copy.getServiceUuids());
    }

    /**
     * The defaults are the FFE0 service and FFE1 characteristic in full 128-bit form, and reset
     * restores FFE1 as the write UUID after "c" was saved. validateUuid accepts the full
     * 36-character form in mixed case and rejects one character short, the four-digit short form,
     * empty text and null.
     */
    @Test
    public void uuidConfigIsSavedResetAndValidated() {
        UuidConfig config = uuids.getUuidConfig();
        assertEquals("0000FFE0-0000-1000-8000-00805F9B34FB", config.getServiceUuid());
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", config.getNotifyUuid());

        uuids.saveUuidConfig(new UuidConfig("a", "b", "c"));
        assertEquals("c", uuids.getUuidConfig().getWriteUuid());
        uuids.resetToDefault();
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", uuids.getUuidConfig().getWriteUuid());

        assertTrue(uuids.validateUuid("0000ffe0-0000-1000-8000-00805F9B34FB"));
        assertFalse(uuids.validateUuid("0000ffe0-0000-1000-8000-00805F9B34F"));
        assertFalse(uuids.validateUuid("FFE0"));
        assertFalse(uuids.validateUuid(""));
        assertFalse(uuids.validateUuid(null));
    }

    /**
     * The default scan timeout is 90 seconds. resetToDefault leaves a saved 30 in place, so the
     * timeout is kept apart from the UUID reset.
     */
    @Test
    public void scanTimeoutDefaultsToNinetySecondsAndIsSaved() {
        assertEquals(90, uuids.getScanTimeoutSeconds());
        uuids.saveScanTimeoutSeconds(30);
        assertEquals(30, uuids.getScanTimeoutSeconds());
        uuids.resetToDefault();
        assertEquals(30, uuids.getScanTimeoutSeconds());
    }

    @Test
    public void dataUtilsFormats() {
        // Bytes print as unsigned, so (byte) 0xAB and (byte) 0xFF show as AB and FF rather than as
        // negatives; an empty array gives an empty string.
        assertEquals("01 AB FF", DataUtils.bytesToHex(new byte[]{1, (byte) 0xAB, (byte) 0xFF}));
        assertEquals("", DataUtils.bytesToHex(new byte[0]));
        assertArrayEquals("你好".getBytes(StandardCharsets.UTF_8), DataUtils.stringToBytes("你好"));
        // The character encodes to three UTF-8 bytes, E4 BD A0, which the hex format shows and the
        // string format decodes back.
        assertEquals("E4 BD A0", DataUtils.formatData("你".getBytes(StandardCharsets.UTF_8), "hex"));
        assertEquals("你", DataUtils.formatData("你".getBytes(StandardCharsets.UTF_8), "string"));

        // The default time zone is pinned so the wall-clock output is fixed, then restored in
        // finally so later tests keep the machine's zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("11:00:00", DataUtils.formatTimestamp(1778554800000L));
            assertEquals("2026-05-12 11:00:00", DataUtils.formatDateTime(1778554800000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

/*
 * Stores the service, notify and write UUID strings and the scan timeout in their own private
 * SharedPreferences file. Values never saved fall back to a default UuidConfig and to
 * BleConstants.DEFAULT_SCAN_TIMEOUT_SECONDS. The manager is a lazily created singleton, and init
 * must run before any read or write, because every method that touches preferences uses the field
 * init assigns.
 */
package com.seldato.ble.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldato.ble.model.BleConstants;
import com.seldato.ble.model.UuidConfig;

public class UuidConfigManager {
    private static final String TAG = "UuidConfigManager";
    private static final String PREF_NAME = "uuid_config";
    private static final String KEY_SERVICE_UUID = "serviceUuid";
    private static final String KEY_NOTIFY_UUID = "notifyUuid";
    private static final String KEY_WRITE_UUID = "writeUuid";
    private static final String KEY_SCAN_TIMEOUT_SECONDS = "scanTimeoutSeconds";

    private static UuidConfigManager instance;
    private SharedPreferences preferences;
    private UuidConfig defaultConfig;
    private int defaultScanTimeoutSeconds;

    private UuidConfigManager() {
        defaultConfig = new UuidConfig();
        defaultScanTimeoutSeconds = BleConstants.DEFAULT_SCAN_TIMEOUT_SECONDS; // 默认扫描超时时间为 90 秒
    }

    public static synchronized UuidConfigManager getInstance() {
        if (instance == null) {
            instance = new UuidConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new object on each call and resolves each field separately, so a field never saved
     * takes its default while saved fields keep their stored values.
     */
    public UuidConfig getUuidConfig() {
        UuidConfig config = new UuidConfig();
        config.setServiceUuid(preferences.getString(KEY_SERVICE_UUID, defaultConfig.getServiceUuid()));
        config.setNotifyUuid(preferences.getString(KEY_NOTIFY_UUID, defaultConfig.getNotifyUuid()));
        config.setWriteUuid(preferences.getString(KEY_WRITE_UUID, defaultConfig.getWriteUuid()));
        return config;
    }

    /**
     * All three UUIDs go in one commit, so they are stored together or the call returns false.
     */
    public boolean saveUuidConfig(UuidConfig config) {
        return preferences.edit()
                .putString(KEY_SERVICE_UUID, config.getServiceUuid())
                .putString(KEY_NOTIFY_UUID, config.getNotifyUuid())
                .putString(KEY_WRITE_UUID, config.getWriteUuid())
                .commit();
    }

    /**
     * Writes the default values as explicit entries rather than removing the keys, and leaves the
     * scan timeout unchanged.
     */
    public boolean resetToDefault() {
        return saveUuidConfig(new UuidConfig());
    }

    /**
     * Accepts only the full hyphenated 8-4-4-4-12 hex form, in either case.
     * 12345678-1234-abcd-ABCD-123456789abc passes, while a short id such as 180d, or the same
     * digits without hyphens, fails.
     */
    public boolean validateUuid(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return false;
        }
        // 检查UUID格式
        return uuid.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    }

    public int getScanTimeoutSeconds() {
        return preferences.getInt(KEY_SCAN_TIMEOUT_SECONDS, defaultScanTimeoutSeconds);
    }

    /**
     * The value is stored as given, with no range check.
     */
    public boolean saveScanTimeoutSeconds(int seconds) {
        return preferences.edit().putInt(KEY_SCAN_TIMEOUT_SECONDS, seconds).commit();
    }

    /**
     * Returns a new default instance on each call, separate from the defaultConfig field.
     */
    public UuidConfig getDefaultConfig() {
        return new UuidConfig();
    }

    public int getDefaultScanTimeoutSeconds() {
        return defaultScanTimeoutSeconds;
    }
}

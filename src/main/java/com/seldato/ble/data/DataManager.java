/*
 * Persists favorite devices, connection history, per-device data logs and scalar settings in one
 * private SharedPreferences file, serializing lists to JSON with Gson. The single instance comes
 * from getInstance, and init must be called with a Context before any other method, because every
 * read and write goes through the preferences field that init assigns. List operations read the
 * whole stored list, change it in memory and write it back as one JSON string. Every write except
 * setFirstRunCompleted uses commit and returns whether the write succeeded. exportDataLogs turns a
 * log list into a plain-text report, and formatDataForExport renders each payload as hex and
 * printable ASCII.
 */
package com.seldato.ble.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldato.ble.model.BleDevice;
import com.seldato.ble.model.DataLog;
import com.seldato.ble.utils.DataUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private static final String TAG = "DataManager";
    /**
     * Every key below lives in this one file. clearAllData wipes only this file, so the UUID
     * settings that UuidConfigManager keeps under its own file name survive it.
     */
    private static final String PREF_NAME = "ble_assistant_data";
    
    // SharedPreferences键名
    private static final String KEY_FAVORITE_DEVICES = "favorite_devices";
    private static final String KEY_CONNECTION_HISTORY = "connection_history";
    private static final String KEY_DATA_LOG_LIMIT = "data_log_limit";
    private static final String KEY_AUTO_RECONNECT = "auto_reconnect";
    private static final String KEY_DEFAULT_DATA_FORMAT = "default_data_format";
    private static final String KEY_SHOW_RSSI_FILTER = "show_rssi_filter";
    private static final String KEY_RSSI_THRESHOLD = "rssi_threshold";
    private static final String KEY_FIRST_RUN = "first_run";
    
    /**
     * Created lazily under the class lock in getInstance, and it has no preferences until init
     * runs.
     */
    private static DataManager instance;
    private SharedPreferences preferences;
    private Gson gson;
    
    private DataManager() {
        gson = new Gson();
    }
    
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }
    
    /**
     * Must run before any other call, since preferences is assigned only here; a later call
     * replaces it with the file of the same name for the new Context.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    
    // ==================== 收藏设备管理 ====================
    
    /**
     * 保存收藏设备
     */
    public boolean saveFavoriteDevice(BleDevice device) {
        // The stored list is parsed into a fresh list, edited in memory and then rewritten whole
        // by saveFavorites.
        List<BleDevice> favorites = getFavoriteDevices();
        
        // 检查设备是否已存在
        int index = -1;
        // Devices match by deviceId only, and the first match wins, so an earlier duplicate keeps
        // its slot.
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getDeviceId().equals(device.getDeviceId())) {
                index = i;
                break;
            }
        }
        
        // This marks the caller's own object, so the flag is set on the instance passed in as well
        // as in the stored JSON.
        device.setFavorite(true);
        // A known device is replaced at its old position, which keeps favorites in insertion
        // order; a new device goes to the end.
        if (index >= 0) {
            // 更新设备信息
            favorites.set(index, device);
        } else {
            // 添加新设备
            favorites.add(device);
        }
        
        return saveFavorites(favorites);
    }
    
    /**
     * 移除收藏设备
     */
    public boolean removeFavoriteDevice(String deviceId) {
        List<BleDevice> favorites = getFavoriteDevices();
        
        // 过滤掉要删除的设备
        List<BleDevice> newFavorites = new ArrayList<>();
        // Drops every entry with this deviceId, including duplicates. An unknown id leaves the
        // list unchanged, but the list is still rewritten.
        for (BleDevice device : favorites) {
            if (!device.getDeviceId().equals(deviceId)) {
                newFavorites.add(device);
            }
        }
        
        return saveFavorites(newFavorites);
    }
    
    /**
     * 获取收藏设备列表
     */
    public List<BleDevice> getFavoriteDevices() {
        // A missing key defaults to an empty JSON array; the null check covers stored text that
        // parses to null.
        String json = preferences.getString(KEY_FAVORITE_DEVICES, "[]");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // BleDevice objects instead of maps.
        Type type = new TypeToken<List<BleDevice>>(){}.getType();
        List<BleDevice> devices = gson.fromJson(json, type);
        return devices != null ? devices : new ArrayList<>();
    }
    
    /**
     * 保存收藏设备列表
     */
    private boolean saveFavorites(List<BleDevice> favorites) {
        String json = gson.toJson(favorites);
        // commit writes synchronously and returns false if the write fails.
        return preferences.edit().putString(KEY_FAVORITE_DEVICES, json).commit();
    }
    
    // ==================== 连接历史管理 ====================
    
    /**
     * 保存连接历史
     */
    public boolean saveConnectionHistory(BleDevice device) {
        List<BleDevice> history = getConnectionHistory();
        
        // 检查设备是否已存在
        int index = -1;
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getDeviceId().equals(device.getDeviceId())) {
                index = i;
                break;
            }
        }
        
        // 更新时间戳
        device.setTimestamp(System.currentTimeMillis());
        
        // Every connection puts the device at the front, so the list is newest-first and a
        // reconnected device moves up from its old index.
        if (index >= 0) {
            // 移除旧记录
            history.remove(index);
        }
        // 添加到开头
        history.add(0, device);
        
        // 限制历史记录数量
        if (history.size() > 50) {
            // Keeps the 50 newest entries. With 50 stored and a new device added at the front, the
            // list holds 51, and subList(0, 50) drops the oldest one at index 50.
            history = history.subList(0, 50);
        }
        
        String json = gson.toJson(history);
        return preferences.edit().putString(KEY_CONNECTION_HISTORY, json).commit();
    }
    
    /**
     * 获取连接历史
     */
    public List<BleDevice> getConnectionHistory() {
        String json = preferences.getString(KEY_CONNECTION_HISTORY, "[]");
        Type type = new TypeToken<List<BleDevice>>(){}.getType();
        List<BleDevice> history = gson.fromJson(json, type);
        return history != null ? history : new ArrayList<>();
    }
    
    // ==================== 数据日志管理 ====================
    
    /**
     * 保存数据日志
     */
    public boolean saveDataLogs(String deviceId, List<DataLog> logs) {
        // Each device has its own key, so deviceId AA:BB gives data_logs_AA:BB. Saving replaces
        // that device's stored logs rather than merging with them.
        String key = "data_logs_" + deviceId;
        
        // 限制日志数量
        if (logs.size() > 1000) {
            // Keeps the first 1000 entries in list order and discards the tail.
            logs = logs.subList(0, 1000);
        }
        
        String json = gson.toJson(logs);
        return preferences.edit().putString(key, json).commit();
    }
    
    /**
     * 获取数据日志
     */
    public List<DataLog> getDataLogs(String deviceId) {
        String key = "data_logs_" + deviceId;
        String json = preferences.getString(key, "[]");
        Type type = new TypeToken<List<DataLog>>(){}.getType();
        List<DataLog> logs = gson.fromJson(json, type);
        return logs != null ? logs : new ArrayList<>();
    }
    
    // ==================== 应用设置管理 ====================
    
    /**
     * 保存设置
     */
    public boolean saveSetting(String key, Object value) {
        // The put method is chosen by the value's runtime class. A value of any other type, or
        // null, is not put, but commit still runs and returns its result.
        SharedPreferences.Editor editor = preferences.edit();
        
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        
        return editor.commit();
    }
    
    /**
     * 获取设置
     */
    public <T> T getSetting(String key, T defaultValue) {
        // The getter is picked from defaultValue's runtime class, so a null default skips every
        // branch and returns null. Under the SharedPreferences contract, a stored value of a
        // different type makes the getter throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(preferences.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(preferences.getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof String) {
            return (T) preferences.getString(key, (String) defaultValue);
        }
        return defaultValue;
    }
    
    // ==================== 便捷方法 ====================
    
    /**
     * 设置自动重连
     */
    public void setAutoReconnect(boolean autoReconnect) {
        saveSetting(KEY_AUTO_RECONNECT, autoReconnect);
    }
    
    /**
     * 获取自动重连设置
     */
    public boolean getAutoReconnect() {
        // Defaults to true when nothing has been saved. The boolean literal boxes to Boolean,
        // which selects the getBoolean branch.
        return getSetting(KEY_AUTO_RECONNECT, true);
    }
    
    /**
     * 设置日志数量限制
     */
    public void setDataLogLimit(int limit) {
        saveSetting(KEY_DATA_LOG_LIMIT, limit);
    }
    
    /**
     * 获取日志数量限制
     */
    public int getDataLogLimit() {
        // An Integer default selects getInt, and 1000 is returned until setDataLogLimit stores
        // another value.
        return getSetting(KEY_DATA_LOG_LIMIT, 1000);
    }
    
    /**
     * 设置默认数据格式
     */
    public void setDefaultDataFormat(String format) {
        saveSetting(KEY_DEFAULT_DATA_FORMAT, format);
    }
    
    /**
     * 获取默认数据格式
     */
    public String getDefaultDataFormat() {
        return getSetting(KEY_DEFAULT_DATA_FORMAT, "hex");
    }
    
    /**
     * 设置RSSI过滤显示
     */
    public void setShowRssiFilter(boolean showFilter) {
        saveSetting(KEY_SHOW_RSSI_FILTER, showFilter);
    }
    
    /**
     * 获取RSSI过滤设置
     */
    public boolean getShowRssiFilter() {
        return getSetting(KEY_SHOW_RSSI_FILTER, true);
    }
    
    /**
     * 设置RSSI阈值
     */
    public void setRssiThreshold(int threshold) {
        saveSetting(KEY_RSSI_THRESHOLD, threshold);
    }
    
    /**
     * 获取RSSI阈值
     */
    public int getRssiThreshold() {
        // Returns -80 when no threshold has been stored.
        return getSetting(KEY_RSSI_THRESHOLD, -80);
    }
    
    /**
     * 清空所有数据
     */
    public boolean clearAllData() {
        // Removes every key in this file: favorites, history, all per-device logs, settings, and
        // the first-run flag, which then reads true again.
        return preferences.edit().clear().commit();
    }
    
    /**
     * 导出数据日志为文本
     */
    public String exportDataLogs(List<DataLog> logs) {
        // The report is a header stamped with the current time, followed by one block per log,
        // each closed by a rule of 30 dashes. An empty list yields only the header.
        StringBuilder sb = new StringBuilder();
        sb.append("蓝牙BLE助手数据日志导出\n");
        sb.append("导出时间: ").append(DataUtils.formatDateTime(System.currentTimeMillis())).append("\n");
        // String.repeat needs Java 11 on the platform.
        sb.append("=".repeat(50)).append("\n\n");
        
        for (int i = 0; i < logs.size(); i++) {
            DataLog log = logs.get(i);
            // Numbering is 1-based, so the log at index 0 prints as [1].
            sb.append("[").append(i + 1).append("] ");
            sb.append(DataUtils.formatDateTime(log.getTimestamp())).append("\n");
            sb.append("设备: ").append(log.getDeviceId()).append("\n");
            // Only the direction value send gets the sending label; any other value, including
            // null, gets the receiving label.
            sb.append("操作: ").append(log.getOperation().toUpperCase())
                    .append(" (").append("send".equals(log.getDirection()) ? "发送" : "接收").append(")\n");
            sb.append("服务: ").append(log.getServiceUuid()).append("\n");
            sb.append("特征值: ").append(log.getCharacteristicUuid()).append("\n");
            sb.append("状态: ").append(log.isSuccess() ? "成功" : "失败").append("\n");
            // The error line is written only when an error is present.
            if (log.getError() != null) {
                sb.append("错误: ").append(log.getError()).append("\n");
            }
            sb.append("数据: ").append(formatDataForExport(log.getData())).append("\n");
            sb.append("-".repeat(30)).append("\n\n");
        }
        
        return sb.toString();
    }
    
    /**
     * 格式化数据用于导出
     */
    private String formatDataForExport(byte[] data) {
        // A null or empty payload gives an empty string, so the data line ends right after its
        // label.
        if (data == null || data.length == 0) {
            return "";
        }
        
        StringBuilder hex = new StringBuilder();
        StringBuilder ascii = new StringBuilder();
        
        for (byte b : data) {
            // Each byte prints as two uppercase hex digits and a space, with negative bytes shown
            // unsigned, so -1 prints as FF. trim later removes the final space.
            hex.append(String.format("%02X ", b));
            // Bytes 32 to 126 print as their characters and all others, including negatives, print
            // as a dot. Bytes 0x41 and 0x0A therefore give HEX 41 0A and ASCII A followed by a
            // dot.
            ascii.append((b >= 32 && b <= 126) ? (char) b : '.');
        }
        
        return "HEX: " + hex.toString().trim() + "\nASCII: " + ascii.toString();
    }
    
    /**
     * 检查是否首次运行
     */
    public boolean isFirstRun() {
        // Reads true until setFirstRunCompleted stores false, and reads true again after
        // clearAllData.
        return preferences.getBoolean(KEY_FIRST_RUN, true);
    }
    
    /**
     * 标记应用已启动过
     */
    public void setFirstRunCompleted() {
        // Uses apply, which writes in the background and returns nothing, unlike the commit calls
        // elsewhere in this class.
        preferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
    }
}

/*
 * Groups the fixed values for BLE scanning, connection timing, device state codes, standard and
 * default UUIDs, data format names and GATT operation names as static constants.
 */
package com.seldato.ble.model;

public class BleConstants {
    
    // 扫描配置
    public static final int SCAN_TIMEOUT = 90000; // 90秒（毫秒）
    /**
     * Kept equal by hand to SCAN_TIMEOUT, since 90000 ms is 90 s. Nothing derives one from the
     * other, so changing one means changing both.
     */
    public static final int DEFAULT_SCAN_TIMEOUT_SECONDS = 90; // 默认扫描时长90秒
    public static final int SCAN_INTERVAL = 1000;
    
    // 连接配置
    public static final int CONNECT_TIMEOUT = 10000; // 10秒（毫秒）
    public static final int MTU_SIZE = 512; // 最大 MTU
    
    // 设备状态
    public static final int DEVICE_STATE_DISCONNECTED = 0;
    public static final int DEVICE_STATE_CONNECTING = 1;
    public static final int DEVICE_STATE_CONNECTED = 2;
    public static final int DEVICE_STATE_DISCONNECTING = 3;
    
    // 服务UUID常量
    public static final String SERVICE_HEART_RATE = "0000180D-0000-1000-8000-00805F9B34FB";
    public static final String SERVICE_BATTERY = "0000180F-0000-1000-8000-00805F9B34FB";
    public static final String SERVICE_DEVICE_INFORMATION = "0000180A-0000-1000-8000-00805F9B34FB";
    
    // 默认UUID配置
    public static final String DEFAULT_SERVICE_UUID = "0000FFE0-0000-1000-8000-00805F9B34FB";
    public static final String DEFAULT_WRITE_UUID = "0000FFE1-0000-1000-8000-00805F9B34FB";
    /**
     * Same value as DEFAULT_WRITE_UUID, so by default one characteristic is used both to write and
     * to receive notifications.
     */
    public static final String DEFAULT_NOTIFY_UUID = "0000FFE1-0000-1000-8000-00805F9B34FB";
    
    // 数据格式
    public static final String DATA_FORMAT_HEX = "hex";
    public static final String DATA_FORMAT_STRING = "string";
    public static final String DATA_FORMAT_DECIMAL = "decimal";
    public static final String DATA_FORMAT_BINARY = "binary";
    
    // GATT操作类型
    public static final String GATT_OPERATION_WRITE = "write";
    public static final String GATT_OPERATION_READ = "read";
    public static final String GATT_OPERATION_NOTIFY = "notify";
    public static final String GATT_OPERATION_INDICATE = "indicate";
}

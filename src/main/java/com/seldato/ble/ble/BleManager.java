/*
 * Wraps the Android Bluetooth LE stack in one shared instance that scans for devices, opens GATT
 * connections, and moves bytes to and from characteristics. init must run first to fetch the
 * adapter and scanner. Scanning reports BleDevice records to a scan listener until stopScan runs
 * or the timeout fires. connectDevice opens a GATT connection whose callback fills the connection
 * maps and reports state changes; reads, writes and notifications then look up the gatt by device
 * address in connectedGatts. Values from notifications and reads pass through a 500 ms duplicate
 * filter keyed by device, service and characteristic, then are posted to the main thread for the
 * data listener.
 */
package com.seldato.ble.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.seldato.ble.model.BleConstants;
import com.seldato.ble.model.BleDevice;
import com.seldato.ble.model.GattService;
import com.seldato.ble.model.UuidConfig;
import com.seldato.ble.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙管理类（单例模式）
 * 负责BLE的扫描、连接、通信
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /**
     * Created by getInstance on its first call; nothing in this class ever clears it.
     */
    private static BleManager instance;
    
    /**
     * Set by init to the application context. The permission checks and connectGatt read it, so
     * they need init to have run.
     */
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback;
    
    /**
     * Set true only after the scanner has accepted the callback, and cleared by stopScan or by a
     * scan failure. While it is true, startScan refuses to start.
     */
    private boolean isScanning = false;
    /**
     * Only the latest timeout task is kept. stopScan removes it from the handler; if it stayed
     * posted, it could fire during a later scan and end that scan early, since the task only
     * checks isScanning.
     */
    private Runnable scanTimeoutTask;
    /**
     * Bound to the main looper, so everything posted here runs on the main thread, including the
     * scan timeout and the connection and data listener calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    // GATT callbacks use these maps from binder threads while the main thread does too.
    private Map<String, BluetoothGatt> connectedGatts = new ConcurrentHashMap<>();
    /**
     * Filled only when the connection callback reports connected, unlike connectedGatts, which
     * gets its entry as soon as connectGatt returns.
     */
    private Map<String, BleDevice> connectedDevices = new ConcurrentHashMap<>();
    // 数据缓存，用于去重
    private Map<String, DataCacheRecord> lastDataCache = new ConcurrentHashMap<>();
    
    // 回调接口
    private DeviceScanListener deviceScanListener;
    /**
     * One listener is shared by all connections. Each connectDevice call replaces it, so reports
     * for every device go to the listener of the most recent caller.
     */
    private ConnectionStateListener connectionStateListener;
    /**
     * Read in handleCharacteristicChange and read again when the posted delivery runs.
     */
    private DataReceiveListener dataReceiveListener;
    
    // 可配置的UUID
    private UuidConfig uuidConfig = new UuidConfig();
    
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private BleManager() {
    }
    
    /**
     * The lazy singleton is synchronized so two threads cannot create separate instances. The maps
     * are concurrent; other field access is not synchronized.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }
    
    /**
     * 初始化蓝牙
     */
    public boolean init(Context context) {
        // Keeps the application context so the long-lived singleton does not hold the caller's
        // activity or service.
        this.context = context.getApplicationContext();
        
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "无法获取 BluetoothManager");
            return false;
        }
        
        // init returns false at the first missing piece. A failure at the manager or adapter step
        // leaves bluetoothAdapter null, so isBluetoothEnabled reports false and startScan and
        // connectDevice stop at that check.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "设备不支持蓝牙");
            return false;
        }
        
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            Log.e(TAG, "无法获取 BluetoothLeScanner");
            return false;
        }
        
        Log.d(TAG, "蓝牙初始化成功");
        return true;
    }
    
    /**
     * 检查蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        // Checks for null so it can be called before init or after a failed init; in those cases
        // it returns false.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
    
    /**
     * 检查权限
     */
    public boolean hasBluetoothPermissions() {
        // From Android 12 (API S) both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted. On
        // earlier versions only fine location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) 
                    == PackageManager.PERMISSION_GRANTED &&
                   ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) 
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) 
                    == PackageManager.PERMISSION_GRANTED;
        }
    }
    
    /**
     * 设置UUID配置
     */
    public void setUuidConfig(UuidConfig config) {
        // The value is only stored here and handed back by getUuidConfig.
        this.uuidConfig = config;
    }
    
    public UuidConfig getUuidConfig() {
        return uuidConfig;
    }
    
    /**
     * 开始扫描设备
     */
    public boolean startScan(DeviceScanListener listener, long timeoutMillis) {
        // Returns false instead of restarting, so the first caller's listener and timeout stay in
        // effect.
        if (isScanning) {
            Log.d(TAG, "扫描已在进行中");
            return false;
        }
        
        if (!isBluetoothEnabled()) {
            Log.e(TAG, "蓝牙未开启");
            return false;
        }
        
        if (!hasBluetoothPermissions()) {
            Log.e(TAG, "没有蓝牙权限");
            return false;
        }
        
        // The listener is replaced before the scan starts. If the start then throws, the new
        // listener stays set while no scan runs.
        this.deviceScanListener = listener;
        
        try {
            // Low-latency mode scans most often, which finds devices faster at a higher power
            // cost.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            
            // A fresh callback is made for each scan. It is kept in a field because stopScan must
            // pass this same object back to the scanner.
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    handleScanResult(result);
                }
                
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        handleScanResult(result);
                    }
                }
                
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "扫描失败，错误码: " + errorCode);
                    // Clearing the flag lets startScan be called again after a failure.
                    isScanning = false;
                }
            };
            
            // init gets no scanner while Bluetooth is off, so it is fetched once Bluetooth is on.
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            // A null filter list means no filtering, so every advertising device in range is
            // reported.
            bluetoothLeScanner.startScan(null, settings, scanCallback);
            // Set only after startScan on the scanner returns without throwing, so a
            // SecurityException leaves isScanning false.
            isScanning = true;
            Log.d(TAG, "开始BLE扫描...");
            
            // 超时停止扫描
            scanTimeoutTask = () -> {
                if (isScanning) {
                    stopScan();
                }
            };
            handler.postDelayed(scanTimeoutTask, timeoutMillis);
            
            return true;
        } catch (SecurityException e) {
            Log.e(TAG, "启动扫描失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 停止扫描
     */
    public void stopScan() {
        // Returns at once when no scan runs or no scanner or callback was ever set, so repeated
        // calls do nothing.
        if (!isScanning || bluetoothLeScanner == null || scanCallback == null) {
            return;
        }
        
        try {
            bluetoothLeScanner.stopScan(scanCallback);
            // The flag and the timeout are cleared only if stopScan on the scanner does not throw.
            // After a SecurityException the scan still counts as running.
            isScanning = false;
            handler.removeCallbacks(scanTimeoutTask);
            Log.d(TAG, "停止BLE扫描");
        } catch (SecurityException e) {
            Log.e(TAG, "停止扫描失败: " + e.getMessage());
        }
    }
    
    /**
     * 处理扫描结果
     */
    private void handleScanResult(ScanResult result) {
        // No filtering of repeats is done here. Every result, including repeats for one address,
        // produces a new BleDevice for the listener, which must merge them by deviceId.
        BluetoothDevice device = result.getDevice();
        
        try {
            // 创建BleDevice对象
            BleDevice bleDevice = new BleDevice();
            // The MAC address serves as both deviceId and macAddress. connectDevice later passes
            // deviceId to getRemoteDevice, so it must stay a valid address.
            bleDevice.setDeviceId(device.getAddress());
            bleDevice.setMacAddress(device.getAddress());
            bleDevice.setName(device.getName() != null ? device.getName() : "未知设备");
            bleDevice.setRssi(result.getRssi());
            // Every result is marked connectable without reading any flag from the scan result.
            bleDevice.setConnectable(true);
            bleDevice.setTimestamp(System.currentTimeMillis());
            // 未连接
            bleDevice.setState(BleConstants.DEVICE_STATE_DISCONNECTED);
            
            // 从广播数据中获取信息
            if (result.getScanRecord() != null) {
                // The raw advertisement bytes are kept as received. The service UUID list is built
                // from the parsed record and stays empty when no UUIDs are advertised. When a
                // result has no scan record, neither field is set.
                bleDevice.setAdvertisementData(result.getScanRecord().getBytes());
                
                // 获取服务UUID列表
                List<String> serviceUuids = new ArrayList<>();
                if (result.getScanRecord().getServiceUuids() != null) {
                    for (ParcelUuid uuid : result.getScanRecord().getServiceUuids()) {
                        serviceUuids.add(uuid.getUuid().toString());
                    }
                }
                bleDevice.setServiceUuids(serviceUuids);
            }
            
            // 回调给上层
            if (deviceScanListener != null) {
                deviceScanListener.onDeviceFound(bleDevice);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "处理扫描结果失败: " + e.getMessage());
        }
    }
    
    /**
     * 连接设备
     */
    public boolean connectDevice(BleDevice bleDevice, ConnectionStateListener listener) {
        if (!isBluetoothEnabled()) {
            Log.e(TAG, "蓝牙未开启");
            return false;
        }
        
        if (!hasBluetoothPermissions()) {
            Log.e(TAG, "没有蓝牙权限");
            return false;
        }
        
        // deviceId is the key for connectedGatts and must equal the address the GATT callback
        // reads from gatt.getDevice(). That holds when deviceId was set from the MAC address, as
        // in handleScanResult.
        String address = bleDevice.getDeviceId();
        
        // 检查是否已连接
        if (connectedGatts.containsKey(address)) {
            Log.d(TAG, "设备已连接");
            return true;
        }
        
        this.connectionStateListener = listener;
        
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            // autoConnect is false, which requests a direct connection attempt. The callback
            // captures bleDevice and updates its state as the connection changes.
            BluetoothGatt gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    String deviceAddress = gatt.getDevice().getAddress();
                    
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.d(TAG, "设备已连接: " + deviceAddress);
                        // Overwrites the entry stored right after connectGatt with the same gatt
                        // object, so the map holds one gatt per address.
                        connectedGatts.put(deviceAddress, gatt);
                        // 已连接
                        bleDevice.setState(BleConstants.DEVICE_STATE_CONNECTED);
                        connectedDevices.put(deviceAddress, bleDevice);
                        
                        // 发现服务
                        try {
                            // The listener is not told here. The connected report waits for
                            // onServicesDiscovered, so callers hear of the connection only once
                            // services can be looked up.
                            gatt.discoverServices();
                        } catch (SecurityException e) {
                            Log.e(TAG, "发现服务失败: " + e.getMessage());
                        }
                        
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d(TAG, "设备已断开: " + deviceAddress);
                        // A remote or failed disconnect removes the address here, so later reads
                        // and writes report the device as not connected, and closes the gatt.
                        try {
                            gatt.close();
                        } catch (SecurityException e) {
                            Log.e(TAG, "断开设备失败: " + e.getMessage());
                        }
                        connectedGatts.remove(deviceAddress);
                        connectedDevices.remove(deviceAddress);
                        // 未连接
                        bleDevice.setState(BleConstants.DEVICE_STATE_DISCONNECTED);
                        
                        // Only the disconnect report is sent from this branch. If service
                        // discovery fails, no connected report is ever sent, and this is the next
                        // thing the listener hears.
                        if (connectionStateListener != null) {
                            handler.post(() -> connectionStateListener.onConnectionStateChanged(deviceAddress, false));
                        }
                    }
                }
                
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    // On any other status nothing is reported, and the device stays in both maps
                    // without a connected report.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.d(TAG, "服务发现成功: " + gatt.getServices().size() + " 个服务");
                        String deviceAddress = gatt.getDevice().getAddress();
                        if (connectionStateListener != null) {
                            handler.post(() -> connectionStateListener.onConnectionStateChanged(deviceAddress, true));
                        }
                    }
                }
                
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    Log.d(TAG, "onCharacteristicChanged 被调用");
                    // Notifications and read results share one path through
                    // handleCharacteristicChange, so both pass the duplicate filter and reach the
                    // data listener.
                    handleCharacteristicChange(gatt.getDevice().getAddress(), characteristic);
                }
                
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // This completes readCharacteristic: the boolean returned there only says
                        // the request was sent, and the value arrives here. Failed reads are
                        // dropped without any report.
                        handleCharacteristicChange(gatt.getDevice().getAddress(), characteristic);
                    }
                }
            });
            
            if (gatt != null) {
                // Stored before the link is up, so enableNotification, reads and writes already
                // find a gatt while the device is still connecting.
                connectedGatts.put(address, gatt);
                // 连接中
                bleDevice.setState(BleConstants.DEVICE_STATE_CONNECTING);
                return true;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "连接设备失败: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * 断开连接
     */
    public void disconnectDevice(String deviceId) {
        // An unknown deviceId does nothing.
        BluetoothGatt gatt = connectedGatts.get(deviceId);
        if (gatt != null) {
            try {
                // disconnect is followed at once by close, and the maps are cleared here rather
                // than in the callback. This method neither changes the BleDevice state nor calls
                // connectionStateListener.
                gatt.disconnect();
                gatt.close();
                // The entries are removed only if neither call throws. After a SecurityException
                // the gatt stays in the map.
                connectedGatts.remove(deviceId);
                connectedDevices.remove(deviceId);
                Log.d(TAG, "设备已断开: " + deviceId);
            } catch (SecurityException e) {
                Log.e(TAG, "断开设备失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 处理特征值变化（接收数据）
     */
    private void handleCharacteristicChange(String deviceId, BluetoothGattCharacteristic characteristic) {
        // Null or empty values are ignored and never reach the cache or the listener.
        byte[] data = characteristic.getValue();
        if (data == null || data.length == 0) {
            return;
        }
        
        String serviceUuid = characteristic.getService().getUuid().toString();
        String characteristicUuid = characteristic.getUuid().toString();
        // Comparison uses this hex string, so equal contents match even when the byte arrays are
        // different objects.
        String dataHex = DataUtils.bytesToHex(data);
        
        // 缓存键
        String cacheKey = deviceId + "-" + serviceUuid + "-" + characteristicUuid;
        
        // Example: value A is stored at t=1000. The same value at 1300 is skipped (300 < 500) and
        // leaves the record untouched, so at 1600 the gap is measured from 1000. That gap is 600,
        // so the value is delivered and becomes the new record. A different value is always
        // delivered.
        long currentTime = System.currentTimeMillis();
        DataCacheRecord lastRecord = lastDataCache.get(cacheKey);
        
        // 如果是重复数据且在500ms内，则忽略
        if (lastRecord != null && 
            lastRecord.data.equals(dataHex) && 
            (currentTime - lastRecord.timestamp) < 500) {
            Log.d(TAG, "重复数据，跳过: " + dataHex);
            return;
        }
        
        // 更新缓存
        lastDataCache.put(cacheKey, new DataCacheRecord(dataHex, currentTime));
        
        Log.d(TAG, "收到数据 - 设备: " + deviceId + ", 服务: " + serviceUuid + 
                   ", 特征值: " + characteristicUuid + ", 数据: " + dataHex);
        
        if (dataReceiveListener != null) {
            Log.d(TAG, "回调数据接收监听器");
            // GATT callbacks do not arrive on the main thread, so delivery is posted to the main
            // looper. The listener is read when the post runs, not when the data arrives; if it
            // has been cleared by then, the data goes nowhere.
            handler.post(() -> {
                DataReceiveListener listener = dataReceiveListener;
                if (listener != null) listener.onDataReceived(deviceId, serviceUuid, characteristicUuid, data);
            });
        } else {
            Log.w(TAG, "数据接收监听器为空，无法回调");
        }
    }
    
    /**
     * 获取设备的服务和特征值列表
     */
    public List<GattService> getServices(String deviceId) {
        // Returns an empty list, never null, when the device is unknown.
        List<GattService> services = new ArrayList<>();
        BluetoothGatt gatt = connectedGatts.get(deviceId);
        
        if (gatt != null) {
            try {
                for (BluetoothGattService service : gatt.getServices()) {
                    // Each platform service is wrapped in a GattService. The list reflects what
                    // the gatt has discovered at call time, so calling before onServicesDiscovered
                    // can give no services.
                    services.add(new GattService(service));
                }
            } catch (SecurityException e) {
                Log.e(TAG, "获取服务列表失败: " + e.getMessage());
            }
        }
        
        return services;
    }
    
    /**
     * 启用特征值通知
     */
    public boolean enableNotification(String deviceId, String serviceUuid, String characteristicUuid) {
        Log.d(TAG, "启用通知 - 设备: " + deviceId + ", 服务: " + serviceUuid + ", 特征值: " + characteristicUuid);
        
        BluetoothGatt gatt = connectedGatts.get(deviceId);
        if (gatt == null) {
            Log.e(TAG, "设备未连接");
            return false;
        }
        
        try {
            // UUID.fromString throws IllegalArgumentException for a malformed string. Only
            // SecurityException is caught here and in the read and write methods, so such input
            // reaches the caller.
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            
            if (service == null) {
                Log.e(TAG, "未找到服务: " + serviceUuid);
                Log.d(TAG, "可用服务:");
                for (BluetoothGattService svc : gatt.getServices()) {
                    Log.d(TAG, "  - " + svc.getUuid().toString());
                }
                return false;
            }
            
            BluetoothGattCharacteristic characteristic = 
                service.getCharacteristic(UUID.fromString(characteristicUuid));
            
            if (characteristic == null) {
                Log.e(TAG, "未找到特征值: " + characteristicUuid);
                Log.d(TAG, "可用特征值:");
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    Log.d(TAG, "  - " + ch.getUuid().toString());
                }
                return false;
            }
            
            // 检查特征值属性
            int properties = characteristic.getProperties();
            Log.d(TAG, "特征值属性: " + properties + " (NOTIFY=" + 
                  ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) + ")");
            
            // 启用本地通知
            boolean result = gatt.setCharacteristicNotification(characteristic, true);
            if (!result) {
                Log.e(TAG, "启用本地通知失败");
                return false;
            }
            Log.d(TAG, "启用本地通知成功");
            
            // 写入CCCD描述符启用通知
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
            if (descriptor != null) {
                boolean writeResult = descriptor.setValue(
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                Log.d(TAG, "设置描述符值: " + writeResult);
                
                // The write is asynchronous and its boolean result is not used. The true returned
                // below means only that the request was attempted, and a missing descriptor also
                // ends in true.
                gatt.writeDescriptor(descriptor);
                Log.d(TAG, "写入描述符请求已发送");
            } else {
                Log.w(TAG, "未找到CCCD描述符");
            }
            
            Log.d(TAG, "启用通知成功: " + characteristicUuid);
            return true;
        } catch (SecurityException e) {
            Log.e(TAG, "启用通知失败: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * 读取特征值
     */
    public boolean readCharacteristic(String deviceId, String serviceUuid, String characteristicUuid) {
        // Uses the same lookup chain as enableNotification: a missing gatt, service or
        // characteristic each returns false.
        BluetoothGatt gatt = connectedGatts.get(deviceId);
        if (gatt == null) {
            Log.e(TAG, "设备未连接");
            return false;
        }
        
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            if (service == null) {
                Log.e(TAG, "未找到服务: " + serviceUuid);
                return false;
            }
            
            BluetoothGattCharacteristic characteristic = 
                service.getCharacteristic(UUID.fromString(characteristicUuid));
            
            if (characteristic == null) {
                Log.e(TAG, "未找到特征值: " + characteristicUuid);
                return false;
            }
            
            // True only means the read was queued. The value reaches the data listener later
            // through onCharacteristicRead.
            return gatt.readCharacteristic(characteristic);
        } catch (SecurityException e) {
            Log.e(TAG, "读取特征值失败: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * 写入特征值（发送数据）
     */
    public boolean writeCharacteristic(String deviceId, String serviceUuid, String characteristicUuid, byte[] data) {
        BluetoothGatt gatt = connectedGatts.get(deviceId);
        if (gatt == null) {
            Log.e(TAG, "设备未连接");
            return false;
        }
        
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            if (service == null) {
                Log.e(TAG, "未找到服务: " + serviceUuid);
                return false;
            }
            
            BluetoothGattCharacteristic characteristic = 
                service.getCharacteristic(UUID.fromString(characteristicUuid));
            
            if (characteristic == null) {
                Log.e(TAG, "未找到特征值: " + characteristicUuid);
                return false;
            }
            
            // The value is set on the characteristic object before the write. The default write
            // type asks the device for an acknowledgement, and true means only that the request
            // was accepted, not that the device received the data.
            characteristic.setValue(data);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            return gatt.writeCharacteristic(characteristic);
        } catch (SecurityException e) {
            Log.e(TAG, "写入特征值失败: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * 发送字符串数据
     */
    public boolean sendData(String deviceId, String serviceUuid, String characteristicUuid, String data) {
        // DataUtils.stringToBytes decides the byte encoding; from there the path is the same as
        // writeCharacteristic.
        byte[] bytes = DataUtils.stringToBytes(data);
        return writeCharacteristic(deviceId, serviceUuid, characteristicUuid, bytes);
    }
    
    public void setDataReceiveListener(DataReceiveListener listener) {
        // May be set to null. Deliveries already posted then find no listener, and that data is
        // dropped.
        this.dataReceiveListener = listener;
    }
    
    public boolean isDeviceConnected(String deviceId) {
        // True from the moment connectDevice gets a gatt until a disconnect, including while the
        // link is still being set up.
        return connectedGatts.containsKey(deviceId);
    }
    
    public boolean isScanning() {
        return isScanning;
    }
    
    // ========== 回调接口 ==========
    
    public interface DeviceScanListener {
        /**
         * Called once per scan result with a new BleDevice, from handleScanResult.
         */
        void onDeviceFound(BleDevice device);
    }
    
    public interface ConnectionStateListener {
        /**
         * connected is true after service discovery succeeds and false after the link drops. Both
         * reports are posted to the main thread.
         */
        void onConnectionStateChanged(String deviceId, boolean connected);
    }
    
    public interface DataReceiveListener {
        /**
         * Called on the main thread with the characteristic's value, after the duplicate filter.
         */
        void onDataReceived(String deviceId, String serviceUuid, String characteristicUuid, byte[] data);
    }
    
    /**
     * 数据缓存记录
     */
    private static class DataCacheRecord {
        /**
         * Hex form of the last delivered value, compared as a string.
         */
        String data;
        /**
         * Milliseconds from System.currentTimeMillis at the moment the record was stored. Skipped
         * duplicates do not refresh it.
         */
        long timestamp;
        
        DataCacheRecord(String data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }
    }
    
    /**
     * 清除数据缓存
     */
    public void clearDataCache(String deviceId) {
        // Null clears the records for every device, so the next value on any characteristic is
        // delivered even if it repeats.
        if (deviceId == null) {
            lastDataCache.clear();
        } else {
            // 清除指定设备的缓存
            List<String> keysToRemove = new ArrayList<>();
            // Keys are gathered first and removed afterwards. A key is selected when it starts
            // with the given address, which is how handleCharacteristicChange builds every key.
            for (String key : lastDataCache.keySet()) {
                if (key.startsWith(deviceId)) {
                    keysToRemove.add(key);
                }
            }
            for (String key : keysToRemove) {
                lastDataCache.remove(key);
            }
        }
    }
}

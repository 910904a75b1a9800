/*
 * Screen for one BLE device: it takes the device and its connection flag from the launching
 * intent, lets the user connect or disconnect, writes text to the configured write characteristic
 * and shows sent and received data in a running text monitor. The connect, send and notify paths
 * all check the local isConnected flag and the device. They take service, write and notify UUIDs
 * from one UuidConfig. BLE callbacks are moved to the UI thread before they touch the views.
 * onCreate must run initManagers, then loadData, then initViews, because initViews uses the
 * manager, the config and the device.
 */
package com.seldato.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seldato.ble.ble.BleManager;
import com.seldato.ble.data.UuidConfigManager;
import com.seldato.ble.databinding.ActivityDeviceDetailBinding;
import com.seldato.ble.databinding.ItemDataLogBinding;
import com.seldato.ble.model.BleDevice;
import com.seldato.ble.model.DataLog;
import com.seldato.ble.model.UuidConfig;
import com.seldato.ble.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceDetailActivity extends AppCompatActivity {
    
    private ActivityDeviceDetailBinding binding;
    private BleManager bleManager;
    private UuidConfigManager uuidConfigManager;
    private DataLogAdapter dataLogAdapter;
    
    private BleDevice device;
    private boolean isConnected = false;
    /**
     * Any value other than "hex" is styled and formatted as the string view; changing it affects
     * only data received afterwards, not lines already in the monitor.
     */
    private String dataFormat = "hex";
    
    /**
     * Holds only send records here, newest first, because each one is inserted at index 0.
     */
    private List<DataLog> dataLogs = new ArrayList<>();
    /**
     * Every monitor line accumulates here and is never cleared in this class, so each append
     * re-sets the whole history on the TextView.
     */
    private StringBuilder receivedDataText = new StringBuilder();
    private int receivedDataCount = 0;
    
    // FFE1监听状态
    private boolean isListeningFFE1 = false;
    /**
     * Read once in initManagers; every send, read and notify call on this screen uses this
     * reference.
     */
    private UuidConfig uuidConfig;

    /**
     * Bound to the main looper; its pending callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 当前Tab状态
    private int currentTab = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeviceDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        initManagers();
        loadData();
        initViews();
    }
    
    private void initManagers() {
        bleManager = BleManager.getInstance();
        uuidConfigManager = UuidConfigManager.getInstance();
        uuidConfig = uuidConfigManager.getUuidConfig();
    }
    
    private void loadData() {
        // Null if the extra is missing, which is why every action below checks device first.
        device = getIntent().getParcelableExtra("device");
        // Defaults to false when the extra is absent, so the screen starts in the disconnected
        // state.
        isConnected = getIntent().getBooleanExtra("isConnected", false);
    }
    
    private void initViews() {
        if (device != null) {
            binding.tvDeviceName.setText(device.getName());
        }
        updateConnectionStatus();
        
        // 返回按钮
        binding.btnBack.setOnClickListener(v -> finish());

        // 连接/断开按钮
        binding.btnConnect.setOnClickListener(v -> {
            // Toggles on the local flag only; BleManager is not asked for the current state.
            if (isConnected) {
                disconnectDevice();
            } else {
                reconnectDevice();
            }
        });

        // 发送按钮
        binding.btnSendZero.setOnClickListener(v -> sendData("0000"));

        binding.btnSendCustom.setOnClickListener(v -> {
            String data = binding.etInputData.getText().toString();
            // Empty input is ignored, but the text is not trimmed, so whitespace-only input is
            // still sent.
            if (!data.isEmpty()) {
                sendData(data);
            }
        });

        // Tab切换
        binding.btnHex.setOnClickListener(v -> setDataFormat("hex"));
        binding.btnString.setOnClickListener(v -> setDataFormat("string"));
        // Applies the default "hex" tab styling at startup.
        setDataFormat(dataFormat);

        // 设置数据监听
        bleManager.setDataReceiveListener((receivedDeviceId, serviceUuid, characteristicUuid, data) -> {
            runOnUiThread(() -> {
                onDataReceived(receivedDeviceId, serviceUuid, characteristicUuid, data);
            });
        });

        // 自动开始监听FFE1特征值
        if (isConnected && device != null) {
            enableFFE1Listening();
        }
    }
    
    private void updateConnectionStatus() {
        if (isConnected) {
            binding.tvConnectionStatus.setText("✅ 连接成功");
            binding.tvConnectionStatus.setTextColor(getColor(R.color.success_color));
            binding.btnConnect.setText("断开");
            binding.btnConnect.setBackgroundColor(getColor(R.color.error_light));
        } else {
            binding.tvConnectionStatus.setText("❌ 连接已断开");
            binding.tvConnectionStatus.setTextColor(getColor(R.color.error_color));
            binding.btnConnect.setText("连接");
            binding.btnConnect.setBackgroundColor(getColor(R.color.success_light));
        }
    }
    
    private void switchTab(int position) {
        currentTab = position;
    }
    
    /**
     * Updates both buttons on each call, so exactly one of the two tabs appears selected.
     */
    private void setDataFormat(String format) {
        dataFormat = format;
        if (format.equals("hex")) {
            binding.btnHex.setSelected(true);
            binding.btnHex.setBackgroundColor(getColor(R.color.primary_color));
            binding.btnHex.setTextColor(getColor(android.R.color.white));
            binding.btnString.setSelected(false);
            binding.btnString.setBackgroundColor(getColor(R.color.tab_inactive_background));
            binding.btnString.setTextColor(getColor(R.color.tab_inactive_text));
        } else {
            binding.btnHex.setSelected(false);
            binding.btnHex.setBackgroundColor(getColor(R.color.tab_inactive_background));
            binding.btnHex.setTextColor(getColor(R.color.tab_inactive_text));
            binding.btnString.setSelected(true);
            binding.btnString.setBackgroundColor(getColor(R.color.primary_color));
            binding.btnString.setTextColor(getColor(android.R.color.white));
        }
    }
    
    private void disconnectDevice() {
        if (device != null) {
            // The flag is cleared straight after the request, without waiting for a disconnect
            // callback.
            bleManager.disconnectDevice(device.getDeviceId());
            isConnected = false;
            updateConnectionStatus();
        }
    }
    
    private void reconnectDevice() {
        if (device != null) {
            // Interim text; the connection callback or the failure branch below replaces it.
            binding.tvConnectionStatus.setText("🔄 正在重新连接...");
            // A false return means the attempt did not start; otherwise the result arrives later
            // through the callback, and on success notifications are enabled again for the new
            // connection.
            boolean started = bleManager.connectDevice(device, (deviceId, connected) -> {
                runOnUiThread(() -> {
                    isConnected = connected;
                    updateConnectionStatus();
                    if (connected) {
                        enableFFE1Listening();
                    }
                });
            });
            // isConnected is left unchanged here, so the button still offers to connect.
            if (!started) {
                binding.tvConnectionStatus.setText("❌ 连接失败");
            }
        }
    }
    
    private void enableFFE1Listening() {
        if (device != null && isConnected) {
            boolean success = bleManager.enableNotification(
                device.getDeviceId(), 
                uuidConfig.getServiceUuid(), 
                uuidConfig.getNotifyUuid()
            );
            // The flag is set only on success, and nothing in this class clears it, not even
            // disconnectDevice.
            if (success) {
                isListeningFFE1 = true;
                appendReceivedData("--- 开始监听数据 [" + getCurrentTime() + "] ---");
            }
        }
    }
    
    private void sendData(String data) {
        if (device == null || !isConnected) {
            Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // The raw input string is passed as is; the log below converts it separately with
        // DataUtils.stringToBytes.
        boolean success = bleManager.sendData(
            device.getDeviceId(),
            uuidConfig.getServiceUuid(),
            uuidConfig.getWriteUuid(),
            data
        );

        if (success) {
            binding.tvSendStatus.setText("✅ 数据\"" + data + "\"发送成功");
            
            // 记录发送日志
            appendReceivedData("[" + getCurrentTime() + "] 📤 " + data);
            
            DataLog log = new DataLog();
            log.setDeviceId(device.getDeviceId());
            log.setServiceUuid(uuidConfig.getServiceUuid());
            log.setCharacteristicUuid(uuidConfig.getWriteUuid());
            log.setOperation("write");
            log.setData(DataUtils.stringToBytes(data));
            log.setDirection("send");
            log.setSuccess(true);
            dataLogs.add(0, log);
            
        } else {
            binding.tvSendStatus.setText("❌ 数据发送失败");
        }
    }
    
    private void onDataReceived(String receivedDeviceId, String serviceUuid, String characteristicUuid, byte[] data) {
        // Uses the format selected at arrival time; for example, bytes that arrive while "hex" is
        // selected stay in hex even after the user switches to string.
        String result = DataUtils.formatData(data, dataFormat);
        Log.d("DeviceDetailActivity", "onDataReceived: " + result);
        appendReceivedData("[" + getCurrentTime() + "] 📥 " + result);
        // Counts received packets only; send operations do not change it.
        receivedDataCount++;
        updateDataCount();
    }
    
    private void appendReceivedData(String text) {
        receivedDataText.append(text).append("\n");
        binding.tvReceivedSendDataMonitor.setText(receivedDataText.toString());
    }
    
    /**
     * Reads from the notify UUID because the config supplies no separate read UUID; a toast
     * appears only when the call returns false.
     */
    private void testReadData() {
        if (device != null && isConnected) {
            boolean success = bleManager.readCharacteristic(
                device.getDeviceId(),
                uuidConfig.getServiceUuid(),
                uuidConfig.getNotifyUuid()
            );
            if (!success) {
                Toast.makeText(this, "读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private String getCurrentTime() {
        // Builds a new formatter on each call, so no SimpleDateFormat instance is shared between
        // calls.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理handler
        handler.removeCallbacksAndMessages(null);
        // Clears the receive listener so that callbacks arriving after destruction no longer reach
        // this activity's views.
        bleManager.setDataReceiveListener(null);
    }

    private void updateDataCount() {}

    // ================== 数据日志适配器 ==================
    private class DataLogAdapter extends RecyclerView.Adapter<DataLogAdapter.ViewHolder> {
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemDataLogBinding binding = ItemDataLogBinding.inflate(getLayoutInflater(), parent, false);
            return new ViewHolder(binding);
        }
        
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position 0 is the newest entry, since sendData inserts at the front of dataLogs.
            DataLog log = dataLogs.get(position);
            holder.bind(log);
        }
        
        @Override
        public int getItemCount() {
            return dataLogs.size();
        }
        
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ItemDataLogBinding binding;
            
            ViewHolder(ItemDataLogBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
            
            void bind(DataLog log) {
                // getOperation must be non-null here, or toUpperCase throws.
                binding.tvOperation.setText(log.getOperation().toUpperCase());
                binding.tvTime.setText(DataUtils.formatTimestamp(log.getTimestamp()));
                // Any direction other than "send", including null, is shown as received.
                binding.tvDirection.setText("send".equals(log.getDirection()) ? "📤" : "📥");
                binding.tvServiceUuid.setText("服务: " + log.getServiceUuid());
                binding.tvCharUuid.setText("特征值: " + log.getCharacteristicUuid());
                // Reads the activity's current dataFormat, so rows bound after a tab change use
                // the new format.
                binding.tvData.setText(DataUtils.formatData(log.getData(), dataFormat));

                int backgroundColor = "send".equals(log.getDirection()) ? 
                    getColor(R.color.log_send_background) : getColor(R.color.log_receive_background);
                binding.getRoot().setBackgroundColor(backgroundColor);
            }
        }
    }
}

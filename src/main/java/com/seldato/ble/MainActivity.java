/*
 * Main screen for scanning Bluetooth LE devices, filtering and marking them as favourites, editing
 * the UUID configuration, and connecting to a device before opening its detail screen; it also
 * shows splash and banner ads. Scan results from BleManager are posted to the UI thread into
 * addOrUpdateDevice, which merges them by device id into devices; filterDevices then rebuilds
 * filteredDevices, which the inner adapter and the list's click handlers both index by position. A
 * scan started from the button first checks that Bluetooth is on, then which permissions are
 * missing, then shows a rationale dialog and the system request, and only starts from
 * onRequestPermissionsResult once everything is granted. A main-looper handler holds the delayed
 * work (the scan-end button update and banner loads), and onDestroy cancels it.
 */
package com.seldato.ble;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.tools.util.ToolsUtil;
import com.seldato.ble.ad.config.TTAdManagerHolder;
import com.seldato.ble.ad.manager.SplashAdManager;
import com.seldato.ble.ble.BleManager;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.data.UuidConfigManager;
import com.seldato.ble.databinding.ActivityMainBinding;
import com.seldato.ble.databinding.ItemDeviceBinding;
import com.seldato.ble.model.BleDevice;
import com.seldato.ble.model.UuidConfig;
import com.seldato.ble.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private ActivityMainBinding binding;
    private BleManager bleManager;
    private DataManager dataManager;
    private UuidConfigManager uuidConfigManager;
    
    /**
     * Every device seen in the current scan, one entry per device id; startScan clears it and the
     * status text counts it.
     */
    private List<BleDevice> devices = new ArrayList<>();
    /**
     * The subset shown in the list; each filter pass replaces it with a new list, and the adapter
     * and both click listeners index it, so it must be the list the adapter last reported.
     */
    private List<BleDevice> filteredDevices = new ArrayList<>();
    /**
     * Favourites read from DataManager by loadData and again after each toggle; here they are used
     * only to mark incoming scan results by device id.
     */
    private List<BleDevice> favoriteDevices = new ArrayList<>();
    /**
     * Applied case-insensitively, and an empty value means no search filter; it changes only on an
     * editor action or the clear button, not on each keystroke.
     */
    private String searchText = "";
    /**
     * Loaded by loadData; the UUID dialog edits this same object in place before saving it.
     */
    private UuidConfig uuidConfig;
    
    private DeviceAdapter deviceAdapter;
    /**
     * Mirrors the checkbox; false hides devices whose name equals the fixed unknown-device label.
     */
    private boolean showUnknownDevices = false;
    // Delayed work of this screen (scan end, banner loads); onDestroy removes what is still pending.
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    
    // 权限请求码
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1001;

    /**
     * Managers are set up before anything that uses them, initViews creates the adapter that
     * startScan notifies, and loadData runs before autoStartScan so favourites are known when the
     * first results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        // 初始化管理器
        initManagers();
        
        // 初始化视图
        initViews();
        
        // 加载数据
        loadData();

        // 加载开屏广告
        loadSplashAdIfNeeded();

        // 自动开始扫描（如果有权限且蓝牙开启）
        autoStartScan();

        // 加载 Banner 广告
        initBannerAd();
    }
    
    /**
     * 开屏广告
     */
    private void loadSplashAdIfNeeded() {
        // Each of the three splash ad outcomes is only logged; nothing on this screen depends on
        // whether the splash ad shows.
        SplashAdManager.getInstance(this).loadAndShowAd(this, new SplashAdManager.SplashAdCallback() {
            @Override
            public void onLoaded() {
                Log.d(TAG, "开屏广告加载成功");
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e(TAG, "开屏广告失败: " + code + ", " + message);
            }

            @Override
            public void onLimited(int remainingSeconds) {
                Log.d(TAG, "开屏广告受限，剩余 " + remainingSeconds + " 秒");
            }
        });
    }
    /**
     * Banner广告
     */

    private static final String BANNER_AD_ID = "YOUR_BANNER_AD_ID";
    /**
     * The one banner ad this screen owns; a new load destroys the previous one, and dislike and
     * onDestroy destroy and clear it.
     */
    private TTNativeExpressAd mBannerAd;
    /**
     * True after a load that returned at least one ad; false after an empty result, a non-retried
     * error or a dislike.
     */
    private boolean mBannerAdLoaded = false;

    /**
     * When the SDK holder reports it is not initialised the container keeps its layout visibility;
     * otherwise the container is shown and the load runs 3 seconds later through the shared
     * handler, so onDestroy can cancel it if it is still pending.
     */
    private void initBannerAd() {
        if (!TTAdManagerHolder.isInit()) {
            Log.w(TAG, "广告SDK未初始化，跳过Banner广告加载");
            return;
        }
        binding.bannerContainer.setVisibility(View.VISIBLE);
        handler.postDelayed(this::loadBannerAd, 3000);
    }

    private void loadBannerAd() {
        // Requests a single banner with an express view size of 300 by 75.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(BANNER_AD_ID)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 75)
                .build();

        TTAdManagerHolder.get().createAdNative(this)
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "Banner广告加载失败: " + code + ", " + message);
                        // Error code 10089 schedules another load after 3 seconds with no limit on
                        // attempts, so the same code returned over and over makes it retry until
                        // the screen is destroyed. Any other code clears the banner container but
                        // leaves it visible.
                        if (code == 10089 && !isDestroyed()) {
                            handler.postDelayed(() -> loadBannerAd(), 3000L);
                        } else {
                            mBannerAdLoaded = false;
                            runOnUiThread(() -> binding.bannerContainer.removeAllViews());
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty result keeps any previous banner and its view in place
                        // and only marks the state as not loaded.
                        if (ads == null || ads.isEmpty()) {
                            Log.w(TAG, "Banner广告加载为空");
                            mBannerAdLoaded = false;
                            return;
                        }
                        // The earlier ad is destroyed before being replaced, so only one banner ad
                        // stays alive; without this a repeated load would leave the old one
                        // undestroyed.
                        if (mBannerAd != null) {
                            mBannerAd.destroy();
                        }
                        mBannerAd = ads.get(0);
                        // 30 * 1000 = 30000 milliseconds, so the banner's slide interval is 30
                        // seconds.
                        mBannerAd.setSlideIntervalTime(30 * 1000);
                        mBannerAdLoaded = true;
                        // Listeners are bound before the view is added to the container, so render
                        // and dislike events from the first display reach them.
                        bindBannerAdListener(mBannerAd);
                        View adView = mBannerAd.getExpressAdView();
                        // If the SDK returns no view, the ad is still kept and marked as loaded,
                        // but the container keeps whatever it held before.
                        if (adView != null) {
                            binding.bannerContainer.removeAllViews();
                            binding.bannerContainer.addView(adView);
                            Log.d(TAG, "Banner广告加载成功");
                        }
                    }
                });
    }

    /**
     * The interaction callbacks only log; the dislike selection is the one callback that changes
     * the screen.
     */
    private void bindBannerAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "Banner广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "Banner广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(TAG, "Banner广告渲染失败: " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, "Banner广告渲染成功");
            }
        });

        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                Log.d(TAG, "Banner广告 Dislike 弹窗展示");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                Log.d(TAG, "Banner广告 Dislike 选择: code=" + position
                        + ", option=" + value + ", enforce=" + enforce);
                // After a dislike choice the ad is destroyed and the container is set to GONE, so
                // unlike the error path it takes no layout space.
                if (mBannerAd != null) {
                    mBannerAd.destroy();
                    mBannerAd = null;
                }
                mBannerAdLoaded = false;
                binding.bannerContainer.removeAllViews();
                binding.bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Banner广告 Dislike 取消");
            }
        });
    }

    /**
     * 自动开始扫描
     */
    private void autoStartScan() {
        // Starts only when Bluetooth is on and no permission is missing; unlike the scan button it
        // shows no dialog otherwise, so a launch without permissions just leaves the list empty.
        if (bleManager.isBluetoothEnabled() && getMissingPermissions().isEmpty()) {
            startScan();
        }
    }
    
    /**
     * 初始化管理器
     */
    private void initManagers() {
        // Shared instances from getInstance; this screen keeps references and owns none of their
        // state.
        bleManager = BleManager.getInstance();
        dataManager = DataManager.getInstance();
        uuidConfigManager = UuidConfigManager.getInstance();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        // 设置列表适配器
        deviceAdapter = new DeviceAdapter();
        binding.listView.setAdapter(deviceAdapter);
        
        // 设备列表点击事件
        binding.listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes filteredDevices, the same list the adapter reports, so it is
            // the row that was tapped.
            BleDevice device = filteredDevices.get(position);
            connectDevice(device);
        });
        
        // 设备列表长按事件
        binding.listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning true marks the long press as handled, so a normal click (which would
            // connect) is not also delivered.
            BleDevice device = filteredDevices.get(position);
            toggleFavorite(device);
            return true;
        });
        
        // 显示未知设备开关
        binding.cbShowUnknown.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Filtering reruns over the full devices list, so hidden devices come back without a
            // new scan.
            showUnknownDevices = isChecked;
            filterDevices();
        });
        
        // 扫描按钮
        binding.btnScan.setOnClickListener(v -> {
            // One button toggles both ways: while scanning it stops; otherwise it goes through the
            // full Bluetooth and permission checks before starting.
            if (bleManager.isScanning()) {
                stopScan();
            } else {
                checkAndRequestPermissions();
            }
        });
        
        // 搜索编辑框
        binding.etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false leaves the editor's default action handling in place after the
            // filter is applied.
            searchText = binding.etSearch.getText().toString();
            filterDevices();
            return false;
        });
        
        // 清除搜索按钮
        binding.btnClearSearch.setOnClickListener(v -> {
            // Both the field and searchText are cleared, because the field's text is read into
            // searchText only on an editor action.
            binding.etSearch.setText("");
            searchText = "";
            filterDevices();
        });
        
        // UUID配置按钮
        binding.btnUuid.setOnClickListener(v -> showUuidConfigDialog());
        
        // 设置按钮
        binding.btnSettings.setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        });
        // 广告按钮点击打开ToolsUtil
        binding.btnAd.setOnClickListener(v -> ToolsUtil.start(this));
    }
    
    /**
     * 加载数据
     */
    private void loadData() {
        // Runs from onCreate and again in every onResume, so on launch it runs twice and the
        // latest saved values replace the in-memory ones whenever the screen comes back.
        uuidConfig = uuidConfigManager.getUuidConfig();
        favoriteDevices = dataManager.getFavoriteDevices();
    }
    
    /**
     * 检查并请求权限
     */
    private void checkAndRequestPermissions() {
        // If Bluetooth is off, the user is sent to its settings dialog and no permission prompt
        // appears.
        if (!bleManager.isBluetoothEnabled()) {
            showBluetoothDisabledDialog();
            return;
        }
        
        // An empty list starts the scan at once; otherwise a rationale dialog comes before the
        // system request.
        List<String> missingPermissions = getMissingPermissions();
        if (missingPermissions.isEmpty()) {
            startScan();
        } else {
            // 显示权限申请说明对话框
            showPermissionRationaleDialog(missingPermissions);
        }
    }
    
    /**
     * 显示权限申请说明对话框
     */
    private void showPermissionRationaleDialog(List<String> missingPermissions) {
        StringBuilder message = new StringBuilder();
        message.append("蓝牙BLE助手需要以下权限才能扫描和连接蓝牙设备：\n\n");
        
        // On Android 12 (API 31) and later the scan and connect permissions are listed; earlier
        // versions list fine location, the same split getMissingPermissions uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (missingPermissions.contains(Manifest.permission.BLUETOOTH_SCAN)) {
                message.append("• 蓝牙扫描权限 - 用于发现附近的蓝牙设备\n");
            }
            if (missingPermissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                message.append("• 蓝牙连接权限 - 用于连接蓝牙设备\n");
            }
        } else {
            if (missingPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                message.append("• 位置权限 - 用于扫描附近的蓝牙设备（Android系统要求）\n");
                message.append("\n说明：Android系统要求BLE扫描必须获取位置权限，");
                message.append("但本应用不会获取、存储或上传您的位置信息。\n");
            }
        }
        
        new AlertDialog.Builder(this)
                .setTitle("权限申请说明")
                .setMessage(message.toString())
                .setPositiveButton("允许", (dialog, which) -> {
                    // Only the missing permissions are requested, and the answer arrives in
                    // onRequestPermissionsResult under code 1001; the negative button closes the
                    // dialog without scanning.
                    requestPermissions(missingPermissions.toArray(new String[0]), REQUEST_BLUETOOTH_PERMISSIONS);
                })
                .setNegativeButton("拒绝", null)
                .show();
    }
    
    /**
     * 获取缺失的权限
     */
    private List<String> getMissingPermissions() {
        // Returns an empty list when everything needed for this Android version is granted.
        List<String> missingPermissions = new ArrayList<>();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) 
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) 
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        
        return missingPermissions;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            List<String> deniedPermissions = new ArrayList<>();
            boolean allGranted = true;
            
            // Any denial blocks the scan; for example, scan granted and connect denied gives
            // allGranted false and a dialog listing only the connect permission. An empty results
            // array leaves allGranted true and goes straight to startScan.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    deniedPermissions.add(permissions[i]);
                }
            }
            
            if (allGranted) {
                startScan();
            } else {
                // 显示权限被拒绝的说明
                showPermissionDeniedDialog(deniedPermissions);
            }
        }
    }
    
    /**
     * 显示权限被拒绝对话框
     */
    private void showPermissionDeniedDialog(List<String> deniedPermissions) {
        StringBuilder message = new StringBuilder();
        message.append("需要以下权限才能扫描BLE设备：\n\n");
        
        // Only the three known permissions get a line; the settings hint is appended in every
        // case.
        for (String permission : deniedPermissions) {
            if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)) {
                message.append("• 蓝牙扫描权限 - 用于发现附近的蓝牙设备\n");
            } else if (permission.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                message.append("• 蓝牙连接权限 - 用于连接蓝牙设备\n");
            } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                message.append("• 位置权限 - Android 11及以下版本BLE扫描需要\n");
            }
        }
        
        message.append("\n请在设置中授予这些权限。");
        
        new AlertDialog.Builder(this)
                .setTitle("权限不足")
                .setMessage(message.toString())
                .setPositiveButton("去设置", (dialog, which) -> {
                    // 跳转到应用设置页面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI opens this app's own details page in system settings.
                    intent.setData(android.net.Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 开始扫描
     */
    private void startScan() {
        // Checked again because startScan is also reached from autoStartScan and the permission
        // result, and Bluetooth may have been switched off while a dialog was open.
        if (!bleManager.isBluetoothEnabled()) {
            // 显示蓝牙未开启的提示
            showBluetoothDisabledDialog();
            return;
        }
        
        // Both lists are cleared and the adapter notified before scanning, so no stale rows remain
        // and the adapter's count matches its list.
        devices.clear();
        filteredDevices.clear();
        deviceAdapter.notifyDataSetChanged();
        
        // The timeout is read in seconds on each scan; for example 10 becomes 10000 ms, used both
        // for BleManager and for the delayed button update.
        int durationSeconds = uuidConfigManager.getScanTimeoutSeconds();
        boolean success = bleManager.startScan(device -> {
            // Each result is posted to the UI thread because addOrUpdateDevice changes the lists
            // the adapter reads.
            runOnUiThread(() -> addOrUpdateDevice(device));
        }, durationSeconds * 1000L);
        
        if (success) {
            updateScanButton(true);
            // BleManager ends the scan by itself after the duration; the button and status follow.
            handler.postDelayed(() -> {
                // The isScanning guard stops a delayed check left from an earlier scan from
                // resetting the button while a newer scan, started within that window, is still
                // running.
                if (!bleManager.isScanning()) updateScanButton(false);
            }, durationSeconds * 1000L);
        } else {
            Toast.makeText(this, "启动扫描失败，请检查权限设置", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 停止扫描
     */
    private void stopScan() {
        // Also called from connectDevice and onDestroy, whether or not a scan is running; the
        // button is reset either way.
        bleManager.stopScan();
        updateScanButton(false);
    }
    
    /**
     * 添加或更新设备
     */
    private void addOrUpdateDevice(BleDevice device) {
        // 检查是否已在收藏列表中
        for (BleDevice favorite : favoriteDevices) {
            // The favourite flag is set on the incoming object, which is the one stored below, so
            // the mark survives each replacement; a match only ever sets the flag here, never
            // clears it.
            if (favorite.getDeviceId().equals(device.getDeviceId())) {
                device.setFavorite(true);
                break;
            }
        }
        
        // 检查设备列表中是否已存在
        int existingIndex = -1;
        for (int i = 0; i < devices.size(); i++) {
            // Linear search by device id: a device seen again replaces its entry at the same
            // position, and a new one is appended at the end.
            if (devices.get(i).getDeviceId().equals(device.getDeviceId())) {
                existingIndex = i;
                break;
            }
        }
        
        if (existingIndex >= 0) {
            // 更新现有设备信息
            devices.set(existingIndex, device);
        } else {
            // 添加新设备
            devices.add(device);
        }
        
        // 过滤设备列表
        filterDevices();
        // The status count uses all found devices, not just the filtered ones.
        updateScanStatusText();
    }
    
    /**
     * 过滤设备列表
     */
    private void filterDevices() {
        // A new list is built on each pass instead of clearing the old one; the adapter reads the
        // field, so it sees the new list when notified.
        filteredDevices = new ArrayList<>();
        
        // Lowercased once per pass, with null meaning no search; for example "AB" becomes "ab" and
        // matches the name "Abc" or a MAC address containing "AB".
        String lowerSearch = TextUtils.isEmpty(searchText) ? null : searchText.toLowerCase();
        
        for (BleDevice device : devices) {
            // 显示/隐藏未知设备
            if (!showUnknownDevices && "未知设备".equals(device.getName())) {
                continue;
            }
            
            // 搜索过滤
            if (lowerSearch != null) {
                // Name, device id and MAC address are each lowercased, so all three must be
                // non-null here; any one containing the search text keeps the device.
                boolean matches = device.getName().toLowerCase().contains(lowerSearch) ||
                        device.getDeviceId().toLowerCase().contains(lowerSearch) ||
                        device.getMacAddress().toLowerCase().contains(lowerSearch);
                if (!matches) {
                    continue;
                }
            }
            
            filteredDevices.add(device);
        }
        
        deviceAdapter.notifyDataSetChanged();
    }
    
    /**
     * 更新扫描按钮状态
     */
    private void updateScanButton(boolean scanning) {
        // The text and colour change first; updateScanStatusText writes only while BleManager
        // reports a scan in progress.
        if (scanning) {
            binding.btnScan.setText("停止扫描");
            binding.btnScan.setBackgroundColor(ContextCompat.getColor(this, R.color.error_color));
            
            // 更新扫描状态文本
            updateScanStatusText();
            binding.tvScanStatus.setVisibility(View.VISIBLE);
        } else {
            binding.btnScan.setText("扫描所有BLE设备");
            binding.btnScan.setBackgroundColor(ContextCompat.getColor(this, R.color.scan_button_color));
            binding.tvScanStatus.setVisibility(View.GONE);
        }
    }
    
    /**
     * 更新扫描状态文本
     */
    private void updateScanStatusText() {
        // When no scan is running nothing is written, and updateScanButton hides the status view,
        // which keeps its last text.
        if (bleManager.isScanning()) {
            binding.tvScanStatus.setText("🔍 扫描中... 已发现 " + devices.size() + " 个设备");
        }
    }
    
    /**
     * 显示蓝牙未开启对话框
     */
    private void showBluetoothDisabledDialog() {
        new AlertDialog.Builder(this)
                .setTitle("蓝牙未开启")
                .setMessage("扫描BLE设备需要开启蓝牙功能，请前往设置开启蓝牙后重试。")
                .setPositiveButton("去设置", (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                })
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 显示UUID配置对话框
     */
    private void showUuidConfigDialog() {
        // 加载对话框布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_uuid_config, null);
        
        // 获取控件
        android.widget.EditText etServiceUuid = dialogView.findViewById(R.id.et_service_uuid);
        // The three fields are filled from the in-memory uuidConfig, which loadData refreshes on
        // each resume.
        android.widget.EditText etNotifyUuid = dialogView.findViewById(R.id.et_notify_uuid);
        android.widget.EditText etWriteUuid = dialogView.findViewById(R.id.et_write_uuid);
        
        // 设置当前UUID配置
        etServiceUuid.setText(uuidConfig.getServiceUuid());
        etNotifyUuid.setText(uuidConfig.getNotifyUuid());
        etWriteUuid.setText(uuidConfig.getWriteUuid());
        
        // 创建对话框
        new AlertDialog.Builder(this)
                .setTitle("UUID 配置")
                .setView(dialogView)
                .setPositiveButton("保存", (dialog, which) -> {
                    // Values are saved exactly as typed, empty strings included; no format check
                    // happens here before saveUuidConfig persists them.
                    uuidConfig.setServiceUuid(etServiceUuid.getText().toString());
                    uuidConfig.setNotifyUuid(etNotifyUuid.getText().toString());
                    uuidConfig.setWriteUuid(etWriteUuid.getText().toString());
                    
                    uuidConfigManager.saveUuidConfig(uuidConfig);
                    Toast.makeText(this, "UUID配置保存成功", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .setNeutralButton("重置默认", (dialog, which) -> {
                    // After the reset the in-memory config is replaced with the manager's
                    // defaults, so the next dialog shows them.
                    uuidConfigManager.resetToDefault();
                    uuidConfig = uuidConfigManager.getUuidConfig();
                    Toast.makeText(this, "已重置为默认配置", Toast.LENGTH_SHORT).show();
                })
                .show();
    }
    
    /**
     * 连接设备
     */
    private void connectDevice(BleDevice device) {
        // The scan stops before any permission check, so it stays stopped even when the connection
        // is not attempted.
        stopScan();
        
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Below Android 12 there is no runtime check here before connecting.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) 
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "需要蓝牙连接权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        // When the callback reports a connection, history is saved before the detail screen opens,
        // with the device passed under "device", which requires BleDevice to be Parcelable or
        // Serializable for putExtra.
        boolean success = bleManager.connectDevice(device, (message, connected) -> {
            runOnUiThread(() -> {
                if (connected) {
                    // 保存连接历史
                    dataManager.saveConnectionHistory(device);
                    
                    // 跳转到设备详情页面
                    Intent intent = new Intent(this, DeviceDetailActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("isConnected", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "设备连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
        
        // False means the connection could not even be started; later failures are reported by the
        // callback's own toast.
        if (!success) {
            Toast.makeText(this, "启动连接失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 切换收藏状态
     */
    private void toggleFavorite(BleDevice device) {
        // When adding, the flag is set before saving so the stored copy already carries it;
        // removal goes by device id.
        if (device.isFavorite()) {
            dataManager.removeFavoriteDevice(device.getDeviceId());
            device.setFavorite(false);
        } else {
            device.setFavorite(true);
            dataManager.saveFavoriteDevice(device);
        }
        
        // 更新列表
        favoriteDevices = dataManager.getFavoriteDevices();
        deviceAdapter.notifyDataSetChanged();
    }
    
    /**
     * Also runs right after onCreate, which is why loadData runs twice on launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 重新加载配置
        loadData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning stops after super.onDestroy, so no further callbacks post UI work for this
        // activity. Pending scan-end and banner work is removed and the banner ad destroyed too.
        stopScan();
        handler.removeCallbacksAndMessages(null);
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }
    
    /**
     * 设备列表适配器
     */
    private class DeviceAdapter extends BaseAdapter {
        
        /**
         * Counts filteredDevices, the same list the click listeners index, so positions line up.
         */
        @Override
        public int getCount() {
            return filteredDevices.size();
        }
        
        @Override
        public Object getItem(int position) {
            return filteredDevices.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across filter passes.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemDeviceBinding itemBinding;
            View view;
            
            // New rows store their binding as the view tag and recycled rows read it back, so each
            // row is inflated only once; every field is set below because a recycled row still
            // shows the previous device's values.
            if (convertView == null) {
                itemBinding = ItemDeviceBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                view = itemBinding.getRoot();
                view.setTag(itemBinding);
            } else {
                itemBinding = (ItemDeviceBinding) convertView.getTag();
                view = convertView;
            }
            
            BleDevice device = filteredDevices.get(position);
            
            // 设置设备信息
            itemBinding.tvName.setText(device.getName());
            itemBinding.tvMac.setText(device.getMacAddress());
            itemBinding.tvRssi.setText(device.getRssi() + " dBm");
            
            // RSSI颜色
            int rssiColorRes;
            // Thresholds are strict: -49 is strong, -50 and -69 are medium, and -70 or weaker is
            // weak.
            if (device.getRssi() > -50) {
                rssiColorRes = R.color.rssi_strong_color;
            } else if (device.getRssi() > -70) {
                rssiColorRes = R.color.rssi_medium_color;
            } else {
                rssiColorRes = R.color.rssi_weak_color;
            }
            itemBinding.tvRssi.setTextColor(ContextCompat.getColor(MainActivity.this, rssiColorRes));
            
            // 收藏图标
            itemBinding.ivFavorite.setVisibility(device.isFavorite() ? View.VISIBLE : View.GONE);
            
            // 服务数量
            if (device.getServiceUuids() != null && !device.getServiceUuids().isEmpty()) {
                // A null or empty service list hides this text; for example three service UUIDs
                // show a count of 3.
                itemBinding.tvServices.setText("服务: " + device.getServiceUuids().size() + " 个");
                itemBinding.tvServices.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so a recycled row does not keep the previous device's service
                // count.
                itemBinding.tvServices.setVisibility(View.GONE);
            }
            
            // 时间
            itemBinding.tvTime.setText(DataUtils.formatTimestamp(device.getTimestamp()));
            
            return view;
        }
    }
}

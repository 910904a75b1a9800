/*
 * Application subclass whose onCreate, which runs at process start before any activity is created,
 * initializes the BLE, data and UUID-configuration singletons with the application context.
 */
package com.seldato.ble;

import android.app.Application;

import com.seldato.ble.ble.BleManager;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.data.UuidConfigManager;

public class BleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        // 初始化BLE管理器
        BleManager.getInstance().init(this);
        
        // 初始化数据管理器
        DataManager.getInstance().init(this);
        
        // 初始化UUID配置管理器
        UuidConfigManager.getInstance().init(this);
    }
}

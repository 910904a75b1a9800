/*
 * Shows the current scan timeout from UuidConfigManager and the RSSI threshold, log limit, data
 * format and two switches from DataManager, and lets the user change each one. Dialog edits write
 * straight to the owning manager and then call loadSettings, so the labels are re-read from
 * storage rather than kept in the activity. The switches save as they change. The three numeric
 * settings share one dialog helper that takes the layout, field id, current value and a save
 * callback. Clearing all data and opening the policy page or the ad demo are the remaining
 * actions.
 */
package com.seldato.ble;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.seldato.ble.ad.activity.SplashAdDemoActivity;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.data.UuidConfigManager;
import com.seldato.ble.model.BleConstants;

import java.util.function.IntConsumer;

/**
 * 设置页面
 * Scan timeout (UuidConfigManager), RSSI, log, format and reconnect settings (DataManager),
 * clearing all data, the privacy policy and the splash ad demo.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Owns the RSSI threshold, log limit, data format, auto-reconnect and RSSI-filter values; the
     * scan timeout lives in uuidConfigManager instead.
     */
    private DataManager dataManager;
    private UuidConfigManager uuidConfigManager;

    /**
     * Summary labels and switches that loadSettings fills; they are looked up once in onCreate.
     */
    private TextView tvScanTimeout;
    private TextView tvRssiThreshold;
    private TextView tvLogLimit;
    private TextView tvDataFormat;
    private CompoundButton switchAutoReconnect;
    private CompoundButton switchRssiFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        dataManager = DataManager.getInstance();
        uuidConfigManager = UuidConfigManager.getInstance();

        tvScanTimeout = findViewById(R.id.tv_scan_timeout);
        tvRssiThreshold = findViewById(R.id.tv_rssi_threshold);
        tvLogLimit = findViewById(R.id.tv_log_limit);
        tvDataFormat = findViewById(R.id.tv_data_format);
        switchAutoReconnect = findViewById(R.id.switch_auto_reconnect);
        switchRssiFilter = findViewById(R.id.switch_rssi_filter);

        // Runs before the switch listeners are attached, so setting the initial checked state does
        // not call back into DataManager.
        loadSettings();

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // The current value is read when the row is clicked, not when onCreate runs, so the dialog
        // opens with whatever was last saved.
        findViewById(R.id.item_scan_timeout).setOnClickListener(v -> showNumberDialog("扫描超时（秒）",
                R.layout.dialog_scan_timeout, R.id.et_timeout, uuidConfigManager.getScanTimeoutSeconds(),
                uuidConfigManager::saveScanTimeoutSeconds));

        // The threshold is a negative dBm value, e.g. -80; Integer.parseInt accepts the leading
        // minus sign.
        findViewById(R.id.item_rssi_threshold).setOnClickListener(v -> showNumberDialog("RSSI阈值（dBm）",
                R.layout.dialog_rssi_threshold, R.id.et_rssi, dataManager.getRssiThreshold(),
                dataManager::setRssiThreshold));

        findViewById(R.id.item_log_limit).setOnClickListener(v -> showNumberDialog("数据日志上限",
                R.layout.dialog_log_limit, R.id.et_limit, dataManager.getDataLogLimit(),
                dataManager::setDataLogLimit));

        findViewById(R.id.item_data_format).setOnClickListener(v -> showDataFormatDialog());

        // Switches save on every change with no dialog or toast. When a later loadSettings call
        // changes a switch, the change passes through these listeners and writes the value it just
        // read back.
        switchAutoReconnect.setOnCheckedChangeListener(
                (buttonView, isChecked) -> dataManager.setAutoReconnect(isChecked));
        switchRssiFilter.setOnCheckedChangeListener(
                (buttonView, isChecked) -> dataManager.setShowRssiFilter(isChecked));

        findViewById(R.id.btn_clear_data).setOnClickListener(v -> showClearDataDialog());

        // Opens the policy address in whichever app handles ACTION_VIEW for that URI.
        findViewById(R.id.item_privacy_policy).setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyPolicyActivity.PRIVACY_POLICY_URL))));

        findViewById(R.id.item_splash_ad_demo).setOnClickListener(
                v -> startActivity(new Intent(this, SplashAdDemoActivity.class)));
    }

    /**
     * 显示当前设置
     */
    private void loadSettings() {
        // Each label is the stored value plus a unit (seconds, dBm, entries); the format name is
        // upper-cased, so "hex" shows as HEX.
        tvScanTimeout.setText(uuidConfigManager.getScanTimeoutSeconds() + " 秒");
        tvRssiThreshold.setText(dataManager.getRssiThreshold() + " dBm");
        tvLogLimit.setText(dataManager.getDataLogLimit() + " 条");
        tvDataFormat.setText(dataManager.getDefaultDataFormat().toUpperCase());
        switchAutoReconnect.setChecked(dataManager.getAutoReconnect());
        switchRssiFilter.setChecked(dataManager.getShowRssiFilter());
    }

    /**
     * A dialog with one number field; what is typed is saved only when it is a whole number.
     */
    private void showNumberDialog(String title, int layoutId, int editTextId, int current, IntConsumer save) {
        // Each numeric setting has its own layout, so the field is found by the id passed in
        // rather than a fixed one.
        View dialogView = getLayoutInflater().inflate(layoutId, null);
        EditText editText = dialogView.findViewById(editTextId);
        editText.setText(String.valueOf(current));

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton("保存", (dialog, which) -> {
                    int value;
                    try {
                        // Surrounding spaces are trimmed first, so " 30 " saves 30. Empty text,
                        // decimals such as 12.5, or a number outside int range throw here and
                        // leave the setting unchanged.
                        value = Integer.parseInt(editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // The dialog still closes after this, since AlertDialog buttons dismiss by
                        // default; the user must reopen it to try again.
                        Toast.makeText(this, "请输入有效的数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // No range is checked here; any int that parses is handed to the saver.
                    save.accept(value);
                    loadSettings();
                    Toast.makeText(this, "设置已保存", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showDataFormatDialog() {
        // The order matches the labels below, so the chosen index maps straight to the stored
        // constant: 0 is hex, 1 is string.
        String[] formats = {BleConstants.DATA_FORMAT_HEX, BleConstants.DATA_FORMAT_STRING};
        // Any stored value other than the string constant preselects HEX.
        int checked = BleConstants.DATA_FORMAT_STRING.equals(dataManager.getDefaultDataFormat()) ? 1 : 0;
        new AlertDialog.Builder(this)
                .setTitle("默认数据格式")
                .setSingleChoiceItems(new String[]{"HEX", "STRING"}, checked, (dialog, which) -> {
                    // Choosing an item saves at once and dismisses; there is no confirm button.
                    dataManager.setDefaultDataFormat(formats[which]);
                    loadSettings();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showClearDataDialog() {
        new AlertDialog.Builder(this)
                .setTitle("清除所有数据")
                .setMessage("将清除收藏设备、连接历史、数据日志和所有设置，确定继续吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The following loadSettings shows whatever DataManager and UuidConfigManager
                    // return after the clear.
                    dataManager.clearAllData();
                    loadSettings();
                    Toast.makeText(this, "数据已清除", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

/*
 * Copies a discovered service into plain fields: its UUID string and one GattCharacteristic per
 * characteristic. Each characteristic is given this service's UUID so it can name its parent.
 */
package com.seldato.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of one discovered GATT service: its UUID and a GattCharacteristic for each of its
 * characteristics.
 */
public class GattService {
    private String uuid;
    private List<GattCharacteristic> characteristics;

    public GattService(BluetoothGattService service) {
        this.uuid = service.getUuid().toString();
        this.characteristics = new ArrayList<>();
        // Order follows the list that the Android service returns.
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            characteristics.add(new GattCharacteristic(characteristic, this.uuid));
        }
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The list itself is returned, so callers share it.
     */
    public List<GattCharacteristic> getCharacteristics() {
        return characteristics;
    }
}

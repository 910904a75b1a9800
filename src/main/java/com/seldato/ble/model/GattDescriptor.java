package com.seldato.ble.model;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * Snapshot of one descriptor and the UUID of the characteristic it belongs to.
 */
public class GattDescriptor {
    private String uuid;
    private String characteristicUuid;

    public GattDescriptor(BluetoothGattDescriptor descriptor, String characteristicUuid) {
        // Only the UUID string is kept, with no reference to the platform descriptor.
        this.uuid = descriptor.getUuid().toString();
        this.characteristicUuid = characteristicUuid;
    }

    public String getUuid() {
        return uuid;
    }
}

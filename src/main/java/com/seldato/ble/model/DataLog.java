/*
 * Records one GATT exchange: the device, service and characteristic, the operation, the bytes, the
 * direction, whether it succeeded and an error text. The timestamp has no setter. DataTest shows
 * the export printing it through DataUtils.formatDateTime along with the status and the bytes.
 */
package com.seldato.ble.model;

/**
 * One sent or received packet of a device, as DeviceDetailActivity records it and
 * DataManager stores and exports it. Its timestamp is the moment it is made.
 */
public class DataLog {
    private String deviceId;
    private String serviceUuid;
    private String characteristicUuid;
    // write, read, notify (BleConstants.GATT_OPERATION_*)
    private String operation;
    /**
     * Raw bytes; DataTest's export shows them as hex plus an ASCII line.
     */
    private byte[] data;
    // "send" or "receive"
    private String direction;
    /**
     * DataTest's export prints this as the status line.
     */
    private boolean success;
    private String error;
    private long timestamp;

    /**
     * System.currentTimeMillis gives milliseconds since the epoch; with no setter, a log built
     * later carries the later time.
     */
    public DataLog() {
        this.timestamp = System.currentTimeMillis();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public String getCharacteristicUuid() {
        return characteristicUuid;
    }

    public void setCharacteristicUuid(String characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

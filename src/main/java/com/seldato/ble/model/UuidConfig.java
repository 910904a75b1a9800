/*
 * Holds a set of service, notify and write UUID strings, starting from the BleConstants defaults
 * unless all three are given.
 */
package com.seldato.ble.model;

public class UuidConfig {
    private String serviceUuid;
    private String notifyUuid;
    private String writeUuid;
    
    /**
     * With the defaults, notify and write point at the same characteristic UUID.
     */
    public UuidConfig() {
        this.serviceUuid = BleConstants.DEFAULT_SERVICE_UUID;
        this.notifyUuid = BleConstants.DEFAULT_NOTIFY_UUID;
        this.writeUuid = BleConstants.DEFAULT_WRITE_UUID;
    }
    
    /**
     * Stores the strings as given, with no format check or null handling, so invalid or null UUIDs
     * pass through to whatever uses them.
     */
    public UuidConfig(String serviceUuid, String notifyUuid, String writeUuid) {
        this.serviceUuid = serviceUuid;
        this.notifyUuid = notifyUuid;
        this.writeUuid = writeUuid;
    }
    
    public String getServiceUuid() {
        return serviceUuid;
    }
    
    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }
    
    public String getNotifyUuid() {
        return notifyUuid;
    }
    
    public void setNotifyUuid(String notifyUuid) {
        this.notifyUuid = notifyUuid;
    }
    
    public String getWriteUuid() {
        return writeUuid;
    }
    
    public void setWriteUuid(String writeUuid) {
        this.writeUuid = writeUuid;
    }
}

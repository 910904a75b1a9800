/*
 * Models one GATT characteristic as plain data: its UUID, its owning service UUID, a list of named
 * properties, wrapped descriptors, the last value and whether notifications are on. The
 * platform-based constructor copies these out of a BluetoothGattCharacteristic. It turns the
 * property bit mask into named entries via parseProperties and wraps each descriptor. After that,
 * hasProperty answers capability checks by name. isNotifying changes only through its setter.
 */
package com.seldato.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.List;

public class GattCharacteristic {
    private String uuid;
    private String serviceUuid;
    private List<CharacteristicProperty> properties;
    private List<GattDescriptor> descriptors;
    private byte[] value;
    private boolean isNotifying;
    
    /**
     * Leaves uuid, serviceUuid and value null but starts both lists empty, so hasProperty returns
     * false instead of failing until properties are set.
     */
    public GattCharacteristic() {
        this.properties = new ArrayList<>();
        this.descriptors = new ArrayList<>();
        this.isNotifying = false;
    }
    
    public GattCharacteristic(BluetoothGattCharacteristic characteristic, String serviceUuid) {
        this.uuid = characteristic.getUuid().toString();
        this.serviceUuid = serviceUuid;
        this.properties = parseProperties(characteristic.getProperties());
        this.descriptors = new ArrayList<>();
        this.value = characteristic.getValue();
        // Starts false whatever the device's actual notification state; it is not read from the
        // characteristic.
        this.isNotifying = false;
        
        // 解析描述符
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            descriptors.add(new GattDescriptor(descriptor, this.uuid));
        }
    }
    
    /**
     * Tests five bits in a fixed order and adds an enabled entry for each one that is set; other
     * bits, such as broadcast or signed write, are ignored. Example: 0x12 is PROPERTY_READ (0x02)
     * plus PROPERTY_NOTIFY (0x10), which gives [read, notify].
     */
    private List<CharacteristicProperty> parseProperties(int propertiesValue) {
        List<CharacteristicProperty> props = new ArrayList<>();
        
        if ((propertiesValue & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            props.add(new CharacteristicProperty("read", true));
        }
        if ((propertiesValue & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            props.add(new CharacteristicProperty("write", true));
        }
        if ((propertiesValue & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            props.add(new CharacteristicProperty("write_no_response", true));
        }
        if ((propertiesValue & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            props.add(new CharacteristicProperty("notify", true));
        }
        if ((propertiesValue & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            props.add(new CharacteristicProperty("indicate", true));
        }
        
        return props;
    }
    
    /**
     * Linear scan with exact, case-sensitive matching on the type names built by parseProperties,
     * such as "write_no_response". An entry that is present but disabled counts as absent.
     */
    public boolean hasProperty(String property) {
        for (CharacteristicProperty prop : properties) {
            if (prop.getType().equals(property) && prop.isEnabled()) {
                return true;
            }
        }
        return false;
    }
    
    // Getters and Setters
    public String getUuid() {
        return uuid;
    }
    
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    public String getServiceUuid() {
        return serviceUuid;
    }
    
    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }
    
    public List<CharacteristicProperty> getProperties() {
        return properties;
    }
    
    public void setProperties(List<CharacteristicProperty> properties) {
        this.properties = properties;
    }
    
    public List<GattDescriptor> getDescriptors() {
        return descriptors;
    }
    
    public void setDescriptors(List<GattDescriptor> descriptors) {
        this.descriptors = descriptors;
    }
    
    public byte[] getValue() {
        return value;
    }
    
    public void setValue(byte[] value) {
        this.value = value;
    }
    
    public boolean isNotifying() {
        return isNotifying;
    }
    
    public void setNotifying(boolean notifying) {
        isNotifying = notifying;
    }
}

/*
 * Carries one scanned device's identity, signal, advertisement bytes, service UUIDs, connection
 * state and favourite flag between screens and storage. Parcel writes and reads go through
 * writeToParcel and the Parcel constructor. These two must keep the same field order and types,
 * because a Parcel holds no field names.
 */
package com.seldato.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One device seen by a scan. It is handed to DeviceDetailActivity as the "device" extra and kept
 * by DataManager as JSON in favourites and connection history.
 */
public class BleDevice implements Parcelable {
    private String deviceId;
    private String macAddress;
    private String name;
    private int rssi;
    private boolean connectable;
    private long timestamp;
    // 0 未连接, 1 连接中, 2 已连接 (BleConstants.DEVICE_STATE_*)
    private int state;
    /**
     * Raw advertisement bytes as received; null is allowed and comes back as null after a parcel
     * round trip.
     */
    private byte[] advertisementData;
    private List<String> serviceUuids;
    private boolean favorite;

    public BleDevice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; inserting or reordering a field on one side
     * alone shifts every later value.
     */
    protected BleDevice(Parcel in) {
        deviceId = in.readString();
        macAddress = in.readString();
        name = in.readString();
        rssi = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false.
        connectable = in.readByte() != 0;
        timestamp = in.readLong();
        state = in.readInt();
        advertisementData = in.createByteArray();
        serviceUuids = in.createStringArrayList();
        favorite = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so Android can rebuild the object; DataTest reads a copy back through
     * it.
     */
    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(macAddress);
        dest.writeString(name);
        dest.writeInt(rssi);
        dest.writeByte((byte) (connectable ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeInt(state);
        dest.writeByteArray(advertisementData);
        dest.writeStringList(serviceUuids);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAdvertisementData(byte[] advertisementData) {
        this.advertisementData = advertisementData;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this device.
     */
    public List<String> getServiceUuids() {
        return serviceUuids;
    }

    public void setServiceUuids(List<String> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    /**
     * DataTest expects devices returned by getFavoriteDevices to report true here.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

/*
 * Mutable holder for a device's model, version, serial number, SSID and network id, filled through
 * setters and read through getters.
 */
package com.jalnevo.network;

public class ThetaDeviceInfo {
    private String mModel;
    private String mDeviceVersion;
    private String mSerialNumber;
    private String mSSID;
    private int mNetworkId;

    /**
     * Strings start empty instead of null and the network id starts at -1, so every getter returns
     * a usable default before its setter is called.
     */
    public ThetaDeviceInfo() {
        mModel = "";
        mDeviceVersion = "";
        mSerialNumber = "";
        mSSID = "";
        mNetworkId = -1;
    }
    public String getModel() {
        return mModel;
    }
    public void setModel(String model) {
        mModel = model;
    }
    public String getSerialNumber() {
        return mSerialNumber;
    }
    public void setSerialNumber (String serialNumber) {
        mSerialNumber = serialNumber;
    }
    public String getDeviceVersion() {
        return mDeviceVersion;
    }
    public void setDeviceVersion(String deviceVersion) {
        this.mDeviceVersion = deviceVersion;
    }
    public String getSSID() {
        return mSSID;
    }
    public void setSSID(String SSID) {
        this.mSSID = SSID;
    }
    public int getNetworkId() {
        return mNetworkId;
    }
    public void setNetworkId(int networkId) {
        this.mNetworkId = networkId;
    }
}

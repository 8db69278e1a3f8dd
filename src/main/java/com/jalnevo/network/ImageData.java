/*
 * Carries downloaded image bytes with yaw, pitch and roll, as filled by HttpConnector.getImage;
 * the setters do no checks, and each angle stays null unless set.
 */
package com.jalnevo.network;

/**
 * カメラから取得した画像データと撮影時の姿勢（yaw, pitch, roll）。姿勢が画像に無い場合はnull。
 */
public class ImageData {
    /**
     * Holds the very array passed to setRawData, not a copy.
     */
    private byte[] mRawData;
    private Double mYaw;
    private Double mPitch;
    private Double mRoll;

    public byte[] getRawData() {
        return mRawData;
    }
    public void setRawData(byte[] rawData) {
        mRawData = rawData;
    }
    public Double getYaw() {
        return mYaw;
    }
    public void setYaw(Double yaw) {
        mYaw = yaw;
    }
    public Double getPitch() {
        return mPitch;
    }
    public void setPitch(Double pitch) {
        mPitch = pitch;
    }
    public Double getRoll() {
        return mRoll;
    }
    public void setRoll(Double roll) {
        mRoll = roll;
    }
}

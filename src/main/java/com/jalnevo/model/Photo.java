/*
 * Holds a bitmap with the yaw, pitch and roll it was taken at; the values are set only by the
 * constructor, and each angle may be null.
 */
package com.jalnevo.model;

import android.graphics.Bitmap;

/**
 * 球面表示する写真と撮影時の姿勢（度）。
 */
public class Photo {
    private Bitmap mPhoto;
    private Double mYaw;
    private Double mPitch;
    private Double mRoll;

    public Photo(Bitmap photo, Double yaw, Double pitch, Double roll) {
        mPhoto = photo;
        mYaw = yaw;
        mPitch = pitch;
        mRoll = roll;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }
    public Double getYaw() {
        return mYaw;
    }
    public Double getPitch() {
        return mPitch;
    }
    public Double getRoll() {
        return mRoll;
    }
}

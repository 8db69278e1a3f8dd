/*
 * Holds the values one image list row shows, each through a plain getter and setter with no checks
 * or derived state.
 */
package com.jalnevo.view;

/**
 * 画像一覧の一行分のデータ。
 */
public class ImageRow {
    private String mFileId;
    private long mFileSize;
    private String mFileName;
    private String mCaptureDate;
    /**
     * Kept as raw bytes, the same array that was set; null until a thumbnail is set.
     */
    private byte[] mThumbnail;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean mIsPhoto;
    private boolean mIsTransferred;

    public String getFileId() {
        return mFileId;
    }
    public void setFileId(String fileId) {
        mFileId = fileId;
    }
    public long getFileSize() {
        return mFileSize;
    }
    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }
    public String getFileName() {
        return mFileName;
    }
    public void setFileName(String fileName) {
        mFileName = fileName;
    }
    public String getCaptureDate() {
        return mCaptureDate;
    }
    public void setCaptureDate(String captureDate) {
        mCaptureDate = captureDate;
    }
    public byte[] getThumbnail() {
        return mThumbnail;
    }
    public void setThumbnail(byte[] thumbnail) {
        mThumbnail = thumbnail;
    }
    public boolean isPhoto() {
        return mIsPhoto;
    }
    public void setIsPhoto(boolean isPhoto) {
        mIsPhoto = isPhoto;
    }
    public boolean isTransferred() {
        return mIsTransferred;
    }
    public void setIsTransferred(boolean isTransferred) {
        mIsTransferred = isTransferred;
    }
}

/*
 * One listing entry filled by HttpConnector.getList; each field is set through a plain setter with
 * no checks, and unset fields stay null or 0.
 */
package com.jalnevo.network;

/**
 * カメラ内の画像一覧の一件。fileIdはAPI 2.0ではfileUri、API 2.1ではfileUrl。
 */
public class ImageInfo {
    /**
     * The same kind of value that HttpConnector's getThumb, getImage and deleteFile take.
     */
    private String mFileId;
    private String mFileName;
    private long mFileSize;
    private String mCaptureDate;

    public String getFileId() {
        return mFileId;
    }
    public void setFileId(String fileId) {
        mFileId = fileId;
    }
    public String getFileName() {
        return mFileName;
    }
    public void setFileName(String fileName) {
        mFileName = fileName;
    }
    public long getFileSize() {
        return mFileSize;
    }
    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }
    public String getCaptureDate() {
        return mCaptureDate;
    }
    public void setCaptureDate(String captureDate) {
        mCaptureDate = captureDate;
    }
}

package com.jalnevo.network;

/**
 * Progress callbacks for a download: the target size, then received data sizes.
 */
public interface HttpDownloadListener {
    /**
     * called when target size has acquired.
     * @param size target size.
     */
    void onTotalSize(long size);
    /**
     * called while receiving data.
     * @param size received size.
     */
    void onDataReceived(int size);
}

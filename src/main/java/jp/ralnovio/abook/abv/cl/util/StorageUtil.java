/*
 * Reports whether the free storage reported by DeviceInfo is at least 100 MB.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.Context;

import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;

public class StorageUtil {

    public static boolean isFreeSpaceEnough(Context context) {
        // 内部ストレージ残量が100MB以上であれば、OKにする。
        int freeStorageSpace = (int)(DeviceInfo.getFreeStorageSpace() / 1024 / 1024);
        // Integer division truncates, so 104,857,599 bytes gives 99 and the check fails.
        if(freeStorageSpace >= 100) {
            return true;
        }
        return false;
    }

}

/*
 * Helps the app use a camera's Wi-Fi network and store its images in the device's shared picture
 * collection. A network is registered with saveThetaCameraWifi, which returns the id that
 * connectThetaCameraWifi takes; appConnectedWifiOnly then routes the whole process's traffic over
 * a Wi-Fi network and appConnectedWifiDefault undoes that. Images are written through MediaStore
 * under Pictures in the folder named by THETA_IMAGE_DIRECTORY, and transferredImage finds them
 * again by the same display name that thetaImageLocalSave gives them.
 */
package com.jalnevo.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * THETAカメラのWi-Fi接続と、カメラ画像の端末への保存を扱う。
 */
public class ThetaHelper {
    private static final String TAG = "ThetaHelper";
    /**
     * Matched anywhere in the SSID, so any network whose name contains it counts as a camera.
     */
    private static final String THETA_SSID_KEYWORD = "THETA";
    private static final String THETA_IMAGE_DIRECTORY = "THETA";

    /**
     * Used for system services and the content resolver; the Wi-Fi calls go through its
     * application context.
     */
    private final Context mContext;

    public ThetaHelper(Context context) {
        mContext = context;
    }

    /**
     * 接続中のWi-FiがTHETAカメラか判定する。
     */
    public boolean checkThetaCameraWifiConnected(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // contains ignores the quotes around the reported SSID; a null info or null SSID gives
        // false.
        return wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().contains(THETA_SSID_KEYWORD);
    }

    /**
     * THETAカメラのWi-Fiを切断する。
     */
    public void disConnectThetaCameraWifi(WifiManager wifiManager) {
        Logger.i(TAG, "disConnectThetaCameraWifi");
        wifiManager.disconnect();
    }

    /**
     * アプリの通信を端末の既定のネットワークに戻す。
     */
    public void appConnectedWifiDefault() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Passing null removes the process binding, so sockets follow the system default
            // network again.
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    /**
     * アプリの通信をWi-Fi（THETAカメラ）に固定する。
     */
    public void appConnectedWifiOnly() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Binds to the first network in the returned order that has Wi-Fi transport; if none has,
        // the binding is left as it was.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                connectivityManager.bindProcessToNetwork(network);
                return;
            }
        }
    }

    /**
     * THETAカメラのWi-Fiパスワード（初期値はSSIDに含まれるシリアル番号の数字）。
     */
    public String getPassword(String ssid) {
        // Strips quotes, then a trailing .OSC, then every leading non-digit. Example:
        // "CAM12345678.OSC" with its quotes gives 12345678. An SSID with no digits gives an empty
        // string, and a null ssid throws.
        return ssid.replace("\"", "").replaceAll("\\.OSC$", "").replaceAll("^\\D*", "");
    }

    /**
     * THETAカメラのWi-Fi設定を端末に登録する。失敗時は-1。
     */
    @SuppressWarnings("deprecation")
    public int saveThetaCameraWifi(String ssid) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and passphrase wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + getPassword(ssid) + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure; the configuration is saved only for a real id, and the
        // id is returned either way.
        if (networkId != -1) {
            wifiManager.saveConfiguration();
        }
        return networkId;
    }

    /**
     * 登録済みのTHETAカメラのWi-Fiに接続する。
     */
    @SuppressWarnings("deprecation")
    public boolean connectThetaCameraWifi(int networkId) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The current link is dropped first; enableNetwork with true disables the other saved
        // networks, and reconnect is skipped when enabling fails.
        wifiManager.disconnect();
        return wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    /**
     * カメラの画像を端末の画像（Pictures/THETA）に保存する。
     */
    @SuppressWarnings("deprecation")
    public boolean thetaImageLocalSave(Bitmap bitmap, String fileId) {
        if (bitmap == null) {
            return false;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getFileName(fileId));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Android 10 the folder is given as a relative path; earlier versions need an
        // absolute file path in DATA, so the folder is created here first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + THETA_IMAGE_DIRECTORY);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), THETA_IMAGE_DIRECTORY);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, getFileName(fileId)).getPath());
        }
        // A null Uri means no row was created and nothing was written.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Logger.e(TAG, "thetaImageLocalSave insert fail " + fileId);
            return false;
        }
        try {
            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                return false;
            }
            try {
                // JPEG at quality 100; the result of compress is returned, and the stream is
                // closed even if compress throws.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "thetaImageLocalSave error " + e);
            return false;
        }
    }

    /**
     * カメラの画像が端末に保存済みか判定する。
     */
    public boolean transferredImage(String fileId) {
        // Looks up by display name only, so any stored image with the same file name, in any
        // folder, counts as transferred.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{getFileName(fileId)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * fileId（fileUri / fileUrl）の末尾のファイル名。
     */
    private static String getFileName(String fileId) {
        // Keeps the text after the last slash; with no slash lastIndexOf gives -1 and the whole
        // string is kept. Example: a/b/R001.JPG gives R001.JPG.
        return fileId.substring(fileId.lastIndexOf('/') + 1);
    }
}

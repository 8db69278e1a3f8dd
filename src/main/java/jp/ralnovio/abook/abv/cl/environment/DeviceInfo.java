/*
 * Gathers device facts for the app: a screen size string for a request parameter, a foreground
 * check, storage, Wi-Fi and location status, and a device identifier with encryption keys derived
 * from it. The identifier comes from a fallback chain. getDeviceId first tries the Wi-Fi MAC
 * address, read through NetworkAdapter and then encrypted, Base64-encoded and URL-encoded. Only
 * when that is null on API 23 or later does it fall back to a cached Android ID and then a cached
 * random UUID, both kept in the private preferences file named after NetworkAdapter.
 * getDeviceIdType follows the same chain to report which source won, and the key methods MD5-hash
 * the chosen identifier, the raw MAC, or a separate user-preference UUID.
 */
package jp.ralnovio.abook.abv.cl.environment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.adf.util.StringUtil;

public class DeviceInfo {
    private final static String TAG = "DeviceInfo";

    /**
     * Logs the native heap's total, free and allocated sizes at debug level; it has no other
     * effect.
     */
    public static void printNativeHeapStatus() {
        Logger.d(TAG, "Heap size : %d, %d free, %d allocated.", Debug.getNativeHeapSize(), Debug.getNativeHeapFreeSize(), Debug.getNativeHeapAllocatedSize());
    }

    /**
     * Returns the display size as "WIDTHxHEIGHT" with the larger value first, whatever the current
     * orientation. For example, a 1080x1920 portrait display on API 13+ gets height 1968, which is
     * then swapped to give "1968x1080".
     */
    public static String getScreenSizeForAcmsParam(Context context) {

        // 画面サイズを取得
        Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);

        int width = size.x;
        int height = size.y;

        // リッチアンドロイドの場合のみステータスバーを考慮
        if (android.os.Build.VERSION.SDK_INT > 12)
            height += 48;

        // Swapping when width <= height puts the larger value first; equal values swap with no
        // effect.
        if (width <= height) {
            // height is verticalLength
            int temp = height;
            height = width;
            width = temp;
        }

        // format
        return String.format("%dx%d", width, height);

    }

    /**
     * Checks whether the package of the top activity in the most recent running task contains this
     * app's package name. Because indexOf is used, any package name that contains this one also
     * counts as a match.
     */
    public static boolean isForegrdound(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return (cn.getPackageName().indexOf(context.getPackageName()) > -1);
    }

    // エミュレータかどうかを判定
    private static boolean isEmulator() {
        // Only a PRODUCT equal to "sdk", ignoring case, counts as an emulator.
        String product = android.os.Build.PRODUCT.toLowerCase();
        return product.equals("sdk");
    }
	
	/**
	 * Reports which source getDeviceId would use: 0 for the MAC path, and always 0 below API 23; 1
	 * for the Android ID; 2 for the random UUID. Like getDeviceId, it can throw below API 23 and
	 * fills the Android ID cache as a side effect.
	 */
	public static int getDeviceIdType(Context context, boolean isEmulatorCheckEnabled) throws ABVException {
		String deviceId = getWiFiMacAddress(context, isEmulatorCheckEnabled);
        int deviceIdType = 0;
        if(deviceId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String androidId = getAndroidId(context);
            if(StringUtil.isNullOrEmpty(androidId)) {
                deviceIdType = 2;
            } else {
                deviceIdType = 1;
            }
        }
        return deviceIdType;
	}

    /**
     * Below API 23 a blank MAC has already thrown, so the Android ID and UUID fallbacks apply only
     * on API 23 and later.
     */
    public static String getDeviceId(Context context, boolean isEmulatorCheckEnabled) throws ABVException {
        String deviceId = getWiFiMacAddress(context, isEmulatorCheckEnabled);
        if(deviceId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceId = getAndroidId(context);
            if(StringUtil.isNullOrEmpty(deviceId)) {
                deviceId = getUUId(context);
            }
        }
        return deviceId;
    }

    private static String getWiFiMacAddress(Context context, boolean isEmulatorCheckEnabled) throws ABVException {
        String macAddress = getWiFiMacAddressNoEncrypt(context, isEmulatorCheckEnabled);
        if (macAddress != null) {
            // This key material feeds SecurityUtil.generateKey, so changing it changes every
            // MAC-based device ID and every key derived from one.
            String password = "YOUR_16BYTE_KEY_";
            // The MAC is ECB-encrypted under a fixed key, so the same MAC always gives the same
            // ID. It is then Base64-encoded without line breaks and URL-encoded for use in
            // requests.
            byte[] encodedValue = SecurityUtil.encryptECB(macAddress, SecurityUtil.generateKey(password));
            macAddress = new String(android.util.Base64.encodeToString(encodedValue, android.util.Base64.NO_WRAP));
            macAddress = StringUtil.urlEncode(macAddress, "UTF-8");
        }

        return macAddress;
    }

    /**
     * On the first call, reads Settings.Secure.ANDROID_ID, appends ".androidid" and commits the
     * result synchronously; later calls return the cached value. Because of the suffix, the stored
     * value is not empty even when the setting is null.
     */
    private static String getAndroidId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NetworkAdapter.class.getSimpleName(), Context.MODE_PRIVATE);
        String androidId = pref.getString("androidid", null);
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + ".androidid";
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("androidid", androidId);
            editor.commit();
        }
        return androidId;
    }

    /**
     * Generates and commits a "<random UUID>.uuid" value only when the stored one is null or
     * empty. After that the same value is returned until the preferences are cleared.
     */
    private static String getUUId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NetworkAdapter.class.getSimpleName(), Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", null);

        if (StringUtil.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString() + ".uuid";
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("uuid", uuid);
            editor.commit();
            Logger.d("uuid is saved Preferences!");
        }
        return uuid;
    }

    /**
     * Unlike getUUId, this value is kept in user preferences under "deviceUuid" and has no suffix;
     * within this class, only getEncryptKeyByUUID uses it.
     */
    public static String getDeviceUUID(Context context){
        String deviceUuid = PreferenceUtil.getUserPref(context, "deviceUuid", "");
        if(deviceUuid.isEmpty()) {
            deviceUuid = UUID.randomUUID().toString();
            PreferenceUtil.putUserPref(context, "deviceUuid", deviceUuid);
        }
        return deviceUuid;
    }
	
    /**
     * 端末IDをもとに暗号化キーを作成する
     */
    public static String getEncryptKey(Context context, boolean isEmulatorCheckEnabled) throws ABVException {
        // The key follows whichever source getDeviceId picks, so it changes when that source
        // changes. For example, if the MAC stops being available on API 23+, the Android ID is
        // hashed instead.
        String seed = getDeviceId(context, isEmulatorCheckEnabled);
        return SecurityUtil.getMd5Hash(seed);
    }

    public static String getEncryptKeyByMacAddress(Context context, boolean isEmulatorCheckEnabled) throws ABVException {
        // Hashes the plain MAC rather than the encrypted form used by getDeviceId, so this key
        // differs from getEncryptKey's on the same device.
        String macAddress = getWiFiMacAddressNoEncrypt(context, isEmulatorCheckEnabled);
        return SecurityUtil.getMd5Hash(macAddress);
    }

    public static String getEncryptKeyByUUID(Context context){
        String deviceUuid = DeviceInfo.getDeviceUUID(context);
        return SecurityUtil.getMd5Hash(deviceUuid);
    }

    private static String getWiFiMacAddressNoEncrypt(Context context, boolean isEmulatorCheckEnabled) throws ABVException {
        String macAddress;

        // When the check is enabled, an emulator gets the fixed value "on-emulator" and the
        // adapter is not queried.
        if (isEmulatorCheckEnabled && DeviceInfo.isEmulator()) {
            macAddress = "on-emulator";
        } else {
            // The shared NetworkAdapter instance is given fresh connectivity and Wi-Fi managers on
            // every call, before the MAC lookup.
            NetworkAdapter adapter = NetworkAdapter.getInstance();
            adapter.setConnectivityManager((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
            adapter.setWifiManager((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
            macAddress = adapter.getWifiAdapterMacAddress(context);
        }

        // 空文字列、null、空白文字は不正なMACアドレスなので例外をスローする。
        if (StringUtil.isNullOrWhiteSpace(macAddress) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A blank MAC is fatal only below API 23; from API 23 on, null or blank is returned so
            // that getDeviceId can fall back.
            throw new ABVException(ABVExceptionCode.C_E_SYSTEM_0004, "Wi-Fi network is unavailable. Please check your Wi-Fi status.");
        }

        return macAddress;
    }

    /**
     * Computes available blocks × block size. The long cast before multiplying keeps large values
     * intact: 2,000,000 blocks × 4096 bytes is 8,192,000,000, which is beyond the int range.
     */
    public static long getFreeExternalStorageSpace() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Available space on the external storage.
        return stats.getAvailableBlocks() * ((long) stats.getBlockSize());
    }

    /**
     * Uses the same calculation for the internal data partition.
     */
    public static long getFreeStorageSpace() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        return stats.getAvailableBlocks() * ((long) stats.getBlockSize());
    }

    /**
     * Uses the total block count instead of the available one, for external storage.
     */
    public static long getTotalExternalStorageSpace() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        return stats.getBlockCount() * ((long) stats.getBlockSize());
    }

    public static long getTotalStorageSpace() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        // Total size of the data partition.
        return stats.getBlockCount() * ((long) stats.getBlockSize());
    }

    /**
     * Gets the Wi-Fi service from the application context and returns false when the service is
     * missing.
     */
    public static boolean isDeviceWifiEnabled(Context context){
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiMgr == null)
            return false;

        return wifiMgr.isWifiEnabled();
    }

    /**
     * 端末の位置情報が有効かどうかを取得する
     * @return 有効/無効
     */
    public static boolean isDeviceLocationEnabled(Context context){
        // On API 19+, any location mode other than off counts as enabled; if the setting is not
        // found, the stack trace is printed and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            // Before API 19, location counts as enabled when at least one allowed location
            // provider is listed.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

        return false;
    }

}

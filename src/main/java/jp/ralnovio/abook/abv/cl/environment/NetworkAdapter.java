/*
 * Answers the app's network questions from Android's ConnectivityManager and WifiManager, which
 * must be injected through the setters on the single eagerly created instance. Until they are set,
 * the connection checks return false, the MAC address is null and getActiveNetworkType throws.
 */
package jp.ralnovio.abook.abv.cl.environment;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;

/**
 * Android端末のネットワーク状態（ConnectivityManager、WifiManager）を返す。
 */
public class NetworkAdapter implements jp.ralnovio.abook.abv.bl.common.nw.NetworkAdapter {
	private static NetworkAdapter instance = new NetworkAdapter();

	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;

	private NetworkAdapter() {
	}

	public static NetworkAdapter getInstance() {
		return instance;
	}

	public void setConnectivityManager(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	public void setWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/**
	 * Wi-FiアダプタのMACアドレス。取得できない場合はnull。
	 */
	@Override
	public String getWifiAdapterMacAddress(Object o) {
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	@Override
	public boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// Connected means an active network exists and is in the connected state; a network that
		// is still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	@Override
	public boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// This is true only when the active network itself is Wi-Fi; a connected mobile network
		// gives false even if Wi-Fi is switched on.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 接続中のネットワークの種類（ConnectivityManager.TYPE_MOBILE=0、TYPE_WIFI=1など）
	 * @throws NetworkDisconnectedException ネットワークに接続していない
	 */
	@Override
	public int getActiveNetworkType() throws NetworkDisconnectedException {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new NetworkDisconnectedException("network is disconnected.");
		}
		return info.getType();
	}

	private NetworkInfo getActiveNetworkInfo() {
		// A missing ConnectivityManager is treated the same as having no active network.
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}
}

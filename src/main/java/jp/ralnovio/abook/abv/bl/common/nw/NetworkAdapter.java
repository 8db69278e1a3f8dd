/*
 * Abstracts network status checks (connectivity, Wi-Fi state, active network type) and the Wi-Fi
 * adapter's MAC address.
 */
package jp.ralnovio.abook.abv.bl.common.nw;

import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;

public interface NetworkAdapter {

	String getWifiAdapterMacAddress(Object o);

	boolean isNetworkConnected();

	boolean isWifiConnected();

	int getActiveNetworkType() throws NetworkDisconnectedException;

}

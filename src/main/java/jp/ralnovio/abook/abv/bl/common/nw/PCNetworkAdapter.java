/*
 * Implements NetworkAdapter for a PC environment with fixed answers and no hardware checks: a
 * constant MAC address string, always connected, always on Wi-Fi, and network type 1.
 */
package jp.ralnovio.abook.abv.bl.common.nw;

public class PCNetworkAdapter
		implements NetworkAdapter
{

	@Override
	public String getWifiAdapterMacAddress(Object wifiService)
	{ // PCの環境ではNullPointerExceptionを発生しない為、取り合えず固定のアドレスを
	  // 返却
		return "00-00-5E-00-53-01";
	}

	@Override
	public boolean isNetworkConnected()
	{ // PCの環境ではNullPointerExceptionを発生しない為、取り合えず無条件にtrueを
	  // 返却
		return true;
	}

	@Override
	public boolean isWifiConnected()
	{ // PCの環境ではNullPointerExceptionを発生しない為、取り合えず無条件にtrueを
	  // 返却
		return true;
	}

	@Override
	public int getActiveNetworkType() 
	{ //PC側は有効なNetworkの種類は１つしかないと想定
		return 1;
	}

}

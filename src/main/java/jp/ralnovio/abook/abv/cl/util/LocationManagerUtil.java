/*
 * Gets one location fix. startLocationService picks GPS, or the network provider if GPS is off,
 * and registers for updates on the main looper. The first fix removes the registration and goes to
 * the listener. If starting fails, onGetLocationFailed is called instead.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * 端末の位置情報を1回取得して通知する。
 */
public class LocationManagerUtil {
	private static final String TAG = "LocationManagerUtil";

	/**
	 * 位置情報の取得結果の通知
	 */
	public interface LocationManagerUtilListener {
		void onGetLocation(Location location);

		void onGetLocationFailed();
	}

	private LocationManager locationManager;
	private LocationManagerUtilListener listener;
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Updates are removed before the listener is notified, so later fixes are not
			// delivered to it even though the request asked for continuous updates.
			stopLocationService();
			listener.onGetLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationManagerUtil(Context context, LocationManagerUtilListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	/**
	 * GPSまたはネットワークの位置情報の取得を開始する。使えない場合はonGetLocationFailedを通知する。
	 */
	public void startLocationService() {
		try {
			String provider = null;
			if (locationManager != null) {
				// GPS is chosen whenever it is enabled and network is only the fallback; with
				// neither enabled, the failure is reported at once.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					provider = LocationManager.GPS_PROVIDER;
				} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					provider = LocationManager.NETWORK_PROVIDER;
				}
			}
			if (provider == null) {
				listener.onGetLocationFailed();
				return;
			}
			// A zero interval and zero distance ask for a fix as soon as one is available.
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			Logger.w(TAG, "location permission denied.", e);
			listener.onGetLocationFailed();
		}
	}

	/**
	 * The owner can also call this to cancel a pending request before any fix arrives.
	 */
	public void stopLocationService() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
}

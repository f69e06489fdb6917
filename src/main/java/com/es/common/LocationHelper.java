/*
 * Returns the device's last known location, preferring GPS over the network provider, without
 * asking for a fresh fix.
 */
package com.es.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取最近一次已知位置
 */
public class LocationHelper {
	private Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public Location getLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Null when neither provider has a fix; a missing location permission is logged and
			// also gives null.
			return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			ExchangeLogger.warn(ExchangeConstants.LOG_TAG, "No location permission.", e);
			return null;
		}
	}
}

// Stand-in for the Baidu location SDK's LocationClient, a device stand-in: while started it reports
// the device position to its listeners, on the main thread, once on each start(); it does not
// repeat fixes on the scan span. The device position is a setting
// with a default (青岛市市南区香港中路): the public static fields below, which start from the
// system properties location.lat, location.lng, location.city and location.address when set. The
// position is reported as set, whatever coordinate type the option names (no conversion). City
// and address are given only when the option asked for an address (setIsNeedAddress(true)).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** The device's latitude (system property location.lat, default 36.0671). */
	public static volatile double latitude = doubleProperty("location.lat", 36.0671);

	/** The device's longitude (system property location.lng, default 120.3826). */
	public static volatile double longitude = doubleProperty("location.lng", 120.3826);

	/** The device's city (system property location.city, default 青岛). */
	public static volatile String city = System.getProperty("location.city", "青岛");

	/** The device's address (system property location.address, default 青岛市市南区香港中路). */
	public static volatile String address = System.getProperty("location.address", "青岛市市南区香港中路");

	/** The accuracy radius reported with each fix, in metres. */
	public static volatile float radius = 30f;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	private boolean started;

	/** The context is not needed: the position comes from the setting. */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	/** Starts locating (if not yet started) and asks for a fix. */
	public void start() {
		started = true;
		postFix();
	}

	/** Stops locating; fixes not yet delivered are dropped. */
	public void stop() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	private void postFix() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				boolean withAddress = option.isNeedAddress;
				BDLocation fix = new BDLocation(latitude, longitude, radius,
						withAddress ? city : null, withAddress ? address : null);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private static double doubleProperty(String name, double fallback) {
		String value = System.getProperty(name);
		if (value == null || value.trim().isEmpty()) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}

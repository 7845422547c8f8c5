// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location layer behaves
// (mode, whether the direction is shown, a custom icon or null for the default one). In FOLLOWING
// and COMPASS mode BaiduMap keeps the map centred on each new location.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	final LocationMode locationMode;

	final boolean enableDirection;

	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = mode == null ? LocationMode.NORMAL : mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}

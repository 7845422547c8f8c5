// Stand-in for the Baidu map SDK's MarkerOptions: holds a marker's position, icon, z-index and
// title until BaiduMap.addOverlay makes the Marker; a marker needs a position and an icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	LatLng position;

	BitmapDescriptor icon;

	int zIndex;

	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null) {
			throw new IllegalStateException("a marker needs a position");
		}
		if (icon == null) {
			throw new IllegalStateException("a marker needs an icon");
		}
		return new Marker(position, icon, zIndex, title);
	}
}

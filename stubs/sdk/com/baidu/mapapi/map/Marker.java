// Stand-in for the Baidu map SDK's Marker: a point overlay that keeps its position, icon, z-index
// and title; it is made by BaiduMap.addOverlay from MarkerOptions. No marker is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private LatLng position;

	final BitmapDescriptor icon;

	final String title;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, String title) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		this.position = position;
	}

	public int getZIndex() {
		return zIndex;
	}
}

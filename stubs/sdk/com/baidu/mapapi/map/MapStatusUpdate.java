// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's status (a new centre
// and/or a new zoom level), applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	/** The new centre, or null to keep the current one. */
	final LatLng target;

	/** The new zoom level, or null to keep the current one. */
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}

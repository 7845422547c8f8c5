// Stand-in for the Baidu map SDK's GeoCodeResult: the answer to a geocoding request, the address
// asked for and, when found (error NO_ERROR), its coordinates.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final String address;

	private final LatLng location;

	GeoCodeResult(ERRORNO error, String address, LatLng location) {
		this.error = error;
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}

// Stand-in for the Baidu map SDK's GeoCoder: resolves an address to coordinates from a small
// table it ships (streets in 青岛 and 济南, coordinates approximate, in the map's bd09ll system).
// An address matches a table entry when it contains the entry's full key ("青岛市市南区香港中路"),
// or its key without the city ("市南区香港中路") while the request names no other city; the
// longest matching key wins. Anything else is answered RESULT_NOT_FOUND. The answer reaches the
// listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private static final class Place {
		final String city;
		final String key;
		final LatLng location;

		Place(String city, String key, double latitude, double longitude) {
			this.city = city;
			this.key = key;
			this.location = new LatLng(latitude, longitude);
		}

		/** The key without its leading "<city>市". */
		String street() {
			return key.substring(city.length() + 1);
		}
	}

	private static final Place[] PLACES = {
		new Place("青岛", "青岛市市南区香港中路", 36.0671, 120.3826),
		new Place("青岛", "青岛市市南区中山路", 36.0662, 120.3190),
		new Place("青岛", "青岛市市北区台东三路", 36.0800, 120.3550),
		new Place("青岛", "青岛市崂山区海尔路", 36.0940, 120.4290),
		new Place("青岛", "青岛市黄岛区长江中路", 35.9640, 120.1980),
		new Place("济南", "济南市历下区泉城路", 36.6660, 117.0260),
		new Place("济南", "济南市历下区经十路", 36.6530, 117.0750),
		new Place("济南", "济南市市中区经四路", 36.6620, 116.9950),
		new Place("济南", "济南市天桥区北园大街", 36.6900, 117.0130),
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnGetGeoCoderResultListener listener;

	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Looks the address up; false (and no answer) once destroyed or without an address. */
	public boolean geocode(GeoCodeOption option) {
		if (destroyed || option == null || option.address == null) {
			return false;
		}
		Place place = find(option.city, option.address);
		final GeoCodeResult result = place == null
				? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.address, null)
				: new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.address, place.location);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		mainHandler.removeCallbacksAndMessages(null);
	}

	private static Place find(String city, String address) {
		String text = address.replaceAll("\\s", "");
		String asked = city == null ? "" : city.trim();
		Place best = null;
		int bestLength = 0;
		for (Place place : PLACES) {
			int length = 0;
			if (text.contains(place.key)) {
				length = place.key.length();
			} else if (text.contains(place.street())
					&& (asked.isEmpty() || asked.startsWith(place.city))
					&& !namesOtherCity(text, place.city)) {
				length = place.street().length();
			}
			if (length > bestLength) {
				best = place;
				bestLength = length;
			}
		}
		return best;
	}

	/** Whether the address names a table city other than the given one. */
	private static boolean namesOtherCity(String text, String city) {
		for (Place place : PLACES) {
			if (!place.city.equals(city) && text.contains(place.city + "市")) {
				return true;
			}
		}
		return false;
	}
}

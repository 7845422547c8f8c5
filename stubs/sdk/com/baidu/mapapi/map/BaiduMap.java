// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView's map. It keeps the map
// type, the status (centre and zoom), the overlays added (markers made from MarkerOptions), the
// marker-click listener, the my-location layer (enabled flag, data, configuration) and the info
// window shown, which it puts on the MapView as a child view. No map is drawn, so nothing here
// turns a tap into a marker click.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private OnMarkerClickListener markerClickListener;

	private int mapType = MAP_TYPE_NORMAL;

	/** The map's centre; null until something sets it. */
	private LatLng target;

	/** The zoom level; 12 until something sets it. */
	private float zoom = 12.0f;

	private boolean myLocationEnabled;

	private MyLocationData myLocationData;

	private MyLocationConfiguration myLocationConfiguration =
			new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);

	private InfoWindow infoWindow;

	private View infoWindowView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	/** Nothing is drawn, so the change is applied at once, without an animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		if (data != null && myLocationEnabled
				&& myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
			target = new LatLng(data.latitude, data.longitude);
		}
	}

	/** Shows the window on the MapView (centred there, lifted by its y offset), replacing any other. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		View view = window.toView(mapView.getContext());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// The window's LatLng is never read: the view is centred on the MapView, whereas Baidu's
		// map places an info window at its position.
		view.setTranslationY(window.yOffset);
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = window;
		infoWindowView = view;
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
		}
		infoWindow = null;
		infoWindowView = null;
	}
}

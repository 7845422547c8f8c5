// Stand-in for the Baidu map SDK's InfoWindow: a popup over a map point, made from a view (which
// keeps its own listeners) or from an icon with a click listener; BaiduMap.showInfoWindow puts it
// on the MapView.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;

	final BitmapDescriptor bitmap;

	final LatLng position;

	final int yOffset;

	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.bitmap = null;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = null;
	}

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.view = null;
		this.bitmap = bitmap;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	/** The view to put on the map: the given view, or the icon, whose click reaches the listener. */
	View toView(Context context) {
		if (view != null) {
			return view;
		}
		ImageView image = bitmap.toImageView(context);
		if (listener != null) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onInfoWindowClick();
				}
			});
		}
		return image;
	}
}

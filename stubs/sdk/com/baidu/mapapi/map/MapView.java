// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout, usable in layouts, that owns one
// BaiduMap and holds the info window view the map shows; no map is drawn (a plain light
// background stands for it).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	private boolean zoomControlsShown = true;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE6));
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No zoom buttons are drawn; only the choice is kept. */
	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	/** Nothing is rendered, so there is nothing to pause. */
	public void onPause() {
	}

	/** Nothing is rendered, so there is nothing to resume. */
	public void onResume() {
	}

	/** Drops the map's overlays and info window. */
	public void onDestroy() {
		map.clear();
	}
}

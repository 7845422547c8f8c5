// Stand-in for the Baidu map SDK's OverlayOptions: the base of the option builders that
// BaiduMap.addOverlay turns into overlays.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** Makes the overlay these options describe. */
	abstract Overlay newOverlay();
}

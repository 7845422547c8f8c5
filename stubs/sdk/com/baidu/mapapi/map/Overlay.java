// Stand-in for the Baidu map SDK's Overlay: the base of what BaiduMap.addOverlay puts on the map
// and keeps until clear().
package com.baidu.mapapi.map;

public abstract class Overlay {

	/** The z-index given by the options. */
	int zIndex;
}

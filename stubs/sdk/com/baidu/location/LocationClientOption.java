// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient
// (GPS on, coordinate type, scan span in ms, whether fixes carry an address, locating mode).
// This stand-in reads only isNeedAddress; the rest is kept.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Only Hight_Accuracy is defined here; the Baidu location SDK also has Battery_Saving and
	 * Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;

	String coorType = "bd09ll";

	int scanSpan;

	boolean isNeedAddress;

	LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}

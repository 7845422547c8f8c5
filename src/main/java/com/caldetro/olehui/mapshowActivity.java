/*
 * Shows the user's position on a Baidu map in two steps. onCreate zooms to 16 and, if the
 * application kept a fix, marks it at once; otherwise it shows a waiting text. It then starts a
 * LocationClient whose listener hands each fix to the UI thread, marks it with the address or
 * city, and stops the client, so only the first fresh fix is used. onDestroy stops the client and
 * sets it to null, and a late callback checks for that and then does nothing. The MapView gets the
 * pause and resume calls it needs.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * @ClassName: mapshowActivity
 * @Description: 我的位置
 * 
 * Started from the delivery order screen with no extras. Shows the last fix the application kept
 * (MyApplication.app_latitude / app_longitude) at once, then takes a fresh fix from its own
 * LocationClient: a marker there, the map centred on it and the place written above the map.
 */
public class mapshowActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView tv_address;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * Created with the activity, so it already exists when initLocation registers it.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapshow);
		initView();
		initListnner();
		initLocation();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_address = (TextView) findViewById(R.id.tv_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The zoom is set before any marker, so both the cached and the fresh position are shown
		// at level 16.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		// Latitude and longitude both 0 are taken as "no fix kept"; any other value is shown
		// straight away, without an address.
		if (MyApplication.app_latitude != 0 || MyApplication.app_longitude != 0) {
			showLocation(MyApplication.app_latitude, MyApplication.app_longitude, null);
		} else {
			tv_address.setText("正在定位…");
		}
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
	}

	// 定位初始化
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 10000 ms, but the listener stops the client after the first one it
		// shows.
		option.setScanSpan(10000);
		// Needed for getAddrStr to return a street address; without it the listener falls back to
		// getCity.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/** Puts the marker at the point, centres the map on it and writes the place. */
	private void showLocation(double latitude, double longitude, String address) {
		LatLng ll = new LatLng(latitude, longitude);
		// Clearing first keeps a single marker, so the fresh fix replaces the cached one.
		mBaiduMap.clear();
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(ll).icon(bd);
		mBaiduMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);
		String place = "我的位置：";
		// A null or empty address leaves only the coordinate line.
		if (address != null && !address.equals("")) {
			place += address + "\n";
		}
		// Locale.US keeps a dot as the decimal point whatever the device language; %.6f gives six
		// decimal places, e.g. 39.915000.
		place += String.format(Locale.US, "纬度 %.6f，经度 %.6f", latitude, longitude);
		tv_address.setText(place);
	}

	/**
	 * 定位SDK监听函数: the first fix is shown, then the client stops.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location == null) {
				return;
			}
			// Map and text updates are posted to the UI thread because they change views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// map view 销毁后不再处理新接收的位置
					if (mMapView == null || mLocClient == null) {
						return;
					}
					String address = location.getAddrStr();
					// When the fix has no street address, the city name is shown instead.
					if (address == null || address.equals("")) {
						address = location.getCity();
					}
					showLocation(location.getLatitude(), location.getLongitude(), address);
					// Stopping here makes this the last fix taken while the screen is open.
					mLocClient.stop();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The MapView must be told about pause and resume so it can stop and restart its own
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
		// Removes the marker from the map as the screen goes away.
		mBaiduMap.clear();
		super.onDestroy();
	}
}

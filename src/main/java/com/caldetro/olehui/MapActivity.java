/*
 * Shows one merchant location on a Baidu map. onCreate inflates the layout, and initView reads the
 * "lat", "lng" and "address" extras, labels the address, places a marker at the point and centres
 * the map on it. onPause and onResume are forwarded to the MapView so the map pauses and resumes
 * with the screen, and onDestroy clears the map's overlays. The back button is the only control.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * @ClassName: MapActivity
 * @Description: 商家位置
 * 
 * Extras "lat", "lng", "address" (Strings, from the order details): a marker at that point, the
 * map centred on it, and the address above the map.
 */
public class MapActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView tv_address;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initView();
		initListnner();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_address = (TextView) findViewById(R.id.tv_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Zoom level 16 is applied on its own. The later newLatLng update moves only the centre,
		// so the map ends at level 16 over the marker.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		String address = getIntent().getStringExtra("address");
		// A missing address extra shows the label with nothing after it, rather than the text
		// "null".
		tv_address.setText("商家地址：" + (address == null ? "" : address));

		LatLng ll = getPoint(getIntent().getStringExtra("lat"), getIntent().getStringExtra("lng"));
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(ll).icon(bd);
		mBaiduMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
	}

	/** The point of the two extras. */
	private LatLng getPoint(String lat, String lng) {
		// Both extras must be decimal strings. Double.parseDouble throws on null or non-numeric
		// text, and that would stop onCreate.
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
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
		mBaiduMap.clear();
		super.onDestroy();
	}
}

/*
 * Holds the state that the screens share through static fields: the logged-in member, the cart
 * with its count and total, seller details, location fixes, order-in-progress values, push data
 * and server-issued keys. onCreate creates the shared image downloader, starts the Baidu location
 * client and initialises JPush, so these exist before any activity runs. Location fixes arrive
 * through MyLocationListener. It overwrites app_latitude and app_longitude and pushes the city
 * name to whichever TextView a screen has placed in mLocationResult.
 */
package com.caldetro.olehui;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.model.SellerInfo;
import com.caldetro.olehui.model.ShopingObject;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: app-wide state shared by the screens; starts the image loader, the location client and push.
 */
public class MyApplication extends Application {

	// 登录用户
	public static MemberObject user;
	public static boolean is_login = false;

	// 购物车及其件数、总价
	public static ArrayList<ShopingObject> myCart = new ArrayList<ShopingObject>();
	public static String number = "0";
	public static String zonge = "0";

	// 商家信息：外卖 (sInfo)，预订/点单 (sInfos)
	public static SellerInfo sInfo;
	public static SellerInfo sInfos;

	public static DownloadImage downloadImage;

	// 定位
	public static LocationClient mLocationClient;
	public static double app_latitude;
	public static double app_longitude;
	public static double app_latitude1;
	public static double app_longitude1;
	public static double appshop_latitude;
	public static double appshop_longitude;
	// 配送距离 (km)
	public static double deliver_distance;

	/** Shows the located city while set (CityActivity sets it). */
	public TextView mLocationResult;

	// 城市
	public static String maincity = "青岛";
	public static String addressid = "";
	public static String channelid = "";
	public static String seller_id = "";
	public static String stag = "";
	public static String isButton = "0";

	// 订单
	public static String ordertype = "1";
	public static String paystate = "";
	public static String remark = "";
	public static String outorderrmark = "";
	public static String taddress = "";
	public static String taddressid = "";
	public static String address = "";
	public static Intent addintent;
	public static String yuyueid = "";
	public static String reserveinfo = "";

	// 推送
	public static String RegistrationId = "";
	public static String RegistrationIds = "";
	public static String Extas;
	public static String billtype;

	// 服务器下发的各项 key (getWebKey)
	public static String webkey_id;
	public static String baiduios_user;
	public static String baiduios_seller;
	public static String baiduandr_user;
	public static String baiduandr_seller;
	public static String geotable_id;
	public static String baiduyun;
	public static String zfb_key;
	public static String zfb_mek;
	public static String jpush_user;
	public static String master_secret_u;
	public static String jpush_seller;
	public static String master_secret_s;
	public static String erweim;
	public static String iphone_id;
	public static String android_id;

	@Override
	public void onCreate() {
		super.onCreate();
		downloadImage = new DownloadImage();
		initLocation();
		JPushInterface.init(this);
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu's own latitude/longitude frame, which the Baidu map uses.
		// setScanSpan(5000) requests a fix every 5000 ms, and setIsNeedAddress lets getCity return
		// a city.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Keeps the latest fix and writes its city into mLocationResult when one is set.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Coordinates are stored before the city check, so a fix without a city name still
			// updates the position.
			app_latitude = location.getLatitude();
			app_longitude = location.getLongitude();
			final String cityName = location.getCity();
			if (cityName == null || cityName.equals("")) {
				return;
			}
			Runnable show = new Runnable() {
				@Override
				public void run() {
					// The field is read when the runnable runs, so the view used is the one
					// registered at that moment, not when the fix arrived.
					TextView tv = mLocationResult;
					if (tv != null) {
						tv.setText(cityName);
					}
				}
			};
			// The view is touched only on the main thread: directly when the callback is already
			// there, otherwise by posting to a main-looper Handler.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				show.run();
			} else {
				new Handler(Looper.getMainLooper()).post(show);
			}
		}
	}
}

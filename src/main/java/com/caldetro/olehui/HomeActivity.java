/*
 * Runs the app's home screen, which has a strip of category tiles, an auto-scrolling ad banner, a
 * Baidu map of merchants and a category menu laid over the map. onCreate builds the views and
 * fires separate HTTP requests for web keys, user or city tags, map merchants, ads, the latest
 * version and all sellers. Each request goes through HttpConnection as a list of name/value pairs
 * and lands in its own CallbackListener, which treats the string "fail" as an error and otherwise
 * parses JSON with fastjson and checks meta's msg for "OK". Shared lists link the steps: tiles in
 * list, ads in list2 with matching views in imgViews, map rows in mlist indexed by marker zIndex,
 * and sellers in adSellerlist for ad taps. Child screens report city, category or tag changes
 * through onActivityResult, which reruns the matching requests, and a scheduled task between
 * onStart and onStop advances the banner.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.MainAdapter;
import com.caldetro.olehui.adapter.MenuAdapter;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImage.ImageCallback;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.http.HttpConnection.CallbackListener;
import com.caldetro.olehui.model.ADListObject;
import com.caldetro.olehui.model.AdObject;
import com.caldetro.olehui.model.AddressListObject;
import com.caldetro.olehui.model.AddressObject;
import com.caldetro.olehui.model.GetVersionObject;
import com.caldetro.olehui.model.MainListObject;
import com.caldetro.olehui.model.MainObject;
import com.caldetro.olehui.model.MerchantListObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.model.WebKeyListObject;
import com.caldetro.olehui.model.WebKeyObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the click listener for the city label, search, preference, map label,
 * full-screen and location buttons; onClick tells them apart by view id.
 */
public class HomeActivity extends Activity implements OnClickListener{

	private Button btn_preference;
	private TextView tv_city;
	private Button btn_location;
	private Button btn_search;
	private EditText et_search;
	private GridView grid_view;
	HorizontalScrollView horizontalScrollView;
	private MainAdapter mMainAdapter;
	private RelativeLayout rl_map;
	private TextView tv_map1;
	private Button btn_screen;
	private FrameLayout ty_guanggao;
	private ListView list_main;
	private MenuAdapter mMenuAdapter;
	/**
	 * Tag tiles shown in the grid. The tag callbacks replace this reference with the parsed
	 * response and build a new MainAdapter over it, and initDate appends the "全部" tile to
	 * whichever list is current.
	 */
	private ArrayList<MainObject> list = new ArrayList<MainObject>();
	/**
	 * These are result codes that children finish with, not request codes; onActivityResult
	 * switches on the result code.
	 */
	private static final int RESULT_CODE = 101;
	private static final int RESULT_CODE1 = 102;
	private static final int RESULT_CODE2 = 103;
	private MainListObject mMainListObject;
	private AddressListObject mAddressListObject;
	private MerchantListObject mMerchantListObject;
	/**
	 * Dismissed and reset to null when a map list reply arrives.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set to 1 when a category other than "全部" is picked from the map menu.
	 */
	private int ismap = 0;
	/**
	 * Rows of the category menu over the map; the getAllTag reply replaces it and puts a "全部" row
	 * first.
	 */
	private ArrayList<AddressObject> list1 = new ArrayList<AddressObject>();
	// 异步下载图片类
	private DownloadImage downloadImage = new DownloadImage();
	public static final int REQUSET = 0;
	private String category_id;
	//底部点点
	private LinearLayout dot;
	/**
	 * One dot view per ad, rebuilt by initDot each time ads load.
	 */
	private ImageView[] tips;
	private ADListObject mADListObject;
	private ViewPager vp_mainadv;
	/**
	 * Banner page to show next. ScrollTask writes it on the executor thread and handler reads it
	 * on the main thread.
	 */
	private int currentItem = 0;
	/**
	 * Ads parsed from the getAddInfo reply; imgViews holds one ImageView per ad in the same order,
	 * so pager position n shows ad n.
	 */
	private ArrayList<AdObject> list2 = new ArrayList<AdObject>();
	private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
	private ArrayList<View> views;
	MapView mMapView;
	BaiduMap mBaiduMap;
	private String img="";
	private String lat = "";
	private String lng = "";
	private String name = "";
	/**
	 * Ends up holding the merchant id of the last ad built; each ad's click listener keeps its own
	 * copy instead.
	 */
	private String openid = "";
	private MerchantObject mMerchantObject=null;
	/**
	 * All sellers from getSellers, searched by id when an ad carrying a merchant id is tapped.
	 */
	private ArrayList<MerchantObject> adSellerlist=new ArrayList<MerchantObject>();
	/**
	 * Loop counter of the map callback, kept as a field.
	 */
	private int i=0;
	private Boolean isButton=false;
    DisplayMetrics dm;  
    /**
     * Number of tile columns that fit across the screen; each column is widthPixels / NUM wide,
     * e.g. 1080 / 5 = 216 px.
     */
    private int NUM=5;  
    private int hSpacing=20;  
    BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
    Button requestLocButton;
    /**
     * Only the first fix in the activity's life recentres the map, because nothing sets this back
     * to true.
     */
    boolean isFirstLoc = true;
	/**
	 * One listener instance is registered on every LocationClient that Location() creates.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private InfoWindow mInfoWindow;
	private Marker mMarkerA;  
	/**
	 * Row of mlist whose marker was tapped last, taken from the marker's zIndex.
	 */
	private int index;
	private ArrayList<WebKeyObject> webKeylist = new ArrayList<WebKeyObject>();
	private WebKeyListObject webKeyListObject=null;
	private LocationClient mLocationClient;
	private MerchantListObject adSellerListObject=null;
	
	/**
	 * Built on the main thread with the default constructor, so its messages run there. ScrollTask
	 * posts an empty message and this applies currentItem to the pager, since views may only be
	 * touched on the main thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			vp_mainadv.setCurrentItem(currentItem);
		}
		
	};
	
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// initView finds the views that initListnner and the requests below read, and it already
		// starts the map and ad requests for the city in tv_city.
		initView();
		initListnner();
		// The requests run independently and their replies can arrive in any order, so getSellers
		// may answer after the banner is already showing.
		getWebKey();
		// Only a logged-in user has an id to send with getUserTag; its reply asks for the city's
		// tags when the user has none. A guest gets the city's tags.
		if(MyApplication.is_login){
			getUserTag();
		}else{
			getCityTag(tv_city.getText().toString());
		}
		getNewVersion();
		getSellers();
	}

	/**
	 * Each call stops the previous LocationClient and builds a fresh one that reports a fix every
	 * 10 seconds (10000 ms).
	 * Coordinates come in bd09ll, the type the Baidu map expects.
	 */
	private void Location() {
		// 地图初始化
		requestLocButton = (Button) findViewById(R.id.button1);
		// Every call resets the mode button to normal; btn_location then switches it straight to
		// following.
		mCurrentMode = LocationMode.NORMAL;
		requestLocButton.setText("普通");
		// Cycles normal to following to compass and back to normal. The label shows the new mode,
		// and the location layer is reconfigured each time with the current marker icon.
		OnClickListener btnClickListener = new OnClickListener() {
			public void onClick(View v) {
				switch (mCurrentMode) {
				case NORMAL:
					requestLocButton.setText("跟随");
					mCurrentMode = LocationMode.FOLLOWING;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				case COMPASS:
					requestLocButton.setText("普通");
					mCurrentMode = LocationMode.NORMAL;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				case FOLLOWING:
					requestLocButton.setText("罗盘");
					mCurrentMode = LocationMode.COMPASS;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);

		// Lets the user choose between the SDK's default location icon and the app's icon_geo
		// drawable; the choice is kept in mCurrentMarker for later mode changes.
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
		radioButtonListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.defaulticon) {
					// 传入null则，恢复默认图标
					mCurrentMarker = null;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, null));
				}
				if (checkedId == R.id.customicon) {
					// 修改为自定义marker
					mCurrentMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_geo);
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
				}
			}
		};
		group.setOnCheckedChangeListener(radioButtonListener);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		if(mLocClient!=null){
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Also fires the map and ad requests for the city from MyApplication.maincity, so they go out
	 * before onCreate's other requests.
	 */
	private void initView(){
		btn_preference=(Button) findViewById(R.id.btn_preference);
		btn_search=(Button)findViewById(R.id.btn_search);
		rl_map=(RelativeLayout)findViewById(R.id.rl_map);
		ty_guanggao=(FrameLayout)findViewById(R.id.ty_guanggao);
		btn_screen=(Button)findViewById(R.id.btn_screen);
		tv_city=(TextView)findViewById(R.id.tv_city);
		btn_location=(Button)findViewById(R.id.btn_location);
		grid_view=(GridView)findViewById(R.id.grid_view);
		mMainAdapter=new MainAdapter(this,list);
		grid_view.setAdapter(mMainAdapter);
		tv_city.setText(MyApplication.maincity);
		horizontalScrollView=(HorizontalScrollView)findViewById(R.id.scrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false); 
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		 // Starts the map at zoom level 14; the map callback only moves the centre and keeps this
		 // zoom.
		 MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		 mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		getMapList(tv_city.getText().toString());
		et_search=(EditText)findViewById(R.id.et_search);
		list_main=(ListView)findViewById(R.id.list_main);
		mMenuAdapter=new MenuAdapter(this,list1);
		list_main.setAdapter(mMenuAdapter);
		tv_map1=(TextView)findViewById(R.id.tv_map1);
		// Picking a row closes the menu and shows the map again, with markers and merchant rows
		// cleared together so marker indexes never point into a stale list.
		list_main.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The "全部" row has only a name, so it reloads every merchant of the city instead
				// of recording a category.
				if(list1.get(arg2).name.equals("全部")){
					tv_map1.setText(list1.get(arg2).name);
					list_main.setVisibility(View.GONE);
					rl_map.setVisibility(View.VISIBLE);
					mBaiduMap.clear();
					mlist.clear();
					getMapList(tv_city.getText().toString());
				}else{
					category_id=list1.get(arg2).id;
					tv_map1.setText(list1.get(arg2).name);
					list_main.setVisibility(View.GONE);
					rl_map.setVisibility(View.VISIBLE);
					mBaiduMap.clear();
					mlist.clear();
					// A specific category only records its id and sets ismap; no request is sent
					// from here.
					ismap=1;
				}
			}
		});
		
		views=new ArrayList<View>();
	    
		getad(tv_city.getText().toString());
	}
	
	/**
	 * Appends the "全部" tile, which the grid click handler sends to the full type list instead of a
	 * search.
	 */
	private void initDate(){
		MainObject aBean=new MainObject();
		aBean.setName("全部");
		aBean.setIcoUrl("/uploadpic/main10.png");
		list.add(aBean);
		mMainAdapter.notifyDataSetChanged();
	}
	
	private void initListnner(){
		btn_preference.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_map1.setOnClickListener(this);
		btn_screen.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		grid_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped tile's id goes into MyApplication.channelid before either screen
				// opens.
				MyApplication.channelid=list.get(arg2).id;
					if(list.get(arg2).name.equals("全部")){
						Intent mIntent=new Intent(HomeActivity.this,TypeActivity.class);
						mIntent.putExtra("city", tv_city.getText().toString());
						// TypeActivity answers with RESULT_CODE, which reloads the tags of a
						// logged-in user.
						startActivityForResult(mIntent, RESULT_CODE);
					}else{
						Intent mIntent=new Intent(HomeActivity.this,SearchListActivity.class);
						mIntent.putExtra("id", list.get(arg2).id);
						mIntent.putExtra("city", tv_city.getText().toString());
						mIntent.putExtra("isspec", "0");
						mIntent.putExtra("name", list.get(arg2).name);
						startActivity(mIntent);
					}
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_city:
			Intent intent=new Intent(HomeActivity.this,CityActivity.class);
			startActivityForResult(intent, RESULT_CODE1);
			break;
		case R.id.btn_search:
			// An empty box only shows a toast; otherwise the search term goes out with an empty
			// category id.
			if(et_search.getText().toString().equals("")){
				Toast.makeText(HomeActivity.this, "请输入商家名称", Toast.LENGTH_LONG).show();
			}else{
				Intent mIntent=new Intent(HomeActivity.this,SearchListActivity.class);
				mIntent.putExtra("search", et_search.getText().toString());
				mIntent.putExtra("id", "");
				mIntent.putExtra("city", tv_city.getText().toString());
				mIntent.putExtra("isspec", "0");
				startActivity(mIntent);
			}
			
			break;
		case R.id.btn_preference:
			Intent mIntent=new Intent(HomeActivity.this,PreferenceActivity.class);
			mIntent.putExtra("city", tv_city.getText().toString());
			mIntent.putExtra("ismaps","0");
			startActivity(mIntent);
			break;
		// Opens PreferenceActivity in map mode ("ismaps" = "1"); it answers with RESULT_CODE2
		// carrying a category that searchSellerList then plots.
		case R.id.tv_map1:
			Intent mIntent1=new Intent(HomeActivity.this,PreferenceActivity.class);
			mIntent1.putExtra("city", tv_city.getText().toString());
			mIntent1.putExtra("ismaps","1");
			startActivityForResult(mIntent1, RESULT_CODE2);
			break;
		case R.id.btn_screen:
			// The label text is the state: "全屏" hides the tiles and the ad frame to give the map
			// the screen, and "缩小" brings them back.
			if(btn_screen.getText().toString().equals("全屏")){
				grid_view.setVisibility(View.GONE);
				ty_guanggao.setVisibility(View.GONE);
				btn_screen.setText("缩小");
				btn_screen.setBackgroundResource(R.drawable.suoxiao);
			}else{
				grid_view.setVisibility(View.VISIBLE);
				ty_guanggao.setVisibility(View.VISIBLE);
				btn_screen.setText("全屏");
				btn_screen.setBackgroundResource(R.drawable.fangda);
			}
			break;
		case R.id.btn_location:
			// Creates a fresh location client, then puts the layer into following mode so the map
			// tracks the user.
			Location();
			mCurrentMode = LocationMode.FOLLOWING;
			requestLocButton.setText("跟随");
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switch is on resultCode, not requestCode. Each child must finish with the matching
		// code: RESULT_CODE1 with a "cityname" extra, or RESULT_CODE2 with "id" and "name" extras.
		// RESULT_OK or RESULT_CODE just reloads the user's tags; a guest, who has none, keeps the
		// city's tiles.
		switch (resultCode) {
		case RESULT_OK:
			list.clear();
			getUserTag();
			break;
		case RESULT_CODE:
			if(MyApplication.is_login){
				list.clear();
				getUserTag();
			}
			break;
		case RESULT_CODE1:
			String cityname=data.getExtras().getString("cityname");
			tv_city.setText(cityname);
			tv_map1.setText("全部");
			// Tiles, markers, merchant rows and ads all belong to the old city, so each is cleared
			// before the new requests go out; mlist and the markers are cleared together to keep
			// marker indexes in step.
			list.clear();
			getCityTag(cityname);
			mlist.clear();
            mBaiduMap.clear();
            mMapView.invalidate();
			getMapList(cityname);
			getad(cityname);
			break;
		case RESULT_CODE2:
			Bundle b2=data.getExtras();
			String id=b2.getString("id");
			String name=b2.getString("name");
			tv_map1.setText(name);
			// Uses the same callback as getMapList, so the category's merchants replace the
			// markers.
			searchSellerList(id);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends fun=getCityTag with the city. Offline, only a toast shows and no callback runs; every
	 * request method below follows this pattern of a network check then name/value pairs.
	 */
	private void getCityTag(String city) {
		Constant.NET_STATUS = Utils
				.getCurrentNetWork(HomeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getCityTag" };
			String[] cityParam = { "city", city};
			params.add(methodParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL, params,
					getCityTag_callbackListener);
		} else {
			Toast.makeText(HomeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
					.show();
		}
	}

	private CallbackListener getCityTag_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
				Log.d("返回数据", result);
				if(!result.equals("fail")){
					        mMainListObject = JSON.parseObject(result, MainListObject.class);
			                // The list is replaced before meta is checked, so a reply whose msg
			                // isn't "OK" still swaps the tile data without rebuilding the grid.
			                list = mMainListObject.response;
			              if (mMainListObject.meta.getMsg().equals("OK")) {
			            		        	if(list.size()>0){
			            		        		// With more than five tiles the grid becomes a wide
			            		        		// strip inside the horizontal scroll view; five or
			            		        		// fewer just get a new adapter.
			            		        		if(list.size()>5){
			            		        			dm = new DisplayMetrics();  
			            		                    // The city id comes from the first tag, and only on
			            		                    // this wide-strip path.
			            		                    MyApplication.addressid=list.get(0).cityid;
			            		                    getWindowManager().getDefaultDisplay().getMetrics(dm);  
			            		                    mMainAdapter=new MainAdapter(HomeActivity.this,list);
			            		                    grid_view.setAdapter(mMainAdapter);
			            		                    // The strip is 175 px per tile, so 11 tiles make it
			            		                    // 1925 px wide.
			            		                    LayoutParams params = new LayoutParams(mMainAdapter.getCount()*175,LayoutParams.WRAP_CONTENT);  
			            		                    // 设置GridView组件的布局  
			            		                    grid_view.setLayoutParams(params);  
			            		                    grid_view.setColumnWidth(dm.widthPixels / NUM);// 设置列表项宽  
			            		                    grid_view.setStretchMode(GridView.NO_STRETCH);// 设置拉伸模式  
			            		                    // count includes the "全部" tile that initDate adds
			            		                    // right after. For example, 7 tags give count 8,
			            		                    // under 10, so 5 columns; 12 tags give count 13,
			            		                    // odd, so 13 / 2 + 1 = 7 columns over two rows.
			            		                    int count = mMainAdapter.getCount()+1;  
			            		                    if(count<10){
			            		                    	grid_view.setNumColumns(5); 
			            		                    }else{
			            		                    	grid_view.setNumColumns(count%2 == 0 ? count /2:(count /2)+1); 
			            		                    }
			            		        		}else{
			            		        			mMainAdapter=new MainAdapter(HomeActivity.this,list);
		            					            grid_view.setAdapter(mMainAdapter);
			            		        		}	
			            				    }
			            		        // Runs after the adapter is built over the new list, so
			            		        // the "全部" tile is added to that list and shows last.
			            		        initDate();	
								}
						}
		}
	};
	
	/**
	 * Sends the user id and the current city; it reads MyApplication.user, so a user object must
	 * be set before this runs.
	 */
	private void getUserTag() {
		Constant.NET_STATUS = Utils
				.getCurrentNetWork(HomeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getUserTag" };
			String[] uidParam = { "uid", MyApplication.user.getId()};
			String[] cityParam = { "city", tv_city.getText().toString()};
			params.add(methodParam);
			params.add(uidParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL, params,
					getUserTag_callbackListener);
		} else {
			Toast.makeText(HomeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
					.show();
		}
	}

	private CallbackListener getUserTag_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if(!result.equals("fail")){
				        mMainListObject = JSON.parseObject(result, MainListObject.class);
		                list = mMainListObject.response;
		              if (mMainListObject.meta.getMsg().equals("OK")) {
		            		        	if(list.size()>0){
		            		        		// Here the "全部" tile is added before the adapter is
		            		        		// built, so it is already counted in getCount below.
		            		        		initDate();
		            		        		if(list.size()>5){
		            		        			dm = new DisplayMetrics();  
		                                        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		                                        mMainAdapter=new MainAdapter(HomeActivity.this,list);
		                                        grid_view.setAdapter(mMainAdapter);
		                                        // The strip is 155 px per tile: 8 tags plus "全部"
		                                        // give 9 tiles and 1395 px.
		                                        LayoutParams params = new LayoutParams(mMainAdapter.getCount()*155,LayoutParams.WRAP_CONTENT);  
		                                        // 设置GridView组件的布局  
		                                        grid_view.setLayoutParams(params);  
		                                        grid_view.setColumnWidth(dm.widthPixels / NUM);// 设置列表项宽  
		                                        grid_view.setStretchMode(GridView.NO_STRETCH);// 设置拉伸模式  
		                                        int count = mMainAdapter.getCount()+1;  
		                                        // Columns are half the count rounded up, with no
		                                        // five-column floor: 9 tiles give count 10 and 5
		                                        // columns, 10 tiles give 11 and 6.
		                                        grid_view.setNumColumns(count%2 == 0 ? count /2:(count /2)+1);  
		            		        		}else{
		            		        			mMainAdapter=new MainAdapter(HomeActivity.this,list);
		            					        grid_view.setAdapter(mMainAdapter);
		            		        		}
		            		        }else{
		                            // A user with no tags sees the city's tags instead.
		                            getCityTag(tv_city.getText().toString());
		                           }
		            }
				    }else{
		             // A "fail" reply also falls back to the city's tags.
		             getCityTag(tv_city.getText().toString());
		              }
		}

	};

	@Override
	protected void onPause() {
		// The Baidu MapView has to receive the activity's pause, resume and destroy calls to
		// manage its own rendering.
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
		// Fields are nulled so work still in flight does nothing: the ad callback checks imgViews,
		// ScrollTask checks vp_mainadv and the location listener checks mMapView.
		super.onDestroy();
		vp_mainadv=null;
		// Removes pending page-change messages before the handler reference is dropped.
		handler.removeCallbacksAndMessages(null);
		list=null;
		handler=null;
		imgViews=null;
		// 退出时销毁定位（未按定位且地图未加载时没有定位）
		if(mLocClient!=null){
			mLocClient.stop();
		}
		// 清除地图覆盖物
		mBaiduMap.clear();
		 //释放地图资源 
	       mMapView.onDestroy();
	       mMapView = null;
		// The application-wide location client is stopped as well as this screen's own.
		MyApplication.mLocationClient.stop();
		System.gc();
	}
	private ArrayList<MerchantObject> mlist = new ArrayList<MerchantObject>();
	
	/**
	 * Sends fun=getAllTag for the city; the reply fills the category menu over the map.
	 */
	private void getcity(String city){
		Constant.NET_STATUS = Utils
				.getCurrentNetWork(HomeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getAllTag" };
			String[] cityParam = { "city", city };
			params.add(methodParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL, params,
					getcity_callbackListener);
		} else {
			Toast.makeText(HomeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
					.show();
		}
	}
	private CallbackListener getcity_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if(!result.equals("fail")){
				mAddressListObject = JSON.parseObject(result, AddressListObject.class);
				list1 = mAddressListObject.response;
			if (mAddressListObject.meta.getMsg().equals("OK")) {
			                    // The menu is shown only when the reply has rows, and then it gets
			                    // a new adapter over list1.
			                    if(list1.size()>0){
			    	            list_main.setVisibility(View.VISIBLE);
            			        mMenuAdapter=new MenuAdapter(HomeActivity.this,list1);
                                list_main.setAdapter(mMenuAdapter);
			                    }else{
			                    list_main.setVisibility(View.GONE);
			                    }
			                    // "全部" is inserted at index 0 after the adapter is built, so it
			                    // appears first, and the menu click handler treats it as "show
			                    // all".
			                    AddressObject aBean= new AddressObject();
		                        aBean.setName("全部");
		                        list1.add(0, aBean);
					 			mMenuAdapter.notifyDataSetChanged();
			}
			}
	    }
	};

	// 首页广告: asks for the Home banner (type "1") of the given city.
	private void getad(String city) {
		// Sends fun=getAddInfo with type "1" and the city, answered by getmain_callbackListener.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getAddInfo" };
			String[] typeParam = { "type", "1" };
			String[] cityParam = { "city", city };
			params.add(methodParam);
			params.add(typeParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL, params, getmain_callbackListener);
		} else {
			Toast.makeText(HomeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private CallbackListener getmain_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if(!result.equals("fail")){
				mADListObject = JSON.parseObject(result,ADListObject.class);
				list2 = mADListObject.getResponse();
				 //初始化图片资源  
				if(list2.size()>0){
					ty_guanggao.setVisibility(View.VISIBLE);
					// 换城市后重新加载：先清掉上一城市的广告图
					imgViews.clear();
					for(int n=0;n<list2.size();n++){
			            //设置滚动的单个布局  
			            ImageView imgView = new ImageView(HomeActivity.this);
			            // 初始化图像资源  
		                imgView.setClickable(true);
		                imgView.setScaleType(ScaleType.FIT_XY);
				        // 设置ImageView的资源
			            downloadImage.addTask(list2.get(n).pic,imgView,  
			            new ImageCallback() {  
			                public void imageLoaded(Bitmap imageBitmap,String imageUrl) {  
			                    if (imageBitmap != null) {  
			                    	imgView.setImageBitmap(imageBitmap);
			                    	imgView.setTag(imageUrl);
			                    }   
			                }  
			                public void imageLoaded(Bitmap imageBitmap,  
			                        DownloadImageMode callBackTag) {   
			                    if (imageBitmap != null) {  
			                    	imgView.setImageBitmap(imageBitmap);
			                    	imgView.setTag("");
			                    }   
			                }  
			            }); 
			            downloadImage.doTask();  
			            // Final copies let each click listener open its own ad.
			            final String url=list2.get(n).url;
			            final String title=list2.get(n).name;
			            openid=list2.get(n).openid;
			            // 每张广告图保留自己的商家id
			            final String adOpenid=openid;
			            imgView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent mIntent=null;
								if(adOpenid!=null&&!adOpenid.equals("")){
									// Looks the merchant up in the sellers list filled by
									// getSellers. If several rows match, the last one wins; if
									// none does, null goes and the merchant page says so.
									mMerchantObject=null;
									for(int i=0;i<adSellerlist.size();i++){
										if(adSellerlist.get(i).id.equals(adOpenid)){
											mMerchantObject=adSellerlist.get(i);
										}
									}
									mIntent=new Intent(HomeActivity.this,MerchantdetailsActivity.class);
									mIntent.putExtra("mMerchantObject", mMerchantObject);
								}else{
									mIntent=new Intent(HomeActivity.this,AdActivity.class);
									mIntent.putExtra("url", url);
									mIntent.putExtra("title", title);
								 }
								startActivity(mIntent);
							}
						});
			            imgViews.add(imgView);
					}
					 // A new adapter is attached on every load so the pager rebuilds from the
					 // fresh imgViews.
					 vp_mainadv=(ViewPager) findViewById(R.id.viewPager);  
				     vp_mainadv.setAdapter(new MyAdapter());  
				        //设置页面监听  
				     vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
				     // Dots are rebuilt and the first one highlighted; currentItem is not reset,
				     // and ScrollTask wraps it to 0 if the new city has fewer ads.
				     initDot(); 
				     setDotSelected(0);
				}else{
					// A reply with no ads hides the whole banner frame.
					ty_guanggao.setVisibility(View.GONE);
				}
			     }
		}
	};
	
	/**
	 * Builds one 16 x 16 px dot per ad with 3 px margins on each side; removeAllViews first keeps
	 * a city change from adding a second row of dots.
	 */
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.guide_indicator);
		dot.removeAllViews();
		tips = new ImageView[list2.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;
			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(16,
							16));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			dot.addView(mImageView, layoutParams);
		}
	}

	@SuppressWarnings("deprecation")
	private void setDotSelected(int selectItems) {
		if (tips != null) {
			for (int i = 0; i < tips.length; i++) {
				if (i == selectItems) {
					tips[i].setBackgroundResource(R.drawable.point_select); // 选中的点
				} else {
					tips[i].setBackgroundResource(R.drawable.point); // 未选中的点
				}
			}
		}
	}
	
	/**
	 * Page count comes from list2 while pages come from imgViews; both are filled from the same
	 * reply, so their sizes match.
	 */
	public class MyAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return list2.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		/**
		 * The ImageView itself is returned as the page key, which is why isViewFromObject compares
		 * identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imgViews.get(arg1));
			return imgViews.get(arg1);
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
		@Override
		public void finishUpdate(View arg0) {}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	}
	/**
	 * Runs on the executor thread, so it only computes the next page and leaves the view change to
	 * handler.
	 */
	private class ScrollTask implements Runnable{
		@Override
		public void run() {
			if (vp_mainadv == null) {
				return; // 广告还没加载，下次再切换
			}
			// The pager object is the lock; the null check above covers calls before ads load and
			// after onDestroy.
			synchronized (vp_mainadv) {
				System.out.println("currentItem: " + currentItem);
				// With 3 ads the index runs 0, 1, 2, 0, wrapping when it reaches imgViews.size().
				currentItem = (currentItem + 1);
				if(currentItem>=imgViews.size()){
					currentItem=0;
				}
				handler.obtainMessage().sendToTarget();           // 通过Handler切换图片
			}
		}
    }
	/**
	 * Dots follow every page change, whether from a swipe or from ScrollTask.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageSelected(int arg0) {
		     setDotSelected(arg0);
		}
	}
	private ScheduledExecutorService scheduleExecutorService;

	@Override
	protected void onStart() {
		// 定时轮播图片，需要定时执行的代码  
	     scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();  
	     //每隔7秒钟切换一张图片  
	     scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS); 
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Shutting down stops further ticks while the screen is hidden; onStart creates the next
		// executor.
		scheduleExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * Sends fun=searchSellerList with the category id and the current city, and shares the map
	 * callback with getMapList.
	 */
	private void searchSellerList(String id) {
		Constant.NET_STATUS = Utils
				.getCurrentNetWork(HomeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "searchSellerList" };
			String[] category_idParam = { "category_id", id };
			String[] cityParam = { "city", tv_city.getText().toString()};
			params.add(methodParam);
			params.add(category_idParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL,
					params, getMapList_callbackListener);
		} else {
			Toast.makeText(HomeActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Sends fun=getMapList for the given city; the reply replaces mlist and the markers.
	 */
	private void getMapList(String city) {
		Constant.NET_STATUS = Utils
				.getCurrentNetWork(HomeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getMapList" };
			String[] cityParam = { "city", city};
			params.add(methodParam);
			params.add(cityParam);
			new HttpConnection().get(Constant.URL,
					params, getMapList_callbackListener);
		} else {
			Toast.makeText(HomeActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}
	private CallbackListener getMapList_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				mMerchantListObject = JSON.parseObject(result,MerchantListObject.class);
				// mlist now holds exactly the rows whose markers are drawn below, which the marker
				// click listener relies on.
				mlist = mMerchantListObject.response;
				MerchantObject	myobj=new MerchantObject();
				myobj.lat=String.valueOf(MyApplication.app_latitude);
				myobj.lng=String.valueOf(MyApplication.app_longitude);
				myobj.name="我的位置";
				if (mMerchantListObject.meta.getMsg().equals("OK")) {
					// Old markers go before new ones are drawn, so a marker's zIndex always refers
					// to this reply's rows.
					mBaiduMap.clear();
						if(mlist.size()>0){
							i=0;
							while(i<mlist.size()){
								// Rows without a latitude get no marker but still take up their
								// index, so zIndex equals row position: with coordinates on rows 0
								// and 2, the markers carry 0 and 2.
								if(mlist.get(i).lat!=null&&!mlist.get(i).lat.equals("")){
								initOverLay(Double.valueOf(mlist.get(i).lat), Double.valueOf(mlist.get(i).lng),i);
								}
							index=i;
							i++;
							}	 
							// Installed after the markers are drawn and replacing any earlier
							// listener, it reads mlist at tap time, so the list must not change
							// unless the markers are cleared with it.
							mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
								@Override
								public boolean onMarkerClick(Marker marker) {
									Button button = new Button(getApplicationContext());
									button.setBackgroundResource(R.drawable.popup);
									button.setTextColor(getResources().getColor(R.color.black));
										index=marker.getZIndex();
									    button.setText(mlist.get(index).name);
									    LatLng pt=new LatLng(Double.valueOf(mlist.get(index).lat), Double.valueOf(mlist.get(index).lng));
									    // The popup is a plain button placed at the row's
									    // coordinates with a y offset of -47 from that point.
									    InfoWindow mInfoWindow= new InfoWindow(button, pt, -47);
										mBaiduMap.showInfoWindow(mInfoWindow);   
										button.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// A "我的位置" row shows its popup but doesn't open a
												// merchant page.
												if(!mlist.get(index).name.equals("我的位置")){
													mMerchantObject=mlist.get(index);
													Intent mIntent=new Intent(HomeActivity.this,MerchantdetailsActivity.class);
													mIntent.putExtra("mMerchantObject", mMerchantObject);
													startActivity(mIntent);
												}
											} 
									    });
									return true;
									}
								});
							// Every successful non-empty reply starts a fresh location client.
							Location();
					  }
				  }
				}
		   }
	   };
	   /**
	    * Replaces the marker click listener with one whose popup is a bitmap of a button showing
	    * the row's name. Tapping that popup sets the marker to its own position and hides the
	    * window.
	    */
	   public void InfoWindow(int index,double latitude, double longitude) {
			mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);
					int index=marker.getZIndex();
					final String btnname=mlist.get(index).name;
					button.setText(btnname);
					button.setTextColor(getResources().getColor(R.color.black));
					OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								LatLng ll = marker.getPosition();
                                LatLng llNew = new LatLng(ll.latitude, ll.longitude);
							    marker.setPosition(llNew);
							    mBaiduMap.hideInfoWindow();   
							}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
								Intent mIntent=new Intent(HomeActivity.this,MerchantdetailsActivity.class);
								// Sends whatever mMerchantObject currently holds.
								mIntent.putExtra("mMerchantObject", mMerchantObject);
								startActivity(mIntent);
						} 
				    });
				return true;
				}
			});
		}
	   
	   /**
	    * Precondition: i is a valid index into mlist. A "我的位置" row only centres the map; any other
	    * row adds a marker and also centres there, so after the loop the map sits on the last row
	    * that has coordinates.
	    */
	   public void initOverLay( double latitude, double longitude, int i) {
			LatLng ll = new LatLng(latitude, longitude);
			if(mlist.get(i).name.equals("我的位置")){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.setMapStatus(u);
			}else{
				// add marker overlay
				BitmapDescriptor bd1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
				OverlayOptions option = new MarkerOptions().position(ll).icon(bd1);
				MarkerOptions option4middle = (MarkerOptions) option;
				// The zIndex carries the row number, which the click listener reads back to find
				// the merchant.
				option4middle.zIndex(i);
				option4middle.title("uiuiu");
				mBaiduMap.addOverlay(option);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.setMapStatus(u);
			}
		}
		
		public class MyLocationListenner implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// map view 销毁后不在处理新接收的位置
				if (location == null || mMapView == null) {
					return;
				}
				// The accuracy circle uses the fix's radius.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 方向固定设为100
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		}
		OnCheckedChangeListener radioButtonListener;
		
		/**
		 * Compares the installed versionName with the server's; equal strings leave things as they
		 * are, and any difference offers the update.
		 */
		public void getVersion(String ver,String url){
			   try {
			    PackageManager manager = this.getPackageManager();
			    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			    String version = info.versionName;
			    if(version.equals(ver)){
			     
			    }else{
			     if(!url.startsWith("http://")&&!url.startsWith("https://")){
			      url = "http://"+url;
			     }
			     updateDialog(url);
			    }
			   } catch (Exception e) {
			    e.printStackTrace();
			   }
		}
		/**
		 * Shows a single-button notice that the app is current.
		 */
		public void newversionDialog(){
			   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			   builder.setMessage("已经是最新版本");
			   builder.setTitle(getString(R.string.dialog_prompt));
			   
			   builder.setPositiveButton(getString(R.string.btn_confirm),
			     new android.content.DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog,
			        int which) {
			       dialog.dismiss();
			      }
			     });
			   builder.create().show();
			  }
			  /**
			   * Confirming hands the link to the system as an ACTION_VIEW intent so another app
			   * opens it; cancelling just closes the dialog.
			   */
			  public void updateDialog(final String upgrade_url){
			   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			   builder.setMessage("发现新版本，现在更新？");
			   builder.setTitle(getString(R.string.dialog_prompt));
			   
			   builder.setPositiveButton(getString(R.string.btn_confirm),
			     new android.content.DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog,
			        int which) {
			       Intent intent = new Intent();
			       intent.setAction("android.intent.action.VIEW");
			       Uri content_url = Uri.parse(upgrade_url);
			       intent.setData(content_url);
			       startActivity(intent);
			       dialog.dismiss();
			      }
			     });
			   
			   builder.setNegativeButton(getString(R.string.btn_cancel),
			     new android.content.DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog,
			        int which) {
			       dialog.dismiss();
			      }
			     });
			   builder.create().show();
			  }
			  /**
			   * Sends fun=getWebKey with no other parameters; the reply fills the service keys
			   * held in MyApplication.
			   */
			  private void getWebKey() {
					Constant.NET_STATUS = Utils
							.getCurrentNetWork(HomeActivity.this);
					if (Constant.NET_STATUS) {
						ArrayList<String[]> params = new ArrayList<String[]>();
						String[] methodParam = { "fun", "getWebKey" };
						params.add(methodParam);
						new HttpConnection().get(Constant.URL, params,
								getWebKey_callbackListener);
					} else {
						Toast.makeText(HomeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
								.show();
					}
				}
			
			  /**
			   * Only the first row is used. An empty list or a msg other than "OK" leaves the
			   * earlier values in MyApplication untouched.
			   */
			  private CallbackListener getWebKey_callbackListener = new CallbackListener() {
					@Override
					public void callBack(String result) {
						if (!result.equals("fail")) {
							webKeyListObject=JSON.parseObject(result, WebKeyListObject.class);
							webKeylist=webKeyListObject.response;
							if (webKeyListObject.meta.getMsg().equals("OK")) {
									 if(webKeylist.size()>0){
										 MyApplication.webkey_id=webKeylist.get(0).id;
										 MyApplication.baiduios_user=webKeylist.get(0).baiduios_user;
										 MyApplication.baiduios_seller=webKeylist.get(0).baiduios_seller;
										 MyApplication.baiduandr_user=webKeylist.get(0).baiduandr_user;
										 MyApplication.baiduandr_seller=webKeylist.get(0).baiduandr_seller;
										 MyApplication.geotable_id=webKeylist.get(0).geotable_id;
										 MyApplication.baiduyun=webKeylist.get(0).baiduyun;
										 MyApplication.zfb_key=webKeylist.get(0).zfb_key;
										 MyApplication.zfb_mek=webKeylist.get(0).zfb_mek;
										 MyApplication.jpush_user=webKeylist.get(0).jpush_user;
										 MyApplication.master_secret_u=webKeylist.get(0).master_secret_u;
										 MyApplication.jpush_seller=webKeylist.get(0).jpush_seller;
										 MyApplication.master_secret_s=webKeylist.get(0).master_secret_s;
										 MyApplication.erweim=webKeylist.get(0).erweim;
										 MyApplication.iphone_id=webKeylist.get(0).iphone_id;
										 MyApplication.android_id=webKeylist.get(0).android_id;
									  }
								}
				  }
			   }
			 };

			 
			
			 /**
			  * Sends fun=getnewversion with os "1"; the parameters are built before the network
			  * check.
			  */
			 private void getNewVersion(){
				  ArrayList<String[]> params=new ArrayList<String[]>();
				  String[] funParam={"fun","getnewversion"};
				  String[] osParam={"os","1"};
				  params.add(funParam);
				  params.add(osParam);
				   Constant.NET_STATUS=Utils.getCurrentNetWork(HomeActivity.this);
				   if (!Constant.NET_STATUS) {
				    Toast.makeText(HomeActivity.this, "请检查网络连接", Toast.LENGTH_LONG).show();
				   }else{
				    new HttpConnection().get(Constant.URL, params, callbackListener);   
				   }
			 }
			 /**
			  * Unlike the other callbacks, this one checks for a null object and an empty response
			  * before reading, and it toasts when the reply is "fail".
			  */
			 private CallbackListener callbackListener = new CallbackListener() {
					@Override
					public void callBack(String v) {
						
						Log.d("返回数据", v);
						 if(!v.equals("fail")){
							 GetVersionObject gvo=JSON.parseObject(v, GetVersionObject.class);
							 if(gvo!=null&&gvo.response!=null&&gvo.response.size()>0){
								 getVersion(gvo.response.get(0).ver,gvo.response.get(0).link);
							 }
						}else{
							Toast.makeText(HomeActivity.this, "服务器无响应", Toast.LENGTH_LONG).show();
						}
					}
				};
				
				 /**
				  * Sends fun=getSellers with no city, so the list covers every seller the server
				  * returns.
				  */
				 public void getSellers() {
						Constant.NET_STATUS = Utils
								.getCurrentNetWork(HomeActivity.this);
						if (Constant.NET_STATUS) {
							ArrayList<String[]> params = new ArrayList<String[]>();
							String[] methodParam = { "fun", "getSellers" };
							params.add(methodParam);
							new HttpConnection().get(Constant.URL, params,
									getSellers_callbackListener);
						} else {
							Toast.makeText(HomeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
									.show();
						}
					}
				
				  private CallbackListener getSellers_callbackListener = new CallbackListener() {
						@Override
						public void callBack(String result) {
							Log.d("返回数据", result);
							// A tap on a merchant ad before this reply arrives searches the empty
							// initial list.
							if (!result.equals("fail")) {
								adSellerListObject=JSON.parseObject(result, MerchantListObject.class);
								adSellerlist=adSellerListObject.response;
					      }
					  }
				    };

 }

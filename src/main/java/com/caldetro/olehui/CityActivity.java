/*
 * Lets the user choose a city from a list sent by the server and returns that choice to the
 * caller. On create it registers tv_city with the shared location client and starts the client,
 * then requests the city list; the request callback swaps in the returned list and a new adapter.
 * A letter side bar scrolls the list to the first city whose pinyin initials start with the
 * touched letter and shows that letter in an overlay for one second. Choosing a row stores the
 * city name and area id in MyApplication and finishes with result code 102; onDestroy stops the
 * client and unregisters tv_city.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.CityAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.list.MySideBar;
import com.caldetro.olehui.list.PinyinUtils;
import com.caldetro.olehui.model.AddressListObject;
import com.caldetro.olehui.model.AddressObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

/**
 * 功能说明：城市选择Activity
 */
public class CityActivity extends Activity implements View.OnClickListener,MySideBar.OnTouchingLetterChangedListener{
	
	private Button btn_back;

	private ListView list_city;

	/**
	 * getcity's callback replaces this object rather than filling it, so the adapter is rebuilt
	 * there instead of being notified.
	 */
	private ArrayList<AddressObject> list = new ArrayList<>();

	private CityAdapter mCityAdapter;

	private AddressListObject mAddressListObject;

	private ProgressDialog progressDialog = null;
	
	private LocationClient mLocationClient;

	private TextView tv_city;

	private TextView tv_dingwei;  
	
	 //显示当前选中的字母
    private TextView overlay;
    
    //右边的的侧边栏
    private MySideBar myView;
    
    
    /**
     * One Runnable instance is reused so that removeCallbacks can cancel the pending hide before a
     * new one is posted.
     */
    private OverlayThread overlayThread = new OverlayThread();
    
    //构造一个Handler对象
    private Handler handler = new Handler() {
    };
    
    /**
     * The result code sent back to the caller along with the chosen city name.
     */
    final int RESULT_CODE1 = 102;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		
		// initLoc runs before initView; both look up R.id.tv_city, so tv_city refers to the same
		// view either way.
		initLoc();
		
		initView();
		initListnner();
	}
	
	/**
	 * 初始化定位,加载Loc(位置)信息
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02"); // 返回的定位结果坐标系为gcj02
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}


	/**
	 * 搜索当前区域地点
	 */
	private void initLoc() {
		// The client is shared through MyApplication; this screen only configures, starts and
		// stops it.
		mLocationClient = MyApplication.mLocationClient;

		tv_city = (TextView) findViewById(R.id.tv_city);

		((MyApplication) getApplication()).mLocationResult = tv_city;

		// Options are applied before start so that the first request already uses them.
		InitLocation(); 
		mLocationClient.start();

		System.out.println("获取到的定位信息是："+tv_city.getText().toString());

	}

	private void initView() {
		
		btn_back = (Button)findViewById(R.id.btn_back);
		
		myView = (MySideBar) findViewById(R.id.myView);

		overlay = (TextView) findViewById(R.id.tvLetter);

		tv_city = (TextView) findViewById(R.id.tv_city);

		overlay.setVisibility(View.INVISIBLE);

		//给MyView注册监听
		myView.setOnTouchingLetterChangedListener(this);

		list_city = (ListView) findViewById(R.id.list_city);
		// The adapter starts on the still-empty list, and the ListView shows nothing until the
		// response arrives.
		mCityAdapter = new CityAdapter(CityActivity.this, list);
		list_city.setAdapter(mCityAdapter);

		//获取城市
		getcity();
		
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

				// arg2 indexes list, the same object the current adapter was built from, so the
				// row and the stored city match.
				MyApplication.maincity = list.get(arg2).name;
				MyApplication.addressid = list.get(arg2).areaid;
				Intent intent = new Intent();
				intent.putExtra("cityname", MyApplication.maincity);
				// setResult must come before finish for the caller to receive the cityname extra.
				setResult(RESULT_CODE1, intent);
				finish();
			}
		});
		
		tv_dingwei = (TextView) findViewById(R.id.tv_dingwei);
		tv_dingwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// This only makes tv_city visible; its text is whatever has been written to the
				// view registered as MyApplication.mLocationResult in initLoc.
				tv_city.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initListnner() {
		btn_back.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	// 获取城市
	private void getcity() {

		// The result is stored in the shared static Constant.NET_STATUS before it is tested.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {

			// 设置请求参数
			ArrayList<String[]> params = new ArrayList<String[]>();

			//这个就是设置传递参数，或者get链接（就是url）
			String[] methodParam = { "fun", "getcity" };

			params.add(methodParam);

			// 开启Dialog
			progressDialog = ProgressDialog.show(CityActivity.this, null, "正在加载", false);
			// The dialog can be cancelled, which is why the callback checks it for null before
			// dismissing.
			progressDialog.setCancelable(true);

			// 每次请求都创建新对象
			HttpConnection getcity = new HttpConnection();
			getcity.get(Constant.URL, params, getcity_callbackListener);

		} else {
			Toast.makeText(CityActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * getcity回调函数
	 */
	private HttpConnection.CallbackListener getcity_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {

			Log.d("返回数据",result);

			// 关闭Dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the field stops a later callback from dismissing the same dialog again.
				progressDialog = null;
			}

			// The string "fail" marks a failed request, and in that case the body is not parsed.
			if (!result.equals("fail")) {
				mAddressListObject = JSON.parseObject(result, AddressListObject.class);
					// Only an OK response replaces "list"; the adapter is rebuilt when it holds at
					// least one city.
					if (mAddressListObject.meta.getMsg().equals("OK")) {
						list = mAddressListObject.response;
						if (list.size() > 0) {
							mCityAdapter = new CityAdapter(CityActivity.this, list);
							list_city.setAdapter(mCityAdapter);
						}
					}
			}
		}
	};
	
	/**
	 * 侧边栏字母变化时，显示当前选中的字母
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Cancelling and then reposting means the overlay hides one second after the last letter
		// change; for example, touching A and then B half a second later hides it one second after
		// B.
		handler.removeCallbacks(overlayThread);
		//延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);

		//根据key值确定首字母，显示到列表上
		if(alphaIndexer(s) >= 0){
			// alphaIndexer scans the list again here, and a result of -1 was already excluded by
			// the check above.
			int position = alphaIndexer(s);
			Log.i("coder", "position:" + position);
			list_city.setSelection(position);
		}
	}

	/**
	 * 隐藏显示字母的overlay
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// GONE and the INVISIBLE set in initView both hide the overlay, and each letter change
			// sets it back to VISIBLE.
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 返回拼音首字母以s开头的第一个城市的位置，没有时返回-1
	 */
	public int alphaIndexer(String s) {
		// Stays -1 when no name matches, as happens while the list is still empty before the
		// response.
		int position = -1;
		for(int i = 0;i < list.size();i++){
			// Compares the pinyin initials of each city name with the touched letter and stops at
			// the first match, so the list order decides which city is chosen.
			if(PinyinUtils.getAlpha(list.get(i).name).startsWith(s)){
				position = i;
				break;
			}
		}
		// list.get(position) would throw when no city matches.
		if (position >= 0) {
			Log.i("coder", "i" + position+"" + list.get(position));
		}
		return position;
	}
	
	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 退出时停止定位，定位结果不再写入本页
		mLocationClient.stop();
		((MyApplication) getApplication()).mLocationResult = null;
		// The client is stopped and tv_city unregistered before the activity is torn down.
		super.onDestroy();
	}
}

/*
 * Shows a seller's business hours and delivery terms. It reads the seller id from the launching
 * intent and sends two "getSellerinfos" requests: iswaimai "0" for the store and "1" for delivery.
 * Each request has its own callback, and each callback fills its own set of views. Each callback
 * parses the reply with fastjson and uses only the first element of the response list. It also
 * copies that element into a static field on MyApplication. Both callbacks write the shared
 * mSellerListInfo field, so it holds whichever reply was parsed last.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.SellerInfo;
import com.caldetro.olehui.model.SellerListInfo;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class TimeActivity extends Activity implements View.OnClickListener{

	private Button btn_back;
	private TextView tv_time1;
	private TextView tv_time2;
	private TextView tv_time3;
	private TextView tv_time4;
	private TextView tv_time5;
	private TextView tv_time6;
	private TextView tv_time7;
	private TextView tv_time8;
	private TextView tv_time9;
	private TextView tv_time10;
	private TextView tv_time11;
	private TextView tv_time12;
	private TextView tv_jine;
	private TextView tv_qiding;
	private TextView tv_juli;
	private TextView tv_paisong;
	
	/**
	 * Holds the list from the iswaimai "0" reply; its callback replaces the whole list, and sInfo
	 * below does the same for the "1" reply.
	 */
	private ArrayList<SellerInfo> sInfos = new ArrayList<SellerInfo>();
	private ArrayList<SellerInfo> sInfo = new ArrayList<SellerInfo>();
	/**
	 * Both callbacks overwrite this field, and nothing here fixes which reply comes back first.
	 */
	private SellerListInfo mSellerListInfo;
	
	/**
	 * Sent unchanged as the "sellerid" parameter of both requests.
	 */
	private String sellerid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		
		initView();
		initListnner();
	}
	
	private void initView(){
		// This must run before the requests at the end of initView, because both of them put
		// sellerid into their parameters.
		sellerid = getIntent().getStringExtra("sellerid");
		tv_time1 = (TextView)findViewById(R.id.tv_time1);
		tv_time2 = (TextView)findViewById(R.id.tv_time2);
		tv_time3 = (TextView)findViewById(R.id.tv_time3);
		tv_time4 = (TextView)findViewById(R.id.tv_time4);
		tv_time5 = (TextView)findViewById(R.id.tv_time5);
		tv_time6 = (TextView)findViewById(R.id.tv_time6);
		tv_time7 = (TextView)findViewById(R.id.tv_time7);
		tv_time8 = (TextView)findViewById(R.id.tv_time8);
		tv_time9 = (TextView)findViewById(R.id.tv_time9);
		tv_time10 = (TextView)findViewById(R.id.tv_time10);
		tv_time11 = (TextView)findViewById(R.id.tv_time11);
		tv_time12 = (TextView)findViewById(R.id.tv_time12);
		
		tv_jine = (TextView)findViewById(R.id.tv_jine);
		tv_qiding = (TextView)findViewById(R.id.tv_qiding);
		tv_juli = (TextView)findViewById(R.id.tv_juli);
		tv_paisong = (TextView)findViewById(R.id.tv_paisong);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		// Both requests go out one after the other. They fill separate views, so the screen ends
		// up the same whatever order the replies arrive in.
		getSellerInfos("0");
		getDeliverInfos("1");
	}
	
	private void initListnner(){
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back://点击返回
			TimeActivity.this.finish();
			break;
		}
	}
	
	//当前商家信息
	private HttpConnection.CallbackListener getSellerInfos_callbackListener = new HttpConnection.CallbackListener(){

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// A reply of "fail", or one without "OK" in it, leaves the views as they were and
			// shows no message.
			if(!result.equals("fail")){
				if (result.indexOf("OK") != -1) {
					mSellerListInfo = JSON.parseObject(result, SellerListInfo.class);
					sInfos = mSellerListInfo.response;
					// Only the first element is used; an empty list leaves the views and
					// MyApplication.sInfos unchanged.
					if(sInfos.size()>0){
						MyApplication.sInfos = sInfos.get(0);
						tv_time1.setText(sInfos.get(0).start_time1);
						tv_time2.setText(sInfos.get(0).end_time1);
						tv_time3.setText(sInfos.get(0).start_time2);
						tv_time4.setText(sInfos.get(0).end_time2);
						tv_time5.setText(sInfos.get(0).start_time3);
						tv_time6.setText(sInfos.get(0).end_time3);
						// For example, a mini_ount of 20 is shown as "起订金额:20元".
						tv_jine.setText("起订金额:"+sInfos.get(0).mini_ount+"元");
					}
				}
			}
		}
	};
	
	//外卖商家配送信息
	private HttpConnection.CallbackListener getDeliverInfos_callbackListener = new HttpConnection.CallbackListener(){

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if(!result.equals("fail")){
				if (result.indexOf("OK") != -1) {
					mSellerListInfo = JSON.parseObject(result, SellerListInfo.class);
					sInfo = mSellerListInfo.response;
					// The same first-element rule applies here, and the result goes to
					// MyApplication.sInfo rather than sInfos.
					if(sInfo.size()>0){
						MyApplication.sInfo = sInfo.get(0);
						tv_time7.setText(sInfo.get(0).start_time1);
						tv_time8.setText(sInfo.get(0).end_time1);
						tv_time9.setText(sInfo.get(0).start_time2);
						tv_time10.setText(sInfo.get(0).end_time2);
						tv_time11.setText(sInfo.get(0).start_time3);
						tv_time12.setText(sInfo.get(0).end_time3);
						tv_qiding.setText("起订金额:"+sInfo.get(0).mini_ount+"元");
						// For example, a distance of 3 and a dispatching of 5 give "接单距离:3公里" and
						// "配送费:5元".
						tv_juli.setText("接单距离:"+sInfo.get(0).distance+"公里");
						tv_paisong.setText("配送费:"+sInfo.get(0).dispatching+"元");
					}
				}
			}
		}
	};
	
	// 获取当前商家的信息
	private void getSellerInfos(String iswaimai) {
		// Each call rechecks the network and writes the result into the static
		// Constant.NET_STATUS, so later readers of that field see this check.
		Constant.NET_STATUS = Utils.getCurrentNetWork(TimeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getSellerinfos" };
			String[] selleridParam = { "sellerid", sellerid };
			String[] iswaimaiParam = { "iswaimai", iswaimai };
			params.add(methodParam);
			params.add(selleridParam);
			params.add(iswaimaiParam);
			// Each two-element array is one name/value pair of the request; the listener is called
			// with the raw reply string.
			new HttpConnection().get(Constant.URL, params, getSellerInfos_callbackListener);
		} else {
			Toast.makeText(TimeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	//获取商家配送信息
	private void getDeliverInfos(String iswaimai) {
		// This matches getSellerInfos except for the callback it passes, which fills the delivery
		// views.
		Constant.NET_STATUS = Utils.getCurrentNetWork(TimeActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getSellerinfos" };
			String[] selleridParam = { "sellerid", sellerid };
			String[] iswaimaiParam = { "iswaimai", iswaimai };
			params.add(methodParam);
			params.add(selleridParam);
			params.add(iswaimaiParam);
			new HttpConnection().get(Constant.URL, params, getDeliverInfos_callbackListener);
		} else {
			Toast.makeText(TimeActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
}

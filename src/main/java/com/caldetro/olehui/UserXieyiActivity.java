/*
 * Shows an HTML document fetched from the server in a WebView. onCreate sets the WebView to a
 * single-column layout at overview width with larger text, then calls getappinfo. That method
 * sends a "getappinfo" request when the network is available. Its callback loads the webservice
 * field of the first returned item as HTML.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.ShopingListObject;
import com.caldetro.olehui.model.ShopingObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class UserXieyiActivity extends Activity{
	private Button btn_back;
	private WebView wv_pay;
	private ShopingListObject mShopingListObject;
	private ArrayList<ShopingObject> menulist=new ArrayList<ShopingObject>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		btn_back=(Button) findViewById(R.id.btn_back);
		wv_pay = (WebView)findViewById(R.id.wv_pay);
		WebSettings webSetting = wv_pay.getSettings();
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		webSetting.setUseWideViewPort(true);  
		webSetting.setLoadWithOverviewMode(true); 
		webSetting.setTextSize(WebSettings.TextSize.LARGER); 
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		getappinfo();
	}
	
	private void getappinfo() {
		// Connectivity is stored in the shared Constant.NET_STATUS; when offline, a toast is shown
		// and the WebView stays empty.
		Constant.NET_STATUS=Utils.getCurrentNetWork(this);
		if(Constant.NET_STATUS==true){
			ArrayList<String[]> params = new ArrayList<String[]>(); 
			String[] methodParam = {"fun","getappinfo"};
			params.add(methodParam);
			new HttpConnection().get(Constant.URL, params, getappinfo_callbackListener); 
		}
		else
		{
			Toast.makeText(UserXieyiActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	
		}
	
	private HttpConnection.CallbackListener getappinfo_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// A "fail" reply, a meta message other than "OK" or an empty list all leave the page
			// blank, with no message.
			if (!result.equals("fail")) {
				mShopingListObject = JSON.parseObject(result, ShopingListObject.class);
				menulist = mShopingListObject.response;
				if (mShopingListObject.meta.getMsg().equals("OK")) {
					if(menulist.size()>0){
						
						// The base URL is null, so relative links and resources in the HTML have
						// no base to resolve against.
						wv_pay.loadDataWithBaseURL(null,menulist.get(0).webservice,"text/html","utf-8", null);  
						
									
					}
				}
			} 
		}
	};
	
}

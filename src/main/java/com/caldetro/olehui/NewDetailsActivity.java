/*
 * Shows one message's title, time and content. initView reads the id extra, and onCreate then
 * calls getNewsInfo, which sends fun=getNewsInfo with that id. The callback fills the three text
 * views from the first element of the response array. No login check is made here; the id alone
 * selects the message.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 消息详情：按 "id" 取 getNewsInfo，显示标题、时间和内容。
 */
public class NewDetailsActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_title, tv_time, tv_content;
	/**
	 * initView overwrites this with the "id" extra, which is null when the extra is absent.
	 * getNewsInfo must run after initView.
	 */
	private String id = "";
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdetails);
		initView();
		initListnner();
		getNewsInfo();
	}

	private void initView() {
		id = getIntent().getStringExtra("id");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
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

	public void getNewsInfo() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "getNewsInfo" };
			String[] idParam = { "id", id };
			params.add(method);
			params.add(idParam);
			progressDialog = ProgressDialog.show(NewDetailsActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getNewsInfo_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getNewsInfo_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The literal "fail" marks a failed request, and parsing is skipped.
			if (!result.equals("fail")) {
				JSONObject json = JSON.parseObject(result);
				JSONArray response = json.getJSONArray("response");
				// Success needs msg OK and at least one element. Only the first element is used;
				// anything else, including an empty array, only toasts.
				if (json.getJSONObject("meta").getString("msg").equals("OK") && response != null
						&& response.size() > 0) {
					JSONObject news = response.getJSONObject(0);
					tv_title.setText(news.getString("title"));
					tv_time.setText(news.getString("create_time"));
					tv_content.setText(news.getString("content"));
				} else {
					Toast.makeText(NewDetailsActivity.this, "无数据", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(NewDetailsActivity.this, "无数据", Toast.LENGTH_LONG).show();
			}
		}
	};
}

/*
 * Lists the member's messages as a two-line list of title and creation time. A login is required
 * first: onCreate either loads directly or opens LoginActivity for result, and onActivityResult
 * then loads or finishes based on is_login. getNewsList requests fun=getNewsList for the member.
 * The callback turns each response row into a map of id, title and create_time, and that map backs
 * both the SimpleAdapter and the item-click handler.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的消息：getNewsList 的标题和时间，点一行打开 NewDetailsActivity ("id")。
 */
public class NewActivity extends Activity implements View.OnClickListener {

	public static final int REQUSET = 0;
	private Button btn_back;
	private ListView list_news;
	private TextView tv_news;
	/**
	 * Replaced wholesale by each reply. The click handler reads this field at click time, so row
	 * positions match the adapter built from the same list.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		initView();
		initListnner();
		if (MyApplication.is_login) {
			getNewsList();
		} else {
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.putExtra("is_login", "1");
			startActivityForResult(mIntent, REQUSET);
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		list_news = (ListView) findViewById(R.id.list_news);
		tv_news = (TextView) findViewById(R.id.tv_news);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(NewActivity.this, NewDetailsActivity.class);
				// The row's id goes to the detail screen, which requests that message by it.
				mIntent.putExtra("id", list.get(position).get("id"));
				startActivity(mIntent);
			}
		});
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUSET) {
			if (MyApplication.is_login) {
				getNewsList();
			} else {
				finish();
			}
		}
	}

	public void getNewsList() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "getNewsList" };
			// MyApplication.user must be set whenever is_login is true, because getId is called on
			// it here.
			String[] member_id = { "member_id", MyApplication.user.getId() };
			params.add(method);
			params.add(member_id);
			progressDialog = ProgressDialog.show(NewActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getNewsList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getNewsList_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				JSONObject json = JSON.parseObject(result);
				// Only a meta msg of exactly "OK" fills the list. Any other value toasts and
				// leaves the screen as it was.
				if (json.getJSONObject("meta").getString("msg").equals("OK")) {
					// 每行：id、title、create_time
					JSONArray response = json.getJSONArray("response");
					list = new ArrayList<HashMap<String, String>>();
					// A missing response array counts as zero rows, so an OK reply with no
					// messages reaches the empty-state branch.
					for (int i = 0; response != null && i < response.size(); i++) {
						JSONObject row = response.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", row.getString("id"));
						map.put("title", row.getString("title"));
						map.put("create_time", row.getString("create_time"));
						list.add(map);
					}
					if (list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_news.setVisibility(View.VISIBLE);
						// simple_list_item_2 provides text1 and text2, which receive title and
						// create_time in the order of the two arrays.
						list_news.setAdapter(new SimpleAdapter(NewActivity.this, list,
								android.R.layout.simple_list_item_2, new String[] { "title", "create_time" },
								new int[] { android.R.id.text1, android.R.id.text2 }));
					} else {
						tv_news.setVisibility(View.VISIBLE);
						list_news.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(NewActivity.this, "无数据", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(NewActivity.this, "无数据", Toast.LENGTH_LONG).show();
			}
		}
	};
}

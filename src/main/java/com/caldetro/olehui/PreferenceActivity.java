/*
 * Shows the list of channel tags for a city, built from two parallel requests: all tags for the
 * city and the member's own tags. Both responses feed one PreferenceAdapter, which is built only
 * when both lists exist. The extras city and ismaps select the mode. With ismaps "0", tapping a
 * tag opens SearchListActivity and this screen stays open. With any other value, the choice goes
 * back to the caller as a result, either one tag (code 103) or the whole city (code 102), and the
 * screen closes.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.PreferenceAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.LableListObject;
import com.caldetro.olehui.model.LableObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class PreferenceActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView all;
	private TextView tv_title;
	private ListView listview;
	private PreferenceAdapter mPreferenceAdapter;
	private LableListObject mLableListObject;
	private ArrayList<LableObject> mCheckString = null;
	private ArrayList<LableObject> list_tag_all = null;
	private ProgressDialog progressDialog = null;
	private ArrayList<LableObject> list_tag_favorite = null;
	/**
	 * Result code returned with a single chosen tag's id and name, kept apart from the 102 used
	 * for the all option.
	 */
	final int RESULT_CODE2 = 103;// 正确标哥
	private String id = "";
	private String city = "";
	private String ismaps = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		initView();
		initControl();
		// Both requests are in flight at once and their callbacks may return in either order, so
		// whichever arrives second builds the adapter.
		getTag();
		getTag1();
	}

	private void initView() {
		city = getIntent().getStringExtra("city");
		ismaps = getIntent().getStringExtra("ismaps");
		btn_back = (Button) findViewById(R.id.btn_back);
		listview = (ListView) findViewById(R.id.list_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		all = (TextView) findViewById(R.id.all);
		// In mode "0" the all label keeps its layout visibility. Any other mode shows it.
		if (ismaps.equals("0")) {
			tv_title.setText("特惠频道");
		} else {
			tv_title.setText("频道选择");
			all.setVisibility(View.VISIBLE);
		}
	}

	private void initControl() {
		btn_back.setOnClickListener(this);
		all.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.all:
			Intent intent = new Intent();
			intent.putExtra("cityname", city);
			// Only the city name travels back under code 102, so the caller can tell the all
			// choice from a single tag.
			setResult(102, intent);
			finish();
			break;
		}
	}

	private void getTag() {
		// Writes the shared Constant.NET_STATUS flag before reading it. When offline, no request
		// is sent and the list stays empty.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = new String[] { "fun", "getAllTag" };
			String[] cityParam = new String[] { "city", city };
			params.add(fun);
			params.add(cityParam);
			HttpConnection conn = new HttpConnection();
			conn.get(Constant.URL, params, getAllTag_callbackListener);
		} else {
			Toast.makeText(PreferenceActivity.this, "请检查网络连接！",
					Toast.LENGTH_LONG).show();
		}
	}

	private void getTag1() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = new String[] { "fun", "getMemberTag" };
			// When no user is logged in, m_id is sent as an empty string.
			String[] m_idParam = new String[] { "m_id", MyApplication.is_login ? MyApplication.user.getId() : "" };
			params.add(fun);
			params.add(m_idParam);
			HttpConnection conn = new HttpConnection();
			conn.get(Constant.URL, params, getMemberTag_callbackListener);
		} else {
			Toast.makeText(PreferenceActivity.this, "请检查网络连接！",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getAllTag_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				// Only the all-tags response gets this rewrite. It renames every "name" key to
				// "tagname", so for example "name" : "x" becomes "tagname":"x" before parsing. The
				// member-tag response is parsed as it is.
				result=result.replaceAll("\"name\"\\s*:", "\"tagname\":");
				mLableListObject = JSON.parseObject(result,
						LableListObject.class);
				
				list_tag_all = mLableListObject.getResponse();
				// Both callbacks overwrite mLableListObject, so it holds whichever response was
				// parsed last. If either response list comes back null, no adapter is ever set.
				if ((list_tag_favorite != null) && (list_tag_all != null)) {
					// 设置适配器
					mPreferenceAdapter = new PreferenceAdapter(
							PreferenceActivity.this, list_tag_favorite,
							list_tag_all);
					// 监听
					initPreferenceAdapterListener();
					listview.setAdapter(mPreferenceAdapter);
				}
			} else {
				Toast.makeText(PreferenceActivity.this, "数据获取失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	private HttpConnection.CallbackListener getMemberTag_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				mLableListObject = JSON.parseObject(result,
						LableListObject.class);

				list_tag_favorite = mLableListObject.getResponse();
				// Same check as in the all-tags callback. Whichever callback finds both lists
				// present builds the adapter and list.
				if ((list_tag_favorite != null) && (list_tag_all != null)) {
					mPreferenceAdapter = new PreferenceAdapter(
							PreferenceActivity.this, list_tag_favorite,
							list_tag_all);
					// 监听
					initPreferenceAdapterListener();
					listview.setAdapter(mPreferenceAdapter);
				}
			} else {
				Toast.makeText(PreferenceActivity.this, "数据获取失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The listener is set on the adapter instance, so it has to be attached again each time a new
	 * PreferenceAdapter is built.
	 */
	protected void initPreferenceAdapterListener() {
		mPreferenceAdapter.SetOnTagClickListener(new PreferenceAdapter.TagClickListener() {
			@Override
			public void onTagClick(LableObject labelObject) {
				// Mode "0" opens a search for the tag with isspec "1" and keeps this screen on the
				// back stack. Otherwise the tag goes back to the caller and this screen closes.
				if (ismaps.equals("0")) {
					Intent mIntent = new Intent(PreferenceActivity.this,SearchListActivity.class);
					mIntent.putExtra("id", labelObject.id);
					mIntent.putExtra("isspec", "1");
					mIntent.putExtra("city", city);
					mIntent.putExtra("name", labelObject.tagname);
					startActivity(mIntent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", labelObject.id);
					intent.putExtra("name", labelObject.tagname);
					setResult(RESULT_CODE2, intent);
					finish();
				}
			}
		});
	}
}

/*
 * Lists the merchants the logged-in user has saved and opens a merchant's page when a row is
 * tapped. A guest is sent to `LoginActivity` from `onCreate`. Loading happens in `onResume`, so it
 * runs when the screen first shows after login and each time the user comes back from a merchant
 * page. The reply callback swaps in a new list and adapter, or shows the empty-state text, and row
 * taps read that same list field.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.CollectAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MerchantListObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 我的收藏：getCollectList 的商家，点一行打开 MerchantdetailsActivity ("mMerchantObject")。
 */
public class CollectActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the login screen, checked in `onActivityResult`.
	 */
	public static final int REQUSET = 0;
	private Button btn_back;
	private ListView list_collect;
	private TextView tv_news;
	private CollectAdapter mCollectAdapter;
	private MerchantListObject mMerchantListObject;
	/**
	 * Starts empty so the first adapter has data. Each reply replaces it wholesale, and the click
	 * handler indexes into whichever list is current.
	 */
	private ArrayList<MerchantObject> list = new ArrayList<MerchantObject>();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
		initListnner();
		if (!MyApplication.is_login) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.putExtra("is_login", "1");
			startActivityForResult(mIntent, REQUSET);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从商家页回来时重新加载（可能取消了收藏）
		if (MyApplication.is_login) {
			getCollectList();
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		list_collect = (ListView) findViewById(R.id.list_collect);
		tv_news = (TextView) findViewById(R.id.tv_news);
		mCollectAdapter = new CollectAdapter(this, list);
		list_collect.setAdapter(mCollectAdapter);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		list_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(CollectActivity.this, MerchantdetailsActivity.class);
				mIntent.putExtra("mMerchantObject", list.get(position));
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
		// 登录成功后由 onResume 加载；未登录就关闭
		if (requestCode == REQUSET && !MyApplication.is_login) {
			finish();
		}
	}

	public void getCollectList() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "getCollectList" };
			String[] member_id = { "member_id", MyApplication.user.getId() };
			params.add(method);
			params.add(member_id);
			// The dialog can be cancelled by the user, so the callback checks it for null before
			// dismissing it.
			progressDialog = ProgressDialog.show(CollectActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getCollectList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getCollectList_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				mMerchantListObject = JSON.parseObject(result, MerchantListObject.class);
				if (mMerchantListObject.meta.getMsg().equals("OK")) {
					// The list field and a new adapter are both replaced, so the row-click handler
					// and the ListView use the same data.
					list = mMerchantListObject.response;
					if (list != null && list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_collect.setVisibility(View.VISIBLE);
						mCollectAdapter = new CollectAdapter(CollectActivity.this, list);
						list_collect.setAdapter(mCollectAdapter);
					} else {
						// An empty or missing list is replaced by a new one, so the field never
						// stays null after an OK reply.
						list = new ArrayList<MerchantObject>();
						tv_news.setVisibility(View.VISIBLE);
						list_collect.setVisibility(View.GONE);
					}
				} else {
					// A non-OK reply leaves the previous list and views as they were.
					Toast.makeText(CollectActivity.this, "无数据", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CollectActivity.this, "无数据", Toast.LENGTH_LONG).show();
			}
		}
	};
}

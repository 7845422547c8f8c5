/*
 * Lists merchants that match a category, city and search term from the launching intent, and opens
 * a merchant's details when a row is tapped. initView reads the three extras and calls
 * getMerchanList. That method builds a query for Constant.BAIDUURL with a key, a geotable id,
 * tags, region, q and the first page of ten, then shows a loading dialog. The callback dismisses
 * the dialog and rebinds the ListView to a new adapter over the parsed response. The list field is
 * shared with the row-click listener, which reads the tapped entry by position, so it must stay in
 * step with what the adapter shows.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.CollectAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.http.HttpConnection.CallbackListener;
import com.caldetro.olehui.model.MerchantListObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class SearchListActivity extends Activity implements OnClickListener {

	private ListView list_merchant;
	private Button btn_back;
	private CollectAdapter mMerchantAdapter;
	private MerchantListObject mMerchantListObject;
	private ArrayList<MerchantObject> list = new ArrayList<MerchantObject>();
	private TextView tv_news;

	private ProgressDialog progressDialog = null;

	/**
	 * Each of these is null if the launching intent lacks that extra, and it is sent as-is as a
	 * query value.
	 */
	private String name, city, search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchlist);
		initView();
		initListnner();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_news = (TextView) findViewById(R.id.tv_news);
		name = getIntent().getStringExtra("name");
		city = getIntent().getStringExtra("city");
		// Home's search sends the typed merchant name as "search", which goes out as the query q.
		search = getIntent().getStringExtra("search");

		list_merchant = (ListView) findViewById(R.id.list_merchant);
		mMerchantAdapter = new CollectAdapter(SearchListActivity.this, list);

		list_merchant.setAdapter(mMerchantAdapter);
		// Only name is passed as an argument; getMerchanList reads city and search from these
		// fields.
		getMerchanList(name);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		list_merchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(SearchListActivity.this, MerchantdetailsActivity.class);
				// position indexes the list field, which the callback reassigns together with the
				// adapter, so the tapped row and the entry sent under "mMerchantObject" match.
				mIntent.putExtra("mMerchantObject", list.get(position));
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	CallbackListener MerchanList_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Anything other than the literal "fail" replaces the whole list. An empty response,
			// or an empty body that parses to nothing, shows an empty list, not the toast.
			if (!result.equals("fail")) {
				mMerchantListObject = JSON.parseObject(result,
						MerchantListObject.class);
				if (mMerchantListObject != null) {
					// If parsing yields null, the previous list is kept, but a fresh adapter is
					// still built over it below.
					list = mMerchantListObject.response;
				}

				mMerchantAdapter = new CollectAdapter(SearchListActivity.this,
						list);

				list_merchant.setAdapter(mMerchantAdapter);

			} else {
				Toast.makeText(SearchListActivity.this, "无数据", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 商家列表
	 */
	public void getMerchanList(String name) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] ak = { "ak", MyApplication.baiduyun };
			String[] geotable_id = { "geotable_id", MyApplication.geotable_id };
			String[] category = { "tags", name };
			String[] region = { "region", city };
			String[] q = { "q", search };
			// Only page 0 with a page size of 10 is requested; nothing here asks for later pages.
			String[] page_index = { "page_index", "0" };
			String[] page_size = { "page_size", "10" };
			params.add(ak);
			params.add(geotable_id);
			params.add(category);
			params.add(page_index);
			params.add(region);
			params.add(q);
			params.add(page_size);
			progressDialog = ProgressDialog.show(SearchListActivity.this,
					null, "正在加载", false);
			// Back can close the dialog; the request still completes and the callback still
			// rebinds the list.
			progressDialog.setCancelable(true);
			HttpConnection mHttpConnection = new HttpConnection();
			mHttpConnection.get(Constant.BAIDUURL, params,
					MerchanList_callbackListener);

		} else {
			Toast.makeText(SearchListActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

}

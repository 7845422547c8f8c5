/*
 * Shows a member's points records in a list and loads them from the server according to the
 * "types" intent extra. A value of "2" requests getMemberInteSong, and any other value is sent as
 * isconsumption to getMemberIntegralList. Each request checks connectivity, shows a cancellable
 * progress dialog held in a shared field, and calls HttpConnection.get with name/value pairs. The
 * callback dismisses that dialog and either fills the list or shows tv_news when the list is
 * empty. upSellerIntegral follows the same pattern but stores the returned member in
 * MyApplication.user.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.IntegralAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.IntegralListObject;
import com.caldetro.olehui.model.IntegralObject;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class IntegralActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private ListView list_integral;
	private IntegralAdapter mIntegralAdapter;
	private IntegralListObject mIntegralListObject;
	private MemberListObject mMemberListObject;
	/**
	 * Replaced wholesale by each parsed list reply; the adapter built in initView starts over this
	 * empty list.
	 */
	private ArrayList<IntegralObject> list = new ArrayList<IntegralObject>();
	private TextView tv_news;
	private ProgressDialog progressDialog = null;
	private String types = "";
	/**
	 * Holds the members parsed from the UpMemberIntegral reply; only the first entry is ever read.
	 */
	private ArrayList<MemberObject> list1 = new ArrayList<MemberObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initView();
		initListnner();
	}

	private void initView() {
		// The types extra must be set, since the check below calls equals on it;
		// IntegralListActivity always passes "0", "1" or "2".
		types = getIntent().getStringExtra("types");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_news = (TextView) findViewById(R.id.tv_news);
		list_integral = (ListView) findViewById(R.id.list_integral);
		mIntegralAdapter = new IntegralAdapter(this, list);
		list_integral.setAdapter(mIntegralAdapter);
		if (types.equals("2")) {
			getMemberInteSong();
		} else {
			getMemberIntegralList(types);
		}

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

	private HttpConnection.CallbackListener getIntegralList_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// Nulling after dismiss means a later callback finds no dialog and skips the dismiss.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A reply equal to "fail" skips parsing, so the list and placeholder stay as they
			// were.
			if (!result.equals("fail")) {
				mIntegralListObject = JSON.parseObject(result, IntegralListObject.class);
				list = mIntegralListObject.response;
				// Only a meta message of exactly "OK" updates the screen; any other message leaves
				// it unchanged, with the dialog already gone.
				if (mIntegralListObject.meta.getMsg().equals("OK")) {
					// A non-empty result hides tv_news and shows the list, while an empty result
					// does the reverse, so the placeholder replaces the list.
					if (list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_integral.setVisibility(View.VISIBLE);
						mIntegralAdapter = new IntegralAdapter(IntegralActivity.this, list);
						list_integral.setAdapter(mIntegralAdapter);
					} else {
						tv_news.setVisibility(View.VISIBLE);
						list_integral.setVisibility(View.GONE);
					}

				}

			}

		}
	};
	private HttpConnection.CallbackListener upSellerIntegral_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A "fail" reply and a non-OK or memberless reply both end in the same failure toast.
			if (!result.equals("fail")) {
				mMemberListObject = JSON.parseObject(result, MemberListObject.class);
				list1 = mMemberListObject.response;
				// Success means meta's message is "OK" and the reply holds a member; that first
				// member replaces MyApplication.user.
				if (mMemberListObject.meta.getMsg().equals("OK") && list1.size() > 0) {
					MyApplication.user = list1.get(0);
					Toast.makeText(IntegralActivity.this, "领取成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(IntegralActivity.this, "领取失败", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(IntegralActivity.this, "领取失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	public void getIntegralList() {
		// Refreshes the global Constant.NET_STATUS from current connectivity before every request;
		// when offline, no request is sent and only a toast appears.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			// Each parameter is a two-element name/value array, and "fun" names the server
			// operation, here getMemberIntegral.
			String[] methodParam = { "fun", "getMemberIntegral" };

			String[] pageParam = { "member_id", MyApplication.user.getId() };

			params.add(methodParam);
			params.add(pageParam);

			// The dialog stored here is the one the callback dismisses; setCancelable(true) lets
			// the user close it before the reply arrives.
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getIntegralList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the record id and integral amount along with the current member id; its callback
	 * replaces MyApplication.user instead of touching the list.
	 */
	public void upSellerIntegral(String id, String integral) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "UpMemberIntegral" };

			String[] pageParam = { "member_id", MyApplication.user.getId() };

			String[] pageParam1 = { "id", id };
			String[] pageParam2 = { "integral", integral };

			params.add(methodParam);
			params.add(pageParam);
			params.add(pageParam1);
			params.add(pageParam2);

			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, upSellerIntegral_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * isconsumption receives the types value from initView, so "0" or "1" from
	 * IntegralListActivity; the reply goes to the shared list callback.
	 */
	public void getMemberIntegralList(String isconsumption) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getMemberIntegralList" };

			String[] pageParam = { "member_id", MyApplication.user.getId() };
			String[] isconsumptionParam = { "isconsumption", isconsumption };

			params.add(methodParam);
			params.add(pageParam);
			params.add(isconsumptionParam);

			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getIntegralList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Also uses the list callback, so its reply must parse as an IntegralListObject.
	 */
	public void getMemberInteSong() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getMemberInteSong" };

			String[] pageParam = { "member_id", MyApplication.user.getId() };

			params.add(methodParam);
			params.add(pageParam);

			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getIntegralList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
}

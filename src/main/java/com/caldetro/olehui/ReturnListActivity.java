/*
 * Shows the signed-in member's refund (返金) history and its total. initView binds an adapter over
 * an empty list and immediately calls getReturnHistory. That method shows a progress dialog and
 * sends a GET with fun=getHistoryList and the member id. The callback dismisses the dialog,
 * replaces the list and adapter with the parsed response, and shows either the rows with a summed
 * total or the no-data notice. The progressDialog field is shared by the request, the callback and
 * onDestroy, and each of them nulls it after dismissing.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.History1Adapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.http.HttpConnection.CallbackListener;
import com.caldetro.olehui.model.HistoryListObject;
import com.caldetro.olehui.model.HistoryObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 返金记录
 */
public class ReturnListActivity extends Activity implements OnClickListener {

	private TextView tv_news, tv_sumgold;
	private Button btn_back;
	private ListView list_jine;
	private History1Adapter mHistory1Adapter;
	private HistoryListObject mHistoryListObject;
	private ArrayList<HistoryObject> list = new ArrayList<HistoryObject>();
	/**
	 * Running total of the entries' money strings; the callback adds to it rather than reassigning
	 * it, starting from zero.
	 */
	private Double sum = 0.0;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnlist);
		initView();
		initListnner();
	}

	private void initView() {
		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_sumgold = (TextView) findViewById(R.id.tv_sumgold);
		btn_back = (Button) findViewById(R.id.btn_back);
		list_jine = (ListView) findViewById(R.id.list_jine);
		// The adapter starts over the empty list so the ListView has something to draw before the
		// response arrives; the callback installs a new adapter rather than updating this one.
		mHistory1Adapter = new History1Adapter(this, list);
		list_jine.setAdapter(mHistory1Adapter);
		getReturnHistory();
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
		}
	}

	@Override
	protected void onDestroy() {
		// 离开时关掉加载框，晚到的回复不再碰它
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 返金记录回调
	 */
	CallbackListener getReturnHistory_callbackListener = new CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A result of exactly "fail" changes nothing on screen and shows no toast; the dialog
			// has already been dismissed above.
			if (!result.equals("fail")) {
				mHistoryListObject = JSON.parseObject(result,
						HistoryListObject.class);
				list = mHistoryListObject.response;
				// The views change only when meta's message is exactly "OK"; any other message
				// leaves the list and the no-data text as the layout set them.
				if (mHistoryListObject.meta.getMsg().equals("OK")) {
					if (list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_jine.setVisibility(View.VISIBLE);
						mHistory1Adapter = new History1Adapter(
								ReturnListActivity.this, list);
						list_jine.setAdapter(mHistory1Adapter);
						for (int i = 0; i < list.size(); i++) {
							// Entries whose money is null or empty are skipped. For example,
							// "1.02", "" and "6.40" give 7.42 once rounded below.
							if (list.get(i).money != null
									&& !list.get(i).money.equals("")) {
								sum = sum
										+ Double.valueOf(list.get(i).money);

							}
						}
						// The double sum carries binary error (1.02 + 6.40 is 7.41999...), so
						// it is rounded to the nearest fen.
						tv_sumgold
								.setText("￥"
										+ new BigDecimal(sum).setScale(2,
												BigDecimal.ROUND_HALF_UP));

					} else {
						// 显示暂无数据
						tv_news.setVisibility(View.VISIBLE);
						list_jine.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * 返金记录接口
	 */
	public void getReturnHistory() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "getHistoryList" };
			// MyApplication.user must already be set, because its id is read here.
			String[] member_id = { "member_id", MyApplication.user.getId() };
			params.add(method);
			params.add(member_id);
			progressDialog = ProgressDialog.show(ReturnListActivity.this, null,
					"正在加载", false);
			// Back can close the dialog while the request continues; the field stays set, so the
			// callback's later dismiss call still runs on it.
			progressDialog.setCancelable(true);
			HttpConnection mHttpConnection = new HttpConnection();
			mHttpConnection.get(Constant.URL, params,
					getReturnHistory_callbackListener);

		} else {
			Toast.makeText(ReturnListActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

}

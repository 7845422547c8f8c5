/*
 * Shows one of three member history lists, picked by the "types" intent extra, along with the
 * total of their money values. The extra decides at start which single backend request is sent: a
 * money log, cancelled orders or balance payments. All three requests share one callback, which
 * closes the progress dialog, swaps in the parsed rows, rebinds the adapter and adds up the rows'
 * money. The same list field backs the item click handler, so a tap always reads the rows from the
 * latest response.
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
import com.caldetro.olehui.adapter.HistoryAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView tv_text;
	private TextView tv_title;
	private TextView tv_news;
	private TextView tv_sumgold;
	private TextView tv_sumgold2;
	private ListView list_history;
	private HistoryAdapter mHistoryAdapter;
	/**
	 * Set by whichever request is in flight. The callback clears it to null once it is dismissed,
	 * so a later callback finds nothing to close.
	 */
	private ProgressDialog progressDialog = null;

	private OrderListObject mOrderListObject;
	/**
	 * Holds the rows on screen. The callback replaces it with each response, and the click handler
	 * indexes into whichever list is current.
	 */
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();

	private BigDecimal bigDecimal;
	/**
	 * Running total of row money, starting at zero. The callback adds each row's non-empty money
	 * value to it.
	 */
	private BigDecimal sum = BigDecimal.ZERO;
	private String types = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
		initListnner();
	}

	private void initView() {
		// Only "pay", "return" and "payamount" start a request. For "pay", the title and label
		// keep the layout's own text. Any other value sends nothing and leaves the list empty.
		types = getIntent().getStringExtra("types");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_news = (TextView) findViewById(R.id.tv_news);
		list_history = (ListView) findViewById(R.id.list_history);
		tv_sumgold = (TextView) findViewById(R.id.tv_sumgold);
		tv_sumgold2 = (TextView) findViewById(R.id.tv_sumgold2);
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_text= (TextView) findViewById(R.id.tv_text);
		// Binds the empty list first, so the list view has an adapter before any data arrives.
		mHistoryAdapter = new HistoryAdapter(this, list);
		list_history.setAdapter(mHistoryAdapter);
		if(types.equals("pay")){
			getMoneyLog("1");
		}
		if(types.equals("return")){
			tv_title.setText("取消订单金额");
			tv_text.setText("总计：");
			getMemberOrderCancle("0");
		}
		if(types.equals("payamount")){
			tv_title.setText("余额消费记录");
			tv_text.setText("总计：");
			getMemberPayAmount();
		}
		list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Flags are tested in the order is_deliver, is_order, is_pay, is_appointment. The
				// first one equal to "1" opens the order details with this row's orderid. A row
				// with none of them equal to "1" does nothing when tapped.
				if(list.get(arg2).is_deliver.equals("1")){
					Intent mIntent = new Intent(HistoryActivity.this,
							OutOrderDetailsActivity.class);
					mIntent.putExtra("order_id", list.get(arg2).orderid);
					startActivity(mIntent);
				}else if(list.get(arg2).is_order.equals("1")){
					Intent mIntent = new Intent(HistoryActivity.this,
							OutOrderDetailsActivity.class);
					mIntent.putExtra("order_id", list.get(arg2).orderid);
					startActivity(mIntent);
				}
                else if(list.get(arg2).is_pay.equals("1")){
					Intent mIntent = new Intent(HistoryActivity.this,
							OutOrderDetailsActivity.class);
					mIntent.putExtra("order_id", list.get(arg2).orderid);
					startActivity(mIntent);
				}else if(list.get(arg2).is_appointment.equals("1")){
					Intent mIntent = new Intent(HistoryActivity.this,
							OutOrderDetailsActivity.class);
					mIntent.putExtra("order_id", list.get(arg2).orderid);
					startActivity(mIntent);
				}
			}
		});
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the current user's id and the given isconsumption value. When offline, it only shows a
	 * toast and the list stays as it is.
	 */
	private void getMoneyLog(String isconsumption) {
		// Refreshes the shared network flag before each request, so anything else reading
		// Constant.NET_STATUS sees this result.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getMoneyLog" };
			String[] isconsumptionParam = { "isconsumption", isconsumption };
			String[] pageParam = { "member_id", MyApplication.user.getId() };
			params.add(methodParam);
			params.add(pageParam);
			params.add(isconsumptionParam);
			// The user can cancel the dialog while waiting; the callback still dismisses it and
			// clears the field.
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection()
					.get(Constant.URL, params, history_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same pattern as getMoneyLog, but sends only the member id with no isconsumption value.
	 */
	private void getMemberPayAmount() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getMemberPayAmount" };
			String[] pageParam = { "member_id", MyApplication.user.getId() };
			params.add(methodParam);
			params.add(pageParam);
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection()
					.get(Constant.URL, params, history_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called with "0" from initView. The response goes to the same callback as the other two
	 * requests.
	 */
	private void getMemberOrderCancle(String isconsumption) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getMemberOrderCancle" };
			String[] isconsumptionParam = { "isconsumption", isconsumption };
			String[] pageParam = { "member_id", MyApplication.user.getId() };
			params.add(methodParam);
			params.add(pageParam);
			params.add(isconsumptionParam);
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection()
					.get(Constant.URL, params, history_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles every history response. The literal "fail" is skipped once the dialog is closed; any
	 * other text is parsed as an OrderListObject. Rows are shown only when meta's message is "OK".
	 */
	private HttpConnection.CallbackListener history_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				mOrderListObject = JSON.parseObject(result,
						OrderListObject.class);
				// The field is replaced before meta is checked, so the click handler follows this
				// response even when the message is not "OK".
				list = mOrderListObject.response;
				if (mOrderListObject.meta.getMsg().equals("OK")) {
					if (list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_history.setVisibility(View.VISIBLE);
						// A new adapter is needed because the list field now points at a different
						// object than the one the first adapter was given.
						mHistoryAdapter = new HistoryAdapter(
								HistoryActivity.this, list);
						list_history.setAdapter(mHistoryAdapter);
						for (int i = 0; i < list.size(); i++) {
							// Rows with null or empty money are skipped. For example, "12.5", ""
							// and "3" add up to 15.5 and are shown as ￥15.50.
							if (list.get(i).money != null
									&& !list.get(i).money.equals("")) {
								sum = sum.add(new BigDecimal(list.get(i).money));
							}
						}
						// Added as decimals, so "0.70" rows sum exactly; shown to the fen.
						tv_sumgold.setText("￥"
								+ sum.setScale(2,
										BigDecimal.ROUND_HALF_UP));
					}else{
						// An empty OK response shows tv_news instead of the list and leaves the
						// total text as it was.
						tv_news.setVisibility(View.VISIBLE);
						list_history.setVisibility(View.GONE);
					}
			}
		}
	}
	};
}

/*
 * Shows one order's details and its item list for the order_id passed in the intent. Two
 * independent requests start from initView. One fills the header fields from the first returned
 * order and closes the progress dialog; the other replaces the item list and shows how many rows
 * it has. The two callbacks write to separate fields, so they may finish in either order. Only the
 * details request shows a progress dialog.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.SingleAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.list.NoScrollListView;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.model.ShopingListObject;
import com.caldetro.olehui.model.ShopingObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistorydetailsActivity extends Activity implements View.OnClickListener {
	private Button btn_back;// 返回按钮
	private TextView tv_sname;
	private TextView tv_orderid;
	private TextView tv_gname;
	private TextView tv_pic;
	private TextView tv_shouhuo;
	private TextView tv_tel;
	private TextView tv_address;
	private TextView tv_remark;
	private TextView tv_zongji;
	private TextView tv_fen;
	private NoScrollListView list_shop;
	private ScrollView scroll;
	private OrderListObject mOrderListObject;
	/**
	 * Replaced by each details response; only its first element is read.
	 */
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	private ProgressDialog progressDialog = null;
	/**
	 * Read from the intent in initView and sent unchanged with both requests.
	 */
	private String order_id = "";

	private SingleAdapter mSingleAdapter;
	private ArrayList<ShopingObject> menulist = new ArrayList<ShopingObject>();
	private ShopingListObject mShopingListObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outhistory);
		initView();
		initListnner();
	}

	private void initView() {
		order_id = getIntent().getStringExtra("order_id");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_shouhuo = (TextView) findViewById(R.id.tv_shouhuo);
		tv_gname = (TextView) findViewById(R.id.tv_gname);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_zongji = (TextView) findViewById(R.id.tv_zongji);
		tv_fen = (TextView) findViewById(R.id.tv_fen);
		list_shop = (NoScrollListView) findViewById(R.id.list_shop);
		scroll=(ScrollView) findViewById(R.id.scroll);
		// Puts the scroll view back at the top when the screen opens.
		scroll.smoothScrollTo(0, 0);
		getSingleOrderDetails();
		// Starts the adapter on the empty menulist, so the list has an adapter until the goods
		// response replaces it.
		mSingleAdapter = new SingleAdapter(this, menulist);
		list_shop.setAdapter(mSingleAdapter);
		getGoodsList();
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
	 * Only the details callback dismisses this dialog. When offline, it shows a toast and the
	 * header fields keep the layout's text.
	 */
	private void getSingleOrderDetails() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getOutHistoryDetails" };
			String[] pageParam = { "order_id", order_id };
			params.add(methodParam);
			params.add(pageParam);
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					getSingleOrderDetails_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getSingleOrderDetails_callbackListener = new HttpConnection.CallbackListener() {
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
				list = mOrderListObject.response;
				if (mOrderListObject.meta.getMsg().equals("OK")) {
					// Only the first order is read. An empty or non-OK response leaves every
					// header field as the layout set it.
					if (list.size() > 0) {
						tv_sname.setText(list.get(0).sname);
						tv_orderid.setText(list.get(0).orderid);
						// The buyer name comes from the logged-in user, not from the response.
						tv_gname.setText(MyApplication.user.getName());
						// The delivery fee is shown as the server sent it, with a ￥ prefix.
						tv_pic.setText("￥" + list.get(0).deliver_fee);
						tv_shouhuo.setText(list.get(0).member_name);
						tv_tel.setText(list.get(0).cell_no);
						tv_address.setText(list.get(0).address);
						tv_remark.setText(list.get(0).note);
						// Both fields must parse as numbers and are added as decimals, then shown
						// as a double: "5" and "20.5" give "订单总计:25.5元", "0.1" and "0.2"
						// give "订单总计:0.3元".
						tv_zongji.setText("订单总计:"
								+new BigDecimal(list.get(0).deliver_fee).add(new BigDecimal(list.get(0).amount)).doubleValue()
								+ "元");
					}
				}
			}
		}
	};

	/**
	 * No progress dialog is shown here, so the items may arrive after the details dialog has
	 * closed.
	 */
	private void getGoodsList() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getGoodsList" };
			String[] pageParam = { "order_id", order_id };
			params.add(methodParam);
			params.add(pageParam);
			new HttpConnection()
					.get(Constant.URL, params, getGoodsList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getGoodsList_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {
				mShopingListObject = JSON.parseObject(result,
						ShopingListObject.class);
				menulist = mShopingListObject.response;
				if (mShopingListObject.meta.getMsg().equals("OK")) {
					// An empty item list keeps the initial empty adapter and leaves tv_fen's text
					// unchanged.
					if (menulist.size() > 0) {
						mSingleAdapter = new SingleAdapter(
								HistorydetailsActivity.this, menulist);
						list_shop.setAdapter(mSingleAdapter);
						// Counts response rows: three rows give "合计：3份".
						tv_fen.setText("合计："+menulist.size()+"份");
					}
				}
			}
		}
	};
}

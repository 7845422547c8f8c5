/*
 * Drives payment for one order. initView reads order_id, type and actualamount from the extras,
 * treating missing ones as empty, and shows either the no-order tip or the order block. onCreate
 * then fetches the order only when an id exists. The user picks a method through
 * PaybottomActivity, and pay() checks the method and the amount before launching JARActivity.
 * onActivityResult handles both answers: a chosen method updates payType and its label, and a
 * RESULT_PAID answer ends this screen.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * @ClassName: PayorderActivity
 * @Description: 订单支付
 * 
 * Extras: "order_id", "type" ("1" 外卖, "2" 预订, "3" 店内点单, "4" 临时支付), optional
 * "actualamount". Shows the amount (getOrdeDetails), the payment method (PaybottomActivity) and pays
 * with 银联 through JARActivity. A paid order: toast "支付成功", RESULT_OK, finish.
 */
public class PayorderActivity extends Activity implements View.OnClickListener {
	/** PaybottomActivity answers this with "payType". */
	final int RESULT_CODE = 101;
	/**
	 * Request codes for the two child screens. They must differ so onActivityResult can tell the
	 * two answers apart.
	 */
	final int REQUEST_PAYTYPE = 1;
	final int REQUEST_PAY = 2;

	private ProgressDialog progressDialog = null;
	private Button btn_back;
	private TextView tv_tip, tv_type, tv_orderid, tv_amount, tv_payway, tv_pay;
	private LinearLayout ll_order;
	private RelativeLayout rl_payway;

	private OrderListObject mOrderListObject;
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	/**
	 * Never null after initView, because getExtra maps a missing extra to "". The equals("")
	 * checks here and in onCreate therefore need no null test.
	 */
	private String order_id = "";
	private String type = "";
	// 支付金额
	private String amount = "";
	// 支付方式 zfb / yl / wx
	private String payType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payorder);
		initView();
		initListnner();
		// initView returned early for an empty id; this check keeps a request from being sent for
		// no order.
		if (!order_id.equals("")) {
			getOrderDetails();
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
		tv_payway = (TextView) findViewById(R.id.tv_payway);
		tv_pay = (TextView) findViewById(R.id.tv_pay);

		order_id = getExtra("order_id");
		type = getExtra("type");
		amount = getExtra("actualamount");

		if (order_id.equals("")) {
			// 没有需要支付的订单
			tv_tip.setVisibility(View.VISIBLE);
			ll_order.setVisibility(View.GONE);
			return;
		}
		tv_tip.setVisibility(View.GONE);
		ll_order.setVisibility(View.VISIBLE);
		// type comes from the extra until getOrdeDetails answers; then the server's order type
		// replaces the label.
		tv_type.setText(getTypeName(type));
		tv_orderid.setText("订单号：" + order_id);
		showAmount();
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		rl_payway.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
	}

	private String getExtra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	/**
	 * Unknown or empty codes fall back to the generic label; for example, type "5" shows 订单.
	 */
	private String getTypeName(String type) {
		if (type.equals("1")) {
			return "外卖订单";
		} else if (type.equals("2")) {
			return "预订订单";
		} else if (type.equals("3")) {
			return "店内点单";
		} else if (type.equals("4")) {
			return "临时支付";
		}
		return "订单";
	}

	private void showAmount() {
		// With no amount yet, only the label is shown, without the ￥ sign.
		if (amount.equals("")) {
			tv_amount.setText("支付金额：");
		} else {
			tv_amount.setText("支付金额：￥" + amount);
		}
	}

	private String getPayTypeName(String payType) {
		if (payType.equals("zfb")) {
			return "支付宝支付";
		} else if (payType.equals("yl")) {
			return "银联支付";
		} else if (payType.equals("wx")) {
			return "微信支付";
		}
		return "请选择";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_payway:
			Intent intent = new Intent(this, PaybottomActivity.class);
			startActivityForResult(intent, REQUEST_PAYTYPE);
			break;
		case R.id.tv_pay:
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: pay
	 * @Description: 去支付：只支持银联
	 */
	private void pay() {
		// The checks run in order: no method chosen, then a method other than yl, then a missing
		// amount. For example, payType "wx" stops at the second check with a toast and never
		// reaches the amount check.
		if (payType.equals("")) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!payType.equals("yl")) {
			Toast.makeText(this, "暂只支持银联支付", Toast.LENGTH_SHORT).show();
			return;
		}
		if (amount.equals("")) {
			// 订单金额还没有取到
			Toast.makeText(this, "正在获取订单金额，请稍后再试", Toast.LENGTH_SHORT).show();
			// A missing amount triggers a new fetch instead of paying, so the user taps pay again
			// once the amount is shown.
			getOrderDetails();
			return;
		}
		Intent intent = new Intent(this, JARActivity.class);
		// JARActivity receives the amount as the same string shown on screen.
		intent.putExtra("paytype", BaseActivity.PAYTYPE_ORDER);
		intent.putExtra("order_id", order_id);
		intent.putExtra("amount", amount);
		startActivityForResult(intent, REQUEST_PAY);
	}

	/**
	 * @Title: getOrderDetails
	 * @Description: 订单金额
	 */
	private void getOrderDetails() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getOrdeDetails" };
			String[] param2 = { "id", order_id };
			params.add(param1);
			params.add(param2);
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getOrderDetails_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getOrderDetails_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("getOrdeDetails", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				mOrderListObject = JSON.parseObject(result, OrderListObject.class);
				// All four conditions must hold. A null meta, a non-OK msg or an empty response
				// falls through to the failure toast below.
				if (mOrderListObject.meta != null && mOrderListObject.meta.getMsg().equals("OK")
						&& mOrderListObject.response != null && mOrderListObject.response.size() > 0) {
					list = mOrderListObject.response;
					OrderObject order = list.get(0);
					// 实付金额优先，没有时用订单金额
					if (order.actualamount != null && !order.actualamount.equals("")) {
						amount = order.actualamount;
					} else if (order.amount != null && !order.amount.equals("")) {
						amount = order.amount;
					}
					if (order.orderid != null && !order.orderid.equals("")) {
						tv_orderid.setText("订单号：" + order.orderid);
					}
					tv_type.setText(getTypeName(order.type()));
					showAmount();
					// Returning here keeps a successful reply from also reaching the failure
					// toast.
					return;
				}
			}
			Toast.makeText(PayorderActivity.this, "订单信息获取失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen method needs both result code 101 and data. Any other result, such as a cancel,
		// leaves payType unchanged.
		if (requestCode == REQUEST_PAYTYPE && resultCode == RESULT_CODE && data != null) {
			String result = data.getStringExtra("payType");
			// A result without payType resets the choice to empty, so the label reads 请选择.
			payType = result == null ? "" : result;
			tv_payway.setText(getPayTypeName(payType));
		} else if (requestCode == REQUEST_PAY) {
			if (resultCode == BaseActivity.RESULT_PAID) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the opening screen that the order is paid.
				setResult(RESULT_OK, new Intent());
				finish();
			}
			// 未支付：JARActivity 已提示，订单仍待支付
		}
	}
}

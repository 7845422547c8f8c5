/*
 * Runs one UnionPay payment as a chain of callbacks. `onCreate` asks for a transaction number, and
 * its callback hands the number to the subclass's plug-in launcher. `onActivityResult` then either
 * reports the payment to the server or gives up. The fields `paytype`, `order_id`, `amount` and
 * `tn` are shared by every step: `tn` is set only when `getTn` succeeds and is sent again with the
 * follow-up request. Every exit goes through `answer`, which echoes the three inputs and finishes,
 * so the caller can match the result to its request.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.Meta;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * @ClassName: BaseActivity
 * @Description: 银联支付流程。A subclass (JARActivity) only says how the plug-in starts.
 * 
 * Started for a result by PayorderActivity (pay an order) or RechargeActivity (recharge):
 * extras "paytype" (PAYTYPE_ORDER / PAYTYPE_RECHARGE), "order_id" (for an order) and "amount".
 * It asks the server for a transaction number (getTn), starts the plug-in with it, and reads
 * "pay_result" when the plug-in returns. On "success" the server is told, with the tn: upPayOrder
 * (payway "2", 银联) for an order, setRecharge for a recharge; once it answers OK the caller gets
 * RESULT_PAID.
 * "fail" / "cancel" show a message and answer RESULT_CANCELED: nothing is paid or credited.
 * The answer carries "pay_result".
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/** Answered to the caller once the payment is made and the server has recorded it. */
	public static final int RESULT_PAID = 101;
	public static final String PAYTYPE_ORDER = "order";
	public static final String PAYTYPE_RECHARGE = "recharge";
	/** 银联支付方式 (payway) as the order details show it. */
	private static final String PAYWAY_UNIONPAY = "2";
	/** "00" 正式环境, "01" 测试环境 */
	private final String mMode = "01";

	private Button btn_back;
	private TextView tv_guide, tv_state;
	/**
	 * These start empty rather than null, and `getExtra` keeps them non-null for missing extras.
	 * So the `equals` checks and request parameters never see null.
	 */
	private String paytype = "";
	private String order_id = "";
	private String amount = "";
	// 银联交易流水号
	private String tn = "";

	/**
	 * Starts the UnionPay plug-in with the transaction number; its answer comes back through
	 * onActivityResult with the extra "pay_result".
	 */
	public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

	/** Lets the variant fill the guide text; it is already set to what is being paid. */
	public abstract void updateTextView(TextView tv);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unionpay);
		initView();
		initListnner();
		// `getTn` starts straight from `onCreate`, so the screen has no idle state: it either
		// reaches the plug-in or answers and closes.
		getTn();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_guide = (TextView) findViewById(R.id.tv_guide);
		tv_state = (TextView) findViewById(R.id.tv_state);
		order_id = getExtra("order_id");
		amount = getExtra("amount");
		paytype = getExtra("paytype");
		// Any `paytype` other than recharge, including a missing one, counts as an order payment
		// here and in `onActivityResult`.
		if (paytype.equals(PAYTYPE_RECHARGE)) {
			tv_guide.setText("充值金额：￥" + amount);
		} else {
			tv_guide.setText("订单号：" + order_id + "\n支付金额：￥" + amount);
		}
		// Called after the default text is set, so the subclass may replace or extend it.
		updateTextView(tv_guide);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
	}

	private String getExtra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	/**
	 * With no logged-in user the id falls back to empty, and the requests are still sent with a
	 * blank `member_id`.
	 */
	private String getMemberId() {
		if (MyApplication.user != null && MyApplication.user.getId() != null) {
			return MyApplication.user.getId();
		}
		return "";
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

	/**
	 * @Title: getTn
	 * @Description: 获取银联交易流水号
	 */
	private void getTn() {
		// The connectivity result is stored in the shared `Constant.NET_STATUS` before branching;
		// each request method repeats this.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getTn" };
			String[] param2 = { "order_id", order_id };
			String[] param3 = { "amount", amount };
			String[] param4 = { "member_id", getMemberId() };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			params.add(param4);
			tv_state.setText("正在获取交易流水号…");
			new HttpConnection().get(Constant.URL, params, getTn_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
			// No tn was obtained, so `pay_result` is left out and the caller gets only
			// `RESULT_CANCELED` with the echoed inputs.
			answer(RESULT_CANCELED, null);
		}
	}

	private HttpConnection.CallbackListener getTn_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("getTn", result);
			// `tn` is cleared first, so an empty value below always means this reply gave nothing
			// usable. It is kept only when meta reads OK and the first row carries one; for
			// example, a reply with an empty response list leaves `tn` empty and closes the
			// screen.
			tn = "";
			if (!result.equals("fail")) {
				TnListObject mTnListObject = JSON.parseObject(result, TnListObject.class);
				if (mTnListObject != null && mTnListObject.meta != null
						&& mTnListObject.meta.getMsg().equals("OK")
						&& mTnListObject.response != null && mTnListObject.response.size() > 0
						&& mTnListObject.response.get(0).tn != null) {
					tn = mTnListObject.response.get(0).tn;
				}
			}
			if (tn.equals("")) {
				Toast.makeText(BaseActivity.this, "获取交易流水号失败", Toast.LENGTH_SHORT).show();
				answer(RESULT_CANCELED, null);
				return;
			}
			tv_state.setText("正在打开银联支付…");
			doStartUnionPayPlugin(BaseActivity.this, tn, mMode);
		}
	};

	/**
	 * The plug-in's answer: "pay_result" is "success", "fail" or "cancel".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing intent or missing extras leave `str` null, which falls into the cancel branch
		// below.
		String str = null;
		if (data != null && data.getExtras() != null) {
			str = data.getExtras().getString("pay_result");
		}
		Log.d("pay_result", "" + str);
		// The comparisons ignore case, so "SUCCESS" also counts as success.
		if ("success".equalsIgnoreCase(str)) {
			tv_state.setText("支付成功，正在提交…");
			// Both follow-up requests send the `tn` stored by the `getTn` reply.
			if (paytype.equals(PAYTYPE_RECHARGE)) {
				setRecharge();
			} else {
				upPayOrder();
			}
		} else if ("fail".equalsIgnoreCase(str)) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			answer(RESULT_CANCELED, "fail");
		} else {
			// "cancel", or no answer at all
			Toast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
			answer(RESULT_CANCELED, "cancel");
		}
	}

	/**
	 * @Title: upPayOrder
	 * @Description: 订单已支付（银联）
	 */
	private void upPayOrder() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "upPayOrder" };
			String[] param2 = { "order_id", order_id };
			String[] param3 = { "member_id", getMemberId() };
			String[] param4 = { "payway", PAYWAY_UNIONPAY };
			String[] param5 = { "tn", tn };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			params.add(param4);
			params.add(param5);
			new HttpConnection().get(Constant.URL, params, paid_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
			// The plug-in reported success but the server was not told. The caller gets
			// `RESULT_CANCELED` with `pay_result` "success", which sets this case apart from a
			// real cancel or failure.
			answer(RESULT_CANCELED, "success");
		}
	}

	/**
	 * @Title: setRecharge
	 * @Description: 充值入账
	 */
	private void setRecharge() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "setRecharge" };
			String[] param2 = { "member_id", getMemberId() };
			String[] param3 = { "amount", amount };
			String[] param4 = { "tn", tn };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			params.add(param4);
			new HttpConnection().get(Constant.URL, params, paid_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
			answer(RESULT_CANCELED, "success");
		}
	}

	/**
	 * Shared by `upPayOrder` and `setRecharge`. Both replies are read as `OrderListObject` and
	 * only the meta message decides the outcome. `paytype` only picks the error text, and every
	 * failure still answers "success" because the money has already moved.
	 */
	private HttpConnection.CallbackListener paid_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("pay", result);
			if (!result.equals("fail")) {
				OrderListObject mOrderListObject = JSON.parseObject(result, OrderListObject.class);
				if (mOrderListObject != null && mOrderListObject.meta != null
						&& mOrderListObject.meta.getMsg().equals("OK")) {
					answer(RESULT_PAID, "success");
					return;
				}
			}
			if (paytype.equals(PAYTYPE_RECHARGE)) {
				Toast.makeText(BaseActivity.this, "支付成功，充值入账失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseActivity.this, "支付成功，订单状态提交失败", Toast.LENGTH_SHORT).show();
			}
			answer(RESULT_CANCELED, "success");
		}
	};

	/** Answers the caller with the code and "pay_result", then closes. */
	private void answer(int code, String payResult) {
		// The inputs are echoed even on failure, and `pay_result` is omitted only when null. For
		// example, `answer(RESULT_CANCELED, null)` after a failed `getTn` carries `paytype`,
		// `order_id` and `amount` but no `pay_result`.
		Intent intent = new Intent();
		if (payResult != null) {
			intent.putExtra("pay_result", payResult);
		}
		intent.putExtra("paytype", paytype);
		intent.putExtra("order_id", order_id);
		intent.putExtra("amount", amount);
		setResult(code, intent);
		finish();
	}

	/** The getTn reply: {"meta":{"msg":"OK"},"response":[{"tn":"..."}]}. */
	public static class TnListObject {
		/**
		 * fastjson fills these public fields by name, so they must match the reply keys `meta` and
		 * `response`.
		 */
		public Meta meta;
		public ArrayList<TnObject> response;
	}

	/**
	 * One reply row; only the first row's `tn` is used.
	 */
	public static class TnObject {
		public String tn;
	}
}

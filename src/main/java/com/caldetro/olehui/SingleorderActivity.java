/*
 * Places a single-item order (点单) for one goods entry and then hands off to payment. initView
 * fills the screen from the SalesOblect passed in the intent, starting at quantity 1 with the
 * total equal to the unit price. The minus and plus views adjust both values. Submitting takes two
 * chained requests: setDianDan creates the order with a locally generated id, the total and the
 * remark. On success its callback stores the server's order id and calls setGoodsDianDan to attach
 * the item line. Only when that second call succeeds does it open PayorderActivity and finish.
 * Both requests share the single progressDialog field.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.http.HttpConnection.CallbackListener;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.model.SalesOblect;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 点单订单
 */
public class SingleorderActivity extends Activity implements OnClickListener {

	private TextView tv_reserve, tv_name, tv_number, tv_pic, tv_zongji,
			tv_jian, tv_num, tv_add, tv_sname;
	private Button btn_back;
	private EditText et_remark;
	private ProgressDialog progressDialog = null;
	private ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();
	private CommentListObject mCommentListObject;
	private SalesOblect mSalesOblect;
	/**
	 * Set from the first entry of the setDianDan response and later passed to the payment screen;
	 * it stays empty if the chain stops early.
	 */
	private String order_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singleorder);
		initView();
		initControl();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_zongji = (TextView) findViewById(R.id.tv_zongji);
		tv_jian = (TextView) findViewById(R.id.tv_jian);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		et_remark = (EditText) findViewById(R.id.et_remark);
		// The extra must be present, because every later step reads the price, id or seller id
		// from it.
		mSalesOblect = (SalesOblect) getIntent().getSerializableExtra(
				"mSalesOblect");
		tv_sname.setText(mSalesOblect.getSname());
		tv_name.setText(mSalesOblect.getName());
		tv_number.setText("1");
		tv_pic.setText(mSalesOblect.getPrice());
		tv_zongji.setText(mSalesOblect.getPrice());
		tv_num.setText("1");
		// Prefills the remark from the app-wide MyApplication.remark when that is not empty.
		if (!MyApplication.remark.equals("")) {
			et_remark.setText(MyApplication.remark);
		}
	}

	private void initControl() {
		btn_back.setOnClickListener(this);
		tv_reserve.setOnClickListener(this);
		tv_jian.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_reserve:
			setDianDan();
			break;
		case R.id.tv_jian:
			// Quantity and total live only as view text and are parsed again on each tap, so both
			// must stay plain numbers.
			String num1 = tv_num.getText().toString();
			int intnum1 = Integer.valueOf(num1);
			// Minus acts only above 1, so it never takes the quantity below 1. The total drops by
			// one unit price: at price 12.50 and quantity 3, 37.50 becomes 25.00.
			if (intnum1 > 1) {
				intnum1 = intnum1 - 1;
				tv_num.setText(String.valueOf(intnum1));
				double price = Double.valueOf(mSalesOblect.getPrice());
				double sum1 = Double.valueOf(tv_zongji.getText().toString())
						- price;
				// Locale.US keeps a dot as the decimal separator, so Double.valueOf can parse the
				// text back on the next tap.
				DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
				tv_zongji.setText(df.format(sum1));
			}
			break;
		case R.id.tv_add:
			String num2 = tv_num.getText().toString();
			int intnum2 = Integer.valueOf(num2);
			if (intnum2 >= 1) {
				intnum2 = intnum2 + 1;
				tv_num.setText(String.valueOf(intnum2));

				DecimalFormat df2 = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
				// Plus recomputes the total as price times the new quantity instead of adding to
				// it: 12.50 × 4 gives 50.00, whatever the previous text was.
				double sum2 = Double.valueOf(mSalesOblect.getPrice())
						* Double.valueOf(tv_num.getText().toString());
				tv_zongji.setText(df2.format(sum2));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点单接口
	 */
	CallbackListener setDianDan_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Log.d("返回数据", result);
			// Both the literal "fail" and a response without "OK" end in the same failure toast,
			// and no goods request is sent.
			if (!result.equals("fail")) {
				mCommentListObject = JSON.parseObject(result,
						CommentListObject.class);
				commetlist = mCommentListObject.response;
				// Success is judged by "OK" appearing anywhere in the raw text, not by a parsed
				// field; the response is parsed before this check either way.
				if (result.indexOf("OK") != -1) {
					// The order id carried forward is the one in the server's first response
					// entry, not the one generated in setDianDan.
					order_id = commetlist.get(0).orderid;
					// The first dialog was dismissed above, so setGoodsDianDan can open its own
					// dialog in the same field.
					setGoodsDianDan(commetlist.get(0).orderid);
				} else {
					Toast.makeText(SingleorderActivity.this, "点单订单提交失败", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(SingleorderActivity.this, "点单订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 提交点单订单
	 */
	private void setDianDan() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "setDianDan" };
			// The amount is the on-screen total text, already formatted with two decimals by the
			// quantity buttons.
			String[] amount = { "amount", tv_zongji.getText().toString() };
			String[] member_id = { "member_id", MyApplication.user.getId() };
			String[] seller_id = { "seller_id", mSalesOblect.getSid() };
			// A fresh random id is generated on each submission, so tapping submit twice sends two
			// different ids.
			String[] orderid = { "orderid", Utils.getRandomFileName() };
			String[] remark = { "remark", et_remark.getText().toString() };

			params.add(method);
			params.add(amount);
			params.add(member_id);
			params.add(seller_id);
			params.add(orderid);
			params.add(remark);
			progressDialog = ProgressDialog.show(SingleorderActivity.this,
					null, "正在加载", false);
			progressDialog.setCancelable(true);
			HttpConnection mHttpConnection = new HttpConnection();
			mHttpConnection.get(Constant.URL, params, setDianDan_callbackListener);
		} else {
			Toast.makeText(SingleorderActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 点单订单商品提交表
	 */
	CallbackListener setGoodsDianDan_callbackListener = new CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				if (result.indexOf("OK") != -1) {
					Toast.makeText(SingleorderActivity.this, "点单订单提交成功", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(
							SingleorderActivity.this,
							PayorderActivity.class);
					intent.putExtra("order_id", order_id);
					intent.putExtra("seller_id", mSalesOblect.getSid());
					intent.putExtra("type", "3");
					startActivity(intent);
					// finish removes this screen from the stack, so Back from the payment screen
					// does not return to an order already submitted.
					finish();
				} else {
					Toast.makeText(SingleorderActivity.this, "点单订单提交失败", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(SingleorderActivity.this, "点单订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 点单订单商品提交表
	 */
	private void setGoodsDianDan(String orderid) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "setGoodsDianDan" };
			String[] order = { "orderid", orderid };
			String[] good_id = { "good_id", mSalesOblect.getId() };
			String[] goods_name = { "goods_name", tv_name.getText().toString() };
			// Quantity is read from the view when the second request is built, after the first one
			// has returned.
			String[] quantity = { "quantity", tv_num.getText().toString() };
			String[] price = { "price", mSalesOblect.getPrice() };
			params.add(method);
			params.add(order);
			params.add(good_id);
			params.add(goods_name);
			params.add(quantity);
			params.add(price);
			progressDialog = ProgressDialog.show(SingleorderActivity.this,
					null, "正在加载", false);
			progressDialog.setCancelable(true);
			HttpConnection mHttpConnection = new HttpConnection();
			mHttpConnection.get(Constant.URL, params,
					setGoodsDianDan_callbackListener);
		} else {
			Toast.makeText(SingleorderActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

}

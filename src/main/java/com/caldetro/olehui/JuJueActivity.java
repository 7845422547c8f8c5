/*
 * Collects a text reason for an order, submits it to the server, then returns RESULT_CODE to the
 * activity that started it. Order, member, seller, money and status values arrive as intent
 * extras. Tapping tv_submit sends upCancelOrder with that order_id, a fixed states value of "3"
 * and the typed remark. SetMemberReturn builds a return request with money, member, seller and
 * reason in the same way and has its own callback. Both callbacks dismiss the shared progress
 * dialog and treat any reply containing "OK" as success.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class JuJueActivity extends Activity implements View.OnClickListener {
	private EditText et_content;
	private Button btn_back;
	private TextView tv_submit, tv_title;
	private ProgressDialog progressDialog = null;
	private String order_id = "", states = "", member_id = "", seller_id = "";
	private String orderstates = "", money = "", types = "", id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jujue);
		initView();
		initListnner();

	}

	private void initView() {
		// Extras missing from the intent turn these fields from their empty defaults into null.
		member_id = getIntent().getStringExtra("member_id");
		seller_id = getIntent().getStringExtra("seller_id");

		orderstates = getIntent().getStringExtra("orderstates");
		money = getIntent().getStringExtra("money");

		order_id = getIntent().getStringExtra("order_id");
		states = getIntent().getStringExtra("states");
		types = getIntent().getStringExtra("types");

		id = getIntent().getStringExtra("id");

		btn_back = (Button) findViewById(R.id.btn_back);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The states extra must be present, since equals is called on it; "3" retitles the screen,
		// and other values keep the layout's title.
		if (states.equals("3")) {
			tv_title.setText("取消订单");
		}
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_submit:
			// Passes the states field, but the request setContent builds does not read its
			// argument.
			setContent(states);
			break;
		default:
			break;
		}
	}

	private HttpConnection.CallbackListener upCancelOrder_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				// Success is a plain substring test on the raw reply, so "OK" anywhere in it
				// counts; nothing is parsed as JSON.
				if (result.indexOf("OK") != -1) {
					if (states.equals("3")) {
						Toast.makeText(JuJueActivity.this, "提交成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(JuJueActivity.this, "提交成功", Toast.LENGTH_LONG).show();
					}
					// An empty Intent is set with code 101 before finishing, which the starting
					// activity receives in onActivityResult if it used startActivityForResult.
					Intent intent = new Intent();
					setResult(RESULT_CODE, intent);
					finish();
				} else {
					Toast.makeText(JuJueActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(JuJueActivity.this, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	private void setContent(String states) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "upCancelOrder" };

			String[] pageParam = { "order_id", order_id };
			// The states sent is always "3", independent of both the states extra and the
			// argument.
			String[] statesParam = { "states", "3" };

			// The remark is read at submit time, so an empty box sends an empty remark.
			String[] noteParam = { "remark", et_content.getText().toString() };
			params.add(noteParam);
			params.add(methodParam);
			params.add(pageParam);
			params.add(statesParam);

			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, upCancelOrder_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener SetMemberReturn_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				if (result.indexOf("OK") != -1) {
					Toast.makeText(JuJueActivity.this, "提交成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					setResult(RESULT_CODE, intent);
					finish();
				} else {
					Toast.makeText(JuJueActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(JuJueActivity.this, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	private void SetMemberReturn() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "SetMemberReturn" };
			String[] pageParam = { "orderid", order_id };
			String[] moneyParam = { "money", money };
			// types is always "0" here whatever the types extra held, while money, member_id and
			// seller_id come from the extras as received.
			String[] typesParam = { "types", "0" };
			String[] member_idParam = { "member_id", member_id };
			String[] seller_idParam = { "seller_id", seller_id };
			String[] reasonParam = { "reason", et_content.getText().toString() };
			params.add(methodParam);
			params.add(pageParam);
			params.add(moneyParam);
			params.add(typesParam);
			params.add(member_idParam);
			params.add(seller_idParam);
			params.add(reasonParam);

			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, SetMemberReturn_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * An instance field set at construction, so both callbacks can read it even though it is
	 * declared last.
	 */
	final int RESULT_CODE = 101;
}

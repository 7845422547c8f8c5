/*
 * A screen whose only actions are navigation: back closes it, the address row opens
 * ReceivingAddressActivity, and the pay button opens PayorderActivity. No data is loaded here, and
 * this screen stays on the stack beneath the screens it opens.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

/**
 * 提交点金订单
 */
public class SubmitorderActivity extends Activity implements OnClickListener {
	private Button btn_back;
	private TextView tv_address, tv_gopay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitorder);
		initView();
		initControl();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_gopay = (TextView) findViewById(R.id.tv_gopay);
	}

	private void initControl() {
		btn_back.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_gopay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 收货地址
		case R.id.tv_address:
			Intent intent = new Intent(this, ReceivingAddressActivity.class);
			startActivity(intent);
			break;
		// 去支付
		case R.id.tv_gopay:
			// Unlike SingleorderActivity, no order_id, seller_id or type extras are attached to
			// this intent.
			Intent intent2 = new Intent(this, PayorderActivity.class);
			startActivity(intent2);
			break;
		}
	}

}

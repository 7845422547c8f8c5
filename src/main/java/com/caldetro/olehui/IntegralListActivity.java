/*
 * Menu screen that opens IntegralActivity with a different "types" extra per row, which picks the
 * points request that screen makes. rl_seller sends "2", rl_cancle "1" and rl_payamount "0", while
 * img1 closes the screen.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class IntegralListActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_seller, rl_cancle, rl_return, rl_payamount;
	private Button img1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrallist);
		initView();
		initListnner();
	}

	private void initView() {
		rl_seller = (RelativeLayout) findViewById(R.id.rl_seller);
		rl_cancle = (RelativeLayout) findViewById(R.id.rl_cancle);
		rl_return = (RelativeLayout) findViewById(R.id.rl_return);
		rl_payamount = (RelativeLayout) findViewById(R.id.rl_payamount);
		img1 = (Button) findViewById(R.id.img1);
	}

	private void initListnner() {
		rl_seller.setOnClickListener(this);
		rl_cancle.setOnClickListener(this);
		rl_return.setOnClickListener(this);
		rl_payamount.setOnClickListener(this);
		img1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click; it only gets a target in the branches that start
		// IntegralActivity and is discarded by the others.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_seller:
			intent.setClass(this, IntegralActivity.class);
			// "2" makes IntegralActivity call getMemberInteSong instead of getMemberIntegralList.
			intent.putExtra("types", "2");
			startActivity(intent);
			break;
		case R.id.rl_cancle:
			intent.setClass(this, IntegralActivity.class);
			intent.putExtra("types", "1");
			startActivity(intent);

			break;
		case R.id.rl_return:

			break;
		case R.id.rl_payamount:

			intent.setClass(this, IntegralActivity.class);
			intent.putExtra("types", "0");
			startActivity(intent);
			break;

		case R.id.img1:
			finish();
			break;
		default:
			break;
		}
	}
}

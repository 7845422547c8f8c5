/*
 * Takes a recharge amount and checks that it parses as a positive number, then starts JARActivity
 * for a result with the recharge pay type and the amount text. Only when JARActivity answers this
 * request with BaseActivity.RESULT_PAID does the screen toast success, return RESULT_CODE with an
 * empty intent and close. Any other answer leaves the screen open.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * @ClassName: RechargeActivity
 * @Description: 充值
 * 
 * An amount paid with 银联 through JARActivity; once paid, BaseActivity has the server credit it
 * (setRecharge) and this screen answers 101 to AccountActivity. Unpaid: nothing is credited.
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
	/** AccountActivity refreshes on this result code. */
	final int RESULT_CODE = 101;
	/**
	 * Request code for the JARActivity call; onActivityResult reacts only when the answer comes
	 * back under this code.
	 */
	final int REQUEST_PAY = 1;

	private Button btn_back;
	private EditText et_amount;
	private TextView tv_recharge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
		initListnner();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		et_amount = (EditText) findViewById(R.id.et_amount);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_recharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_recharge:
			recharge();
			break;
		default:
			break;
		}
	}

	private void recharge() {
		String amount = et_amount.getText().toString().trim();
		if (amount.equals("")) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// A text that does not parse, such as "12a", drops to 0 here and so gets the same message
		// as "0" or "-5".
		double money = 0;
		try {
			money = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, JARActivity.class);
		intent.putExtra("paytype", BaseActivity.PAYTYPE_RECHARGE);
		// The trimmed text goes out as typed, not as the parsed double, so "12.50" is sent as
		// "12.50".
		intent.putExtra("amount", amount);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed: only this request, finished as paid, ends the screen with the
		// refresh code.
		if (requestCode == REQUEST_PAY && resultCode == BaseActivity.RESULT_PAID) {
			Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CODE, new Intent());
			finish();
		}
		// 未支付：JARActivity 已提示，没有入账
	}
}

// Stand-in for the UnionPay payment plug-in's PayActivity: shows the transaction number on a
// plain screen built in code and answers at once with RESULT_OK and extra "pay_result": "cancel"
// (no payment is made here), "fail" without a transaction number, or the answer a test asked for
// through UPPayAssistEx.setTestPayResult.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String tn = intent.getStringExtra("tn");
		String mode = intent.getStringExtra("mode");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText("银联支付");
		title.setTextSize(20);
		layout.addView(title);
		TextView number = new TextView(this);
		number.setText("交易流水号：" + (tn == null ? "" : tn) + (mode == null ? "" : "（" + mode + "）"));
		layout.addView(number);
		setContentView(layout);

		String payResult = UPPayAssistEx.takeTestPayResult();
		if (tn == null || tn.trim().isEmpty()) {
			payResult = "fail";
		} else if (payResult == null) {
			payResult = "cancel";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Lets the user pick one of three payment types or go back, and returns the choice to whichever
 * activity started it for a result. onCreate inflates the layout, finds the four views and then
 * makes this activity their single click listener, so every tap goes through onClick.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PaybottomActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_zfb, rl_yl, rl_wx;
	private TextView tv_back;
	/**
	 * Set true when any payment row is tapped and never reset in this class, so once set it stays
	 * true for the rest of the process.
	 */
	public static boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paybottom);
		initView();
		initListnner();

	}

	private void initView() {
		rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
		rl_yl = (RelativeLayout) findViewById(R.id.rl_yl);
		rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
		tv_back = (TextView) findViewById(R.id.tv_back);
	}

	private void initListnner() {
		rl_zfb.setOnClickListener(this);
		rl_wx.setOnClickListener(this);
		rl_yl.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zfb:
			flag = true;
			Intent intent = new Intent();
			intent.putExtra("payType", "zfb");
			// Result code 101 carries a payType extra of zfb, yl or wx. The back label calls
			// finish without setResult, so the caller gets the default cancelled result.
			setResult(101, intent);
			finish();
			break;
		case R.id.rl_yl:
			flag = true;
			Intent intent1 = new Intent();
			intent1.putExtra("payType", "yl");
			setResult(101, intent1);
			finish();
			break;
		case R.id.rl_wx:
			flag = true;
			Intent intent2 = new Intent();
			intent2.putExtra("payType", "wx");
			setResult(101, intent2);
			finish();
			break;
		case R.id.tv_back:
			finish();
			break;

		}

	}
}

/*
 * Entry screen with three TextView tabs, each opening a separate activity. Home opens for anyone,
 * while Orders and Account go through `open`, which checks the global login flag.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The launcher: opens Home, Orders and Account as ordinary activities. Orders and Account need a
 * user, so a guest is sent to login first.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private TextView tv_home, tv_order, tv_account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initListnner();
	}

	private void initView() {
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_account = (TextView) findViewById(R.id.tv_account);
	}

	private void initListnner() {
		tv_home.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		tv_account.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids with no case here are ignored.
		switch (v.getId()) {
		case R.id.tv_home:
			startActivity(new Intent(this, HomeActivity.class));
			break;
		case R.id.tv_order:
			open(OrderActivity.class);
			break;
		case R.id.tv_account:
			open(AccountActivity.class);
			break;
		}
	}

	/**
	 * A guest is sent only to the login screen, with the "is_login" extra set to "1", like the
	 * other screens that ask for login. The chosen screen is not started on this tap.
	 */
	private void open(Class<?> screen) {
		if (MyApplication.is_login) {
			startActivity(new Intent(this, screen));
		} else {
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.putExtra("is_login", "1");
			startActivityForResult(mIntent, 0);
		}
	}
}

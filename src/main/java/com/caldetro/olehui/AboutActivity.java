/*
 * Shows a contact screen with no title bar. The back button just finishes the screen, and tapping
 * the phone text starts an ACTION_CALL intent for the fixed number, which places the call directly
 * instead of opening the dialer.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity {
	private TextView tv_call;
	private Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features can no longer be requested
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_about);
		tv_call = (TextView) findViewById(R.id.tv_call);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4000000000"));
				startActivity(intent1);
			}
		});
	}

}

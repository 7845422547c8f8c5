/*
 * Shows a push notification's title and text and offers a button that jumps to the screen for the
 * bill it refers to. The bill type comes from MyApplication.billtype and the bill id is cut out of
 * the MyApplication.Extas string. These two values are combined into strarray while the view is
 * set up, and strarray is read later by the look button. The back button just closes the screen.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class PushActivity extends Activity implements View.OnClickListener {
	private ProgressDialog progressDialog = null;
	private Button btn_look, btn_back;
	private TextView tv_title, tv_content;
	private String[] strarray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		initView();
		initListnner();
	}

	private void initView() {
		btn_look = (Button) findViewById(R.id.btn_look);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These action branches only log. The title and content below are filled the same way
		// whatever the action is.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了通知");
			// 在这里可以做些统计，或者做些其他工作
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			System.out.println("用户点击打开了通知");
			// 在这里可以自己写代码去定义用户点击后的行为

		}
		if (null != intent) {
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String typeString = MyApplication.Extas;
			// For an Extas value such as {"billid":"123"}, substring(10) leaves "123"} and
			// stripping the quotes and braces gives 123. With billtype 1 this gives strarray ["1",
			// "123"]. Split on hyphens, only the part before the first hyphen in the id reaches
			// strarray[1].
			if(typeString != null&& !typeString.equals("{}")){
				// "类型-单号"
				strarray = (MyApplication.billtype + "-"
						+ typeString.substring("billid:".length()+3).replace("\"", "").replace("}", "")).split("-");
			}
			tv_title.setText(title);
			tv_content.setText("推送内容:" + content);
		}
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		btn_look.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_look:
			// strarray stays null when Extas is null or "{}", and then the button does nothing.
			if (strarray == null) {
				break;
			}
			// Types 1 to 4 all open OutOrderDetailsActivity with order_id, and type 4 also adds
			// history "0". Type 5 opens NewDetailsActivity with id, and type 6 opens
			// ReturnListActivity with no extras. Any other type does nothing and leaves the screen
			// open.
			if (strarray[0].equals("1")) {
				// 外卖订单
				Intent mIntent = new Intent(this,OutOrderDetailsActivity.class);
				mIntent.putExtra("order_id", strarray[1]);
				startActivity(mIntent);
				finish();
			} else if (strarray[0].equals("2")) {
				// 预订订单
				Intent mIntent = new Intent (this,OutOrderDetailsActivity.class);
				mIntent.putExtra("order_id", strarray[1]);

				startActivity(mIntent);
				finish();
			} else if (strarray[0].equals("3")) {
				// 闪吃订单
				Intent mIntent = new Intent (this,OutOrderDetailsActivity.class);
				mIntent.putExtra("order_id", strarray[1]);
				startActivity(mIntent);
				finish();
			} else if (strarray[0].equals("4")) {
				// 买单订单
				Intent mIntent = new Intent (this,OutOrderDetailsActivity.class);
				mIntent.putExtra("order_id", strarray[1]);
				mIntent.putExtra("history", "0");
				startActivity(mIntent);
				finish();

			} else if (strarray[0].equals("5")) {
				Intent mIntent = new Intent(this,NewDetailsActivity.class);
				mIntent.putExtra("id", strarray[1]);
				startActivity(mIntent);
				finish();
			} else if (strarray[0].equals("6")) {
				// 退款消息推送
				Intent mIntent = new Intent(this,ReturnListActivity.class);
				startActivity(mIntent);
				finish();

			}
			break;
		}
	}

}

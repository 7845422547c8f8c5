/*
 * Lets the user turn push notifications on or off and keeps the choice in the private file
 * push.txt. On start, getpush reads the file and hands its text to setpushNews. A tap on the
 * checkbox writes the opposite state through setPush, which then also calls setpushNews.
 * setpushNews treats "0" as on, initialising JPush and setting the alias to the user's phone
 * number, and "1" as off, setting an empty alias. olhpush mirrors the current state so the click
 * handler knows which way to flip.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

/**
 * 设置推送
 */
public class SetpushActivity extends Activity implements OnClickListener {

	private TextView tv_ok;
	private Button btn_back;
	private CheckBox cb1;
	// 判断是否开启推送
	private boolean olhpush = false;
	private String fileName = "push.txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpush);
		initView();
		initControl();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		getpush();
	}

	private void initControl() {
		cb1.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.cb1:
			if (olhpush) {
				setPush("1");
			} else {
				setPush("0");

			}
			break;
		}
	}

	/**
	 * 获取推送设置
	 */
	private void getpush() {
		try {
			// A missing file lands in the FileNotFoundException branch and leaves the checkbox and
			// olhpush at their defaults.
			FileInputStream fis = openFileInput(fileName);
			byte[] buffer = new byte[1024];
			// 将输入字节流写进内存
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 写进内存中的长度
			int length = 0;
			while ((length = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			fis.close();
			// 获取字节数组
			byte[] data = baos.toByteArray();
			String str = new String(data);
			// The file content must be exactly "0" or "1"; any other text, including an empty
			// file, changes nothing.
			setpushNews(str);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否推送
	 * 
	 * @param um
	 */
	private void setPush(String um) {

		try {
			// MODE_PRIVATE replaces the content on each write, so the file holds only the last
			// value written.
			FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
			fos.write(um.getBytes());
			fos.flush();
			fos.close();
			setpushNews(um);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开启或关闭推送
	 * 
	 * @param str
	 */
	public void setpushNews(String str) {
		if (str.equals("0")) {
			olhpush = true;
			cb1.setChecked(true);
			JPushInterface.init(getApplicationContext());
			JPushInterface.setAlias(getApplicationContext(),
					MyApplication.user.getCell_no(), mTagsCallback);
		}
		if (str.equals("1")) {
			olhpush = false;
			cb1.setChecked(false);
			// Turning push off only resets the alias to an empty string; the init call made when
			// turning it on is not undone here.
			JPushInterface.setAlias(getApplicationContext(), "", mTagsCallback);
		}

	}

	/************************************** 极光推送 ****************************************************/
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:

				break;

			case 6002:

				break;

			default:
				String logs = "Failed with errorCode = " + code;
			}

		}

	};

}

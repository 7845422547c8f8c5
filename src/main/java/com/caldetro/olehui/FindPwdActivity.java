/*
 * Starts password recovery by checking that the entered phone number belongs to an account. The
 * button handler checks only that the trimmed input is non-empty and eleven characters long.
 * `findUsername` then asks the server how many accounts have that username. A positive count opens
 * the code screen with the number and closes this one; zero, a non-OK reply or a failed request
 * leave the user here with a message.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 找回密码：输入手机号，确认已注册后进入短信验证 (CodoActivity，只带 "tel"，不带 "type")。
 */
public class FindPwdActivity extends Activity implements View.OnClickListener {

	private Button btn_back, btn_next;
	private EditText et_tel;
	private String tel = "";
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		initView();
		initListnner();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		et_tel = (EditText) findViewById(R.id.et_tel);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next:
			tel = et_tel.getText().toString().trim();
			if (tel.equals("")) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (tel.length() != 11) {
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				findUsername();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机号是否已注册
	 */
	private void findUsername() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "findUsername" };
			// The phone number is sent as the username parameter.
			String[] telParam = { "username", tel };
			params.add(methodParam);
			params.add(telParam);
			progressDialog = ProgressDialog.show(FindPwdActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, findUsername_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener findUsername_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				MemberListObject mMemberListObject = JSON.parseObject(result, MemberListObject.class);
				if (mMemberListObject.meta.getMsg().equals("OK")) {
					int count = 0;
					if (mMemberListObject.response != null && mMemberListObject.response.size() > 0
							&& mMemberListObject.response.get(0).getCount() != null) {
						// The count arrives as a string. A missing row or count leaves it at 0,
						// which is treated as not registered.
						count = Integer.valueOf(mMemberListObject.response.get(0).getCount());
					}
					if (count <= 0) {
						Toast.makeText(FindPwdActivity.this, "该手机号未注册，请重新输入手机号码", Toast.LENGTH_LONG).show();
					} else {
						// 没有 "type"：CodoActivity 的返回会回到本界面
						Intent mIntent = new Intent(FindPwdActivity.this, CodoActivity.class);
						mIntent.putExtra("tel", tel);
						startActivity(mIntent);
						finish();
					}
				} else {
					Toast.makeText(FindPwdActivity.this, "无数据", Toast.LENGTH_LONG).show();
				}
			} else {
				// A "fail" result string gets the same network message as the local connectivity
				// check.
				Toast.makeText(FindPwdActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
			}
		}
	};
}

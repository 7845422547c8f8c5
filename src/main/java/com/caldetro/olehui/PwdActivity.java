/*
 * Sets a new password for the phone number passed in as tel. onClick checks the two fields,
 * updatePwd sends the request, and the callback reads the reply. On an OK reply the callback saves
 * the password locally and moves on to LoginActivity. The progress dialog field is shared between
 * the request and the callback, so the callback must clear it before anything else.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class PwdActivity extends Activity implements View.OnClickListener {
	private Button btn_back, btn_login;
	private EditText et_pwd, et_pwd1;
	private MemberListObject mMemberListObject;
	private ArrayList<MemberObject> list = new ArrayList<MemberObject>();
	private ProgressDialog progressDialog = null;
	private String tel = "";
	private String isMemory = "";
	private String FILE = "saveUserNamePwd";
	private SharedPreferences sp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd);
		initView();
		initListnner();
	}

	private void initView() {
		tel = getIntent().getStringExtra("tel");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back does not just finish. It reopens CodoActivity and hands tel back, so that
			// screen has the number again.
			Intent mIntent = new Intent(this, CodoActivity.class);
			mIntent.putExtra("tel", tel);
			startActivity(mIntent);
			finish();
			break;
		case R.id.btn_login:
			// The checks run in order: first field empty, second field empty, then mismatch. Only
			// one toast shows per tap, and the request goes out only when all three pass.
			if (et_pwd.getText().toString() == null
					|| et_pwd.getText().toString().equals("")) {
				Toast.makeText(PwdActivity.this, "请输入密码", Toast.LENGTH_SHORT)
						.show();
			} else if (et_pwd1.getText().toString() == null
					|| et_pwd1.getText().toString().equals("")) {
				Toast.makeText(PwdActivity.this, "请再次输入密码",
						Toast.LENGTH_SHORT).show();
			} else if (!et_pwd.getText().toString()
					.equals(et_pwd1.getText().toString())) {
				Toast.makeText(PwdActivity.this, "两次输入的密码不一致，请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				updatePwd();
			}
			break;
		}

	}

	private void updatePwd() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = new String[] { "fun", "UPdatePwd" };
			// The key is cell_no but the value is the tel extra. The password is passed through
			// Utils.encryption before sending, so the server never gets the raw field text from
			// this call.
			String[] pages = new String[] { "cell_no", tel };
			 String[] password = new String[] { "password",
			Utils.encryption(et_pwd.getText().toString()) };
			params.add(fun);
			params.add(pages);
			params.add(password);
			progressDialog = ProgressDialog.show(PwdActivity.this, null,
					"正在加载", false);
			// The user can dismiss the dialog, but the request keeps running and its callback
			// still fires.
			progressDialog.setCancelable(true);
			HttpConnection conn = new HttpConnection();
			conn.get(Constant.URL, params, updatePwd_callbackListener);
		} else {
			Toast.makeText(PwdActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
					.show();
		}
	}

	private HttpConnection.CallbackListener updatePwd_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// Dismissed first so the dialog closes on every reply, including "fail", which shows
			// nothing else.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				mMemberListObject = JSON.parseObject(result,
						MemberListObject.class);
				list = mMemberListObject.response;
				// Success is judged only by meta's msg being exactly "OK". Any other message shows
				// the failure toast and leaves the user on this screen.
				if (mMemberListObject.meta.getMsg().equals("OK")) {
					Toast.makeText(PwdActivity.this, "密码设置成功", Toast.LENGTH_LONG)
							.show();
					if (sp == null)
						sp = getSharedPreferences(FILE, MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// Saves the text of the first field under the key password in the
					// saveUserNamePwd preferences file. This is the typed text, not the value sent
					// to the server.
					edit.putString("password", et_pwd.getText().toString());
					edit.commit();
					Intent mIntent = new Intent(PwdActivity.this,
							LoginActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					Toast.makeText(PwdActivity.this, "密码设置失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}

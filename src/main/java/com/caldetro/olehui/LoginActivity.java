/*
 * Signs a member in by checking an 11-character phone entry and a password, sending them to the
 * server as a loginMember request, and parsing the JSON reply into the shared MyApplication.user.
 * The remember-password checkbox and the saved user name and password are kept in the userInfo
 * preferences. push.txt holds a single push flag, which initView resets to 0. After a successful
 * login the flag is read back, and JPush is either resumed with the member's cell number as alias
 * or stopped, so the user must be set before that step. The activity then returns RESULT_OK to its
 * caller along with the is_login extra it was started with.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btn_login, btn_back, btn_regist;
	private EditText et_tel, et_pwd;
	private CheckBox cb;
	private TextView tv_findpwd;
	private ProgressDialog progressDialog = null;
	/**
	 * input and is_login are copied from the launching intent in initView; is_login is handed back
	 * unchanged in the login result.
	 */
	private String username, password, input = "";
	private SharedPreferences sp;
	private MemberListObject mMemberListObject;
	private ArrayList<MemberObject> list = new ArrayList<MemberObject>();
	/**
	 * RegistrationId is filled only by UpRegistrationId, from the "test" preferences written in
	 * initListnner.
	 */
	private String RegistrationId, is_login = "";
	private String fileName = "push.txt";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initListnner();
		// This runs after initView has restored a saved password, so the restored password stays
		// visible only while MyApplication.is_login is true.
		if (!MyApplication.is_login) {
			et_pwd.setText("");
		}
	}

	private void initView() {
		is_login = getIntent().getStringExtra("is_login");
		input = getIntent().getStringExtra("input");

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		cb = (CheckBox) findViewById(R.id.cb);
		tv_findpwd = (TextView) findViewById(R.id.tv_findpwd);
		sp = this.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Saved credentials are filled in only when ISCHECK was stored as true; the AUTO_ISCHECK
		// key checks the same box and does nothing else.
		if (sp.getBoolean("ISCHECK", false)) {
			cb.setChecked(true);
			et_tel.setText(sp.getString("USER_NAME", ""));
			et_pwd.setText(sp.getString("PASSWORD", ""));
			if (sp.getBoolean("AUTO_ISCHECK", false)) {
				cb.setChecked(true);
			}
		}
		// 记住密码选择框事件处理
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is committed on every toggle, so ISCHECK follows the box even if no
				// login happens; the credentials themselves are saved only after a successful
				// login.
				if (cb.isChecked()) {
					System.out.println("记住密码已选中");
					sp.edit().putBoolean("ISCHECK", true).commit();

				} else {
					System.out.println("记住密码没有选中");
					sp.edit().putBoolean("ISCHECK", false).commit();

				}

			}
		});
		// Resets push.txt to 0 every time the screen opens, so getpush after login finds the
		// receive setting unless something writes 1 in between.
		setPush("0");
	}

	private void initListnner() {
		btn_login.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		tv_findpwd.setOnClickListener(this);
		
		// Copies MyApplication.RegistrationId into the "test" preferences, which UpRegistrationId
		// later reads back with an empty default.
		SharedPreferences mySharedPreferences = getSharedPreferences("test",
	            this.MODE_PRIVATE);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
	    editor.putString("RegistrationId", MyApplication.RegistrationId);
	    editor.commit();
	}

	/**
	 * 得到输入框的文本信息
	 */
	private boolean getInfoText() {
		username = et_tel.getText().toString();
		password = et_pwd.getText().toString();
		return checkInfo();//返回验证结果
	}

	/**
	 * 验证是否输入
	 */
	private boolean checkInfo() {
		boolean result = true;
		// Checks stop at the first problem, so only one toast is shown; the password is checked
		// only once the phone entry passes.
		if (username == null || username.equals("")) {
			result = false;
			Toast.makeText(this, "请填写电话号码", Toast.LENGTH_SHORT).show();
		} else if (username.length() > 11 || username.length() < 11) {
			result = false;
			Toast.makeText(this, "电话号码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			if (password == null || password.equals("")) {
				result = false;
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (getInfoText()) {
				Login();
			}
			break;
		case R.id.btn_back:
			Intent mIntents = new Intent(this, MainActivity.class);
			startActivity(mIntents);
			finish();
			break;
		case R.id.tv_findpwd:
			Intent mIntent = new Intent(this, FindPwdActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_regist:
			Intent mIntente = new Intent(this, RegistActivity.class);
			startActivity(mIntente);
			break;
		default:
			break;
		}
	}

	private void Login() {
		// 获取网络状态
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			// 拼接参数
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "loginMember" };
			String[] pageParam = { "username", username };
			// Only the value returned by Utils.encryption is sent, while the text typed into the
			// field is what gets saved locally.
			String[] passwordParam = { "password", Utils.encryption(password) };
			params.add(methodParam);
			params.add(pageParam);
			params.add(passwordParam);
			// 联网加载数据
			progressDialog = ProgressDialog.show(LoginActivity.this, null,
					"正在加载", false);
			// Cancelling hides only the dialog and does not stop the request; the callback still
			// runs and dismisses the dialog if the field is still set.
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, Login_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener Login_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The literal "fail" marks a failed request; in that case the dialog is dismissed and
			// no message is shown.
			if (!result.equals("fail")) {
				mMemberListObject = JSON.parseObject(result, MemberListObject.class);
				list = mMemberListObject.response;
				// Success needs both a meta message of "OK" and at least one member; an OK reply
				// with an empty list is reported as an unknown user or wrong password.
				if (mMemberListObject.meta.getMsg().equals("OK")) {
					if (list.size() > 0) {
						if (cb.isChecked()) {
							// 登入成功和记住密码框为选中状态才保存用户信息
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("USER_NAME",
									et_tel.getText().toString());
							editor.putString("PASSWORD", et_pwd.getText()
									.toString());
							editor.commit();
						}
						// Only the first member in the response becomes the logged-in user.
						MyApplication.user =  list.get(0);
						MyApplication.is_login = true;
						MyApplication.RegistrationId.equals("");
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
						// Must run after MyApplication.user is set, because setpushNews uses the
						// user's cell number as the push alias.
						getpush();
						Intent intent = new Intent();
						intent.putExtra("is_login", is_login);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, "用户名不存在或密码错误", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "网络超时，请重新登录", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	// JPush 设置别名和标签的结果回调
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			// Codes 0 and 6002 pass with no action; any other code only builds an error string.
			case 0:
				break;
			case 6002:
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
		}

	};

	private HttpConnection.CallbackListener UpRegistrationId_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result.equals("fail")) {
				Toast.makeText(LoginActivity.this, "网络超时，请重新登录", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Needs MyApplication.user to be set, since the user id is sent along with the stored
	 * registration id; if no id was stored, an empty string is sent.
	 */
	private void UpRegistrationId() {
		RegistrationId = this.getSharedPreferences("test", Context.MODE_PRIVATE).
				getString("RegistrationId", "");
		// 获取网络状态
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			// 拼接参数
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "UpRegistrationId" };
			String[] pageParam = { "uid", MyApplication.user.getId() };
			String[] RegistrationIdParam = { "RegistrationId", RegistrationId };
			params.add(methodParam);
			params.add(pageParam);
			params.add(RegistrationIdParam);
			// 联网加载数据
			progressDialog = ProgressDialog.show(LoginActivity.this, null,
					"正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, UpRegistrationId_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// The try absorbs any exception from dismissing, including the case where no dialog is
		// showing and the field is null.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		System.gc();
		super.onDestroy();
	}

	private void getpush() {
		FileInputStream inputStream;
		try {
			// Reads the whole file in 1024-byte chunks and decodes it with the platform default
			// charset; a missing file only prints a stack trace and leaves push unchanged.
			inputStream = this.openFileInput(fileName);
			byte[] bytes = new byte[1024];
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			int len;
			while ((len = inputStream.read(bytes)) != -1) {
				arrayOutputStream.write(bytes, 0, len);
			}
			inputStream.close();
			byte[] data = arrayOutputStream.toByteArray();
			String content = new String(data);
			setpushNews(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据推送设置开启或关闭推送
	 * 
	 * @param content
	 *            0 接收信息 1 不接收信息
	 */
	public void setpushNews(String content) {
		// Content other than exactly 0 or 1, such as text with a trailing newline, changes
		// nothing.
		if (content.equals("0")) {
			Set<String> tags = null;
			JPushInterface.resumePush(getApplicationContext());
		    // Push is resumed first, then the user's cell number is registered as the alias with
		    // no tags.
		    JPushInterface.setAliasAndTags(getApplicationContext(), MyApplication.user.getCell_no(), tags, mTagsCallback);   
		}
		if (content.equals("1")) {
			Set<String> tags = null;
			// The alias is cleared while push is still running, and only then is push stopped.
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tags, mTagsCallback);
			JPushInterface.stopPush(getApplicationContext());
		}
	}
	/**
	 * 保存推送设置
	 * 
	 * @param um
	 *            0 接收信息 1 不接收信息
	 */
	private void setPush(String um) {
		FileOutputStream outputStream;
		try {
			// MODE_PRIVATE replaces any earlier content, so the file holds only the latest flag.
			outputStream = this.openFileOutput(fileName, MODE_PRIVATE);
			outputStream.write(um.getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

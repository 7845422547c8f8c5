/*
 * Registers a member in three steps. First, an 11-character phone number gets an SMS code through
 * SMSSDK. Next, the code is submitted along with a matching password pair. Only when SMSSDK
 * confirms the code does regMember send the phone, encrypted password and optional invite to the
 * server. SMSSDK events reach the screen through eh, which passes them to handler, so the UI work
 * happens on the thread that built the activity. The tel and pwd fields are filled during the
 * clicks and read later by regMember, and a 60-second TimeCount keeps the code button disabled
 * between requests.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 注册：手机号、短信验证码 (SMSSDK，同 CodoActivity)、密码；验证码通过后 regMember，成功回到登录。
 */
public class RegistActivity extends Activity implements View.OnClickListener {

	private Button btn_back, btn_yz, btn_regist;
	private EditText et_tel, et_yanzhengma, et_pwd, et_pwd1, et_invite;
	private TimeCount time;
	/**
	 * Set by checkTel on each click and read by regMember once the code is confirmed.
	 */
	private String tel = "";
	private String pwd = "";
	private ProgressDialog progressDialog = null;
	private EventHandler eh;

	String APPKEY = "YOUR_SMSSDK_APPKEY";

	String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
		initListnner();
		// 60000 ms with a 1000 ms tick: the button counts down whole seconds for a minute and then
		// becomes clickable again.
		time = new TimeCount(60000, 1000);
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// afterEvent only copies event, result and data into a Message; handler, bound to the
		// thread that created the activity, does the UI work.
		eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void onDestroy() {
		// 关闭后不再收短信回调
		SMSSDK.unregisterEventHandler(eh);
		// Stops the countdown so onTick and onFinish no longer touch the button after the screen
		// is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Only two SMSSDK events matter here. A confirmed code submission starts registration and a
	 * rejected one toasts, while a code request only toasts its outcome. Every other event is
	 * ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码
				if (result == SMSSDK.RESULT_COMPLETE) {
					regMember();
				} else {
					Toast.makeText(RegistActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码
				if (result == SMSSDK.RESULT_COMPLETE) {
					Toast.makeText(RegistActivity.this, "验证码已经发送", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegistActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_yz = (Button) findViewById(R.id.btn_yz);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_invite = (EditText) findViewById(R.id.et_invite);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		btn_yz.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_yz:
			if (checkTel()) {
				// The countdown starts before the send result is known, so the button stays
				// blocked for 60 seconds even if the send fails.
				time.start();
				// The number is sent with country code 86.
				SMSSDK.getVerificationCode("86", tel);// 获取短信
			}
			break;
		case R.id.btn_regist:
			// checkTel runs again so tel holds the current text, even if the field changed after
			// the code was requested.
			if (!checkTel()) {
				break;
			}
			// Checks run in this order: code present, password present, both passwords equal. The
			// first failure toasts and nothing is sent.
			pwd = et_pwd.getText().toString();
			if (TextUtils.isEmpty(et_yanzhengma.getText().toString())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(et_pwd1.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// 先验证短信验证码，成功后在 handler 里注册
				SMSSDK.submitVerificationCode("86", tel, et_yanzhengma.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Trims the field into tel and accepts any text of exactly 11 characters.
	 */
	private boolean checkTel() {
		tel = et_tel.getText().toString().trim();
		if (tel.equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (tel.length() != 11) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 注册
	 */
	private void regMember() {
		// The network state is stored in Constant.NET_STATUS before each request; without a
		// connection only a toast is shown.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "regMember" };
			String[] telParam = { "cell_no", tel };
			// The password passes through Utils.encryption before it goes into the query.
			String[] passwordParam = { "password", Utils.encryption(pwd) };
			// The invite code is optional; an empty field is sent as an empty value.
			String[] inviteParam = { "invite", et_invite.getText().toString().trim() };
			params.add(methodParam);
			params.add(telParam);
			params.add(passwordParam);
			params.add(inviteParam);
			progressDialog = ProgressDialog.show(RegistActivity.this, null, "正在加载", false);
			// The user may close the dialog while the request continues; the callback still runs
			// and dismisses it if it is set.
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, regMember_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener regMember_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// HttpConnection hands over "fail" for any transport or HTTP error. Any other text is
			// parsed as MemberListObject, and only a meta msg of "OK" means success, which closes
			// the screen.
			if (!result.equals("fail")) {
				MemberListObject mMemberListObject = JSON.parseObject(result, MemberListObject.class);
				if (mMemberListObject.meta.getMsg().equals("OK")) {
					Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(RegistActivity.this, "注册失败，该手机号可能已注册", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RegistActivity.this, "注册失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Drives btn_yz during the wait: each tick disables it and shows the whole seconds left, e.g.
	 * 42500 ms shows "42秒". When the count ends, the retry label and clickability come back.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_yz.setText("重新验证");
			btn_yz.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yz.setClickable(false);
			btn_yz.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}

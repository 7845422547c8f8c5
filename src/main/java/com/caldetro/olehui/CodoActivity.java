/*
 * Runs the SMS verification step that leads to PwdActivity. On create it shows the phone number
 * from the Intent with its middle digits masked, initialises SMSSDK, registers an event handler
 * and requests a code at once. The verify button first asks the server whether the number is
 * registered (findUsername), then starts a 60-second countdown and requests a new code; the next
 * button submits the typed code. SMSSDK events are relayed to a Handler, which opens PwdActivity
 * with the number once submission succeeds; onDestroy unregisters the handler and cancels the
 * countdown.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 功能说明：短信验证码Activity
 */
public class CodoActivity extends Activity implements View.OnClickListener{

	
	private Button btn_back;
	
	private Button btn_next;
	
	private Button btn_yz;
	
	private TextView tv_tel;
	
	private EditText et_yanzhengma;
	
	//验证码
	private TimeCount time;

	private String tel = "";
	/**
	 * type comes from the launching Intent; only whether it is null matters, because it decides
	 * where the back button goes.
	 */
	private String type = "";
	
	private ArrayList<MemberObject> list = new ArrayList<>();

	/**
	 * Holds the parsed findUsername response, whose first entry carries the registration count.
	 */
	private MemberListObject mMemberListObject;

	private String num = "";
	
	private ProgressDialog progressDialog = null;

	private EventHandler eh;

	String APPKEY = "YOUR_SMSSDK_APPKEY";
	
	String APPSECRET = "YOUR_SMSSDK_APPSECRET";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codo);
		
		initView();
		initListnner();
		
		// A 60 000 ms countdown ticking every 1 000 ms, which locks btn_yz while it runs; it is
		// started only by yangzhengma, not by the first request in onCreate.
		time = new TimeCount(60000, 1000);
		
		tel = getIntent().getStringExtra("tel");
		
		type = getIntent().getStringExtra("type");
		
		// 初始化
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// afterEvent packs event, result and data into a Message for handler, so the Toasts and
		// the activity start run on the thread that created handler, the main thread.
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
		SMSSDK.registerEventHandler(eh); // 注册短信回调
		// The first code is requested as soon as the screen opens, using the number from the
		// Intent with country code 86.
		SMSSDK.getVerificationCode("86", tel);// 获取短信
	}
	
	@Override
	protected void onDestroy() {
		// 关闭后不再收短信回调（否则别的界面的验证结果也会在这里打开 PwdActivity）
		SMSSDK.unregisterEventHandler(eh);
		time.cancel(); // 倒计时不再改已关闭界面的按钮
		super.onDestroy();
	}

	/**
	 * handler回调函数
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 carries the SMSSDK event type, arg2 the result and obj the payload, as packed
			// in afterEvent.
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// On any result other than success, data is cast to Throwable.
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 短信操作成功
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					Toast.makeText(getApplicationContext(), "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					//修改密码
					Intent mIntent = new Intent(CodoActivity.this, PwdActivity.class);
					// Only the phone number is passed to PwdActivity, and this screen then
					// finishes.
					mIntent.putExtra("tel", tel);
					startActivity(mIntent);
					finish();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 验证码已发送
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
					Toast.makeText(getApplicationContext(), "获取国家列表成功",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
			}

		}
	};
	
	private void initView() {
		
		// tel is read here because initView runs before onCreate assigns it, and the masking below
		// needs it.
		tel = getIntent().getStringExtra("tel");
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_yz = (Button)findViewById(R.id.btn_yz);
		
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		
		// The first part reduces to tel.substring(0, 3), so "13812345678" becomes "138******78"; a
		// number shorter than 9 characters makes substring(9) throw.
		tv_tel.setText(tel.substring(0, tel.length() - tel.substring(3).length())+"******"+tel.substring(9)+"发送数字短信验证码");
		
	}
	
	private void initListnner() {
		btn_back.setOnClickListener(this);
		btn_yz.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回
			if (type != null) {
				// With a type extra the screen simply closes; without one it goes back to
				// FindPwdActivity.
				finish();
			} else {
				Intent mIntent = new Intent(CodoActivity.this, FindPwdActivity.class);
				startActivity(mIntent);
				finish();
			}
			break;
		case R.id.btn_yz:
			if (tel.equals("")) {
				Toast.makeText(this, getString(R.string.tel), Toast.LENGTH_SHORT).show();
			} else {
				// Accepts exactly 11 characters; the length is the only check, so any other
				// characters pass.
				if (tel.length()>11 || tel.length() <11) {
					Toast.makeText(this, getString(R.string.tel_error), Toast.LENGTH_SHORT).show();
				} else {
					
					//去验证用户名
					GetUsername();
				}
			}
			break;
		case R.id.btn_next:
			//检查验证码
			if (TextUtils.isEmpty(et_yanzhengma.getText().toString())) {
				Toast.makeText(this, getString(R.string.yanzhengma), Toast.LENGTH_SHORT).show();
			}else {
				// 提交验证码
				if (!TextUtils.isEmpty(et_yanzhengma.getText().toString())) {
					// The result arrives later through afterEvent as
					// EVENT_SUBMIT_VERIFICATION_CODE.
					SMSSDK.submitVerificationCode("86", tel, et_yanzhengma.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户名
	 */
	private void GetUsername() {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {

			// 设置请求参数
			ArrayList<String[]> params = new ArrayList<String[]>();

			//这个就是设置传递参数，或者get链接（就是url）
			String[] methodParam = { "fun", "findUsername" };

			// The server looks the number up as a username.
			String[] pageParam = { "username", tel };
			
			params.add(methodParam);
			params.add(pageParam);

			// 开启Dialog
			progressDialog = ProgressDialog.show(CodoActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);

			// 每次请求都创建新对象
			HttpConnection conn = new HttpConnection();
			conn.get(Constant.URL, params, GetInFo_callbackListener);

		} else {
			Toast.makeText(CodoActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 返回数据回调函数
	 */
	private HttpConnection.CallbackListener GetInFo_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {

			Log.d("返回数据",result);

			// 关闭Dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The string "fail" marks a failed request; in that case nothing is parsed and no code
			// is sent.
			if (!result.equals("fail")) {

				mMemberListObject = JSON.parseObject(result, MemberListObject.class);
					// list is replaced before the OK check, so it holds the response even when
					// meta is not OK.
					list = mMemberListObject.response;
					
					if (mMemberListObject.meta.getMsg().equals("OK")) {
						// The count of the first entry decides the outcome: zero or less shows the
						// not-registered message, and anything else sends a code; an empty
						// response list would make get(0) throw.
						if (Integer.valueOf(list.get(0).getCount()) <= 0) {
							Toast.makeText(CodoActivity.this, "该手机号未注册，请重新输入手机号码", Toast.LENGTH_LONG).show();
						} else {
							// 发送验证码
							yangzhengma();
						}
					}
			}
		}
	};

	/**
	 * 验证数据完整性
	 */
	private void yangzhengma() {

		// Repeats the checks from onClick before starting the timer and requesting the code.
		if (!tel.equals("")) {
			if (tel.length()>11 || tel.length() <11) {
				Toast.makeText(this, getString(R.string.tel_error), Toast.LENGTH_SHORT).show();
			} else {
				
				//启动倒计时
				time.start();
				//请求验证码
				SMSSDK.getVerificationCode("86", tel);// 获取短信
			}
		} else {
			Toast.makeText(this, getString(R.string.tel), Toast.LENGTH_SHORT).show();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends the button reads "重新验证" and can be pressed again.
			btn_yz.setText("重新验证");
			btn_yz.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_yz.setClickable(false);
			// Integer division truncates, so 45 800 ms remaining is shown as "45秒".
			btn_yz.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}

/*
 * Member account screen. On creation it fills the name, phone and avatar from the shared
 * MyApplication.user. In onResume it asks the server for cash balance and gift points, so those
 * update each time the screen comes back to the front. One onClick routes every row to its screen
 * by view id, and only the user-info row and the recharge text are started for a result, which can
 * reload avatar and name. Logout goes through a confirm dialog that resets push settings, clears
 * the login flag and swaps this screen for login.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MemberListObject;
import com.caldetro.olehui.model.MemberObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.Set;

/**
 * @ClassName: AccountActivity
 * @Description: 账户界面
 */
public class AccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Result code the called screen must return before onActivityResult reloads avatar and name;
	 * any other result code is ignored.
	 */
	final int RESULT_CODE = 101;
	/**
	 * Request code shared by the user-info and recharge launches, so either screen returning
	 * RESULT_CODE triggers the same header refresh.
	 */
	final int REQUEST_CODE = 1;
	final int REQUEST_CODE1 = 2;
	private RelativeLayout rl_userinfo, rl_amount, rl_integral, rl_collect, rl_share, rl_exit,
			rl_history, rl_comment, rl_address, rl_setting,rl_news,rl_recharge,rl_xieyi,rl_tuikuan,rl_tel,rl_pwd;
	private TextView tv1,tv_tel,tv_integral,tv_amount,tv_recharge;
	private ImageView img_avatar;
	/**
	 * Last parsed balance response, replaced on each successful network callback.
	 */
	private MemberListObject memberListObject;
	/**
	 * Member entries from the last response; only the first entry is ever read.
	 */
	private ArrayList<MemberObject> arrayList = new ArrayList<MemberObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		initListnner();
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化控件
	 * @return void
	 */
	private void initView() {
		rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
		rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		rl_integral = (RelativeLayout) findViewById(R.id.rl_integral);
		rl_news = (RelativeLayout) findViewById(R.id.rl_news);
		rl_amount = (RelativeLayout) findViewById(R.id.rl_amount);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		rl_xieyi = (RelativeLayout) findViewById(R.id.rl_xieyi);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		// MyApplication.user is read without a null check, so a logged-in user must already be set
		// when this screen is created; balances are filled in later by getMemberInteAmt.
		tv1.setText(MyApplication.user.getName());
		tv_tel.setText(MyApplication.user.getCell_no());
		
		setAvatar();
	}

	/**设置头像**/
	@SuppressWarnings("deprecation")
	private void setAvatar(){
		// With a null avatar nothing is drawn and no download is queued, leaving the layout's own
		// background; an empty string shows the bundled placeholder instead.
		if (MyApplication.user.getAvatar() != null) {
			if (!MyApplication.user.getAvatar().equals("")) {
				// Queues the download on the shared loader; doTask below is called afterwards, and
				// it is also called when only the placeholder was set.
				MyApplication.downloadImage.addTask(MyApplication.user.getAvatar(),
						img_avatar, new DownloadImage.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap,
													String imageUrl) {
								// Both callback forms round the bitmap and set it as the
								// background; a null bitmap leaves whatever background was there
								// before.
								if(imageBitmap != null){
									Bitmap bmBitmap = Utils.toRoundBitmap(imageBitmap);
									Drawable drawable = new BitmapDrawable(bmBitmap);
									img_avatar.setBackgroundDrawable(drawable);
								}
							}

							@Override
							public void imageLoaded(Bitmap imageBitmap,
												DownloadImageMode callBackTag) {
								if(imageBitmap != null){
									Bitmap bmBitmap = Utils.toRoundBitmap(imageBitmap);
									Drawable drawable = new BitmapDrawable(bmBitmap);
									img_avatar.setBackgroundDrawable(drawable);
								}
							}
					
				});
			} else {
				img_avatar.setBackgroundResource(R.drawable.u11);
			}

			MyApplication.downloadImage.doTask();
		}
	}
	/**
	 * 
	 * @Title: initListnner
	 * @Description: 设置点击监听
	 * @return void
	 */
	private void initListnner() {
		rl_userinfo.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
		rl_history.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_integral.setOnClickListener(this);
		rl_setting.setOnClickListener(this);rl_news.setOnClickListener(this);
		// tv_recharge opens the recharge screen, while rl_recharge opens the recharge history;
		// both go through the same onClick below.
		tv_recharge.setOnClickListener(this);
		rl_recharge.setOnClickListener(this);
		rl_amount.setOnClickListener(this);
		rl_xieyi.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_pwd.setOnClickListener(this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return from another screen, so balance and points
		// reflect recharges or spending made there.
		getMemberInteAmt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Routes by view id. HistoryActivity serves both recharge and consumption records, told
		// apart by the "types" extra ("payamount" versus "pay").
		switch (v.getId()) {

		case R.id.rl_setting:// 设置
			Intent intent = new Intent(this, SetpushActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_userinfo:// 个人信息
			Intent userIntent = new Intent(this, UserInfoActivity.class);
			// Started for a result so that edits made there can refresh the header in
			// onActivityResult.
			startActivityForResult(userIntent, REQUEST_CODE);
			break;	
		case R.id.rl_recharge://充值记录
			Intent rechargeIntent = new Intent(this, HistoryActivity.class);
			rechargeIntent.putExtra("types", "payamount");
			startActivity(rechargeIntent);
			break;	
		case R.id.rl_amount:// 现金
			Intent amountIntent = new Intent(this, AmountListActivity.class);
			startActivity(amountIntent);
			break;
		case R.id.rl_integral://礼品积分
			Intent amountIntent1 = new Intent(this, IntegralListActivity.class);
			startActivity(amountIntent1);
			break;
		case R.id.tv_recharge://充值
			Intent rechargeIntent1 = new Intent(this, RechargeActivity.class);
			startActivityForResult(rechargeIntent1,REQUEST_CODE);
			break;
		case R.id.rl_history:// 历史消费记录
			Intent historyIntent = new Intent(this, HistoryActivity.class);
			historyIntent.putExtra("types", "pay");
			startActivity(historyIntent);
			break;
		case R.id.rl_news://消息
			Intent newsIntent = new Intent(this, NewActivity.class);
			startActivity(newsIntent);
			break;
		case R.id.rl_collect:// 收藏
			Intent collectIntent = new Intent(this, CollectActivity.class);
			startActivity(collectIntent);
			break;
		case R.id.rl_address:// 地址
			Intent addressIntent = new Intent(this,
					ReceivingAddressActivity.class);
			addressIntent.putExtra("is_address", "0");
			startActivity(addressIntent);
			break;
		case R.id.rl_pwd:// 修改密码
			Intent  mIntent = new Intent(this, CodoActivity.class);
			mIntent.putExtra("tel", MyApplication.user.getCell_no());
			mIntent.putExtra("type", "upPwd");
			startActivity(mIntent);
			break;
		case R.id.rl_comment:// 点评
			Intent commentIntent = new Intent(this, MyCommentActivity.class);
			startActivity(commentIntent);
			break;
		case R.id.rl_share:// 分享
			Intent shareIntent = new Intent(this, ShareActivity.class);
			startActivity(shareIntent);
			break;
		case R.id.rl_xieyi:// 协议
			Intent xieyiIntent = new Intent(this, UserXieyiActivity.class);
			startActivity(xieyiIntent);
			break;
		case R.id.rl_tel://联系我们
			Intent telIntent = new Intent(this, AboutActivity.class);
			startActivity(telIntent);
			break;
		case R.id.rl_exit: // 安全退出
			quitDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("", "onActivityResultrequestCode" + requestCode + "\n resultCode=" + resultCode);;
		// For example, returning from UserInfoActivity with 101 reloads avatar and name from
		// MyApplication.user, while RESULT_OK (-1) or any other request code changes nothing here.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
                    setAvatar();
					tv1.setText(MyApplication.user.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @Title: quitDialog
	 * @Description: 退出提示界面
	 * @return void
	 */
	protected void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_quit_prompt));
		builder.setTitle(getString(R.string.dialog_prompt));
		builder.setPositiveButton(getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses first. It then passes a null alias and null tags to JPush with
						// mTagsCallback and stops push before leaving the account.
						dialog.dismiss();
						/**设置极光推送的别名**/
						JPushInterface.setAliasAndTags(getApplicationContext(), null, null, mTagsCallback);
						JPushInterface.stopPush(getApplicationContext());
						// The login flag is cleared before LoginActivity starts. This activity
						// finishes, so the next member's account is built anew.
						MyApplication.is_login = false;
						// Calling finish after startActivity takes this screen off the back stack,
						// so pressing back on login does not return here.
						Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; the login flag and push state are
						// untouched.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only the result code is examined. Code 0, code 6002 and every other code all end
			// without changing state or telling the user.
			switch (code) {
			case 0:
				break;

			case 6002:
				break;

			default:
				String logs = "Failed with errorCode = " + code;
				break;
			}
		}

	};

	/**
	 * 
	 * @Title: getMemberInteAmt
	 */
	private void getMemberInteAmt() {
		// Updates the global Constant.NET_STATUS flag as a side effect. When offline only a toast
		// is shown, and the displayed numbers stay as they were.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			// Each String[] is one name/value pair sent to Constant.URL: fun picks the server
			// action and cell_no identifies the member.
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = new String[] { "fun", "getMemberInteAmt" };
			String[] pageParam = new String[] { "cell_no",
					MyApplication.user.getCell_no()};
			params.add(methodParam);
			params.add(pageParam);
			new HttpConnection()
					.get(Constant.URL, params, getMemberInteAmt_callbackListener);
		} else {
			Toast.makeText(this,
					"请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 返回消息
	 */
	private HttpConnection.CallbackListener getMemberInteAmt_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// The literal "fail" marks a failed request; any other text is parsed as JSON.
			if(!result.equals("fail")){
				 memberListObject = JSON.parseObject(result, MemberListObject.class);
				 arrayList = memberListObject.response;
				 // Values are applied only when meta.msg is "OK" and at least one member entry
				 // came back; otherwise the screen keeps its earlier numbers.
				 if(memberListObject.meta.getMsg().equals("OK") && arrayList.size()>0){
					 // The first entry's amount and integral are written into the shared
					 // MyApplication.user before they are displayed.
					 MyApplication.user.setAmount(arrayList.get(0).getAmount());
					 MyApplication.user.setIntegral(arrayList.get(0).getIntegral());
					 // Points show "0" when null or not positive. For example, "-3.5" gives "0",
					 // while "120" is shown as "120".
					 if(MyApplication.user.getIntegral() !=null){
						 if(Double.valueOf(MyApplication.user.getIntegral()) <= 0){
							 tv_integral.setText("0");
						 }else{
							 tv_integral.setText(MyApplication.user.getIntegral());
						 }
					 }else{
						 tv_integral.setText("0");
					 }
					 // The amount is shown exactly as received, without the null or sign check
					 // applied to points.
					 tv_amount.setText(MyApplication.user.getAmount());
				 }
			}
		}

	};
}

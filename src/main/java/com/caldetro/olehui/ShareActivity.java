/*
 * Shows the logged-in member's invite code, which is their phone number, and lets them share a
 * download message through OnekeyShare. It also lists the members they invited, fetched with the
 * getInviteList request. A member who is not logged in is first sent to LoginActivity for a
 * result, and on return the login flag decides between loading the data and closing. The list
 * starts on an empty adapter and is rebuilt with a fresh TellistAdapter when the server answers.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.TellistAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 分享邀请：把 App 分享出去（邀请码是自己的手机号），下面列出已邀请的手机号和所得奖励 (getInviteList)。
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the round trip through LoginActivity.
	 */
	public static final int REQUSET = 0;
	private Button btn_back, btn_share;
	private TextView tv_code, tv_news;
	private ListView list_tel;
	private TellistAdapter mTellistAdapter;
	private CommentListObject mCommentListObject;
	/**
	 * Empty until the server answers; the first adapter is built on it.
	 */
	private ArrayList<CommentObject> list = new ArrayList<CommentObject>();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		initListnner();
		if (MyApplication.is_login) {
			showUser();
		} else {
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.putExtra("is_login", "1");
			startActivityForResult(mIntent, REQUSET);
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_share = (Button) findViewById(R.id.btn_share);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_news = (TextView) findViewById(R.id.tv_news);
		list_tel = (ListView) findViewById(R.id.list_tel);
		mTellistAdapter = new TellistAdapter(this, list);
		list_tel.setAdapter(mTellistAdapter);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	private void showUser() {
		tv_code.setText(MyApplication.user.getCell_no());
		getInviteList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			showShare();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not read; MyApplication.is_login alone decides, so leaving login
		// without logging in closes this screen too.
		if (requestCode == REQUSET) {
			if (MyApplication.is_login) {
				showUser();
			} else {
				finish();
			}
		}
	}

	/**
	 * 一键分享
	 */
	private void showShare() {
		// Constant.HOST serves as the title link, the page link and the download address in the
		// text, and the member's phone number appears as the invite code.
		String url = Constant.HOST;
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("o乐汇");
		oks.setTitleUrl(url);
		oks.setText("我在用o乐汇：身边商家的外卖、预订、点单和买单都在这里，快来下载安装吧！我的邀请码："
				+ MyApplication.user.getCell_no() + "，下载地址：" + url);
		oks.setUrl(url);
		oks.show(this);
	}

	public void getInviteList() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "getInviteList" };
			// The member is identified by MyApplication.user's id, so a user must be logged in
			// before this runs.
			String[] member_id = { "member_id", MyApplication.user.getId() };
			params.add(method);
			params.add(member_id);
			progressDialog = ProgressDialog.show(ShareActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getInviteList_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getInviteList_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A "fail" reply or a meta msg other than "OK" only toasts and leaves the list as it
			// was.
			if (!result.equals("fail")) {
				mCommentListObject = JSON.parseObject(result, CommentListObject.class);
				if (mCommentListObject.meta.getMsg().equals("OK")) {
					list = mCommentListObject.response;
					// A null or empty response shows tv_news in place of the list. Otherwise the
					// list is shown with a new adapter over the response.
					if (list != null && list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_tel.setVisibility(View.VISIBLE);
						mTellistAdapter = new TellistAdapter(ShareActivity.this, list);
						list_tel.setAdapter(mTellistAdapter);
					} else {
						tv_news.setVisibility(View.VISIBLE);
						list_tel.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(ShareActivity.this, "无数据", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ShareActivity.this, "无数据", Toast.LENGTH_LONG).show();
			}
		}
	};
}

/*
 * Lists the logged-in member's reviews. onCreate requires a login: a logged-in user's reviews load
 * at once, otherwise LoginActivity is opened for result. On return, onActivityResult either loads
 * or closes the screen, depending on MyApplication.is_login. getMyComments sends fun=getMyComments
 * with the member id. The callback parses the reply as an OrderListObject and switches between the
 * list and the empty-state text.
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

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.MyCommentAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * 我的点评：getMyComments 的点评，一单一行。
 */
public class MyCommentActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the login screen. onActivityResult ignores the result code and re-reads
	 * is_login instead.
	 */
	public static final int REQUSET = 0;
	private Button btn_back;
	private ListView list_comment;
	private TextView tv_news;
	private MyCommentAdapter mMyCommentAdapter;
	private OrderListObject mOrderListObject;
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		initView();
		initListnner();
		if (MyApplication.is_login) {
			getMyComments();
		} else {
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.putExtra("is_login", "1");
			startActivityForResult(mIntent, REQUSET);
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		list_comment = (ListView) findViewById(R.id.list_comment);
		tv_news = (TextView) findViewById(R.id.tv_news);
		// An empty adapter is bound up front, so the list has an adapter before any reply arrives.
		mMyCommentAdapter = new MyCommentAdapter(this, list);
		list_comment.setAdapter(mMyCommentAdapter);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUSET) {
			if (MyApplication.is_login) {
				getMyComments();
			} else {
				finish();
			}
		}
	}

	public void getMyComments() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] method = { "fun", "getMyComments" };
			// MyApplication.user must be set whenever is_login is true, because getId is called on
			// it here.
			String[] member_id = { "member_id", MyApplication.user.getId() };
			params.add(method);
			params.add(member_id);
			progressDialog = ProgressDialog.show(MyCommentActivity.this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, getMyComments_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getMyComments_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The literal "fail" marks a failed request. Any other reply is parsed as JSON with
			// meta and response.
			if (!result.equals("fail")) {
				mOrderListObject = JSON.parseObject(result, OrderListObject.class);
				if (mOrderListObject.meta.getMsg().equals("OK")) {
					list = mOrderListObject.response;
					if (list != null && list.size() > 0) {
						tv_news.setVisibility(View.GONE);
						list_comment.setVisibility(View.VISIBLE);
						// A new adapter is built over the reply list, because the one from
						// initView still holds the original empty list.
						mMyCommentAdapter = new MyCommentAdapter(MyCommentActivity.this, list);
						list_comment.setAdapter(mMyCommentAdapter);
					} else {
						// An OK reply with no rows shows the empty-state text. A non-OK reply or a
						// failed request only toasts and leaves the views as they were.
						tv_news.setVisibility(View.VISIBLE);
						list_comment.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MyCommentActivity.this, "无数据", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(MyCommentActivity.this, "无数据", Toast.LENGTH_LONG).show();
			}
		}
	};
}

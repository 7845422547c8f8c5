/*
 * Collects star ratings and a comment for one order and submits them. `initView` reads the order,
 * seller and types extras and shows either the delivery or the environment rating row. `submit`
 * requires a rating on every shown row, averages the three shown ratings and passes all values as
 * strings to `setComments`. The reply closes the screen with `RESULT_OK` only when meta is OK;
 * otherwise the form stays open for another try.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @ClassName: EvaluateActivity
 * @Description: 评价订单
 * 
 * Extras: "order_id", "seller_id", "types" ("1" 外卖: quality, service, delivery; otherwise quality,
 * service, environment). Sends setComments; on OK answers RESULT_OK so the order details reload.
 * A rating not asked for is sent as "0.0", which the comment lists treat as absent.
 */
public class EvaluateActivity extends Activity implements View.OnClickListener {
	private ProgressDialog progressDialog = null;
	private Button btn_back;
	private RatingBar rb_quality, rb_service, rb_distribution, rb_environment;
	private LinearLayout ll_distribution, ll_environment;
	private EditText et_comment;
	private TextView tv_submit;

	private CommentListObject mCommentListObject;
	private String order_id = "";
	private String seller_id = "";
	private String types = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		initView();
		initListnner();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		rb_quality = (RatingBar) findViewById(R.id.rb_quality);
		rb_service = (RatingBar) findViewById(R.id.rb_service);
		rb_distribution = (RatingBar) findViewById(R.id.rb_distribution);
		rb_environment = (RatingBar) findViewById(R.id.rb_environment);
		ll_distribution = (LinearLayout) findViewById(R.id.ll_distribution);
		ll_environment = (LinearLayout) findViewById(R.id.ll_environment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		order_id = getExtra("order_id");
		seller_id = getExtra("seller_id");
		types = getExtra("types");
		// An empty or missing `types` falls back to "1", so such an order gets the delivery form.
		if (types.equals("")) {
			types = "1";
		}
		// 外卖评价配送，其他评价环境
		if (types.equals("1")) {
			ll_distribution.setVisibility(View.VISIBLE);
			ll_environment.setVisibility(View.GONE);
		} else {
			ll_distribution.setVisibility(View.GONE);
			ll_environment.setVisibility(View.VISIBLE);
		}
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	private String getExtra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		float quality = rb_quality.getRating();
		float service = rb_service.getRating();
		// The hidden row's bar is never read; it is sent as 0, so a value left on it cannot reach
		// the server.
		float distribution = types.equals("1") ? rb_distribution.getRating() : 0f;
		float environment = types.equals("1") ? 0f : rb_environment.getRating();
		float third = types.equals("1") ? distribution : environment;
		// A zero on any shown row blocks submission; the hidden row is not checked because `third`
		// picks the shown one.
		if (quality <= 0 || service <= 0 || third <= 0) {
			Toast.makeText(this, "请为每一项打分", Toast.LENGTH_SHORT).show();
			return;
		}
		// The average of the three shown ratings, formatted with the US locale so the separator is
		// always a dot. For example, 4, 5 and 3.5 give 12.5 / 3 = 4.1666…, sent as "4.2".
		String rating = String.format(Locale.US, "%.1f", (quality + service + third) / 3f);
		// Each rating is sent in `Float.toString` form, so 4.5f becomes "4.5" and 4f becomes
		// "4.0".
		setComments(String.valueOf(quality), String.valueOf(service),
				String.valueOf(distribution), String.valueOf(environment), rating,
				et_comment.getText().toString().trim());
	}

	/**
	 * @Title: setComments
	 * @Description: 提交评价
	 */
	private void setComments(String quality, String service, String distribution,
			String environment, String rating, String comment) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			String member_id = "";
			// A missing user gives an empty `member_id` instead of stopping the request.
			if (MyApplication.user != null && MyApplication.user.getId() != null) {
				member_id = MyApplication.user.getId();
			}
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "setComments" };
			String[] param2 = { "order_id", order_id };
			String[] param3 = { "member_id", member_id };
			String[] param4 = { "seller_id", seller_id };
			String[] param5 = { "rating_quality", quality };
			String[] param6 = { "rating_service", service };
			String[] param7 = { "rating_distribution", distribution };
			String[] param8 = { "rating_environment", environment };
			String[] param9 = { "rating", rating };
			String[] param10 = { "comment", comment };
			String[] param11 = { "types", types };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			params.add(param4);
			params.add(param5);
			params.add(param6);
			params.add(param7);
			params.add(param8);
			params.add(param9);
			params.add(param10);
			params.add(param11);
			progressDialog = ProgressDialog.show(this, null, "正在提交", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, setComments_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener setComments_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("setComments", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				// Success needs a present meta that reads OK. A "fail" string or any other message
				// shows the failure toast and keeps the entered ratings.
				mCommentListObject = JSON.parseObject(result, CommentListObject.class);
				if (mCommentListObject.meta != null && mCommentListObject.meta.getMsg().equals("OK")) {
					Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
					// The result intent carries no extras; the caller learns only that a comment
					// was saved.
					setResult(RESULT_OK, new Intent());
					finish();
					return;
				}
			}
			Toast.makeText(EvaluateActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
		}
	};
}

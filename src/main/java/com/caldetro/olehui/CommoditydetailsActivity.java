/*
 * Loads one product by id and lets the user start a reservation or an in-shop order for it. The id
 * is sent with `getGoodsInfo`. The callback turns the first response row into the shared
 * `mSalesOblect` field, fills the texts, enables both order buttons and queues the image download.
 * Both buttons go through `open`, which passes the parsed object on, or sends a guest to log in
 * first.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.Meta;
import com.caldetro.olehui.model.SalesOblect;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

/**
 * Goods details, from the "mSalesOblect" extra (a goods id): asks getGoodsInfo for the goods and
 * opens the single-item reservation and in-shop order screens with it.
 */
public class CommoditydetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code used when a guest is sent to log in.
	 */
	public static final int REQUSET = 0;
	private ProgressDialog progressDialog = null;
	private Button btn_back;
	private ImageView img_logo;
	private TextView tv_name, tv_pic, tv_sname, tv_reserve, tv_single;
	private String goods_id;
	private SalesOblect mSalesOblect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commoditydetails);
		initView();
		initListnner();
		getGoodsInfo();
	}

	private void initView() {
		// The extra under this key is read as a plain string id. The order screens receive the
		// parsed object under the same key.
		goods_id = getIntent().getStringExtra("mSalesOblect");
		btn_back = (Button) findViewById(R.id.btn_back);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_single = (TextView) findViewById(R.id.tv_single);
		// Placeholder shown until the download queued in `show` replaces it.
		img_logo.setBackgroundResource(R.drawable.weidingyi);
		// Nothing to order until the goods have loaded.
		tv_reserve.setEnabled(false);
		tv_single.setEnabled(false);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_reserve.setOnClickListener(this);
		tv_single.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_reserve:
			open(ReserveOrderActivity.class);
			break;
		case R.id.tv_single:
			open(SingleorderActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Both order screens read the goods as the "mSalesOblect" extra and send the user's id, so a
	 * guest is sent to login first.
	 */
	private void open(Class<?> target) {
		// Ignores taps before the load finishes or after it failed, while `mSalesOblect` is still
		// null.
		if (mSalesOblect == null) {
			return;
		}
		if (MyApplication.is_login) {
			Intent mIntent = new Intent(CommoditydetailsActivity.this, target);
			mIntent.putExtra("mSalesOblect", mSalesOblect);
			startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(CommoditydetailsActivity.this,
					LoginActivity.class);
			mIntent.putExtra("is_login", "1");
			startActivityForResult(mIntent, REQUSET);
		}
	}

	private void getGoodsInfo() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getGoodsInfo" };
			String[] id = { "id", goods_id };
			params.add(fun);
			params.add(id);
			progressDialog = ProgressDialog.show(CommoditydetailsActivity.this,
					null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					getGoodsInfo_callbackListener);
		} else {
			Toast.makeText(CommoditydetailsActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getGoodsInfo_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!result.equals("fail")) {
				// The reply is parsed as a generic `JSONObject`, so the first row can be converted
				// to `SalesOblect` and also read for its `img` field.
				JSONObject json = JSON.parseObject(result);
				Meta meta = json.getObject("meta", Meta.class);
				JSONArray response = json.getJSONArray("response");
				// Only an OK meta with at least one row counts. Anything else, including the
				// "fail" string, ends in the failure toast below and leaves the buttons disabled.
				if (meta.getMsg().equals("OK") && response != null
						&& response.size() > 0) {
					JSONObject row = response.getJSONObject(0);
					mSalesOblect = row.toJavaObject(SalesOblect.class);
					show(row.getString("img"));
					return;
				}
			}
			Toast.makeText(CommoditydetailsActivity.this, "商品信息加载失败",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * This is the only place the order buttons are enabled, so they stay inactive until a product
	 * has been parsed. A null or empty `img` keeps the placeholder.
	 */
	private void show(String img) {
		tv_name.setText(mSalesOblect.getName());
		tv_pic.setText("￥" + mSalesOblect.getPrice());
		tv_sname.setText(mSalesOblect.getSname());
		tv_reserve.setEnabled(true);
		tv_single.setEnabled(true);
		if (img != null && !img.equals("")) {
			// The request is added to the shared downloader, then its queue is run. Both callback
			// variants set a non-null bitmap as the view background and ignore a null one.
			MyApplication.downloadImage.addTask(img, img_logo,
					new DownloadImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								DownloadImageMode callBackTag) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								img_logo.setBackgroundDrawable(drawable);
							}
						}

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								img_logo.setBackgroundDrawable(drawable);
							}
						}

					});
			MyApplication.downloadImage.doTask();
		}
	}
}

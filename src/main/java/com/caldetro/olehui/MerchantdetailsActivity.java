/*
 * Presents one merchant, passed as a serialized MerchantObject, and routes the user to its
 * ordering screens. onCreate stops early with a toast when the extra is missing. Otherwise it
 * publishes the merchant id and, when a latitude is present, its coordinates into MyApplication
 * before building the views. initView fills the name, address and average spend, shows only the
 * service entries whose flags allow them, and starts the logo download. Each service entry opens
 * MerchantsActivity through openMenu with its type code, while the pay entry opens PayActivity
 * with the merchant id.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.model.MerchantObject;

/**
 * The merchant page, from the "mMerchantObject" extra: logo, name, address and average spend,
 * and entries to the merchant's delivery / reservation / in-shop menus (MerchantsActivity with
 * type "1" / "2" / "3") and to temporary payment (PayActivity).
 */
public class MerchantdetailsActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private ImageView img_logo;
	private TextView tv_name, tv_address, tv_consume, tv_outside, tv_reserve,
			tv_single, tv_pay;
	/**
	 * Set once in onCreate and never null after the early return there; every view method reads
	 * it.
	 */
	private MerchantObject mMerchantObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantdetails);
		mMerchantObject = (MerchantObject) getIntent().getSerializableExtra(
				"mMerchantObject");
		// An ad whose seller was not found passes null: nothing to show.
		if (mMerchantObject == null) {
			Toast.makeText(MerchantdetailsActivity.this, "暂无商家信息",
					Toast.LENGTH_LONG).show();
			finish();
			// Returning here keeps initView and initListnner from running on a null merchant.
			return;
		}
		// The order screens' ad requests and the delivery distance read the merchant from here.
		MyApplication.seller_id = mMerchantObject.id;
		// Only lat is tested, and lng is parsed alongside it, so lng must then also be a number.
		// With no latitude, the shop coordinates already in MyApplication are left unchanged.
		if (mMerchantObject.lat != null && mMerchantObject.lat.length() > 0) {
			MyApplication.appshop_latitude = Double.parseDouble(mMerchantObject.lat);
			MyApplication.appshop_longitude = Double.parseDouble(mMerchantObject.lng);
		}
		initView();
		initListnner();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_consume = (TextView) findViewById(R.id.tv_consume);
		tv_outside = (TextView) findViewById(R.id.tv_outside);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_single = (TextView) findViewById(R.id.tv_single);
		tv_pay = (TextView) findViewById(R.id.tv_pay);

		tv_name.setText(mMerchantObject.name);
		tv_address.setText(mMerchantObject.address);
		// A null or empty average spend hides the line instead of showing the currency sign alone.
		if (mMerchantObject.average_consume != null
				&& !mMerchantObject.average_consume.equals("")) {
			tv_consume.setText("人均：￥" + mMerchantObject.average_consume);
		} else {
			tv_consume.setVisibility(View.GONE);
		}
		// As in CollectAdapter: a flag of "0" means the service is not offered.
		tv_outside.setVisibility(supports(mMerchantObject.iswai) ? View.VISIBLE : View.GONE);
		tv_reserve.setVisibility(supports(mMerchantObject.isyu) ? View.VISIBLE : View.GONE);
		tv_single.setVisibility(supports(mMerchantObject.isdian) ? View.VISIBLE : View.GONE);
		setavatar();
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_outside.setOnClickListener(this);
		tv_reserve.setOnClickListener(this);
		tv_single.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
	}

	/**
	 * Any value other than exactly "0", including null or an empty string, counts as offered, so
	 * an absent flag still shows the entry.
	 */
	private boolean supports(String flag) {
		return !"0".equals(flag);
	}

	/**
	 * Falls back to a built-in drawable when the merchant has no picture. Otherwise it queues a
	 * download whose two callbacks set the logo as the view background once a bitmap arrives, and
	 * ignore a null result.
	 */
	private void setavatar() {
		String img = mMerchantObject.seller_pic;
		if (img == null || img.equals("")) {
			img_logo.setBackgroundResource(R.drawable.weidingyi);
		} else {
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
		}
		// Called in both branches, so it also runs when nothing was queued here.
		MyApplication.downloadImage.doTask();
	}

	/**
	 * Opens the merchant's menu of the given type: "1" delivery, "2" reservation, "3" in-shop.
	 */
	private void openMenu(String type) {
		Intent mIntent = new Intent(MerchantdetailsActivity.this,
				MerchantsActivity.class);
		// MerchantsActivity receives the merchant's display fields and its RegistrationId as
		// separate extras, not the MerchantObject itself.
		mIntent.putExtra("id", mMerchantObject.id);
		mIntent.putExtra("img", mMerchantObject.seller_pic);
		mIntent.putExtra("name", mMerchantObject.name);
		mIntent.putExtra("address", mMerchantObject.address);
		mIntent.putExtra("times", mMerchantObject.times);
		mIntent.putExtra("RegistrationId", mMerchantObject.RegistrationId);
		mIntent.putExtra("type", type);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_outside:
			openMenu("1");
			break;
		case R.id.tv_reserve:
			openMenu("2");
			break;
		case R.id.tv_single:
			openMenu("3");
			break;
		case R.id.tv_pay:
			// Temporary payment needs only the merchant id.
			Intent mIntent = new Intent(MerchantdetailsActivity.this,
					PayActivity.class);
			mIntent.putExtra("seller_id", mMerchantObject.id);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
}

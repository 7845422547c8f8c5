/*
 * Runs a cart checkout screen: the cart items, total and seller passed in the launching Intent are
 * listed, and on create an ad request and a discount lookup go out, with the points lookup chained
 * from the discount reply. Tapping the reserve text opens login for a result when not logged in;
 * otherwise it submits an order header, whose reply supplies the order id. One line request per
 * cart item follows, and pendingLines counts the replies down so that only the last successful one
 * clears the cart and opens the order details. The fields progressDialog, order_id, pendingLines
 * and the ad lists are shared by these callbacks. Ads fill imgViews, which a ViewPager pages
 * through, and a scheduled task posts to a Handler every seven seconds between onStart and onStop
 * to advance it.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.CartAdapter;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.ADListObject;
import com.caldetro.olehui.model.AdObject;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utility;
import com.caldetro.olehui.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SingleListActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by every request path: a request that shows a dialog stores it here, and callbacks
	 * dismiss it and set it to null so a later request can create a fresh one.
	 */
	private ProgressDialog progressDialog = null;
	private Button btn_back;
	private TextView tv_sname, tv_integral, tv_actamount, tv_reserve,
			tv_zongji;
	private EditText et_remark;
	private ListView lv_pro;

	/**
	 * Response rows of the order header request; the orderid of the first row becomes order_id.
	 */
	private ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();
	/**
	 * Response rows of the discount and points lookups; each reply overwrites them.
	 */
	private ArrayList<CommentObject> commentObjectlist = new ArrayList<CommentObject>();
	/**
	 * Order id from the header reply; it is sent with every line item and as billid in the push
	 * message.
	 */
	private String order_id = "";
	/**
	 * Set to cartlist.size() before the line requests go out, and decremented once per OK reply. A
	 * line that fails never decrements it, so the success branch cannot run for that order.
	 */
	private int pendingLines = 0; // 还没保存的商品行
	/**
	 * Request code used when login must happen before ordering.
	 */
	public static final int REQUSET = 0;
	/**
	 * zonge is the cart total string from the Intent. It is parsed both as a double and as a
	 * BigDecimal, so it must be numeric.
	 */
	private String zonge, name, seller_id, openid = "", id = "";

	private CommentListObject mCommentListObject;
	private CommentListObject commentListObject;
	private ArrayList<CartObject> cartlist = new ArrayList<CartObject>();

	private FrameLayout ty_guanggao;

	private ViewPager vp_mainadv;
	private ADListObject mADListObject;
	/**
	 * Index of the banner page to show. ScrollTask advances it and wraps it back to 0.
	 */
	private int currentItem = 0;
	private LinearLayout dot;
	/**
	 * One indicator dot per ad; null until initDot runs, which setDotSelected checks.
	 */
	private ImageView[] tips;
	/**
	 * Ads from the ad reply; MyAdapter.getCount reads its size.
	 */
	private ArrayList<AdObject> list2 = new ArrayList<AdObject>();
	private ScheduledExecutorService scheduleExecutorService;
	/**
	 * One ImageView per ad, in the same order as list2. It is set to null in onDestroy, and the ad
	 * callback checks for that.
	 */
	private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
	private DownloadImage downloadImage = new DownloadImage();

	DecimalFormat df = new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlelist);
		// initControl attaches listeners to views that initView looks up, so initView must run
		// first.
		this.initView();
		this.initControl();

		Utils.getSellers(this);
		// The ad request and the discount lookup are both sent here without waiting on each other;
		// the points lookup starts only from the discount callback.
		this.getad();
		this.getrealprice();
	}

	private void initView() {

		this.btn_back = (Button) this.findViewById(R.id.btn_back);
		this.tv_reserve = (TextView) this.findViewById(R.id.tv_reserve);
		this.tv_zongji = (TextView) this.findViewById(R.id.tv_zongji);
		this.tv_actamount = (TextView) this.findViewById(R.id.tv_actamount);
		this.tv_integral = (TextView) this.findViewById(R.id.tv_integral);
		this.tv_sname = (TextView) this.findViewById(R.id.tv_sname);

		this.ty_guanggao = (FrameLayout) this.findViewById(R.id.ty_guanggao);

		this.tv_sname.setText(name);
		this.lv_pro = (ListView) this.findViewById(R.id.lv_pro);
		et_remark = (EditText) findViewById(R.id.et_remark);
		Intent intent = this.getIntent();

		// Replaces the initial empty list with the one from the Intent; this same list later
		// drives line-item submission.
		this.cartlist = (ArrayList<CartObject>) intent
				.getSerializableExtra("list");
		zonge = intent.getStringExtra("zonge");
		name = intent.getStringExtra("name");
		seller_id = intent.getStringExtra("seller_id");

		CartAdapter adapter = new CartAdapter(SingleListActivity.this,
				cartlist);
		this.lv_pro.setAdapter(adapter);
		this.lv_pro.setDividerHeight(0); // 不显示分割线

		// 计算ListView中item的总高度
		Utility.setListViewHeightBasedOnChildren(lv_pro);
		this.tv_sname.setText(name);

		// Throws if zonge is null or not a number. With the pattern ##0.00, "12.5" shows as ￥12.50
		// and "0.5" as ￥0.50.
		double d = Double.valueOf(zonge);
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");

		this.tv_zongji.setText("总计：￥" + decimalFormat.format(d));

	}

	private void initControl() {
		this.btn_back.setOnClickListener(this);
		this.tv_reserve.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		case R.id.tv_reserve:
			// Logged-in users submit straight away; others go to LoginActivity, which gets the
			// extra is_login = "1".
			if (MyApplication.is_login) {
				setDianDan();
			} else {
				Intent mIntent = new Intent(SingleListActivity.this,
						LoginActivity.class);
				mIntent.putExtra("is_login", "1");
				this.startActivityForResult(mIntent, REQUSET);
			}
			break;

		default:
			break;
		}
	}

	private void setDianDan() {

		// A locally generated order number is sent as orderid, but order_id is later taken from
		// the server's reply, not from this value.
		String orderidss = Utils.getRandomFileName();
		// The network flag is refreshed before every request, and nothing is sent when it is
		// false.
		Constant.NET_STATUS = Utils.getCurrentNetWork(SingleListActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>(); // 将参数放入List集合中
			String[] methodParam = { "fun", "setDianDan" };
			String[] amountParam = { "amount", zonge };
			String[] member_idParam = { "member_id", MyApplication.user.getId() };
			String[] seller_idParam = { "seller_id", seller_id };
			String[] orderidParam = { "orderid", orderidss };
			String[] remarkParam = { "remark", et_remark.getText().toString() };
			params.add(methodParam);
			params.add(amountParam);
			params.add(member_idParam);
			params.add(seller_idParam);
			params.add(orderidParam);
			params.add(remarkParam);

			// This dialog stays up until the header callback dismisses it.
			progressDialog = ProgressDialog.show(SingleListActivity.this, null,
					"正在加载", false);
			progressDialog.setCancelable(true);

			new HttpConnection().get(Constant.URL, params,
					setDianDan_callbackListener); // 调用HttpConnection的get方法进行数据请求


		} else {
			Toast.makeText(SingleListActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
					.show();
		}
	}

	private HttpConnection.CallbackListener setDianDan_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			// The dialog is dismissed before any branch, so every outcome closes it.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			Log.d("返回数据", result);
			// The literal reply "fail" marks a failed request; anything else is parsed as a
			// CommentListObject.
			if (!result.equals("fail")) {
				mCommentListObject = JSON.parseObject(result,
						CommentListObject.class);
				commetlist = mCommentListObject.response;

				// Success is judged by "OK" appearing anywhere in the raw reply, not by a parsed
				// field.
				if (result.indexOf("OK") != -1) {
					order_id = commetlist.get(0).orderid;

					// The counter is set to the full item count before any line request is sent,
					// so each reply decrements from that total.
					pendingLines = cartlist.size();
					// One request per cart item, all sent together; their replies may come back in
					// any order.
					for (int i = 0; i < cartlist.size(); i++) {
						setGoodsDianDan(i);
					}
				} else {
					Toast.makeText(SingleListActivity.this, "订单提交失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(SingleListActivity.this, "订单提交失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Sends a push message through Constant.JPUSH for the current order_id with isseller "1". The
	 * callback treats the reply "1" as sent.
	 */
	private void setJpushMessahe(String msg) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(SingleListActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>(); // 将参数放入List集合中
			String[] typeParam = { "type", "3" };
			String[] msgParam = { "msg", msg };
			String[] alertParam = { "alert", "o乐汇" };
			String[] registidParam = { "registid", MyApplication.RegistrationIds };
			String[] billidParam = { "billid", order_id };
			String[] issellerParam = { "isseller", "1" };
			params.add(typeParam);
			params.add(msgParam);
			params.add(alertParam);
			params.add(registidParam);
			params.add(billidParam);
			params.add(issellerParam);
			new HttpConnection().get(Constant.JPUSH, params,
					setJpushMessahe_callbackListener); // 调用HttpConnection的get方法进行数据请求
		} else {
			Toast.makeText(SingleListActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener setJpushMessahe_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (result.equals("1")) {
				Toast.makeText(SingleListActivity.this, "消息发送成功",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SingleListActivity.this, "消息发送失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void setGoodsDianDan(int i) {
		String price;
		// An empty newprice means there is no new price, so price is used instead: price "10" with
		// newprice "" sends "10", and newprice "8" sends "8". newprice must not be null.
		if (cartlist.get(i).newprice.equals("")) {
			price = cartlist.get(i).price;
		} else {
			price = cartlist.get(i).newprice;
		}

		Constant.NET_STATUS = Utils.getCurrentNetWork(SingleListActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>(); // 将参数放入List集合中
			String[] methodParam = { "fun", "setGoodsDianDan" };
			String[] orderidParam = { "orderid", order_id };
			String[] good_idParam = { "good_id", cartlist.get(i).id };
			String[] goods_nameParam = { "goods_name", cartlist.get(i).name };
			String[] quantityParam = { "quantity", cartlist.get(i).count };
			String[] priceParam = { "price", price };
			params.add(methodParam);
			params.add(orderidParam);
			params.add(good_idParam);
			params.add(goods_nameParam);
			params.add(quantityParam);
			params.add(priceParam);

			// A dialog is created only when none is showing, so all the line requests share one.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(SingleListActivity.this, null,
						"正在加载", false);
				progressDialog.setCancelable(true);
			}
			new HttpConnection().get(Constant.URL, params,
					setGoodsDianDan_callbackListener); // 调用HttpConnection的get方法进行数据请求




		} else {
			Toast.makeText(SingleListActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener setGoodsDianDan_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// The first line reply dismisses the shared dialog, and later replies find it null.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (!result.equals("fail")) {
				// A reply without "OK" shows a failure toast and leaves pendingLines unchanged.
				if (result.indexOf("OK") == -1) {
					Toast.makeText(SingleListActivity.this, "定单提交失败",
							Toast.LENGTH_LONG).show();

				} else if (--pendingLines == 0) { // 商品行全部保存后才算提交成功
					// The cart is cleared only after every line has been saved.
					MyApplication.myCart.clear();
					Toast.makeText(SingleListActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();

					Intent mIntent = new Intent(SingleListActivity.this,
							OutOrderDetailsActivity.class);
					mIntent.putExtra("order_id", order_id);

					startActivity(mIntent);
					// Finishing means Back from the order details does not return to this screen.
					finish();
				}
			} else {
				Toast.makeText(SingleListActivity.this, "定单提交失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void getrealprice() {

		Constant.NET_STATUS = Utils.getCurrentNetWork(SingleListActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>(); // 将参数放入List集合中
			String[] methodParam = { "fun", "getrealprice" };
			String[] selleridParam = { "sellerid", seller_id };
			String[] moneyParam = { "money", zonge };
			String[] typeParam = { "type", "1" };

			params.add(methodParam);
			params.add(moneyParam);
			params.add(typeParam);
			params.add(selleridParam);

			// Dismissed in getrealprice_callbackListener.
			progressDialog = ProgressDialog.show(SingleListActivity.this, null,
					"正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					getrealprice_callbackListener); // 调用HttpConnection的get方法进行数据请求
		} else {
			Toast.makeText(SingleListActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getrealprice_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// On "fail" nothing is shown, but the points lookup at the end of this callback still
			// runs.
			if (!result.equals("fail")) {

				commentListObject = JSON.parseObject(result,
						CommentListObject.class);
				commentObjectlist = commentListObject.response;

				if (commentObjectlist.size() > 0) {
					// The discount shows only when price_send is non-empty and not "0"; for
					// example "95" becomes 折扣：95%. Otherwise visibility is left as it is.
					if (commentObjectlist.get(0).price_send != null
							&& !commentObjectlist.get(0).price_send.equals("")
							&& !commentObjectlist.get(0).price_send.equals("0")) {
						tv_actamount.setVisibility(View.VISIBLE);
						tv_actamount.setText("折扣："
								+ commentObjectlist.get(0).price_send + "%");
					}
				} else {
					// Hidden only when the reply has no rows.
					tv_actamount.setVisibility(View.GONE);
				}
			}
			// Chaining the call here makes the discount and points lookups run one after the
			// other.
			getSalesIntegral();
		}
	};

	private void getSalesIntegral() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(SingleListActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>(); // 将参数放入List集合中
			String[] methodParam = { "fun", "getSalesIntegral" };
			String[] seller_idParam = { "seller_id", seller_id };
			String[] moneyParam = { "money", zonge };
			String[] typeParam = { "type", "1" };
			params.add(methodParam);
			params.add(seller_idParam);
			params.add(moneyParam);
			params.add(typeParam);

			new HttpConnection().get(Constant.URL, params,
					getSalesIntegral_callbackListener); // 调用HttpConnection的get方法进行数据请求
		} else {
			Toast.makeText(SingleListActivity.this, "请检查网络连接状态",
					Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getSalesIntegral_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (!result.equals("fail")) {

				commentListObject = JSON.parseObject(result,
						CommentListObject.class);
				commentObjectlist = commentListObject.response;

				if (commentObjectlist.size() > 0) {
					// 拿到积分、最大值，计算积分点数
					if (commentObjectlist.get(0).integral != null
							&& !commentObjectlist.get(0).integral.equals("")
							&& !commentObjectlist.get(0).integral.equals("0")) {
						tv_integral.setVisibility(View.VISIBLE);

						BigDecimal b1 = new BigDecimal(
								commentObjectlist.get(0).integral); // 积分
						BigDecimal b2 = new BigDecimal(zonge); // 总额
						// Exact decimal product of the points rate and the total: integral "10" ×
						// zonge "250" = 2500.
						BigDecimal b3 = b1.multiply(b2); // 乘

						// Dividing by 100 always gives a terminating decimal, so BigDecimal.divide
						// cannot throw here. 2500 / 100 = 25.
						double in = b3.divide(new BigDecimal(100))
								.doubleValue(); // 除

						// Rounded down to whole points: "3" × "99.9" = 299.7, / 100 = 2.997, so 2
						// is shown.
						tv_integral.setText("最多可用" + (int) Math.floor(in)
								+ "个积分支付部分订单金额");
					}
				} else {
					tv_integral.setVisibility(View.GONE);
				}
			}
		}
	};

	private void getad() {

		Constant.NET_STATUS = Utils.getCurrentNetWork(SingleListActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>(); // 将参数放入List集合中
			String[] methodParam = { "fun", "getSellerChannelAdInfo" };
			// Type "8" ads for the app-wide city, channel and MyApplication.seller_id, not this
			// screen's seller_id.
			String[] typeParam = { "type", "8" };
			String[] cityParam = { "city", MyApplication.maincity };

			String[] channelidParam = { "channelid", MyApplication.channelid };

			String[] sellerParam = { "seller_id", MyApplication.seller_id };
			params.add(methodParam);
			params.add(typeParam);
			params.add(cityParam);
			params.add(channelidParam);
			params.add(sellerParam);

			new HttpConnection().get(Constant.URL, params, getmain_callbackListener); // 调用HttpConnection的get方法进行数据请求
		} else {
			Toast.makeText(SingleListActivity.this, "请检查网络连接！", Toast.LENGTH_LONG)
					.show();
		}
	}

	private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// After onDestroy, imgViews is null, so a late reply is dropped rather than building
			// views.
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if (!result.equals("fail")) {
				mADListObject = JSON
						.parseObject(result, ADListObject.class);
				list2 = mADListObject.getResponse();

				if (list2.size() > 0) {
					ty_guanggao.setVisibility(View.VISIBLE);

					// 显示广告
					int n;
					for (n = 0; n < list2.size(); n++) {
						final ImageView imgView = new ImageView(
								SingleListActivity.this);
						imgView.setClickable(true);
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						// Each image is queued and then started; on load, one callback tags the
						// view with its URL and the other tags it with "".
						downloadImage.addTask(list2.get(n).pic, imgView,
								new DownloadImage.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageBitmap,
											String imageUrl) {
										if (imageBitmap != null) {
											imgView.setImageBitmap(imageBitmap);
											imgView.setTag(imageUrl);
										}
									}

									@Override
									public void imageLoaded(
											Bitmap imageBitmap,
											DownloadImageMode callBackTag) {
										if (imageBitmap != null) {
											imgView.setImageBitmap(imageBitmap);
											imgView.setTag("");
										}
									}
								});
						downloadImage.doTask();

						// These are copied into final locals on each pass, so every banner's click
						// handler keeps its own ad's values.
						final String url = list2.get(n).url;
						final String title = list2.get(n).name;
						final String openid = list2.get(n).openid;// 每张广告图使用自己的商家id
						imgView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent mIntent;
								MerchantObject mMerchantObject = null;
								// An openid that is non-empty and not "0" opens merchant details,
								// found by matching Utils.adSellerlist ids. The last match wins,
								// and with no match a null extra is passed. Any other openid opens
								// AdActivity with the ad's url and title.
								if (openid != null && !openid.equals("")
										&& !openid.equals("0")) {
									for (int i = 0; i < Utils.adSellerlist
											.size(); i++) {
										if (Utils.adSellerlist.get(i).id
												.equals(openid)) {
											mMerchantObject = Utils.adSellerlist
													.get(i);
										}
									}
									mIntent = new Intent(
											SingleListActivity.this,
											MerchantdetailsActivity.class);
									mIntent.putExtra("mMerchantObject",
											mMerchantObject);
								} else {
									mIntent = new Intent(
											SingleListActivity.this,
											AdActivity.class);
									mIntent.putExtra("url", url);
									mIntent.putExtra("title", title);
								}
								startActivity(mIntent);
							}
						});
						imgViews.add(imgView);
					}

					// The pager is set up only after all the views exist, because the adapter
					// indexes imgViews by position.
					vp_mainadv = (ViewPager) findViewById(R.id.viewPager);
					vp_mainadv.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
					vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
					// The dots are built first, then the first one is marked.
					initDot();
					setDotSelected(0);// 设置为默认选中
				} else {
					ty_guanggao.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Pages are the prebuilt ad views: the count comes from list2 and the views from imgViews, and
	 * the ad callback fills both with one entry per ad.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imgViews.get(position));
			return imgViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Every callback is empty; setDotSelected is only ever called with 0, after setup.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
		}

	}

	/**
	 * 设置选中的tip的背景
	 */
	private void setDotSelected(int selectItems) {
		// Does nothing before initDot has created tips.
		if (tips != null) {
			for (int i = 0; i < tips.length; i++) {
				if (i == selectItems) {
					tips[i].setBackgroundResource(R.drawable.point_select);
				} else {
					tips[i].setBackgroundResource(R.drawable.point);
				}
			}
		}
	}

	/**
	 * 初始化导航栏
	 */
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.guide_indicator);
		// Existing dots are removed first, so running this again does not add duplicates.
		dot.removeAllViews();
		tips = new ImageView[list2.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView mImageView = new ImageView(SingleListActivity.this);
			tips[i] = mImageView;

			// Dots are 16×16 pixels with 3-pixel margins on each side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					16, 16));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			dot.addView(mImageView, layoutParams);
		}
	}

	@Override
	protected void onDestroy() {
		// The try absorbs the exception raised when no dialog is showing and progressDialog is
		// null.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}

		vp_mainadv = null;
		// Pending page-switch messages are removed before the handler is set to null.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		// A null imgViews tells a late ad reply to stop.
		imgViews = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// 当Activity显示出来后，每七秒钟切换一次图片显示
		scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduleExecutorService
				.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduleExecutorService.shutdown();
		super.onStop();
	}

	private class ScrollTask implements Runnable {

		public void run() {
			if (vp_mainadv == null) {
				return; // 广告还没加载，下次再切换
			}
			// Locks on the pager object while the index is updated.
			synchronized (vp_mainadv) {
				System.out.println("currentItem: " + currentItem);
				// Wraps around: with 3 ads the index goes 0→1→2→0.
				currentItem = (currentItem + 1);
				if (currentItem >= imgViews.size()) {
					currentItem = 0;
				}
				// The task runs on the executor's thread, so the page change is posted to the
				// Handler instead of being made here.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * Created during construction, so it handles messages on the activity's main thread. It
	 * applies the currentItem that ScrollTask set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			vp_mainadv.setCurrentItem(currentItem);

		};
	};

	private Handler updateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		};
	};

}

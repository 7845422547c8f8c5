/*
 * Runs the takeout checkout screen: the cart passed in the Intent, a total with the delivery fee,
 * discount and points hints, a rotating ad banner, and the delivery address with its distance from
 * the shop. onCreate reads the Intent and the shared MyApplication state, then starts the ad
 * request and the discount request, whose callback always goes on to the points request. Picking
 * an address comes back through onActivityResult, which stores it in MyApplication and starts a
 * geocode; the geocode result sets deliver_distance, which submission checks. Submitting posts the
 * order header and then one detail request per cart line; the last successful reply sends a push
 * notice, clears the shared cart and address state and opens the order details.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.caldetro.olehui.model.AddressListObject;
import com.caldetro.olehui.model.AddressObject;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utility;
import com.caldetro.olehui.utils.Utils;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click listener and as the Baidu geocoder listener, so onClick and
 * onGetGeoCodeResult both run on this instance.
 */
public class OutOrderActivity extends Activity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	private Button btn_back;
	private TextView tv_address,tv_gopay,tv_zongji,tv_sname,tv_integral,tv_actamount,tv_juli,tv_jine,tv_peisong_juli,tv_paisong;
	private FrameLayout ty_guanggao;
	private ListView lv_pro;
	private LinearLayout dot;
	private TextView tv_location;
	private EditText et_remark;
	/**
	 * Result code the address picker returns when it puts the chosen address in the result Intent;
	 * any other code falls back to MyApplication.addintent.
	 */
	final int RESULT_CODE = 101;
	/**
	 * Request code for the login screen; onActivityResult only acts on REQUEST_CODE, so a login
	 * result causes no reload here.
	 */
	public static final int REQUSET = 0;
	final int REQUEST_CODE = 1;
	/**
	 * order_id is taken from the header reply and reused by every detail request and by the push
	 * notice.
	 */
	String order_id= "",openid ="",id = "";
	/**
	 * Set to the cart size before the detail requests go out; each OK reply counts it down, and
	 * reaching zero completes the order.
	 */
	private int pendingLines = 0;// 还没保存的商品行
	private String name,seller_id,RegistrationId;
	ProgressDialog progressDialog = null;
	ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();
	ArrayList<CommentObject> commentObjectlist = new ArrayList<CommentObject>();
	ArrayList<CartObject> cartlist = new ArrayList<CartObject>();
	private ViewPager vp_mainadv;
	/**
	 * Index of the banner page to show; ScrollTask advances it on the executor thread and the
	 * handler reads it on the main thread.
	 */
	private int currentItem = 0;
	ArrayList<AdObject> list2 = new ArrayList<AdObject>();
	private CommentListObject  mCommentListObject, commentListObject;
	private ADListObject mADListObject;
	/**
	 * One indicator dot per ad, built by initDot; stays null until ads arrive.
	 */
	private ImageView[] tips;// 底端圆点图片
	/**
	 * Banner pages in the same order as list2; onDestroy sets this to null so a late ad reply
	 * returns early.
	 */
	ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
	DownloadImage downloadImage = new DownloadImage();
	private ScheduledExecutorService scheduleExecutorService;
	ArrayList<AddressObject> list = new ArrayList<AddressObject>();
	private AddressListObject mAddressListObject;
	private MerchantObject mMerchantObject = null;
	/**
	 * Shows at most two decimals and drops trailing zeros, e.g. 3.456 gives "3.46" and 2.0 gives
	 * "2".
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	GeoCoder mSearch = null;
	/**
	 * Cart subtotal plus delivery fee; it is shown as the total and used as the base for the
	 * points limit.
	 */
	private double total;
	/**
	 * Cart subtotal as text from the Intent; it is parsed as a number in several places, so it
	 * must hold a number.
	 */
	private String zonge;
	/**
	 * initView must run before getrealprice because it loads seller_id and zonge from the Intent,
	 * which the requests send.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outorder);
		initView();
		initControl();
		Utils.getSellers(this);
		getad();
		getrealprice();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_gopay = (TextView) findViewById(R.id.tv_gopay);
		tv_zongji = (TextView) findViewById(R.id.tv_zongji);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		ty_guanggao = (FrameLayout) findViewById(R.id.ty_guanggao);
		lv_pro = (ListView) findViewById(R.id.lv_pro);
		tv_juli = (TextView) findViewById(R.id.tv_juli);
		tv_jine = (TextView) findViewById(R.id.tv_jine);
		tv_peisong_juli = (TextView) findViewById(R.id.tv_peisong_juli);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_actamount = (TextView) findViewById(R.id.tv_actamount);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_location = (TextView) findViewById(R.id.tv_location);
		Intent intent = this.getIntent();
		cartlist = (ArrayList<CartObject>) intent.getSerializableExtra("list");
		zonge = intent.getStringExtra("zonge");
		name = intent.getStringExtra("name");
		seller_id = intent.getStringExtra("seller_id");
		RegistrationId = intent.getStringExtra("RegistrationId");
		CartAdapter adapter = new CartAdapter(this, cartlist);
		lv_pro.setAdapter(adapter);
		lv_pro.setDividerHeight(0);
		Utility.setListViewHeightBasedOnChildren(lv_pro);
		tv_paisong = (TextView) findViewById(R.id.tv_paisong);
		tv_paisong.setText(MyApplication.sInfo.dispatching+"元");
		tv_jine.setText("提示：起订金额"+MyApplication.sInfo.mini_ount+"元");
		tv_juli.setText(MyApplication.sInfo.distance+"公里");
		tv_sname.setText(name);
		// Example: zonge "25.5" and dispatching "3" give 28.5, shown below as "总计：￥28.50"; text
		// that is not a number throws NumberFormatException here.
		total = Double.valueOf(zonge) + Double.valueOf(MyApplication.sInfo.dispatching);
		// Locale.US forces '.' as the decimal separator, which matters because setDeliverOrder
		// strips the prefix from this text and sends the rest as the amount.
		DecimalFormat   decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		tv_zongji.setText("总计：￥" + decimalFormat.format(total));
		// An empty taddress means no kept address; otherwise the stored display text and the last
		// computed distance are shown.
		if(MyApplication.taddress.equals("")){
		}else{
			tv_address.setText(MyApplication.taddress);
			tv_peisong_juli.setVisibility(View.VISIBLE);
			tv_peisong_juli.setText("配送距离："+df.format(MyApplication.deliver_distance)+"km");
		}
		// 创建地理编码检索实例
		mSearch = GeoCoder.newInstance();
		// 设置地理编码检索监听者
		mSearch.setOnGetGeoCodeResultListener(this);
		// Geocodes the kept plain address (MyApplication.address, not the display text in
		// taddress) so the distance is worked out again for this shop.
		if(!MyApplication.taddress.equals("")){
			// 保留的收货地址：重新计算到本店的配送距离
			mSearch.geocode(new GeoCodeOption().city("").address(MyApplication.address));
		}
	}

	private void initControl() {
		btn_back.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_gopay.setOnClickListener(this);
		tv_location.setOnClickListener(this);
	}

	/**
	 * Picking an address and paying both need a logged-in user; otherwise LoginActivity opens with
	 * REQUSET.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_address:
			if (MyApplication.is_login) {
				Intent intent = new Intent(this, ReceivingAddressActivity.class);
				intent.putExtra("is_address", "1");
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				Intent mIntent = new Intent(OutOrderActivity.this, LoginActivity.class);
				mIntent.putExtra("is_login", "1");
				OutOrderActivity.this
						.startActivityForResult(mIntent, REQUSET);
			}

			break;
		case R.id.tv_location:
			Intent intent = new Intent(this, mapshowActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_gopay:
			if (MyApplication.is_login) {
				submitDialog();
			} else {
				Intent mIntent = new Intent(OutOrderActivity.this, LoginActivity.class);
				mIntent.putExtra("is_login", "1");
				OutOrderActivity.this
						.startActivityForResult(mIntent, REQUSET);
			}
			break;
		}
	}
	/**
	 * Asks for confirmation, then checks in order that an address is chosen, that the subtotal
	 * reaches the minimum order, and that the distance test passes; only when all pass is the
	 * order sent.
	 */
	private void submitDialog() {

		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(
						"确定提交订单吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(!MyApplication.taddressid.equals("")){
									// Example: mini_ount "20" with zonge "18.5" fails this test
									// and shows the minimum-amount toast.
									if(Float.parseFloat(MyApplication.sInfo.mini_ount) <= Float.parseFloat(zonge)){
										// Example: a shop distance of "5" with deliver_distance
										// 3.2 goes on to submit; with 6.0 it shows the
										// out-of-range toast.
										if(Float.valueOf(MyApplication.sInfo.distance) > MyApplication.deliver_distance){
											setDeliverOrder();
										}
										else{
											Toast.makeText(OutOrderActivity.this, "抱歉，超出该商家配送距离，请您另选商家消费！" ,Toast.LENGTH_LONG).show();	
										}	
									}else{
										Toast.makeText(OutOrderActivity.this, "购物车金额不得低于起订金额" ,Toast.LENGTH_LONG).show();		
									}
								}
								else{
									Toast.makeText(OutOrderActivity.this, "请确认收货信息" ,Toast.LENGTH_LONG).show();	
								}
								}
							
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();// 创建对话框
		alertDialog.show();// 显示对话框
	}
	/**
	 * For the address request, takes the new address from the result Intent when resultCode is
	 * RESULT_CODE, otherwise from MyApplication.addintent if one is set, then starts a new geocode
	 * for it.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("", "onActivityResultrequestCode" + requestCode + "\n resultCode="
				+ resultCode);
		Intent data1 = MyApplication.addintent;
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CODE) {
				// Assumes data is non-null whenever the picker returns RESULT_CODE.
				id = data.getStringExtra("id");
				MyApplication.taddressid = id;
				String name = data.getStringExtra("name");
				String tel = data.getStringExtra("tel");
				String address = data.getStringExtra("address");
				MyApplication.address = address;
				tv_address.setText("收货人:" + name + "  联系电话:" + tel + "  收货地址:"
						+ address);
				// taddress keeps the full display line (name, phone, address), while
				// MyApplication.address keeps only the address used for geocoding.
				MyApplication.taddress = tv_address.getText().toString();
				
				// 初始化搜索模块，注册搜索事件监听
				mSearch.destroy();
				mSearch = GeoCoder.newInstance();
				// 设置地理编码检索监听者
				mSearch.setOnGetGeoCodeResultListener(this);
				/**
				 * 使用地址信息检索经纬度坐标
				 * 
				 */
				// 发起地理编码检索(设置检索参数:city、address)
				mSearch.geocode(new GeoCodeOption().city("").address(address));
			} else {
				// Fallback for other result codes: uses the address the app stored in
				// MyApplication.addintent, and changes nothing when that is null.
				if (data1 != null) {
					id = data1.getStringExtra("id");
					MyApplication.taddressid = id;
					String name = data1.getStringExtra("name");
					String tel = data1.getStringExtra("tel");
					String address = data1.getStringExtra("address");
					MyApplication.address = address;
					tv_address.setText("收货人:" + name + "  联系电话:" + tel + "  收货地址:"
							+ address);
					MyApplication.taddress = tv_address.getText().toString();
					
					// 初始化搜索模块，注册搜索事件监听
					mSearch.destroy();
					mSearch = GeoCoder.newInstance();
					// 设置地理编码检索监听者
					mSearch.setOnGetGeoCodeResultListener(this);
					mSearch.geocode(new GeoCodeOption().city("").address(address));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/*
	 * 提交订单
	 */
	private void setDeliverOrder() {
		// Each network check also overwrites the global Constant.NET_STATUS.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] params0 = new String[] { "fun", "setDeliverOrder" };
			// Gets the amount back from the displayed total, e.g. "总计：￥28.50" gives "28.50"; this
			// depends on the exact prefix written in initView.
			String[] params1 = new String[] { "amount",tv_zongji.getText().toString().replaceAll("总计：￥", "")};
			String[] params2 = new String[] { "deliver_fee",MyApplication.sInfo.dispatching };
			String[] params3 = new String[] { "guarantee_fee", "100" };
			String[] params4 = new String[] { "deliver_address",MyApplication.taddressid};
			String[] params5 = new String[] { "member_id",MyApplication.user.getId() };
			String[] params6 = new String[] { "seller_id", seller_id };
			String[] params7 = new String[] { "orderid", Utils.getRandomFileName() };
			String[] params8 = new String[] { "remark", et_remark.getText().toString() };
			params.add(params0);
			params.add(params1);
			params.add(params2);
			params.add(params3);
			params.add(params4);
			params.add(params5);
			params.add(params6);
			params.add(params7);
			params.add(params8);
			// The dialog can be cancelled; the header callback dismisses it and clears the field.
			progressDialog = ProgressDialog.show(this, null, "正在加载",false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					setDeliverOrder_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The literal "fail" marks a failed request; any other reply is parsed, and success means "OK"
	 * appears anywhere in the raw text.
	 */
	HttpConnection.CallbackListener setDeliverOrder_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String json) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Log.d("返回数据", json);
			if (!json.equals("fail")) {
				mCommentListObject = JSON.parseObject(json,
						CommentListObject.class);
				commetlist = mCommentListObject.response;
				int len = json.indexOf("OK");
				if (len != -1) {
					// Uses the order id from the first response entry, so an OK reply must carry
					// at least one entry.
					order_id = commetlist.get(0).orderid;
					// The counter is set before any detail request is sent, so every reply counts
					// down from the full cart size.
					pendingLines = cartlist.size();
					// All line requests are in flight at once, and no order of their replies is
					// assumed.
					for(int i = 0; i < cartlist.size(); i++){
						setGoodsDianDan(i);
					}
				} else {
					Toast.makeText(OutOrderActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(OutOrderActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/*
	 * 订单细表
	 */
	private void setGoodsDianDan(int i) {
		String price;
		if(cartlist.get(i).newprice.equals("")){
			price = cartlist.get(i).price;
		}
		else{
			price = cartlist.get(i).newprice;
		}
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] params0 = new String[] { "fun", "setGoodsDianDan" };
			String[] params1 = new String[] { "orderid", order_id};
			String[] params2 = new String[] { "good_id",cartlist.get(i).id};
			String[] params3 = new String[] { "goods_name", cartlist.get(i).name };
			String[] params4 = new String[] { "quantity", cartlist.get(i).count };
			String[] params5 = new String[] { "price", price };
			params.add(params0);
			params.add(params1);
			params.add(params2);
			params.add(params3);
			params.add(params4);
			params.add(params5);
			new HttpConnection().get(Constant.URL, params,
					setGoodsDianDan_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * A failed line only shows a toast and never counts down, so pendingLines cannot reach zero
	 * and the screen stays open.
	 */
	HttpConnection.CallbackListener setGoodsDianDan_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String json) {
			Log.d("返回数据", json);
			if (!json.equals("fail")) {
				int len = json.indexOf("OK");
				if (len == -1) {
					Toast.makeText(OutOrderActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
				} else if (--pendingLines == 0) {// 商品行全部保存后才算提交成功
					setJpushMessahe("您有新的外卖订单");
					// Clearing the shared cart and address means the next checkout starts with no
					// address chosen.
					MyApplication.myCart.clear();
					MyApplication.taddress = "";
					MyApplication.taddressid = "";
					MyApplication.outorderrmark = "";
					Toast.makeText(OutOrderActivity.this, "订单提交成功，等待商家确认", Toast.LENGTH_LONG)
							.show();
					Intent mIntent = new Intent(OutOrderActivity.this,
							OutOrderDetailsActivity.class);
					mIntent.putExtra("order_id", order_id);
					startActivity(mIntent);
					// Finishing after opening the details means Back does not return to this
					// submitted form.
					finish();
				}
			}else {
				Toast.makeText(OutOrderActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	/*
	 * 计算优惠
	 */
	private void getrealprice() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] params0 = new String[] { "fun", "getrealprice" };
			String[] params1 = new String[] { "sellerid", seller_id };
			String[] params2 = new String[] { "money", zonge };
			String[] params3 = new String[] { "type", "1" };
			params.add(params0);
			params.add(params2);
			params.add(params3);
			params.add(params1);
			progressDialog = ProgressDialog.show(this, null, "正在加载",
					false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					getrealprice_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	HttpConnection.CallbackListener getrealprice_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String json) {
			Log.d("返回数据", json);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!json.equals("fail")) {
				commentListObject = JSON.parseObject(json,
						CommentListObject.class);
				commentObjectlist = commentListObject.response;
				// An empty response hides the discount line; a non-empty one with an empty or "0"
				// value leaves its visibility unchanged.
				if(commentObjectlist.size() > 0){
					if (commentObjectlist.get(0).price_send != null
							&& !commentObjectlist.get(0).price_send.equals("")
							&& !commentObjectlist.get(0).price_send.equals("0")) {
						tv_actamount.setVisibility(View.VISIBLE);
						// Example: price_send "95" shows "折扣:95%".
						tv_actamount.setText("折扣:" + commentObjectlist.get(0).price_send + "%");
					}
				}
				else{
					tv_actamount.setVisibility(View.GONE);
				}
			}
			// Called whatever the reply, including "fail", so the points request always follows a
			// discount reply.
			getSalesIntegral();
		}
	};
	/*
	 * 计算积分
	 */
	private void getSalesIntegral() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] params0 = new String[] { "fun", "getSalesIntegral" };
			String[] params1 = new String[] { "seller_id", seller_id };
			String[] params2 = new String[] { "money", zonge };
			String[] params3 = new String[] { "type", "1" };
			params.add(params0);
			params.add(params1);
			params.add(params2);
			params.add(params3);
			new HttpConnection().get(Constant.URL, params,
					getSalesIntegral_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	HttpConnection.CallbackListener getSalesIntegral_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String json) {
			Log.d("返回数据", json);
			if (!json.equals("fail")) {
				commentListObject = JSON.parseObject(json,
						CommentListObject.class);
				commentObjectlist = commentListObject.response;
				if(commentObjectlist.size() > 0){
					if (commentObjectlist.get(0).integral != null
							&& !commentObjectlist.get(0).integral.equals("")
							&& !commentObjectlist.get(0).integral.equals("0")) {
						tv_integral.setVisibility(View.VISIBLE);
						// Example: integral "10" and total 28.5 give 285 / 100 = 2.85, floored to
						// 2 points; dividing by 100 always ends, so divide without a MathContext
						// does not throw.
						BigDecimal b1 = new  BigDecimal(commentObjectlist.get(0).integral);
						BigDecimal b2 = new  BigDecimal(total);
						BigDecimal b3=b1.multiply(b2);
						double  in = b3.divide(new BigDecimal(100)).doubleValue();
						tv_integral.setText("最多可用:" + (int)Math.floor(in) + "个积分支付部分订单金额");
					}
				}
				else{
					tv_integral.setVisibility(View.GONE);
				}
			}
		}
	};
	/*
	 * 广告轮播
	 */
	private void getad() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] params0 = new String[] { "fun", "getSellerChannelAdInfo" };
			String[] params2 = new String[] { "type", "8" };
			String[] params3 = new String[] { "city", MyApplication.maincity };
			String[] params4 = new String[] { "channelid",
					MyApplication.channelid };
			String[] params5 = new String[] { "seller_id",
					MyApplication.seller_id };
			params.add(params0);
			params.add(params2);
			params.add(params3);
			params.add(params4);
			params.add(params5);
			new HttpConnection().get(Constant.URL, params,
					getmain_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}

	HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String json) {
			Log.d("返回数据", json);
			// After onDestroy imgViews is null, so a reply that arrives late builds no views.
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if (!json.equals("fail")) {
				mADListObject = JSON.parseObject(json, ADListObject.class);
				list2 = mADListObject.getResponse();
				if (list2.size() > 0) {
					ty_guanggao.setVisibility(View.VISIBLE);
					// For each ad, builds a clickable ImageView, queues its image download and
					// attaches a click target.
					for (int n = 0; n < list2.size(); n++) {

						final ImageView imgView = new ImageView(
								OutOrderActivity.this);
						imgView.setClickable(true);
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						downloadImage.addTask(list2.get(n).pic, imgView,
								new DownloadImage.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageBitmap, String imageUrl) {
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
						// 设置imageView的点击事件
						final String url = list2.get(n).url;
						final String title = list2.get(n).name;
						final String adOpenid = list2.get(n).openid;
						// Overwritten on each pass, so after the loop it holds the last ad's
						// openid.
						openid = adOpenid;
						imgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mIntent;
								// An openid that is null, empty or "0" opens the ad URL; otherwise
								// the seller with that id is looked up in Utils.adSellerlist, with
								// the last match winning and mMerchantObject keeping its earlier
								// value when none matches.
								if (adOpenid == null || adOpenid.equals("") || adOpenid.equals("0")) {
									mIntent = new Intent(OutOrderActivity.this, AdActivity.class);
									mIntent.putExtra("url", url);
									mIntent.putExtra("title", title);
								} else {
									for(int i = 0;i<Utils.adSellerlist.size();i++){		
										if(Utils.adSellerlist.get(i).id.equals(adOpenid)){
											mMerchantObject = Utils.adSellerlist.get(i);
										}
									}
									mIntent = new Intent(
											OutOrderActivity.this,
											MerchantdetailsActivity.class);
									mIntent.putExtra("mMerchantObject", mMerchantObject);
								}
								startActivity(mIntent);
								
							}
						});
						imgViews.add(imgView);
					}

					// The adapter is set only after all views exist, because getCount reads list2
					// and instantiateItem indexes imgViews by position.
					vp_mainadv = (ViewPager) findViewById(R.id.viewPager);
					vp_mainadv.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
					// 设置一个监听器，当ViewPager中的页面改变时调用
					vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
					// 添加小圆点
					initDot();
					setDotSelected(0);

				} else {
					ty_guanggao.setVisibility(View.GONE);
				}

			}

		}
	};

	/**
	 * Removes the old dots first so a reload does not add more, then adds one 16x16 dot with
	 * 3-pixel side margins per ad.
	 */
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.guide_indicator);
		dot.removeAllViews();
		tips = new ImageView[list2.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(16, 16));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			dot.addView(mImageView, layoutParams);
		}
	}

	/**
	 * Marks the dot at selectItems as selected and all others as plain; does nothing before
	 * initDot has run.
	 */
	private void setDotSelected(int selectItems) {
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
	 * Each page is the ready ImageView at that position; it is returned as its own key, so
	 * isViewFromObject compares identity.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list2.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		// 返回一个对象，对象就是当前图片的View
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imgViews.get(position));
			return imgViews.get(position);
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

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int postion) {
		}
	}

	/**
	 * Built on the main thread; ScrollTask runs on the executor thread and so changes the
	 * ViewPager only through this handler's messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vp_mainadv.setCurrentItem(currentItem);
		}
	};

	/**
	 * Advances the banner with wrap-around, e.g. with 3 ads the index goes 0, 1, 2, 0.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// vp_mainadv is null until ads load and again after onDestroy, so ticks before then do
			// nothing.
			if (vp_mainadv == null) {
				return; // 广告还没加载，下次再切换
			}
			synchronized (vp_mainadv) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1);
				if (currentItem >= imgViews.size()) {
					currentItem = 0;
				}
				handler.obtainMessage().sendToTarget(); // 通过Handller切换图片
			}

		}

	}

	/**
	 * The dismiss call is wrapped because progressDialog is null once a callback has cleared it;
	 * nulling the pager and views makes late timer ticks and ad replies stop early.
	 */
	@Override
	protected void onDestroy() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		vp_mainadv = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;
		imgViews = null;
		mSearch.destroy();
		System.gc();
		super.onDestroy();
	}

	/**
	 * 嘀嗒嘀嗒播放广告条
	 */
	protected void onStart() {
		// A new executor is made on each start because onStop shuts the previous one down and a
		// shut-down executor accepts no more tasks; the first tick comes after 1 second, then one
		// every 7 seconds.
		scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔7秒钟切换一张图片
		scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7,
				TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * 停止广告
	 */
	protected void onStop() {
		// shutdown stops later runs so the banner does not advance while the screen is hidden.
		scheduleExecutorService.shutdown();
		super.onStop();
	}
	/**
	 * Sends the new-order notice to Constant.JPUSH for the RegistrationId from the Intent and the
	 * current order_id, with isseller "1".
	 */
	private void setJpushMessahe(String msg) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] params0 = new String[] { "type","1" };
			String[] params1 = new String[] { "msg", msg};
			String[] params2 = new String[] { "alert","o乐汇"};
			String[] params3 = new String[] { "registid", RegistrationId };
			String[] params4 = new String[] { "billid", order_id };
			String[] params5 = new String[] { "isseller", "1" };
			params.add(params0);
			params.add(params1);
			params.add(params2);
			params.add(params3);
			params.add(params4);
			params.add(params5);
			new HttpConnection().get(Constant.JPUSH, params,
					setJpushMessahe_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	HttpConnection.CallbackListener setJpushMessahe_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String json) {
			Log.d("返回数据", json);
			// Only the exact reply "1" counts as sent.
			if (json.equals("1")) {
				Toast.makeText(OutOrderActivity.this, "消息发送成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OutOrderActivity.this, "消息发送失败", Toast.LENGTH_LONG).show();
			}
		}

	};
	/*
	 * 地理编码－正解析
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure deliver_distance keeps its previous value, and submission checks that value.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		

		double latitude = result.getLocation().latitude;
		double longitude = result.getLocation().longitude;
		MyApplication.app_latitude1 = latitude;
		MyApplication.app_longitude1 = longitude;

		
		LatLng llA = new LatLng(MyApplication.appshop_latitude,
				MyApplication.appshop_longitude);
		LatLng llB = new LatLng(latitude, longitude);
		double distance = DistanceUtil.getDistance(llA, llB);
		MyApplication.deliver_distance = distance/1000;
		DecimalFormat df = new DecimalFormat("#.##");
		tv_peisong_juli.setVisibility(View.VISIBLE);
		tv_peisong_juli.setText("配送距离："+df.format(MyApplication.deliver_distance)+"km");
	}

	/**
	 * Reverse geocoding is never requested here, so this callback has nothing to do.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}
	
}

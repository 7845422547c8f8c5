/*
 * Shows one order, fetched by the order_id intent extra, and turns the server's order-state code
 * into a status label, a five-step progress track and the actions offered on tv_evaluate and
 * tv_zf. Every server call goes through HttpConnection.get with a "fun" parameter. Each reply
 * arrives in its own listener, which parses the JSON with fastjson and checks meta's message for
 * "OK". The details reply stores list, orderstate, seller_id, tel and actualamount for onClick to
 * read, then starts the goods, comments and comment-count requests. Child screens start with
 * REQUEST_CODE, so returning from any of them reloads the details, while a separately loaded ad
 * banner in a ViewPager is advanced by a scheduled task during onStart to onStop.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.CommentAdapter;
import com.caldetro.olehui.adapter.SingleAdapter;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.list.NoScrollListView;
import com.caldetro.olehui.model.ADListObject;
import com.caldetro.olehui.model.AdObject;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.model.ShopingListObject;
import com.caldetro.olehui.model.ShopingObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OutOrderDetailsActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView tv_orderid, tv_gid, tv_sname, tv_time, tv_pay, tv_shxm,
			tv_lxdh, tv_money11, tv_address, tv_content, tv_remark, tv_tel,
			tv_states, tv_evaluate, tv_call, btn_fx, tv_money, tv_tj, tv_qr,
			tv_tqr, tv_fk, tv_tfk, tv_sh, tv_tsh, tv_zf, tv_logistics, tv_gold,
			tv_refuse, tv_ttj, tv_comments, tv_bz, tv_tps, tv_ps, tv_selleraddress, 
			tv_addressimage, tv_addressremark, tv_treturnreason;
	private LinearLayout tv_pjls;
	private LinearLayout reason;// 拒绝原因
	private LinearLayout pay;// 支付方式
	private LinearLayout comments;// 备注
	private LinearLayout tv_returnreason;// 取消原因
	private RelativeLayout re_actualamount;// 支付金额
	private ProgressDialog progressDialog = null;
	private NoScrollListView list_goods, list_comment;
	private SingleAdapter mGoodListAdapter;
	private CommentAdapter mCommentAdapter;
	private ArrayList<ShopingObject> glist = new ArrayList<ShopingObject>();
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	/**
	 * Passed back by the back button; nothing in this class assigns it, so callers get 0, the
	 * value of RESULT_CANCELED.
	 */
	private int resultCode = 0;
	/**
	 * One request code serves the evaluation, refusal and payment screens, so onActivityResult
	 * treats their results alike.
	 */
	final int REQUEST_CODE = 1;
	private String order_id = "";
	/**
	 * Read from the intent and only forwarded to JuJueActivity.
	 */
	private String id = "";
	/**
	 * Copied from the details reply and sent by upSellerAmount.
	 */
	private String amount = "";

	// 评论
	private CommentListObject mCommentListObject;
	/**
	 * Bound to the comment adapter in initView; the comments callback replaces this reference with
	 * the reply's list and builds a new adapter around it.
	 */
	private ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();

	private String nums;
	// 广告轮播：切换到当前页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built the activity, so the page switch that
			// ScrollTask requests from its executor thread happens there, using currentItem as
			// ScrollTask last left it.
			vp_mainadv.setCurrentItem(currentItem);
		}
	};
	/**
	 * Index of the banner page, advanced by ScrollTask and read by handler; a user swipe does not
	 * update it.
	 */
	private int currentItem = 0;
	private ViewPager vp_mainadv;
	/**
	 * Created anew in each onStart and shut down in onStop.
	 */
	private ScheduledExecutorService scheduleExecutorService;
	// 商品店铺
	private ShopingListObject mShopingListObject;
	// 订单参数
	private OrderListObject mOrderListObject;
	// 广告
	private ADListObject mADListObject;
	/**
	 * Ads from the last banner reply; MyAdapter's page count and initDot's dot count both come
	 * from its size.
	 */
	private ArrayList<AdObject> list2 = new ArrayList<AdObject>();
	/**
	 * One view per entry of list2 at the same index; onDestroy sets it to null so that a late
	 * banner reply returns early.
	 */
	private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
	/**
	 * Dot indicators, one per ad; null until the first non-empty banner reply, which
	 * setDotSelected allows for.
	 */
	private ImageView[] tips;
	private DownloadImage downloadImage = new DownloadImage();
	// 广告点
	private LinearLayout dot;
	// 广告
	private FrameLayout ty_guanggao;
	// 订单状态
	private String orderstate = "";
	// 支付方式
	private String paystate = "";
	// 商家电话
	private String tel = "";
	// 商家id
	private String seller_id = "";
	// 消费金额
	private String actualamount = "";
	// 订单号
	private String orderid = "";
	// 商家id
	private String openid = "";
	// 商家
	private MerchantObject mMerchantObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run first, because it binds the buttons that initListnner registers and it
		// starts the details request; the banner request follows independently.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outorderdetails);
		// 初始化信息
		initView();
		// 初始化监听
		initListnner();
		Utils.getSellers(this);
		getad();
	}

	/**
	 * Binds every view field, reads order_id and id from the intent and attaches both lists to
	 * adapters over the still-empty glist and commetlist before starting the details request, so
	 * these views exist before any reply touches them.
	 */
	private void initView() {
		ty_guanggao = (FrameLayout) findViewById(R.id.ty_guanggao);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_gid = (TextView) findViewById(R.id.tv_gid);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_shxm = (TextView) findViewById(R.id.tv_shxm);
		tv_lxdh = (TextView) findViewById(R.id.tv_lxdh);
		tv_ttj = (TextView) findViewById(R.id.tv_ttj);
		tv_money11 = (TextView) findViewById(R.id.tv_money11);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_states = (TextView) findViewById(R.id.tv_states);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		tv_call = (TextView) findViewById(R.id.tv_call);
		btn_fx = (TextView) findViewById(R.id.btn_fx);
		tv_money = (TextView) findViewById(R.id.tv_money);
		// Must be read before getOrderDetails at the end of this method, which sends it as the id
		// parameter; a missing extra yields null.
		order_id = getIntent().getStringExtra("order_id");
		id = getIntent().getStringExtra("id");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_refush = (Button) findViewById(R.id.btn_refush);

		tv_tj = (TextView) findViewById(R.id.tv_tj);
		tv_qr = (TextView) findViewById(R.id.tv_qr);
		tv_tqr = (TextView) findViewById(R.id.tv_tqr);
		tv_fk = (TextView) findViewById(R.id.tv_fk);
		tv_tfk = (TextView) findViewById(R.id.tv_tfk);
		tv_ps = (TextView) findViewById(R.id.tv_ps);
		tv_tps = (TextView) findViewById(R.id.tv_tps);
		tv_sh = (TextView) findViewById(R.id.tv_sh);
		tv_tsh = (TextView) findViewById(R.id.tv_tsh);
		tv_pjls = (LinearLayout) findViewById(R.id.tv_pjls);
		tv_zf = (TextView) findViewById(R.id.tv_zf);
		tv_logistics = (TextView) findViewById(R.id.tv_logistics);
		reason = (LinearLayout) findViewById(R.id.reason);
		re_actualamount = (RelativeLayout) findViewById(R.id.re_actualamount);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		tv_refuse = (TextView) findViewById(R.id.tv_refuse);
		comments = (LinearLayout) findViewById(R.id.comments);
		pay = (LinearLayout) findViewById(R.id.pay);
		tv_comments = (TextView) findViewById(R.id.tv_comments);
		tv_bz = (TextView) findViewById(R.id.tv_bz);
		tv_selleraddress = (TextView) findViewById(R.id.tv_selleraddress);
		tv_addressimage = (TextView) findViewById(R.id.tv_addressimage);
		tv_returnreason = (LinearLayout) findViewById(R.id.tv_returnreason);
		tv_treturnreason = (TextView) findViewById(R.id.tv_treturnreason);
		tv_addressremark=(TextView) findViewById(R.id.tv_addressremark);

		list_goods = (NoScrollListView) findViewById(R.id.list_goods);
		mGoodListAdapter = new SingleAdapter(this, glist);
		list_goods.setAdapter(mGoodListAdapter);

		list_comment = (NoScrollListView) findViewById(R.id.list_pj);
		mCommentAdapter = new CommentAdapter(this, commetlist);
		list_comment.setAdapter(mCommentAdapter);

		getOrderDetails();
	}

	private Button btn_refush;

	// 初始化监听器
	private void initListnner() {
		// Every registered listener is this activity; onClick tells the views apart by id.
		btn_back.setOnClickListener(this);
		tv_call.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		btn_fx.setOnClickListener(this);
		tv_zf.setOnClickListener(this);
		tv_addressimage.setOnClickListener(this);
		btn_refush.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns resultCode with an empty intent; the field is 0 here, which the caller reads
			// as cancelled.
			Intent mIntent = new Intent();
			setResult(resultCode, mIntent);
			finish();
			break;
		case R.id.tv_call:
			// ACTION_CALL dials at once instead of opening the dialer and needs the CALL_PHONE
			// permission; before the details arrive tel is empty and the URI is just "tel:".
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		case R.id.tv_evaluate:
			// In state "6" this button reads "我要评价" and opens the evaluation screen. In other
			// states it opens JuJueActivity with states "3". Both read list.get(0), so the button
			// does nothing until the order details have loaded.
			if (list.size() == 0) {
				break;
			}
			if (orderstate.equals("6")) {
				Intent intent2 = new Intent(this, EvaluateActivity.class);
				intent2.putExtra("seller_id", seller_id);
				intent2.putExtra("order_id", order_id);
				intent2.putExtra("types", list.get(0).type());
				startActivityForResult(intent2, REQUEST_CODE);
			} else {
				// 拒绝确定收货
				Intent pIntent = new Intent(
						OutOrderDetailsActivity.this,
						JuJueActivity.class);
				pIntent.putExtra("order_id", order_id);
				pIntent.putExtra("states", "3");
				pIntent.putExtra("money", list.get(0).amount);
				pIntent.putExtra("member_id", list.get(0).member_id);
				pIntent.putExtra("seller_id", list.get(0).seller_id);
				pIntent.putExtra("orderstates", list.get(0).orderstate);
				pIntent.putExtra("types", "1");
				pIntent.putExtra("id", id);
				startActivityForResult(pIntent, REQUEST_CODE);
				
			}
			break;

		case R.id.btn_fx:
			// Shares fixed promotional text through the one-key share dialog; no order data goes
			// into it.
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
			oks.setTitle("o优选");
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl("http://www.shop.example");
			// text是分享文本，所有平台都需要这个字段
			oks.setText("亲，体验下O优选——多类目/全功能的O2O线上线下交易平台。优惠多便利多乐趣更多！");
			// url在微信、Facebook等平台中使用
			oks.setUrl("http://www.shop.example");
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("亲，体验下O优选——多类目/全功能的O2O线上线下交易平台。优惠多便利多乐趣更多！");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite("o优选");
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl("http://www.shop.example");
			// 启动分享GUI
			oks.show(this);
			break;
		case R.id.btn_refush:
			// Reloads the order details and, through their callback, the goods, comments and
			// comment count.
			getOrderDetails();
			break;
		case R.id.tv_zf:
			// Only state "5" opens payment, passing actualamount from the last details reply;
			// returning from the payment screen reloads the order through onActivityResult.
			if (orderstate.equals("5")) {
				Intent mIntent1 = new Intent(OutOrderDetailsActivity.this,
						PayorderActivity.class);
				mIntent1.putExtra("order_id", order_id);
				mIntent1.putExtra("seller_id", seller_id);
				mIntent1.putExtra("actualamount", actualamount);
				mIntent1.putExtra("type", list.get(0).type());
				startActivityForResult(mIntent1, REQUEST_CODE);
			}

			if (orderstate.equals("9")) {
				upCancelOrder1();
				// The state is switched while the confirmation is under way, so a second tap on the
				// same button matches neither branch and does not send it twice. Its reply puts "9"
				// back unless it succeeded.
				if (Constant.NET_STATUS) {
					orderstate="6";
				}
			}
			break;
		case R.id.tv_addressimage:
			if (list.size() == 0) {
				break; // 订单详情还没加载
			}
			// Opens the map at the seller's coordinates and address from the loaded order.
			Intent mIntent2 = new Intent(this, MapActivity.class);
			mIntent2.putExtra("lat", list.get(0).lat);
			mIntent2.putExtra("lng", list.get(0).lng);
			mIntent2.putExtra("address", list.get(0).saddress);
			startActivity(mIntent2);
			break;

		default:
			break;
		}
	}

	private void getOrderDetails() {
		// NET_STATUS is a static flag shared by every request method here, so each call overwrites
		// it with a fresh connectivity check; onClick reads it right after calling upCancelOrder1.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getOrdeDetails" };
			String[] param2 = { "id", order_id };
			params.add(param1);
			params.add(param2);
			// Cancelable so the user can dismiss it; the callbacks check for null before
			// dismissing because they clear the field afterwards.
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					getOrderDetails_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getOrderDetails_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String s) {
			Log.d("返回数据", s);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A reply of exactly "fail" is skipped: the screen keeps its previous content and the
			// dialog has already been dismissed above.
			if (!s.equals("fail")) {
				mOrderListObject = JSON.parseObject(s, OrderListObject.class);
				// list is replaced before the "OK" check, so even a non-OK reply changes what
				// onClick reads from list.
				list = mOrderListObject.response;
				if (mOrderListObject.meta.getMsg().equals("OK")) {
					// An OK reply with no orders leaves the screen and orderstate as they were.
					if (list.size() > 0) {
						seller_id = list.get(0).seller_id;
						tv_orderid.setText(list.get(0).orderid);
						tv_gid.setText(list.get(0).modify_time);
						tv_sname.setText("商家名称:" + list.get(0).name);
						tv_selleraddress.setText(list.get(0).saddress);
						tv_time.setText(list.get(0).create_time);
						// Builds the payment line from up to three parts: points when integral is
						// neither "0" nor empty, balance when yue is likewise set, and one of two
						// labelled amounts when payway is "1" or "2". For integral "10", yue "0",
						// payway "2" and paymoney "25" it holds the points part, then the second
						// label with "￥25". With integral "0", yue "" and any other payway it
						// stays empty and the pay row keeps its layout visibility.
						String dispayway = "";
						if (!list.get(0).integral.equals("0") && !list.get(0).integral.equals("")) {
							dispayway += "使用积分：" + list.get(0).integral + "  ";
						}
						if (!list.get(0).yue.equals("0") && !list.get(0).yue.equals("")) {
							dispayway += "余额支付：" + list.get(0).yue + "  ";
						}
						if (list.get(0).payway.equals("1")) 
							dispayway += "支付宝   ：" + "￥" + list.get(0).paymoney
									+ "  ";
						else if (list.get(0).payway.equals("2")) 
							dispayway += "银联   ：" + "￥"
									+ list.get(0).paymoney + "  ";
						
						if (!dispayway.equals("")) {
							pay.setVisibility(View.VISIBLE);
							tv_pay.setText(dispayway);
						}
						tv_shxm.setText(list.get(0).member_name);
						tv_lxdh.setText(list.get(0).cell_no);
						tv_address.setText(list.get(0).address);
						tv_addressremark.setText(list.get(0).notes);
						tv_content.setText("");
						tv_money11.setText("￥" + list.get(0).deliver_fee);
						tv_remark.setText(list.get(0).remark);
						tv_tel.setText(list.get(0).phone_no);
						tv_logistics.setText(list.get(0).logistics);
						tv_money.setText("￥" + list.get(0).amount);
						// actualamount, orderstate and tel are kept in fields because onClick
						// reads them after this callback returns.
						actualamount = list.get(0).actualamount;
						orderstate = list.get(0).orderstate;
						tel = list.get(0).phone_no;
						// These optional rows are only ever made visible, never hidden again, so a
						// refresh keeps a row shown by an earlier reply.
						if (!list.get(0).returnreason.equals("")) {
							tv_returnreason.setVisibility(View.VISIBLE);
							tv_treturnreason.setText(list.get(0).returnreason);
						}
						if (!list.get(0).comments.equals("")) {
							comments.setVisibility(View.VISIBLE);
							tv_comments.setText(list.get(0).comments);
						}
						if (!list.get(0).actualamount.equals("")) {
							re_actualamount.setVisibility(View.VISIBLE);
							tv_gold.setText("￥" + list.get(0).actualamount);
						}

						// Each code sets the status text and which buttons show. On the track,
						// steps already passed get ding_1, and the current step gets ding_2 with
						// its label coloured #990033. State "4" greys every step with ding_3 and
						// #C0C0C0, while "2", "3", "7" and "10" leave the track untouched. Codes
						// outside "1" to "10" leave the track and buttons as the layout or an
						// earlier reply set them.
						if (orderstate.equals("1")) {
							tv_states.setText("商家待确认");
							tv_tj.setBackgroundResource(R.drawable.ding_1);
							tv_qr.setBackgroundResource(R.drawable.ding_2);
							tv_tqr.setTextColor(Color.parseColor("#990033"));
							tv_zf.setVisibility(View.GONE);
						} else if (orderstate.equals("2")) {
							tv_states.setText("商家已拒绝");
							tv_zf.setVisibility(View.GONE);
							reason.setVisibility(View.VISIBLE);
							tv_refuse.setText(list.get(0).note);
						} else if (orderstate.equals("3")) {
							tv_states.setText("已取消");
							tv_zf.setVisibility(View.GONE);
							tv_evaluate.setVisibility(View.GONE);
							reason.setVisibility(View.VISIBLE);
							tv_bz.setText("取消原因：");
							tv_refuse.setText(list.get(0).note);
						} else if (orderstate.equals("4")) {
							tv_states.setText("商家已取消");
							tv_zf.setVisibility(View.GONE);
							tv_evaluate.setVisibility(View.GONE);
							reason.setVisibility(View.VISIBLE);
							tv_bz.setText("商家取消原因：");
							tv_refuse.setText(list.get(0).note);
							tv_tj.setBackgroundResource(R.drawable.ding_3);
							tv_ttj.setTextColor(Color.parseColor("#C0C0C0"));
							tv_qr.setBackgroundResource(R.drawable.ding_3);
							tv_fk.setBackgroundResource(R.drawable.ding_3);
							tv_tqr.setTextColor(Color.parseColor("#C0C0C0"));
							tv_tfk.setTextColor(Color.parseColor("#C0C0C0"));
							tv_ps.setBackgroundResource(R.drawable.ding_3);
							tv_tps.setTextColor(Color.parseColor("#C0C0C0"));
							tv_sh.setBackgroundResource(R.drawable.ding_3);
							tv_tsh.setTextColor(Color.parseColor("#C0C0C0"));
						} else if (orderstate.equals("5")) {
							tv_states.setText("待支付");
							tv_tj.setBackgroundResource(R.drawable.ding_1);
							tv_qr.setBackgroundResource(R.drawable.ding_1);
							tv_fk.setBackgroundResource(R.drawable.ding_2);
							tv_tqr.setTextColor(Color.parseColor("#C0C0C0"));
							tv_tfk.setTextColor(Color.parseColor("#990033"));
							tv_zf.setVisibility(View.VISIBLE);
						} else if (orderstate.equals("6")) {
							// State "6" clears the status text in favour of the ding_7 background
							// and turns tv_evaluate into the evaluation button; the comment-count
							// reply may hide it again.
							tv_states.setBackgroundResource(R.drawable.ding_7);
							tv_tj.setBackgroundResource(R.drawable.ding_1);
							tv_qr.setBackgroundResource(R.drawable.ding_1);
							tv_fk.setBackgroundResource(R.drawable.ding_1);
							tv_ps.setBackgroundResource(R.drawable.ding_1);
							tv_sh.setBackgroundResource(R.drawable.ding_1);
							tv_evaluate.setText("我要评价");
							tv_states.setText("");
							tv_evaluate.setTextColor(Color.parseColor("#FFFFFF"));
							tv_evaluate.setBackgroundResource(R.drawable.woyaobj);
							tv_zf.setVisibility(View.GONE);
						} else if (orderstate.equals("7")) {
							tv_states.setText("订单过期");
							tv_zf.setVisibility(View.GONE);
							tv_evaluate.setVisibility(View.GONE);
						} else if (orderstate.equals("8")) {
							tv_states.setText("待发货");
							tv_tj.setBackgroundResource(R.drawable.ding_1);
							tv_qr.setBackgroundResource(R.drawable.ding_1);
							tv_fk.setBackgroundResource(R.drawable.ding_1);
							tv_ps.setBackgroundResource(R.drawable.ding_2);
							tv_tfk.setTextColor(Color.parseColor("#C0C0C0"));
							tv_tqr.setTextColor(Color.parseColor("#C0C0C0"));
							tv_tps.setTextColor(Color.parseColor("#990033"));
							tv_zf.setVisibility(View.GONE);
							tv_evaluate.setVisibility(View.GONE);
						} else if (orderstate.equals("9")) {
							tv_states.setText("待签收");
							tv_tj.setBackgroundResource(R.drawable.ding_1);
							tv_qr.setBackgroundResource(R.drawable.ding_1);
							tv_fk.setBackgroundResource(R.drawable.ding_1);
							tv_ps.setBackgroundResource(R.drawable.ding_1);
							tv_sh.setBackgroundResource(R.drawable.ding_2);
							tv_tps.setTextColor(Color.parseColor("#C0C0C0"));
							tv_tsh.setTextColor(Color.parseColor("#990033"));
							// tv_zf is relabelled for signing here; onClick sends the confirmation
							// for state "9" through the same button that pays in state "5".
							tv_zf.setText("签收");
							tv_zf.setVisibility(View.VISIBLE);
							tv_evaluate.setVisibility(View.GONE);
						} else if (orderstate.equals("10")) {
							tv_states.setText("到店确认");
							tv_zf.setVisibility(View.GONE);
						}
						amount = list.get(0).amount;
						// The follow-up requests use orderid from the reply, not the order_id
						// extra the details were requested with.
						getGoodsListView(list.get(0).orderid);
						getComments(list.get(0).orderid);
						getCommentsNum(seller_id, list.get(0).member_id, list
								.get(0).orderid);
					}
				}
			}
		}
	};

	private void getCommentsNum(String seller_id, String member_id,
			String order_id) {
		// Sends seller_id, member_id and order_id; the reply's first item carries nums.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getCommentsNum" };
			String[] param2 = { "seller_id", seller_id };
			String[] param3 = { "member_id", member_id };
			String[] param4 = { "order_id", order_id };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			params.add(param4);
			new HttpConnection().get(Constant.URL, params,
					getCommentsNum_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getCommentsNum_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String s) {
			Log.d("返回数据", s);
			if (!s.equals("fail")) {
				// Both this and the goods callback assign mShopingListObject and glist, so
				// whichever reply arrives last leaves its data in them; the goods list on screen
				// keeps its own adapter either way.
				mShopingListObject = JSON.parseObject(s, ShopingListObject.class);
				glist = mShopingListObject.response;
				if (mShopingListObject.meta.getMsg().equals("OK")) {
					if (glist.size() > 0) {
						nums = glist.get(0).nums;
						// For orderstate "6" and nums "2" the evaluate button is hidden, while
						// nums "0" leaves it showing; the details callback set orderstate before
						// sending this request.
						if (orderstate.equals("6")
								&& Integer.parseInt(nums) > 0) {
							tv_evaluate.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	};

	// 显示商品
	private void getGoodsListView(String orderidss) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getGoodsList" };
			String[] param2 = { "order_id", orderidss };
			params.add(param1);
			params.add(param2);
			new HttpConnection().get(Constant.URL, params,
					getGoodsListView_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getGoodsListView_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String s) {
			Log.d("返回数据", s);
			if (!s.equals("fail")) {
				mShopingListObject = JSON.parseObject(s, ShopingListObject.class);
				glist = mShopingListObject.response;
				if (mShopingListObject.meta.getMsg().equals("OK")) {
					if (glist.size() > 0) {
						// A new adapter is needed because glist now refers to the reply's list
						// while the old adapter still holds the earlier one; an empty reply leaves
						// the previous goods on screen.
						mGoodListAdapter = new SingleAdapter(
								OutOrderDetailsActivity.this, glist);
						list_goods.setAdapter(mGoodListAdapter);
					}
				}
			}
		}
	};

	// 获取评论
	public void getComments(String orderidss) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getcomments" };
			// The comments request sends the order number under the name "id".
			String[] param2 = { "id", orderidss };
			params.add(param1);
			params.add(param2);
			new HttpConnection().get(Constant.URL, params,
					getComments_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener getComments_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String s) {
			Log.d("返回数据", s);
			if (!s.equals("fail")) {
				mCommentListObject = JSON.parseObject(s, CommentListObject.class);
				commetlist = mCommentListObject.response;
				if (mCommentListObject.meta.getMsg().equals("OK")) {
					if (commetlist.size() > 0) {
						// As with the goods, a new adapter wraps the replaced commetlist. tv_pjls
						// shows only when an OK reply has at least one comment, and a "fail" reply
						// leaves it unchanged.
						mCommentAdapter = new CommentAdapter(OutOrderDetailsActivity.this,
								commetlist);
						mCommentAdapter.type = 1;
						list_comment.setAdapter(mCommentAdapter);
						tv_pjls.setVisibility(View.VISIBLE);
					} else {
						tv_pjls.setVisibility(View.GONE);
					}
				} else {
					tv_pjls.setVisibility(View.GONE);
				}
			}
		}
	};

	// 确认收货
	private void upCancelOrder1() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "upCancelOrder" };
			String[] param2 = { "order_id", order_id };
			// Asks the server to move the order to state "6", the state in which tv_evaluate
			// offers evaluation.
			String[] param3 = { "states", "6" };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			progressDialog = ProgressDialog.show(this, null, "正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params,
					upCancelOrder_callbackListener1);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener upCancelOrder_callbackListener1 = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String s) {
			Log.d("返回数据", s);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			orderstate = "9"; // 签收未成功时可再签收
			if (!s.equals("fail")) {
				mOrderListObject = JSON.parseObject(s, OrderListObject.class);
				list = mOrderListObject.response;
				// On success the track and buttons are redrawn in place as for state "6" without
				// reloading the details, and orderstate becomes "6" again after the reset above.
				if (mOrderListObject.meta.getMsg().equals("OK")) {
					tv_tj.setBackgroundResource(R.drawable.ding_1);
					tv_qr.setBackgroundResource(R.drawable.ding_1);
					tv_fk.setBackgroundResource(R.drawable.ding_1);
					tv_ps.setBackgroundResource(R.drawable.ding_1);
					tv_sh.setBackgroundResource(R.drawable.ding_1);
					tv_states.setText("已签收");
					tv_tsh.setTextColor(Color.parseColor("#C0C0C0"));
					tv_evaluate.setText("我要评价");
					orderstate="6";
					tv_evaluate.setTextColor(Color.parseColor("#FFFFFF"));
					tv_evaluate.setBackgroundResource(R.drawable.woyaobj);
					tv_evaluate.setVisibility(View.VISIBLE);
					tv_zf.setVisibility(View.GONE);
					Toast.makeText(OutOrderDetailsActivity.this, "已确认签收", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	// 消费金额
	private void upSellerAmount() {
		// Sends seller_id and the amount saved from the details reply; its callback parses the
		// reply into mOrderListObject and list and changes nothing on screen.
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "upSellerAmount" };
			String[] param2 = { "sellerid", seller_id };
			String[] param3 = { "amount", amount };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			new HttpConnection().get(Constant.URL, params,
					upSellerAmount_callbackListener1);
		} else {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}

	private HttpConnection.CallbackListener upSellerAmount_callbackListener1 = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String s) {
			Log.d("返回数据", s);
			if (!s.equals("fail")) {
				mOrderListObject = JSON.parseObject(s, OrderListObject.class);
				list = mOrderListObject.response;
				if (mOrderListObject.meta.getMsg().equals("OK")) {
					
				}
			}
		}
	};

	private void getad() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] param1 = { "fun", "getAddInfo" };
			// The banner request sends type "3" and the city held in MyApplication.maincity.
			String[] param2 = { "type", "3" };
			String[] param3 = { "city", MyApplication.maincity };
			params.add(param1);
			params.add(param2);
			params.add(param3);
			new HttpConnection().get(Constant.URL, params, getmain_callbackListener);
		} else {
			Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}

	// 广告返回
	private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String v) {
			Log.d("返回数据", v);
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if (!v.equals("fail")) {
				mADListObject = JSON.parseObject(v, ADListObject.class);
				list2 = mADListObject.getResponse();
				// A non-empty response list shows the banner and an empty one hides it; each ad
				// gets its own clickable ImageView, filled when its image download finishes.
				if (list2.size() > 0) {
					ty_guanggao.setVisibility(View.VISIBLE);
					for (int j = 0; j < list2.size(); j++) {
						final int n = j;
						final ImageView imgView = new ImageView(
								OutOrderDetailsActivity.this);
						imgView.setClickable(true);
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						// The task is queued and doTask is called right away for each ad; a null
						// bitmap leaves that page blank.
						downloadImage.addTask(list2.get(j).pic, imgView,
								new DownloadImage.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap imageBitmap,
											String imageUrl) {
										if (imageBitmap != null) {
											imgView.setImageBitmap(imageBitmap);
											// The tag records the loaded URL here, and an empty
											// string in the other callback.
											imgView.setTag(imageUrl);
										}
									}

									@Override
									public void imageLoaded(Bitmap imageBitmap,
											DownloadImageMode callBackTag) {
										if (imageBitmap != null) {
											imgView.setImageBitmap(imageBitmap);
											imgView.setTag("");
										}
									}
								});
						downloadImage.doTask();
						// Copied into finals so that each click listener keeps its own ad's link
						// and title.
						final String url, title;
						url = list2.get(n).url;
						title = list2.get(n).name;
						final String openid = list2.get(j).openid;// 每张广告图使用自己的商家id
						imgView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Intent mIntent;
								// A seller id other than null, empty or "0" opens that seller's
								// page; otherwise the ad's url and title open in AdActivity.
								if (openid != null && !openid.equals("")
										&& !openid.equals("0")) {
									// Scans Utils.adSellerlist without stopping, so the last entry
									// with a matching id wins; with no match mMerchantObject keeps
									// its previous value, which may be null.
									for (int i = 0; i < Utils.adSellerlist.size(); i++) {
										if (Utils.adSellerlist.get(i).id.equals(openid)) {
											mMerchantObject = Utils.adSellerlist
													.get(i);
										}
									}
									mIntent = new Intent(
											OutOrderDetailsActivity.this,
											MerchantdetailsActivity.class);
									mIntent.putExtra("mMerchantObject",
											mMerchantObject);
								} else {
									mIntent = new Intent(
											OutOrderDetailsActivity.this,
											AdActivity.class);
									mIntent.putExtra("url", url);
									mIntent.putExtra("title", title);
								}
								startActivity(mIntent);
							}
						});
						imgViews.add(imgView);
					}

					// The pager is set up only after every view has been added, because MyAdapter
					// indexes imgViews by position; initDot and setDotSelected(0) then draw one
					// dot per ad with the first one highlighted.
					vp_mainadv = (ViewPager) findViewById(R.id.viewPager);
					vp_mainadv.setAdapter(new MyAdapter());
					vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
					initDot();
					setDotSelected(0);
				} else
					ty_guanggao.setVisibility(View.GONE);
			}
		}
	};

	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.guide_indicator);
		// Cleared first so that a repeated banner reply does not add a second row of dots.
		dot.removeAllViews();
		tips = new ImageView[list2.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;
			// Each dot is 16 by 16 pixels with 3 pixels on each side, so five ads take a row 5 ×
			// (16 + 6) = 110 pixels wide.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(16, 16));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			dot.addView(mImageView, layoutParams);
		}
	}

	private void setDotSelected(int selectItems) {
		// Before any banner reply tips is null and there is nothing to mark.
		if (tips == null) {
		} else {
			// For three dots and selectItems 1, dots 0 and 2 get point and dot 1 gets
			// point_select.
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
	 * 自定义适配器
	 * 
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Matches the size of imgViews because the banner callback adds exactly one view per
			// entry of list2.
			return list2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imgViews.get(arg1));
			return imgViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	/**
	 * 自定义监听器OnPageChangeListener
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 覆写ViewPager.OnPageChangeListener
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * All three callbacks are empty, so a swipe changes neither the highlighted dot nor
		 * currentItem.
		 */
		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * Runs on the scheduled executor's thread, not the UI thread, so it only changes currentItem
	 * and leaves the page switch to handler.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			if (vp_mainadv == null) {
				return; // 广告还没加载，下次再切换
			}
			// Locks on the pager object that the banner callback sets and onDestroy clears.
			synchronized (vp_mainadv) {
				System.out.println("currentItem: " + currentItem);
				// With three ads, currentItem goes 1, then 2, then wraps to 0, one step per run.
				currentItem++;
				if (currentItem >= imgViews.size()) {
					currentItem = 0;
				}
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	@Override
	protected void onDestroy() {
		vp_mainadv = null;
		// Pending page-switch messages are removed while handler is still set, before it is nulled
		// below.
		handler.removeCallbacksAndMessages(null);
		list = null;
		handler = null;
		// A banner reply arriving after this sees null and returns early.
		imgViews = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// A shut-down executor cannot be restarted, so each onStart creates a new one.
		scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first page step comes 1 second after start, then one follows every 7 seconds.
		scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops further scroll runs while the activity is stopped; the next onStart schedules a
		// fresh task.
		scheduleExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for REQUEST_CODE, whatever its resultCode, reloads the details, so the screen
		// reflects whatever the evaluation, refusal or payment screen did.
		switch (requestCode) {
		case REQUEST_CODE:
			getOrderDetails();
			break;

		default:
			break;
		}
	}
}

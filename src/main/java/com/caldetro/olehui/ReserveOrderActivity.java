/*
 * Runs a booking screen for one item passed in the intent as "mSalesOblect". The user sets a
 * quantity and picks an appointment entry through ReceivingAddressActivity. Submitting is a
 * two-step chain: setAppointmentOrder sends the order, and an OK reply hands the returned orderid
 * to setGoodsDianDan. An OK reply to that second request opens PayorderActivity. Separately, getad
 * fetches an ad list and builds one ImageView per ad into a ViewPager with dot indicators. A
 * scheduled executor then advances the pager every 7 seconds through a Handler.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.ADListObject;
import com.caldetro.olehui.model.AdObject;
import com.caldetro.olehui.model.CommentListObject;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.model.SalesOblect;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One click listener serves back, submit, the appointment picker and the minus and plus quantity
 * controls, told apart by view id in onClick.
 */
public class ReserveOrderActivity extends Activity implements View.OnClickListener{

	private TextView tv_reserve,tv_reserve1,tv_name,tv_number,tv_pic,tv_zongji,tv_jian,tv_num,tv_sname,tv_add;
	private Button btn_back;
	
	private SalesOblect mSalesOblect;
	private CommentListObject mCommentListObject;
	
	/**
	 * onActivityResult only accepts this pair: REQUEST_CODE from the picker launch and RESULT_CODE
	 * from the picker's reply.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	/**
	 * id stays empty until the picker returns, and submitting is refused while it is empty;
	 * order_id is filled from the first server reply and forwarded to payment.
	 */
	private String id="",order_id="";
	private String openid="";
	private ADListObject mADListObject;
	
	/**
	 * Shared by both order requests: each request replaces it and each callback dismisses it and
	 * sets it back to null.
	 */
	private ProgressDialog progressDialog = null;
	private ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();//评论
	private ArrayList<AdObject> list2 = new ArrayList<AdObject>();
	
	private ViewPager vp_mainadv;//滚动广告
	private LinearLayout dot;// 小圆点
	private ImageView[] tips;
	/**
	 * Holds one view per ad, index-aligned with list2; onDestroy sets it to null, which the ad
	 * callback checks before building anything.
	 */
	private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();//ViewPager的数据源
	private ScheduledExecutorService scheduleExecutorService;
	/**
	 * Advanced by ScrollTask and wrapped back to 0 past the last image.
	 */
	private int currentItem  = 0;   //当前图片的索引号
	private DownloadImage downloadImage = new DownloadImage();
	private FrameLayout ty_guanggao;//广告
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserveorder);
		initView();
		initControl();
		Utils.getSellers(ReserveOrderActivity.this);
		getad();
	}
	
	private void initView() {
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_reserve1 = (TextView) findViewById(R.id.tv_reserve1);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_zongji = (TextView) findViewById(R.id.tv_zongji);
		tv_jian = (TextView) findViewById(R.id.tv_jian);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		ty_guanggao = (FrameLayout) findViewById(R.id.ty_guanggao);
		// The extra must be present, since it is dereferenced right away with no null check.
		mSalesOblect = (SalesOblect) getIntent().getSerializableExtra("mSalesOblect");
		tv_sname.setText(mSalesOblect.getSname());
		tv_name.setText(mSalesOblect.getName());
		// Quantity starts at 1, so the total starts equal to the unit price.
		tv_number.setText("1");
		tv_pic.setText(mSalesOblect.getPrice());
		tv_zongji.setText(mSalesOblect.getPrice());
		tv_num.setText("1");
		
	}
	private void initControl() {
		tv_reserve.setOnClickListener(this);
		tv_reserve1.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		tv_jian.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_reserve:
			// Submitting needs an appointment entry chosen through the picker first; otherwise
			// only a toast is shown.
			if(!id.equals("")){
				setAppointmentOrder();
			}else{
				Toast.makeText(ReserveOrderActivity.this, "请选择预约信息", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.tv_reserve1: {
			Intent intent = new Intent(ReserveOrderActivity.this,ReceivingAddressActivity.class);
			// The picker's reply arrives in onActivityResult under REQUEST_CODE.
			intent.putExtra("is_address", "1");
			startActivityForResult(intent, REQUEST_CODE);
			
			break;
		}
		case R.id.tv_jian: {
			// Minus only acts above 1, so the quantity never drops below 1. It subtracts one unit
			// price from the shown total, for example price "12.5", total "37.50", count 3 gives
			// count 2 and "25.00". Locale.US keeps a dot as the decimal separator so
			// Double.valueOf can parse the text on the next click.
			String num = tv_num.getText().toString();
			int count = Integer.valueOf(num);
			if (count > 1) {
				count--;
				tv_num.setText(String.valueOf(count));
				double d1 = Double.valueOf(mSalesOblect.getPrice());
				double d2 = Double.valueOf(tv_zongji.getText().toString())-d1;
				DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
				tv_zongji.setText(df.format(d2));
			}
			break;
		}
		case R.id.tv_add: {
			// Plus recomputes the total as price times the new count rather than adding to the
			// shown value. For example price "12.5" and count 2 becomes count 3 and "37.50".
			String num = tv_num.getText().toString();
			int count = Integer.valueOf(num);
			if(count >= 1){
				count++;
				tv_num.setText(String.valueOf(count));
				DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
				double d2 = Double.valueOf(mSalesOblect.getPrice())*Double.valueOf(tv_num.getText().toString());
				tv_zongji.setText(df.format(d2));
			}
			
			break;
		}
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("", "onActivityResultrequestCode"+requestCode+"\n resultCode="+resultCode);
		// The chosen id is also copied to MyApplication.yuyueid, which setAppointmentOrder sends
		// as appointment_arrangement_id.
		if(requestCode == REQUEST_CODE&&resultCode==RESULT_CODE){
			 id = data.getStringExtra("id");
			 MyApplication.yuyueid = id;
			 String name = data.getStringExtra("name");
			 String tel = data.getStringExtra("tel");
			 tv_reserve1.setText("联系人:"+name+"  联系电话:"+tel);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Handles the first step's reply. A literal "fail", or a body without "OK", shows the failure
	 * toast. Otherwise it parses a CommentListObject, keeps the first element's orderid in
	 * order_id and starts the goods request with it.
	 */
	private HttpConnection.CallbackListener register_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(String result) {
			//dismiss dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
				Log.d("返回数据", result);
				if (!result.equals("fail")) {
					mCommentListObject = JSON.parseObject(result, CommentListObject.class);
					commetlist = mCommentListObject.response;
					
					// The success test is a plain substring search for "OK" anywhere in the raw
					// reply text.
					if (result.indexOf("OK") != -1) {
						order_id = commetlist.get(0).orderid;
						setGoodsDianDan(commetlist.get(0).orderid);
					} else {
								Toast.makeText(ReserveOrderActivity.this, "预订订单提交失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ReserveOrderActivity.this, "预订订单提交失败", Toast.LENGTH_LONG).show();
				}
			
			}
	};
	/**
	 * First submit step, run only when Utils reports a network connection; the result is stored in
	 * Constant.NET_STATUS. Each parameter is a name/value pair: amount is the shown total text,
	 * guarantee_fee is fixed at "100", and orderid is a fresh value from Utils.getRandomFileName.
	 */
	private void setAppointmentOrder() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(ReserveOrderActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "setAppointmentOrder" };
			String[] amountParam = { "amount", tv_zongji.getText().toString() };
			String[] guarantee_feeParam = { "guarantee_fee", "100" };
			String[] arrangement_idParam = { "appointment_arrangement_id", MyApplication.yuyueid};
			String[] member_idParam = { "member_id", MyApplication.user.getId() };
			String[] seller_idParam = { "seller_id", mSalesOblect.getSid() };
			String[] orderidParam = { "orderid", Utils.getRandomFileName() };
			
			params.add(methodParam);
			params.add(amountParam);
			params.add(guarantee_feeParam);
			params.add(arrangement_idParam);
			params.add(member_idParam);
			params.add(seller_idParam);
			params.add(orderidParam);
			
			progressDialog = ProgressDialog.show(ReserveOrderActivity.this, null,
					"正在加载", false);
			// The dialog can be cancelled by the user, so progressDialog may already be dismissed
			// when the callback runs; the callback only checks for null.
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, register_callbackListener);

		} else {
			Toast.makeText(ReserveOrderActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	private HttpConnection.CallbackListener setGoodsDianDan_callbackListener = new HttpConnection.CallbackListener() {

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			//dismiss dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
					if (!result.equals("fail")) {
						// On OK it opens payment with the order id from the first step and the
						// seller id. It then finishes this screen so going back does not return to
						// a submitted form.
						if (result.indexOf("OK") != -1) {
							
							Toast.makeText(ReserveOrderActivity.this, "预订订单提交成功", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(ReserveOrderActivity.this,PayorderActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("seller_id", mSalesOblect.getSid());
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(ReserveOrderActivity.this, "预订订单提交失败", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ReserveOrderActivity.this, "预订订单提交失败", Toast.LENGTH_LONG).show();
					}
		}
	};
	/**
	 * Second submit step: sends the unit price and the quantity text, not the total, keyed by the
	 * order id the first reply returned.
	 */
	private void setGoodsDianDan(String orderid) {
		Constant.NET_STATUS = Utils.getCurrentNetWork(ReserveOrderActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "setGoodsDianDan" };
			String[] orderidParam = { "orderid", orderid };
			String[] good_idParam = { "good_id", mSalesOblect.getId() };
			String[] goods_nameParam = { "goods_name", tv_name.getText().toString() };
			String[] quantityParam = { "quantity", tv_num.getText().toString() };
			String[] priceParam = { "price", mSalesOblect.getPrice() };
			
			params.add(methodParam);
			params.add(orderidParam);
			params.add(good_idParam);
			params.add(goods_nameParam);
			params.add(quantityParam);
			params.add(priceParam);
			
			progressDialog = ProgressDialog.show(ReserveOrderActivity.this, null,
					"正在加载", false);
			progressDialog.setCancelable(true);
			new HttpConnection().get(Constant.URL, params, setGoodsDianDan_callbackListener);

		} else {
			Toast.makeText(ReserveOrderActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Requests the ad list with only the "fun" parameter; with no network it shows a toast and the
	 * ad area stays as laid out.
	 */
	private void getad() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(ReserveOrderActivity.this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodParam = { "fun", "getad" };
			params.add(methodParam);
			new HttpConnection().get(Constant.URL, params, getmain_callbackListener);
		} else {
			Toast.makeText(ReserveOrderActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {
		

		@Override
		public void callBack(String result) {
			Log.d("返回数据", result);
			// Set to null in onDestroy, so a reply that arrives after the screen closes builds
			// nothing.
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if (!result.equals("fail")) {
				mADListObject = JSON.parseObject(result, ADListObject.class);
				list2 = mADListObject.getResponse();
				// An empty list hides the whole ad frame instead of showing an empty pager.
				if(list2.size()>0){
					for (int i = 0; i < list2.size(); i++) {
						final ImageView imgView = new ImageView(ReserveOrderActivity.this);
						imgView.setClickable(true);
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						
						// Each image is queued and doTask is called once per loop pass. The URL
						// callback tags the view with that URL, while the DownloadImageMode
						// callback tags it with an empty string.
						downloadImage.addTask(list2.get(i).pic,imgView, new DownloadImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,String imageUrl) {
								if (imageBitmap != null) {
									imgView.setImageBitmap(imageBitmap);
									imgView.setTag(imageUrl);
								}
							}

							@Override
							public void imageLoaded(Bitmap imageBitmap,DownloadImageMode callBackTag) {
								if (imageBitmap != null) {
									imgView.setImageBitmap(imageBitmap);
									imgView.setTag("");
								}
							}
						});
						downloadImage.doTask();
						
						// Copied into finals so each image's click uses its own ad's values rather
						// than the loop's last ones.
						final String url = list2.get(i).url;
						final String title = list2.get(i).name;
						final String itemOpenid = list2.get(i).openid;
						openid = itemOpenid;
						imgView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent mIntent;
								MerchantObject mMerchantObject = null;
								// An openid that is not null, not empty and not "0" opens merchant
								// details. The seller is found by a linear search of
								// Utils.adSellerlist, where the last match wins and no match
								// passes a null extra. Other ads open AdActivity with the ad's url
								// and title.
								if(itemOpenid!=null&&!itemOpenid.equals("")&&!itemOpenid.equals("0")){
									for(int j=0; j<Utils.adSellerlist.size(); j++){
										if(Utils.adSellerlist.get(j).id.equals(itemOpenid)){
											mMerchantObject = Utils.adSellerlist.get(j);
										}
									}
									mIntent = new Intent(ReserveOrderActivity.this,
											MerchantdetailsActivity.class);
									mIntent.putExtra("mMerchantObject", mMerchantObject);
									
									
								}else{
									mIntent = new Intent(ReserveOrderActivity.this,
											AdActivity.class);
									mIntent.putExtra("url", url);
									mIntent.putExtra("title", title);
								}
								startActivity(mIntent);
							}
						});
						imgViews.add(imgView);
					}
					
					// The adapter is attached only after the loop, so list2.size() and imgViews
					// have the same length when the pager first asks for pages.
					vp_mainadv = (ViewPager) findViewById(R.id.viewPager);
					//设置填充ViewPager页面的适配器
					vp_mainadv.setAdapter(new MyAdapter());
					//设置一个监听器，当ViewPager中的页面改变时调用
					vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
					initDot();
					setDotSelected(0);
				}else{
					ty_guanggao.setVisibility(View.GONE);
				}
				
			}
		}
	};
	/**
	 * Builds one 16x16 dot with 3-pixel side margins per ad; removeAllViews first keeps a repeated
	 * call from adding duplicates.
	 */
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.guide_indicator);
		dot.removeAllViews();
		tips = new ImageView[list2.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView mImageView = new ImageView(
					ReserveOrderActivity.this);
			tips[i] = mImageView;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(16, 16));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			dot.addView(mImageView, layoutParams);
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}
	/**
	 * getCount reads list2 while pages come from imgViews; both are filled in the same loop, so
	 * positions line up. instantiateItem returns the stored view itself as the page key, which is
	 * why isViewFromObject compares by identity.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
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
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there even though
	 * ScrollTask posts from the executor thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			vp_mainadv.setCurrentItem(currentItem);// 切换当前显示的图片
		}
	};

	/**
	 * Gives the dot at selectItems the selected drawable and every other dot the plain one; it
	 * does nothing before initDot has created tips.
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

	@Override
	protected void onDestroy() {
		// Clears pending messages so a queued page switch never runs on a torn-down view. Nulling
		// vp_mainadv makes ScrollTask return early, and nulling imgViews stops a late ad callback.
		vp_mainadv = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;
		imgViews = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 执行轮播图切换任务
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Runs on the executor thread and returns while the pager is not set up yet. Otherwise it
		 * steps the index with wrap-around, for example 0, 1, 2, 0 with three ads, and posts a
		 * message so the page change happens on the main thread.
		 */
		public void run() {
			if (vp_mainadv == null) {
				return; // 广告还没加载，下次再切换
			}
			synchronized (vp_mainadv) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1);// 图索引+1
				if (currentItem >= imgViews.size()) {
					currentItem = 0;
				}
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	@Override
	protected void onStart() {
		// A new executor is made on every start because onStop shuts the previous one down, and a
		// shut-down executor cannot take new tasks. The first switch comes after 1 second, then
		// every 7 seconds.
		scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每7秒钟切换一次图片显示
		scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduleExecutorService.shutdown();
		super.onStop();
	}
}

/*
 * Lets a logged-in user submit a payment to the seller passed in the launching Intent, with a
 * rotating advert banner above the form. onCreate looks up the views, wires the click listener,
 * calls Utils.getSellers and requests adverts. The advert callback builds one ImageView per
 * advert, then the ViewPager adapter and indicator dots. Tapping pay validates three fields and
 * sends setPayOrder; a reply containing OK triggers upCancelOrder for the returned order id and
 * opens PayorderActivity. A ScrollTask scheduled in onStart and shut down in onStop advances the
 * banner every seven seconds through the main-thread handler.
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
import android.widget.EditText;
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
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code used when opening LoginActivity for a result.
	 */
	public static final int REQUSET = 0;

	/**
	 * Shared by the pay request and both order callbacks; each callback dismisses it and sets it
	 * to null, so whichever reply arrives first closes it.
	 */
	private ProgressDialog progressDialog = null;
	
	private Button btn_back;
	private EditText tv_tel,tv_pic,tv_remark;
	private TextView tv_pay;
	
	private CommentListObject mCommentListObject;
	/**
	 * Read from the seller_id Intent extra in initView, which replaces this empty default with
	 * null when the extra is absent.
	 */
	private String seller_id="";
	/**
	 * Filled from the first entry of the setPayOrder reply and forwarded to upCancelOrder and
	 * PayorderActivity.
	 */
	private String order_id="";
	
	
	
	//广告图
	private LinearLayout dot;//定义点的线性布局
	private ImageView[] tips;//定义一个ImageView数组，对应着上面的点
	private ViewPager vp_mainadv;//定义ViewPage对象
	private ADListObject mADListObject;
	/**
	 * Banner page to show next; ScrollTask increments it and wraps to 0 at imgViews.size(), so
	 * with 3 adverts it cycles 1, 2, 0, 1.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduleExecutorService;
	/**
	 * Replaced by the advert reply; its size drives both MyAdapter.getCount and the number of
	 * dots, so it must match imgViews in length.
	 */
	private ArrayList<AdObject> list2 = new ArrayList<AdObject>();// 广告列表
	/**
	 * Set to null in onDestroy; the advert callback checks for that, so a reply arriving after the
	 * screen closes builds nothing.
	 */
	private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
	private FrameLayout ty_guanggao;
	private DownloadImage downloadImage = new DownloadImage();
	public String orderidss="";
	/**
	 * Ends up holding the openid of the last advert in the loop; each click listener uses its own
	 * captured copy instead.
	 */
	public String openid="";
	/**
	 * Set when an advert with an openid is clicked and passed to MerchantdetailsActivity.
	 */
	private MerchantObject mMerchantObject = null;//广告对应的商家信息对象
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Views are looked up first because the listeners and the advert callback both use them.
		initView();
		initListnner();
		Utils.getSellers(PayActivity.this);
		getad();
	}

	private void initView() {
		seller_id=getIntent().getStringExtra("seller_id");
		
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_tel = (EditText) findViewById(R.id.tv_tel);
		tv_pic = (EditText) findViewById(R.id.tv_pic);
		tv_remark = (EditText) findViewById(R.id.tv_remark);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		ty_guanggao = (FrameLayout)findViewById(R.id.ty_guanggao);
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_pay:
			// Phone, amount and reason are checked in that order and only the first empty one is
			// reported; setPayOrder runs only when all three have text, and the amount is not
			// parsed here.
			if(MyApplication.is_login){
				if(tv_tel.getText().toString()!=null&&!tv_tel.getText().toString().equals("")){
					if(tv_pic.getText().toString()!=null&&!tv_pic.getText().toString().equals("")){
						if(tv_remark.getText().toString()!=null&&!tv_remark.getText().toString().equals("")){
							setPayOrder();
						}else{
							//提示填写内容
							Toast.makeText(PayActivity.this, "请输入支付原因", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(PayActivity.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(PayActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				//跳转到登录界面
				Intent mIntent = new Intent(PayActivity.this,LoginActivity.class);
				// The is_login extra is passed as the string 1.
				mIntent.putExtra("is_login", "1");
				startActivityForResult(mIntent, REQUSET);
			}
			
			
			break;
		default:
			break;
		}
	}
	
	/*
	 * 用户预支付
	 * */
	private void setPayOrder() {
		//随机生成订单号
		orderidss = Utils.getRandomFileName();
		// Refreshes the shared Constant.NET_STATUS before each request; a new random order number
		// is generated on every tap, even without network.
		Constant.NET_STATUS = Utils.getCurrentNetWork(PayActivity.this);
		if(Constant.NET_STATUS){
			// Each parameter is a two-element name/value array handed to HttpConnection.get; all
			// values are sent exactly as typed.
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "setPayOrder" };
			String[] amount = { "amount", tv_pic.getText().toString() };//支付金额
			// Reached only after onClick confirmed MyApplication.is_login.
			String[] id = { "member_id", MyApplication.user.getId() };//用户id
			String[] seller_id1 = { "seller_id", seller_id };//商家id
			String[] orderid = { "orderid", orderidss };//订单id
			String[] phone = { "phone", tv_tel.getText().toString() };//用户联系电话
			String[] note = { "note", tv_remark.getText().toString() };//用户支付原因
			params.add(fun);
			params.add(amount);
			params.add(id);
			params.add(seller_id1);
			params.add(orderid);
			params.add(phone);
			params.add(note);
			
			progressDialog = ProgressDialog.show(PayActivity.this, null, "正在加载", false);
			// Cancelable by the user; dismissing it does nothing to the request, which is not tied
			// to the dialog.
			progressDialog.setCancelable(true);
			
			HttpConnection hc = new HttpConnection();
			hc.get(Constant.URL, params, setPayOrder_callbackListener); 
		}else{
			Toast.makeText(PayActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	//用户预支付返回结果
	private HttpConnection.CallbackListener setPayOrder_callbackListener = new HttpConnection.CallbackListener() {

		// The literal body fail counts as failure; otherwise the body is parsed as
		// CommentListObject, and success is decided by a substring search for OK anywhere in the
		// raw text, not by a parsed field.
		public void callBack(String result) {
			Log.d("返回数据", result);

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (!result.equals("fail")) {
				// 成功
				mCommentListObject = JSON.parseObject(result, CommentListObject.class);
	    		commetlist = mCommentListObject.response;
				if(result.indexOf("OK")!=-1){
					
					// Takes the order id from the first response entry.
					order_id = commetlist.get(0).orderid;
					//更新订单状态
					upCancelOrder(order_id);
					
					// Navigation follows immediately after upCancelOrder is sent, without waiting
					// for its reply; finish removes this screen from the back stack.
					Toast.makeText(PayActivity.this,"支付订单提交成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(PayActivity.this,PayorderActivity.class);
					intent.putExtra("order_id", order_id);
					intent.putExtra("seller_id", seller_id);
					intent.putExtra("type", "4");
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(PayActivity.this,"支付订单提交失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(PayActivity.this,"支付订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Built on the main thread, so setCurrentItem runs there; ScrollTask sends an empty message
	 * and this reads currentItem when it is delivered.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            vp_mainadv.setCurrentItem(currentItem);//切换当前显示的图片  
        };  
    };  
    private Handler updateHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    	}
    };
    
    /**
     * Holds the response list from the latest setPayOrder reply.
     */
    private ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();
	/*
	 * 更新订单状态
	 * */
	private void upCancelOrder(String order_id) {
		// Sends upCancelOrder with states 5 for the given order; its reply only produces a toast.
		Constant.NET_STATUS = Utils.getCurrentNetWork(PayActivity.this);
		if(Constant.NET_STATUS){
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "upCancelOrder" };
			String[] order = { "order_id", order_id };
			String[] states = { "states", "5" };
			
			params.add(fun);
			params.add(order);
			params.add(states);
			HttpConnection hc = new HttpConnection();
			hc.get(Constant.URL, params, upCancelOrder_callbackListener1); 
		}else{
			Toast.makeText(PayActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		}
	}
	
	//更新订单状态返回结果
	private HttpConnection.CallbackListener upCancelOrder_callbackListener1 = new HttpConnection.CallbackListener() {

		// Also dismisses the shared progress dialog if it is still showing.
		public void callBack(String result) {
			Log.d("返回数据", result);

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (!result.equals("fail")) {
				// 成功
				Toast.makeText(PayActivity.this,"支付订单提交成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PayActivity.this,"支付订单提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	/*
	 * 广告图
	 * */
	private void getad() {
		// Requests adverts of type 13 for MyApplication.maincity; without network only a toast
		// appears and the banner is never built.
		Constant.NET_STATUS = Utils.getCurrentNetWork(PayActivity.this);
		if(Constant.NET_STATUS){
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] fun = { "fun", "getAddInfo" };
			String[] type = { "type", "13" };
			String[] city = { "city", MyApplication.maincity };
			
			params.add(fun);
			params.add(type);
			params.add(city);
			HttpConnection hc = new HttpConnection();
			hc.get(Constant.URL, params, getmain_callbackListener);
		}else{
			Toast.makeText(PayActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
	}

	// 请求网络返回结果
	private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {

		// An empty advert list hides the banner frame and returns before the ViewPager is set up,
		// so vp_mainadv stays null and ScrollTask keeps skipping.
		public void callBack(String result) {
			Log.d("返回数据", result);
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if (!result.equals("fail")) {
				// 成功
				mADListObject = JSON.parseObject(result, ADListObject.class);
				list2 = mADListObject.getResponse();
				if(list2.size()>0){
					ty_guanggao.setVisibility(View.VISIBLE);
				}else{
					ty_guanggao.setVisibility(View.GONE);
					return;
				}
				
				// For each advert: create an ImageView, queue its picture on downloadImage, and
				// attach a click listener capturing that advert's url, name and openid.
				if(list2!=null&&list2.size()>0){
					for(int n=0;n<list2.size();n++){
						final ImageView imgView = new ImageView(PayActivity.this);
						imgView.setClickable(true);
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						//异步下载图片
				        
				        downloadImage.addTask(list2.get(n).pic, imgView, new DownloadImage.ImageCallback(){
				            @Override
				            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				                if(imageBitmap!=null){
				                    imgView.setImageBitmap(imageBitmap);
				                    imgView.setTag(imageUrl);
				                }
				            }
				            @Override
							public void imageLoaded(Bitmap imageBitmap,
									DownloadImageMode callBackTag) {
				            	
				            	 if(imageBitmap!=null){
						                imgView.setImageBitmap(imageBitmap);
						                imgView.setTag("");
						            }
							}
				        });
				        downloadImage.doTask(); 
				        final String url = list2.get(n).url;
				        final String title = list2.get(n).name;
				        openid = list2.get(n).openid;
				        // Per-iteration final copy, because the openid field is overwritten on the
				        // next pass.
				        final String itemOpenid = openid;
						imgView.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								Intent mIntent;
								// An openid that is null, empty or 0 opens the url in AdActivity;
								// any other value opens MerchantdetailsActivity.
								if(itemOpenid==null||itemOpenid.equals("")||itemOpenid.equals("0")){
									mIntent = new Intent(PayActivity.this,AdActivity.class);
									mIntent.putExtra("url", url);
									mIntent.putExtra("title", title);
									
								}else{
									// Scans every seller without stopping, so the last match wins;
									// with no match, whatever mMerchantObject already held is
									// passed.
									for(int i=0;i<Utils.adSellerlist.size();i++){
										if(Utils.adSellerlist.get(i).id.equals(itemOpenid)){
											mMerchantObject = Utils.adSellerlist.get(i);
						        		}
									}
									mIntent = new Intent(PayActivity.this,MerchantdetailsActivity.class);
									mIntent.putExtra("mMerchantObject", mMerchantObject);
								}
								startActivity(mIntent);
							}
						});
						imgViews.add(imgView);
					}
					// Adapter, listener and dots are set up only after every view is added, since
					// instantiateItem indexes imgViews by position.
					vp_mainadv = (ViewPager) findViewById(R.id.viewPager);
			        vp_mainadv.setAdapter(new MyAdapter());
			        vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
			         
			        initDot();//初始化圆点
			        // Highlights the first dot to match page 0.
			        setDotSelected(0);
				}
			}
		}
	};
	
	/**
	 * Serves the prebuilt ImageViews by position; instantiateItem returns the view itself as the
	 * page key, which isViewFromObject compares by identity.
	 */
	public class MyAdapter extends PagerAdapter {  
	    @Override  
	    public int getCount() {  
	        return list2.size();  
	    }  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;  
	    }
	    @Override  
	    public Object instantiateItem(View container, int position) {  
	        ((ViewPager) container).addView(imgViews.get(position));  
	        return imgViews.get(position);  
	    }  
	    /**
	     * The removed view stays in imgViews, so it can be added again when the user pages back.
	     */
	    @Override  
	    public void destroyItem(View container, int position, Object object) {  
	        ((ViewPager) container).removeView((View)object);  
	    }
	    /**
	     * No state is saved, so the adapter restores no page position.
	     */
	    @Override  
	    public Parcelable saveState() {  
	        return null;  
	    }  
	    @Override  
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {  
	    }  
	    @Override  
	    public void startUpdate(View container) {  
	    }  
	    @Override  
	    public void finishUpdate(View container) {  
	    }
	} 
	
	/**
	 * Clears earlier dots, then adds one 16 by 16 pixel ImageView per advert with 3-pixel side
	 * margins, keeping them in tips for setDotSelected.
	 */
	private void initDot() {  
        dot = (LinearLayout) findViewById(R.id.guide_indicator);  
        dot.removeAllViews();
        tips = new ImageView[list2.size()];  
        for (int i = 0; i < tips.length; i++) {  
            ImageView mImageView = new ImageView(PayActivity.this);  
            tips[i] = mImageView;  
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(16, 16));  
            layoutParams.rightMargin = 3;  
            layoutParams.leftMargin = 3;  
            dot.addView(mImageView, layoutParams);  
         }  
    }
    

	/** 
     *   
     *  关键代码：设置当前选中点的位置背景资源 
     */  
    private void setDotSelected(int selectItems) {  
        // Does nothing before initDot has run; the selected index gets point_select and every
        // other dot gets point.
        if(tips!=null){
        for (int i = 0; i < tips.length; i++) {  
            if (i == selectItems) {  
                tips[i].setBackgroundResource(R.drawable.point_select);  
            } else {  
                tips[i]  
                        .setBackgroundResource(R.drawable.point);  
            }  
        }  
        }
    }
	
	/**
	 * Its callbacks do nothing, so setDotSelected is called only once, with 0, after the banner
	 * loads.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
		  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
  
        @Override  
        public void onPageSelected(int arg0) {  
        }  
    }
	
	/**
	 * Runs on the scheduler thread: it returns until the pager exists, then advances currentItem
	 * and posts to handler so the page change happens on the main thread.
	 */
	private class ScrollTask implements Runnable {  
        @Override  
        public void run() {  
            if (vp_mainadv == null) {
            	return; // 广告还没加载，下次再切换
            }
            // Locks on the pager object around the increment and wrap.
            synchronized (vp_mainadv) {  
                System.out.println("currentItem: " + currentItem);  
                 
                currentItem ++;  
                if(currentItem>=imgViews.size()){
                	currentItem=0;
                }
                handler.obtainMessage().sendToTarget();           // 通过Handler切换图片  
            }  
        }  
    }
	
	/**
	 * progressDialog may already be null here, and the catch absorbs that; vp_mainadv and imgViews
	 * are nulled so ScrollTask and the advert callback stop early.
	 */
	@Override
    protected void onDestroy() {
		try {
			progressDialog.dismiss();
			} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
			}
		vp_mainadv = null;
		// Pending scroll messages are removed before the handler is dropped, so none reaches
		// handleMessage after vp_mainadv is null.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		imgViews = null;
        System.gc();
        super.onDestroy();
    }
    @Override  
    protected void onStart() {  
        // A new single-thread scheduler on every start; the first scroll comes after 1 second,
        // then every 7 seconds.
        scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();  
        scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS);  
        super.onStart();  
    }  
  
    @Override  
    protected void onStop() {
    	// shutdown stops further runs; onStart creates a new executor when the activity becomes
    	// visible again.
    	scheduleExecutorService.shutdown();  
        super.onStop();  
    }
}

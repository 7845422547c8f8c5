/*
 * Collects a new delivery address (name, phone, address, remark) and submits it to the server,
 * while showing a rotating banner of ads fetched from the server. onCreate looks up the views,
 * attaches listeners and calls getad, whose callback builds one ImageView per ad and fills the
 * ViewPager and the dot row. A single-thread scheduler started in onStart advances currentItem
 * every 7 seconds and posts to handler, which moves the pager on the main thread; onStop shuts
 * that scheduler down. Submitting checks the required fields, and setAddress sends the request;
 * its callback opens ReceivingAddressActivity on success.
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
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddressActivity extends Activity implements View.OnClickListener{
    
    private Button btn_back;// 返回
    private EditText et_name;// 姓名
    private EditText et_tel;// 电话
    private EditText et_peoper;// 地址
    private EditText et_remark;// 备注
    private TextView tv_add;// 添加地址
    private ProgressDialog progressDialog = null;
    private FrameLayout ty_guanggao;// 广告
    private ViewPager vp_mainadv;// 广告容器
    /**
     * Index of the banner page shown; ScrollTask writes it on the scheduler thread and handler
     * reads it on the main thread.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Ads from the last getad response; MyAdapter.getCount and initDot size themselves from it, so
     * it must stay the same length as imgViews.
     */
    private ArrayList<AdObject> list2 = new ArrayList<AdObject>();;
    private ADListObject mADListObject;
    /**
     * One view per ad, in list2 order; set to null in onDestroy, which the ad callback checks so a
     * late response builds nothing.
     */
    private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
    private ScheduledExecutorService scheduleExecutorService;
    /**
     * Dot views parallel to list2; stays null until initDot runs, which setDotSelected checks for.
     */
    private ImageView[] tips;// 点
    private LinearLayout dot;
    private DownloadImage downloadImage = new DownloadImage();
    /**
     * Overwritten for each ad in the loop, so it ends holding the last ad's id; each click
     * listener uses its own captured copy instead.
     */
    private String openid = "";
    /**
     * Reset and refilled from Utils.adSellerlist on each ad click that carries a merchant id.
     */
    private MerchantObject mMerchantObject = null;
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
       
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initListnner because the listeners attach to the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initView();
        initListnner();
        Utils.getSellers(AddressActivity.this);
        getad();
    }
    private void initView() {
        
        btn_back = (Button) findViewById(R.id.btn_back);//返回
        et_name=(EditText) findViewById(R.id.et_name);//姓名
        et_tel=(EditText) findViewById(R.id.et_tel);//电话
        et_peoper=(EditText) findViewById(R.id.et_peoper);//地址
        et_remark=(EditText) findViewById(R.id.et_remark);//备注
        tv_add=(TextView) findViewById(R.id.tv_add);//添加地址
        ty_guanggao = (FrameLayout) findViewById(R.id.ty_guanggao);//广告容器
        
        
    }

     private void initListnner() {        
         // Both clickable views share this activity's onClick, which dispatches on view id.
         btn_back.setOnClickListener(this);
         tv_add.setOnClickListener(this);         
     }
     @Override
     public void onClick(View v) {
         switch (v.getId()) {
         case R.id.btn_back://点击返回
        	// Back reopens the address list explicitly, then finishes so this form does not stay
        	// on the back stack.
        	Intent intent = new Intent(AddressActivity.this,ReceivingAddressActivity.class);
 			startActivity(intent);
 			finish();
             break;
         case R.id.tv_add://添加地址
        	 // Fields are checked in the order name, phone, address and only the first empty one
        	 // is reported; the remark may be empty. Text is compared to "" without trimming, so
        	 // input of only spaces passes.
        	 if(et_name.getText().toString().equals("")){
        		 Toast.makeText(AddressActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
        	 }else if(et_tel.getText().toString().equals("")){
        		 Toast.makeText(AddressActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        	 }else if(et_peoper.getText().toString().equals("")){
        		 Toast.makeText(AddressActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
        	 }else{
        		 setAddress();
        	 }
             break;
         default:
             break;
         }
     }
     
     /**
      * Refreshes the shared Constant.NET_STATUS before each request; when offline only a toast is
      * shown. MyApplication.user must be non-null here because its getId is called. Parameters are
      * name/value pairs in the order fun, member_id, member_name, cell_no, address, note.
      */
     private void setAddress() {
    	// 判断网络连接状态
 		Constant.NET_STATUS = Utils.getCurrentNetWork(AddressActivity.this);
 		// 如果网络状态可以连接
 		if (Constant.NET_STATUS) {
 			// 接口参数集合对象
 			ArrayList<String[]> params = new ArrayList<String[]>();
 			// 访问接口名称
 			String[] fun = { "fun", "setAddress" };
 			// 用户id
 			String[] user_id = { "member_id", MyApplication.user.getId() };
 			// 姓名
 			String[] names = { "member_name", et_name.getText().toString() };
 			// 电话
 			String[] tel = { "cell_no", et_tel.getText().toString() };
 			// 地址
 			String[] address = { "address", et_peoper.getText().toString() };
 			// 备注
 			String[] note = { "note", et_remark.getText().toString() };
 			params.add(fun);
 			params.add(user_id);
 			params.add(names);
 			params.add(tel);
 			params.add(address);
 			params.add(note);
 
 			// 实例化对话框
 			progressDialog = ProgressDialog.show(AddressActivity.this, null, "正在加载", false);
 			// The dialog can be cancelled by the user while the request keeps running; the
 			// callback therefore checks progressDialog for null before dismissing.
 			progressDialog.setCancelable(true);
 			// 联网访问接口，判断是否添加成功
 			HttpConnection httpConnection = new HttpConnection();
 			httpConnection.get(Constant.URL, params, setAddress_callbackListener);
 		} else {
 			Toast.makeText(AddressActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
 		}
	}
     /** 添加地址数据返回接口 */
 	private HttpConnection.CallbackListener setAddress_callbackListener = new HttpConnection.CallbackListener() {
 		// The literal "fail" means the request itself failed; any other response counts as success
 		// only if it contains "OK" anywhere, so a body such as {"status":"OK"} succeeds. On
 		// success it passes is_address="1" to the list screen and finishes.
 		public void callBack(String result) {
 			Log.d("返回数据", result);
 			// 关闭对话框
 			if (progressDialog != null) {
 				progressDialog.dismiss();
 				// Cleared after dismissing so a later callback does not dismiss the same dialog
 				// again.
 				progressDialog = null;
 			}
 			if (!result.equals("fail")) {
 				if(result.indexOf("OK") != -1 ){
 					Toast.makeText(AddressActivity.this, "添加成功", Toast.LENGTH_LONG).show();
 					Intent intent  = new Intent(AddressActivity.this,ReceivingAddressActivity.class);
 					intent.putExtra("is_address", "1");
 					startActivity(intent);
 					finish();
 				}else{
 					Toast.makeText(AddressActivity.this, "添加失败", Toast.LENGTH_LONG).show();
 				}
 			} else {
 				Toast.makeText(AddressActivity.this, "添加失败", Toast.LENGTH_LONG).show();
 			}
 		}

 	};
 	 /**
 	  * Requests ads with fun getAddInfo, type "13" and the current MyApplication.maincity;
 	  * getmain_callbackListener handles the reply.
 	  */
 	 private void getad() {
 		    // 判断网络连接状态
 		    Constant.NET_STATUS = Utils.getCurrentNetWork(this);
 		    // 如果网络状态可以连接
 		    if (Constant.NET_STATUS) {
 		    	// 接口参数集合对象
 		        ArrayList<String[]> params = new ArrayList<String[]>();
 		        // 访问接口名称
 		        String[] fun = { "fun", "getAddInfo" };
 		        // type类型
 		        String[] types = { "type", "13"};
 		        // 城市
 		        String[] city = { "city", MyApplication.maincity};
 		        //对象存入集合对象
 		        params.add(fun);
 		        params.add(types);
 		        params.add(city);
 		        //联网访问接口
 		        HttpConnection httpConnection = new HttpConnection();
 		        httpConnection.get(Constant.URL, params, getmain_callbackListener);
 		    } else {
 		        Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_LONG).show();
 		    }
 		}

 		/** 获取广告数据返回接口 */
 		private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {

 		    // Parses the reply with fastjson into ADListObject and takes getResponse as the ad
 		    // list. An empty list hides the banner container; a non-empty one shows it, builds one
 		    // page per ad, then sets up the pager and dots.
 		    public void callBack(String v) {
 		        Log.d("返回数据", v);
 		        if (imgViews == null) {
 		        	return; // 界面已关闭，广告不再加载
 		        }
 		        if (!v.equals("fail") ) {
 		            mADListObject = JSON.parseObject(v, ADListObject.class);
 		            list2 = mADListObject.getResponse();
 		            if (list2.size() > 0) {
 		            	ty_guanggao.setVisibility(View.VISIBLE);
 		            	for (int n = 0; n < list2.size(); n++) {
 		                    final ImageView imgView = new ImageView(AddressActivity.this);
 		                    // 设置可点击
 		                    imgView.setClickable(true);
 		                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
 		                    // Each ad queues its own download; because the callback captures its
 		                    // own imgView, each bitmap lands on the right page even if downloads
 		                    // finish out of order. The two imageLoaded overloads differ only in
 		                    // the tag set: the image URL or an empty string.
 		                    downloadImage.addTask(list2.get(n).pic, imgView, new DownloadImage.ImageCallback() {

 		                        // 实现回调接口方法
 		                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
 		                            if (bitmap != null) {
 		                                // 设置图片
 		                                imgView.setImageBitmap(bitmap);
 		                                imgView.setTag(imageUrl);
 		                            }
 		                        }

 		                        public void imageLoaded(Bitmap bitmap, DownloadImageMode callBackTag) {
 		                            if (bitmap != null) {
 		                                // 设置图片
 		                                imgView.setImageBitmap(bitmap);
 		                                imgView.setTag("");
 		                            }
 		                        }
 		                    });
 		                    // 执行异步加载数据
 		                    downloadImage.doTask();
 		                    // url and title are copied into finals so each click listener keeps
 		                    // the values of its own ad.
 		                    final String url = list2.get(n).url;
 		                    final String title= list2.get(n).name;
 		                    openid = list2.get(n).openid;
 		                    // 每张广告图片使用自己的商家id
 		                    final String adOpenid = openid;
 		                    // 设置点击事件
 		                    imgView.setOnClickListener(new View.OnClickListener() {
 		                    	public void onClick(View v) {
 		                            Intent mIntent;
 		                            // A non-empty id other than "0" opens the merchant page with
 		                            // the matching seller; any other id opens AdActivity with the
 		                            // ad's url and title.
 		                            if(adOpenid!=null&&!adOpenid.equals("")&&!adOpenid.equals("0")){
 		  		    	            	// The whole list is scanned, so if ids repeat the last
 		  		    	            	// match wins; no match passes null, which the merchant
 		  		    	            	// page reports.
 		  		    	            	mMerchantObject = null;
 		  		    	            	for (int i = 0; i < Utils.adSellerlist.size(); i++) {
 		  		    	                	if(Utils.adSellerlist.get(i).id.equals(adOpenid)){
 		  		    	                		mMerchantObject = Utils.adSellerlist.get(i);
 		  		    	                	}
 		  		    	                }
 		  		    	            	mIntent = new Intent(AddressActivity.this, MerchantdetailsActivity.class);
 		  		                    	mIntent.putExtra("mMerchantObject", mMerchantObject);
 		  		    	            }else{
 		  		    	            	// 内部跳转,传递公告正文并且跳转
 		  		                            mIntent = new Intent(AddressActivity.this, AdActivity.class);
 		  		                            mIntent.putExtra("url",url );
 		  		                            mIntent.putExtra("title",title);
 		  		    	            }
 		                            startActivity(mIntent);
 		                        }
 		                    });
 		                    // 往imgViews添加元素,放进广告图片列表里面
 		                    imgViews.add(imgView);
 		                }
 		                
 		                // 获取控件对象
 		                vp_mainadv = (ViewPager) findViewById(R.id.viewPager);
 		                // 开始加载数据
 		                vp_mainadv.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
 		                // 设置一个监听器，当ViewPager中的页面改变时调用
 		                vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());
 		                // One dot is built per ad, then the first is highlighted to match page 0
 		                // set by the adapter.
 		                initDot();
 		                setDotSelected(0);
 		            } else {
 		            	ty_guanggao.setVisibility(View.GONE);
 		            }

 		        }

 		    }

 		};
 		/** ViewPager适配器 */
 	    public class MyAdapter extends PagerAdapter {

 	        // 获取要滑动的控件的数量
 	        public int getCount() {

 	            // Page count comes from list2 while instantiateItem indexes imgViews with the same
 	            // position, so both lists must be the same length.
 	            return list2.size();

 	        }

 	        // 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
 	        public boolean isViewFromObject(View arg0, Object arg1) {
 	            // Each page's key is the ImageView itself, so an identity comparison is enough.
 	            return arg0 == arg1;
 	        }

 	        // 销毁position位置的界面
 	        public void destroyItem(View container, int position, Object object) {
 	            ((ViewPager) container).removeView((View) object);

 	        }

 	        // 当要显示的图片可以进行滑动的时候，我们就需要做出等一系列的更改
 	        public Object instantiateItem(View container, int position) {
 	            ((ViewPager) container).addView(imgViews.get(position));
 	            // The view is added to the pager and returned as its own key, which
 	            // isViewFromObject compares against.
 	            return imgViews.get(position);
 	        }

 	        @Override
 	        public void restoreState(Parcelable state, ClassLoader loader) {

 	        }

 	        @Override
 	        public Parcelable saveState() {
 	            // Returning null means no pager state is kept when the activity is recreated.
 	            return null;
 	        }

 	        @Override
 	        public void startUpdate(View container) {
 	        }

 	        @Override
 	        public void finishUpdate(View container) {
 	        }
 	    }

 	    // 当ViewPager中页面的状态发生改变时调用
 	    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

 	        public void onPageScrollStateChanged(int state) {

 	        }

 	        public void onPageScrolled(int arg0, float arg1, int arg2) {

 	        }

 	        // 当新的页面被选中时调用
 	        public void onPageSelected(int position) {
 	        }
 	    }

 	    /* 每隔固定时间切换广告栏图片 */
 	    private class ScrollTask implements Runnable {

 	        /**
 	         * Runs on the scheduler thread and returns early until the pager has been built. The
 	         * index wraps: with 3 ads it goes 1, 2, 0, 1. The page change itself is posted to
 	         * handler because views may only be touched on the main thread.
 	         */
 	        public void run() {
 	            if (vp_mainadv == null) {
 	            	return; // 广告还没加载，下次再切换
 	            }
 	            synchronized (vp_mainadv) {
 	                System.out.println("currentItem: " + currentItem);
 	                currentItem++;// 切换图片
 	                if (currentItem >= imgViews.size()) {
 	                    currentItem = 0;// 当滑到超过最大值时，跳回到最初位置
 	                }
 	                handler.obtainMessage().sendToTarget();
 	            }

 	        }

 	    }

 	    /**
 	     * Created with the activity on the main thread, so handleMessage runs there and applies
 	     * the currentItem chosen by ScrollTask.
 	     */
 	    private Handler handler = new Handler() {
 	        @Override
 	        public void handleMessage(Message msg) {
 	            vp_mainadv.setCurrentItem(currentItem);
 	        }

 	    };

 	    /**
 	     * 动态添加小圆点
 	     *
 	     */
 	    private void initDot() {
 	        // 获取布局中对象
 	        dot = (LinearLayout) findViewById(R.id.guide_indicator);
 	        // Clears dots from any earlier call so the count matches the current list2.
 	        dot.removeAllViews();
 	        tips = new ImageView[list2.size()];
 	        // 加入小圆点
 	        for (int i = 0; i < tips.length; i++) {
 	            ImageView mImageView = new ImageView(this);
 	            tips[i] = mImageView;
 	            // Each dot is 16 by 16 pixels with 3 pixel margins on the left and right.
 	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
 	                    new ViewGroup.LayoutParams(16, 16));
 	            layoutParams.rightMargin = 3;
 	            layoutParams.leftMargin = 3;
 	            dot.addView(mImageView, layoutParams);
 	        }
 	    }

 	    /**
 	     * 设置选中的点
 	     *
 	     * @param selectItems
 	     */
 	    private void setDotSelected(int selectItems) {
 	        // Does nothing before initDot has run; the index given gets point_select, every other
 	        // dot gets point, and an index outside the array leaves all dots unselected.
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
 	        // A null pager makes ScrollTask return early, removing callbacks drops page changes
 	        // already posted, and a null imgViews makes a late ad reply return early.
 	        vp_mainadv = null;

 	        handler.removeCallbacksAndMessages(null);
 	        handler = null;
 	        imgViews = null;

 	        // System.gc()用于释放内存
 	        System.gc();
 	        super.onDestroy();
 	    }

 	    /**
 	     * Activity进入onStart状态时，开始滚动
 	     */
 	    @Override
 	    protected void onStart() {
 	        // A new executor is made on each start because onStop shuts the previous one down and
 	        // a shut-down executor cannot take new tasks; the first tick comes after 1 second,
 	        // then every 7 seconds.
 	        scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();
 	        scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7,
 	                TimeUnit.SECONDS);
 	        super.onStart();
 	    }

 	    /**
 	     * 当退出Activity是，停止滚动计时
 	     */
 	    @Override
 	    protected void onStop() {
 	        // Stops further ticks while the screen is hidden; the next onStart creates a fresh
 	        // executor.
 	        scheduleExecutorService.shutdown();
 	        super.onStop();
 	    }
}

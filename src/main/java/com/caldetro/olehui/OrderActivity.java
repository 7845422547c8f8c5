/*
 * Shows the signed-in member's orders in four tabs (delivery, appointment, in-store and pay), with
 * an ad carousel above them. The selected tab is kept in the static MyApplication.ordertype as "1"
 * to "4", which refresh, onItemClick and the delete callback all read to decide which list to load
 * or open. Each list request is an HTTP GET to Constant.URL whose "fun" parameter names the server
 * function. All four requests share one callback that parses an OrderListObject, replaces the list
 * field and rebinds the ListView. The carousel is filled once in onCreate; a scheduler started in
 * onStart advances currentItem every 7 seconds and posts to a Handler so the ViewPager is changed
 * on the main thread.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.OrderAdapter;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.ADListObject;
import com.caldetro.olehui.model.AdObject;
import com.caldetro.olehui.model.MerchantObject;
import com.caldetro.olehui.model.OrderListObject;
import com.caldetro.olehui.model.OrderNumListObject;
import com.caldetro.olehui.model.OrderNumObject;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as both click and item-click listener, so the tab clicks arrive in onClick and
 * order-row taps arrive in onItemClick.
 */
public class OrderActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * The four tab labels; tv_news is the placeholder shown in place of the list when a response
	 * holds no orders.
	 */
	private TextView tv_news,tv_outside,tv_reserve,tv_single,tv_pay;
	/**
	 * Ad carousel container, made visible only when the ad response has at least one entry.
	 */
	private FrameLayout ty_guanggao;
	private ListView list_order;
	private OrderAdapter mOrderAdapter;
	private OrderListObject mOrderListObject;
	/**
	 * Rows backing the list view; each order-list response replaces this reference, so onItemClick
	 * positions index into the most recent response.
	 */
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	private ProgressDialog progressDialog = null;
	/**
	 * Order id that the delete confirmation passes to upOrderList; it starts empty.
	 */
	private String id="";
	private String num;
	private TextView tv_refresh;
	private String openid = "";
	private ViewPager vp_mainadv;
	private LinearLayout dot;  
    /**
     * One indicator dot per ad, created by initDot with the same length as list2.
     */
    private ImageView[] tips;  
    /**
     * Carousel page index, written by ScrollTask on the scheduler thread and read by handler on
     * the main thread.
     */
    private int currentItem = 0;  
    private ADListObject mADListObject;
    private ArrayList<AdObject> list2 = new ArrayList<AdObject>();  
    /**
     * One page view per ad, with index n matching list2 index n; MyAdapter hands these same views
     * to the ViewPager.
     */
    private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();  
	private DownloadImage downloadImage = new DownloadImage();
	/**
	 * Records which order type (0 to 3) the detail screen was opened for.
	 */
	private int requestCode = 0;
	private MerchantObject mMerchantObject = null;
	private OrderNumListObject mOrderNumListObject;
	/**
	 * Per-category order counts; only element 0 is read.
	 */
	private ArrayList<OrderNumObject> listNum = new ArrayList<OrderNumObject>();
	/**
	 * Created in onStart and shut down in onStop, so the carousel advances only while the activity
	 * is started.
	 */
	private ScheduledExecutorService scheduleExecutorService;
	/**
	 * 利用handler实现适时更新数据
	 */
	 private Handler handler = new Handler(){  
	        // The handler is built while the activity is constructed on the main thread, so it
	        // runs there and can safely move the ViewPager to the index ScrollTask chose.
	        public void handleMessage(android.os.Message msg) {  
	            vp_mainadv.setCurrentItem(currentItem);
	  
	        };  
	    };  
	 private Handler updateHandler = new Handler(){  
	        @Override
	        public void handleMessage(Message msg) {  
	        }  
	    };  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views by id.
		setContentView(R.layout.activity_order);
		initView();
		// Must run after initView, because it attaches listeners to the views initView found.
		initControl();  
        Utils.getSellers(this);
        // Ads are fetched once per creation, while the order lists and counts are fetched again on
        // every onResume.
        getad();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when a detail screen opened by onItemClick closes, so counts and the
		// current tab's list reload each time the user comes back.
		getMemberOrderNum();
		refresh();
		
	}
	private void initView(){
		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_outside = (TextView) findViewById(R.id.tv_outside);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_single = (TextView) findViewById(R.id.tv_single);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		ty_guanggao = (FrameLayout) findViewById(R.id.ty_guanggao);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		list_order = (ListView) findViewById(R.id.list_order);
		// Starts bound to an empty list; the list callback later installs a new adapter rather
		// than changing this one.
		mOrderAdapter = new OrderAdapter(this, list); 
		list_order.setAdapter(mOrderAdapter);
	}
	
	private void initControl(){
		tv_outside.setOnClickListener(this);
		tv_reserve.setOnClickListener(this);
		tv_single.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		list_order.setOnItemClickListener(this);
		tv_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tab case sets ordertype, gives the tapped tab the bg background with white text and
		// the other three bg2 with txbg1 text, then loads that category. Because ordertype is
		// static, the choice carries over to refresh and to the next visit.
		switch (v.getId()) {
		case R.id.tv_outside:
			MyApplication.ordertype="1";
			tv_outside.setBackgroundColor(getResources().getColor(R.color.bg));
			tv_reserve.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_single.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_pay.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_outside.setTextColor(getResources().getColor(R.color.white));
			tv_reserve.setTextColor(getResources().getColor(R.color.txbg1));
			tv_single.setTextColor(getResources().getColor(R.color.txbg1));
			tv_pay.setTextColor(getResources().getColor(R.color.txbg1));
			getDeliverrderList();
			break;
		case R.id.tv_reserve:
			MyApplication.ordertype="2";
			tv_outside.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_reserve.setBackgroundColor(getResources().getColor(R.color.bg));
			tv_single.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_pay.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_outside.setTextColor(getResources().getColor(R.color.txbg1));
			tv_reserve.setTextColor(getResources().getColor(R.color.white));
			tv_single.setTextColor(getResources().getColor(R.color.txbg1));
			tv_pay.setTextColor(getResources().getColor(R.color.txbg1));
			getAppointmentOrderList();
			break;
		case R.id.tv_single:
			MyApplication.ordertype="3";
			tv_outside.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_reserve.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_single.setBackgroundColor(getResources().getColor(R.color.bg));
			tv_pay.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_outside.setTextColor(getResources().getColor(R.color.txbg1));
			tv_reserve.setTextColor(getResources().getColor(R.color.txbg1));
			tv_single.setTextColor(getResources().getColor(R.color.white));
			tv_pay.setTextColor(getResources().getColor(R.color.txbg1));
			getOrderList();
			break;
		case R.id.tv_pay:
			MyApplication.ordertype="4";
			tv_outside.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_reserve.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_single.setBackgroundColor(getResources().getColor(R.color.bg2));
			tv_pay.setBackgroundColor(getResources().getColor(R.color.bg));
			tv_outside.setTextColor(getResources().getColor(R.color.txbg1));
			tv_reserve.setTextColor(getResources().getColor(R.color.txbg1));
			tv_single.setTextColor(getResources().getColor(R.color.txbg1));
			tv_pay.setTextColor(getResources().getColor(R.color.white));
			getpayOrderList();
			break;
		// Reloads whichever tab ordertype already names; tab colours are left as they are.
		case R.id.tv_refresh:
			refresh();
			break;
		default:
			break;
		}
	}
	
	
	private void getDeliverrderList(){
        // The connectivity result is stored in the shared Constant.NET_STATUS; the request is sent
        // only when connected, otherwise a toast is shown.
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            // Parameters are key/value pairs, e.g. {"fun","getDeliverrderList"} and {"member_id",
            // the signed-in user's id}.
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] p1 = new String[] { "fun", "getDeliverrderList"};
            String[] p2 = new String[] { "member_id",MyApplication.user.getId()};
            params.add(p1);
            params.add(p2);
            HttpConnection mHttpConnection = new HttpConnection();
            // The reply arrives later through orderList_callbackListener, which all four list
            // requests share.
            mHttpConnection.get(Constant.URL, params, orderList_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Shared handler for the four order-list requests: the string "fail" marks a failed request;
	 * otherwise the JSON is parsed and meta's message decides between showing rows and a "no data"
	 * toast.
	 */
	private HttpConnection.CallbackListener orderList_callbackListener = new HttpConnection.CallbackListener() {
        @Override
        public void callBack(final String result) {
        	 Log.d("返回数据", result);
            // Dismisses and clears any progress dialog so a later request can make a new one.
            if (progressDialog != null) {
            	progressDialog.dismiss();
            	progressDialog = null;
            }
            if (!result.equals("fail")) {
                mOrderListObject = JSON.parseObject(result, OrderListObject.class);
                // The list is replaced before meta is checked, so even a non-OK reply changes what
                // onItemClick reads.
                list = mOrderListObject.response;
                if (mOrderListObject.meta.getMsg().equals("OK") ) {
                	if(list.size()>0){
                		tv_news.setVisibility(View.GONE);
                		list_order.setVisibility(View.VISIBLE);
                		// A new adapter is built because the old one still holds the previous list
                		// object.
                		mOrderAdapter = new OrderAdapter(OrderActivity.this, list); 
        				list_order.setAdapter(mOrderAdapter);
                	}else{
                		// Empty but OK response: the placeholder is shown and the list hidden,
                		// e.g. a member with no delivery orders sees only tv_news.
                		tv_news.setVisibility(View.VISIBLE);
                		list_order.setVisibility(View.GONE);
                	}
                }else{
                	Toast.makeText(OrderActivity.this, "无数据", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(OrderActivity.this, "无数据",  Toast.LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * Same as getDeliverrderList except that "fun" is getAppointmentOrderList.
     */
    private void getAppointmentOrderList(){
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] p1 = new String[] { "fun", "getAppointmentOrderList"};
            String[] p2 = new String[] { "member_id",MyApplication.user.getId()};
            params.add(p1);
            params.add(p2);
            HttpConnection mHttpConnection = new HttpConnection();
            mHttpConnection.get(Constant.URL, params, orderList_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Same request shape, with "fun" set to getOrderList for in-store orders.
     */
    private void getOrderList(){
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] p1 = new String[] { "fun", "getOrderList"};
            String[] p2 = new String[] { "member_id",MyApplication.user.getId()};
            params.add(p1);
            params.add(p2);
            HttpConnection mHttpConnection = new HttpConnection();
            mHttpConnection.get(Constant.URL, params, orderList_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Same request shape, with "fun" set to getpayOrderList for the pay tab.
     */
    private void getpayOrderList(){
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] p1 = new String[] { "fun", "getpayOrderList"};
            String[] p2 = new String[] { "member_id",MyApplication.user.getId()};
            params.add(p1);
            params.add(p2);
            HttpConnection mHttpConnection = new HttpConnection();
            mHttpConnection.get(Constant.URL, params, orderList_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks for confirmation; only the positive button sends the delete for the id field, and the
     * negative button just lets the dialog close.
     */
    private void Deldialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
	            .setTitle("确定删除吗？")
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	upOrderList(id);
	                }
	            })
	            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            })
	            .create();
	    alertDialog.show();
	}

	/**
	 * The parameter shadows the id field; the server function upOrderList receives it as "id".
	 */
	private void upOrderList(String id){
			Constant.NET_STATUS = Utils.getCurrentNetWork(this);
			if (Constant.NET_STATUS) {
				ArrayList<String[]> params = new ArrayList<String[]>();
				String[] p1 = new String[] { "fun", "upOrderList"};
				String[] p2 = new String[] { "id",id};
				params.add(p1);
				params.add(p2);
				HttpConnection mHttpConnection = new HttpConnection();
				mHttpConnection.get(Constant.URL, params, upOrderList_callbackListener);
			} else {
				Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
			}
		}
	
	/**
	 * Delete reply: parsed as an OrderListObject; on an OK message it toasts success and reloads
	 * the current tab when ordertype is "1", "2" or "3"; ordertype "4" gets the toast but no
	 * reload.
	 */
	private HttpConnection.CallbackListener upOrderList_callbackListener = new HttpConnection.CallbackListener() {
        @Override
        public void callBack(final String result) {
        	 Log.d("返回数据", result);
            if (progressDialog != null) {
            	progressDialog.dismiss();
            	progressDialog = null;
            }
            if (!result.equals("fail")) {
                mOrderListObject = JSON.parseObject(result, OrderListObject.class);
                list = mOrderListObject.response;
                if (mOrderListObject.meta.getMsg().equals("OK") ) {
                	Toast.makeText(OrderActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                	if(MyApplication.ordertype.equals("1")){
                		getDeliverrderList();
					}else if(MyApplication.ordertype.equals("2")){
						getAppointmentOrderList();
					}else if(MyApplication.ordertype.equals("3")){
						getOrderList();
					}
				} else {
					Toast.makeText(OrderActivity.this, "删除失败", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(OrderActivity.this, "删除失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	
	
	/**
	 * Requests the carousel ads; the reply is handled by getmain_callbackListener.
	 */
	private void getad() {
		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if (Constant.NET_STATUS) {
			ArrayList<String[]> params = new ArrayList<String[]>();
			String[] methodName = new String[] { "fun", "getAddInfo"};
			// This asks for ads of type "2" in the city held in MyApplication.maincity.
			String[] type = new String[] { "type", "2"};
			String[] city = new String[] { "city",MyApplication.maincity};
			params.add(methodName);
			params.add(type);
			params.add(city);
			HttpConnection mHttpConnection = new HttpConnection();
			mHttpConnection.get(Constant.URL, params, getmain_callbackListener);

		} else {
			Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Builds one clickable ImageView per ad, starts its image download, wires its click target,
	 * then binds the ViewPager and the dots.
	 */
	private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener() {
		@Override
		public void callBack(final String v) {
			Log.d("返回数据", v);
			if (imgViews == null) {
				return; // 界面已关闭，广告不再加载
			}
			if (!v.equals("fail")){
				mADListObject = JSON.parseObject(v, ADListObject.class);
				list2 = mADListObject.getResponse();  
				// An empty ad list hides the whole carousel container.
				if (list2.size()>0) {
					ty_guanggao.setVisibility(View.VISIBLE);
					for(int n =0;n<list2.size();n++){
						 final ImageView imgView = new ImageView(OrderActivity.this);  
			                imgView.setClickable(true);
			                // FIT_XY stretches each downloaded image to fill the page regardless
			                // of its aspect ratio.
			                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
							// Both callback forms set the bitmap only when it is non-null, leaving
							// the page blank otherwise; the URL form tags the view with the image
							// URL, the mode form with an empty string.
							downloadImage.addTask(list2.get(n).pic, imgView,new DownloadImage.ImageCallback() {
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
							// Queues and starts the download for this ad before moving to the next
							// one.
							downloadImage.doTask();
			                // Copied into final locals so each page's click listener keeps its own
			                // ad's target.
			                final String url = list2.get(n).url;
			                final String title = list2.get(n).name;
			                final String openid = list2.get(n).openid;// 每张广告图使用自己的商家id
			                imgView.setOnClickListener(new View.OnClickListener() {
		                	public void onClick(final View v) {
		            		Intent mIntent = null;
		            		// An openid that is non-null, not empty and not "0" opens a merchant
		            		// page; the loop scans every seller, so the last one whose id matches
		            		// wins, and with no match mMerchantObject keeps whatever it held
		            		// before (null if never set).
		            		if(openid!=null&&!openid.equals("")&&!openid.equals("0")){
		            			for(int i = 0 ;i<Utils.adSellerlist.size();i++){
		            				if(Utils.adSellerlist.get(i).id.equals(openid)){
		            					mMerchantObject = Utils.adSellerlist.get(i);
		            				}		
		            			}
		            			mIntent = new Intent(OrderActivity.this, MerchantdetailsActivity.class);
		            			mIntent.putExtra("mMerchantObject", mMerchantObject);
		            		}else{
		            			// Any other ad opens AdActivity with the ad's url and name as its
		            			// title.
		            			mIntent = new Intent(OrderActivity.this, AdActivity.class);
		            			mIntent.putExtra("url", url);
		            			mIntent.putExtra("title", title);
		            		}
						    startActivity(mIntent); 
			                    	}
			                    });
			                    // Appended in list2 order, so ViewPager position n shows ad n.
			                    imgViews.add(imgView);
					}
					// The ViewPager is looked up only here, so vp_mainadv stays null until at
					// least one ad arrives, and ScrollTask skips its ticks until then.
					vp_mainadv = (ViewPager) findViewById(R.id.viewPager);  
					vp_mainadv.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器  
			        // 设置一个监听器，当ViewPager中的页面改变时调用  
			        vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());  
			        /**
			         * 初始化加载
			         */
			        initDot();
			        // Marks the first dot as current to match the first page shown.
			        setDotSelected(0);
				}else{
					ty_guanggao.setVisibility(View.GONE);
				}
			}
		}
	};
	
	
	/**
	 * 初始化小圆点 
	 */
	private void initDot() {  
	    // Clears old dots, then adds one 16x16 view per ad with 3 pixels of margin on each side;
	    // three ads give three dots.
	    dot = (LinearLayout) findViewById(R.id.guide_indicator);  
	    dot.removeAllViews();  
	    tips = new ImageView[list2.size()];  
	    for (int i = 0; i < tips.length; i++) {  
	        ImageView mImageView = new ImageView(this);  
	        tips[i] = mImageView;  
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  
	                new ViewGroup.LayoutParams(16, 16));//设置小圆点  
	          
	        layoutParams.rightMargin = 3;  
	        layoutParams.leftMargin = 3;  
	        dot.addView(mImageView, layoutParams);  
	    }  
	}

	
	/**
	 * 设置选中的效果
	 * @param selectItems
	 */
	private void setDotSelected(int selectItems) {  
	    // Gives the dot at selectItems the point_select background and every other dot point; it
	    // does nothing while tips is null, i.e. before initDot has run.
	    if(tips != null){  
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
	 * 适配器
	 *
	 */
	public class MyAdapter extends PagerAdapter{

        /**
         * Page count equals the number of ads, which also equals the size of imgViews after the ad
         * callback.
         */
        @Override  
        public int getCount() {  
            return list2.size();  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;  
        }  
  
        @Override  
        public void finishUpdate(View container) {  
              
        }  
  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
              
              
        }  
  
        @Override  
        public Parcelable saveState() {  
              
            // Returning null means the pager keeps no adapter state across recreation.
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
              
        }  
  
        /**
         * Reuses the prebuilt view for this position instead of creating one; since destroyItem
         * only detaches it, the same view can be added again later.
         */
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager) container).addView(imgViews.get(position));  
              
            return imgViews.get(position);  
        }  
          
        /**
         * Detaches the page from the container but keeps it in imgViews for reuse.
         */
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager) container).removeView((View)object);  
            
        }  
  
    }
	
	/**
	 * All three callbacks are empty, so page changes do not update currentItem or the dots.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

	@Override
	public void onPageScrollStateChanged(int position){  
	}  
	
	@Override  
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
	
	}  
	
	@Override  
	public void onPageSelected(int position) {  
	}  
	}
	
	/**
	 * 执行轮播图切换任务
	 */
	private class ScrollTask implements Runnable {  
	    /**
	     * Runs on the scheduler thread; it advances the index and leaves the actual page change to
	     * handler on the main thread.
	     */
	    @Override
	    public void run() {  
	        if (vp_mainadv == null) {
	        	return; // 广告还没加载，下次再切换
	        }
	        synchronized (vp_mainadv) {  
	            System.out.println("currentItem: " + currentItem);  
	            currentItem++;  
	            // Wraps around: with three ads the index goes 1, 2, then 3 reaches the size and
	            // resets to 0.
	            if (currentItem >= imgViews.size()) {  
	                currentItem = 0;  
	            }  
	            // An empty message is enough, since handleMessage reads currentItem directly
	            // instead of the message contents.
	            handler.obtainMessage().sendToTarget();  
	        }  
	    }  
	} 
	
	
	/**
	 * 销毁所有资源
	 */
	@Override
	protected void onDestroy() {
		   // After this, a late ad reply finds imgViews null and returns early; pending
		   // page-switch messages are removed before handler is released.
		   vp_mainadv=null;
		   handler.removeCallbacksAndMessages(null);
		   list=null;
		   handler=null;
		   imgViews=null; 
		   System.gc();  
		   super.onDestroy();
	}
	
	
	/**
	 * 当Activity显示出来后，每7秒钟切换一次图片显示
	 */
	@Override
	protected void onStart() {
		// A new executor is made on each start because one that has been shut down cannot take new
		// tasks; the first tick comes after 1 second, then one every 7 seconds.
		scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();  
	    scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS); 
		super.onStart(); 
	   
	}
	/**
	 * 当Activity不可见的时候停止切换
	 */
	@Override
	protected void onStop() {
	    // Stops further ticks; onStart creates a new executor when the activity becomes visible
	    // again.
	    scheduleExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * 当Activity返回结果后执行的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the tapped row's paystate globally, then opens OutOrderDetailsActivity with
		// extras by order type: types 1 and 2 send order_id and id, type 3 sends order_id,
		// seller_id and history "0", type 4 sends order_id and history "0"; request codes 0 to 3
		// follow the type.
		MyApplication.paystate = list.get(position).paystate;
		if(MyApplication.ordertype.equals("1")){
			Intent intent = new Intent(this, OutOrderDetailsActivity.class);
			intent.putExtra("order_id", list.get(position).orderid);
			intent.putExtra("id", list.get(position).id);
			requestCode = 0;
			startActivityForResult(intent, requestCode);
		}else if(MyApplication.ordertype.equals("2")){
			Intent intent = new Intent(this, OutOrderDetailsActivity.class);
			intent.putExtra("id", list.get(position).id);
			intent.putExtra("order_id", list.get(position).orderid);
			requestCode = 1;
			startActivityForResult(intent, requestCode);
		}else if(MyApplication.ordertype.equals("3")){
			Intent mIntent = new Intent(this, OutOrderDetailsActivity.class);
			mIntent.putExtra("order_id", list.get(position).orderid);
			mIntent.putExtra("seller_id", list.get(position).seller_id);
			mIntent.putExtra("history", "0");
			requestCode = 2;
			startActivityForResult(mIntent, requestCode);
		}else if(MyApplication.ordertype.equals("4")){
			Intent mIntent = new Intent(this, OutOrderDetailsActivity.class);
			mIntent.putExtra("order_id", list.get(position).orderid);
			mIntent.putExtra("history", "0");
			requestCode = 3;
			startActivityForResult(mIntent, requestCode);
		}
	}
	
	/**
	 * Fetches the member's per-category order counts to label the tabs; called on every onResume.
	 */
	private void getMemberOrderNum(){
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] p1 = new String[] { "fun", "getMemberOrderNum"};
            String[] p2 = new String[] { "member_id",MyApplication.user.getId()};
            params.add(p1);
            params.add(p2);
            HttpConnection mHttpConnection = new HttpConnection();
            mHttpConnection.get(Constant.URL, params,getMemberOrderNum_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * On an OK reply, element 0 of the counts labels each tab as its prefix plus two counts, e.g.
	 * is_deliver 2 and is_deliver1 5 give the prefix followed by "2/5"; the pay tab shows only
	 * is_pay1.
	 */
	private HttpConnection.CallbackListener getMemberOrderNum_callbackListener = new HttpConnection.CallbackListener() {
        @Override
        public void callBack(final String result) {
        	 Log.d("返回数据", result);
            if (!result.equals("fail")) {
            	mOrderNumListObject = JSON.parseObject(result,OrderNumListObject.class);
            	listNum = mOrderNumListObject.response;
                if (mOrderNumListObject.meta.getMsg().equals("OK")) {
                	tv_outside.setText("外卖"+listNum.get(0).is_deliver+"/"+listNum.get(0).is_deliver1);
                	tv_reserve.setText("预订"+listNum.get(0).is_appointment+"/"+listNum.get(0).is_appointment1);
                	tv_single.setText("店内点单"+listNum.get(0).is_order+"/"+listNum.get(0).is_order1);
                	tv_pay.setText("临时支付"+listNum.get(0).is_pay1);
                } else {
                	 Toast.makeText(OrderActivity.this, "数据获取失败",  Toast.LENGTH_LONG).show();
                }
            } else {
            	Toast.makeText(OrderActivity.this, "数据获取失败",  Toast.LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * The four checks compare against distinct values, so at most one request is sent; an
     * ordertype outside "1" to "4" sends none and only the toast appears.
     */
    public void refresh(){
    	Toast.makeText(this, "正在刷新", Toast.LENGTH_LONG).show();
    	if(MyApplication.ordertype.equals("1")){
            getDeliverrderList();
        }
    	
    	if(MyApplication.ordertype.equals("2")){
            getAppointmentOrderList();
        }
    	if(MyApplication.ordertype.equals("3")){
            getOrderList();
        }
    	if(MyApplication.ordertype.equals("4")){
            getpayOrderList();
        }
    }

}

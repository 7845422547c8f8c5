/*
 * Shows a reservation checkout for the cart lines passed in the starting intent, lets the user
 * pick a contact entry and an arrival date and time, and submits the order to the server.
 * Submission is two-staged: setAppointmentOrder creates the order, and its callback sends one
 * setGoodsDianDan request per cart line, counting replies in pendingLines before the app cart is
 * cleared and the details screen opens. On creation the activity also requests banner ads and
 * chains a discount lookup into a points lookup. Every request goes through HttpConnection with
 * its own callback, and the progressDialog field is shared by them as both spinner and in-flight
 * marker. A single-thread executor, started in onStart and shut down in onStop, advances the ad
 * pager every seven seconds through a main-thread Handler.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReserveListActivity extends Activity implements View.OnClickListener

{
	/**
	 * Request code for the login screen; onActivityResult does not act on its result.
	 */
	public static final int REQUSET = 0;
	/**
	 * Result code the contact screen must return for onActivityResult to read the chosen entry;
	 * any other result code is ignored.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	private TextView tv_reserve;//预约金额
	private TextView tv_reserve1;//提示点去添加交易信息
	private ListView lv_pro;//菜品列表
	private Button btn_back;//返回
	private TextView tv_zongji;//总计
	private TextView tv_sname;//商家名称
	private TextView tv_actamount;//优惠信息
	private TextView tv_integral;//积分
	private ArrayList<CommentObject> commetlist = new ArrayList<CommentObject>();
	private TextView tv_dingjin;//订金金额
	private EditText et_remark;//订单备注
	private FrameLayout ty_guanggao;

	private TextView et_peoper;//到店时间
    private String id = "";
    private TextView tv_ts;//订座提醒

    private ProgressDialog progressDialog = null;
    private String order_id = "";
    /**
     * Set to the cart size when the order is created and decremented once per OK reply to a line
     * request; the order counts as submitted only when it reaches zero.
     */
    private int pendingLines = 0;//还没保存的商品行
    private ArrayList<CommentObject> commentObjectlist = new ArrayList<CommentObject>();
    private ArrayList<CartObject> cartlist=new ArrayList<CartObject>();//购物车对象
    /**
     * Order total as a decimal string from the intent; it is parsed for display, checked against
     * the minimum amount and sent to every pricing request, so it must hold a number.
     */
    private String zonge;
	private String seller_id;
	private String name;
    private String openid = "";
    DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Its handleMessage does nothing; the ad carousel uses the separate handler field further
     * down.
     */
    private Handler updateHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    	}
    };
	  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views, and initView must run before
        // the requests below because they read zonge and seller_id from the intent extras it
        // stores.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservelist);
        initView();
        initControl();
        Utils.getSellers(ReserveListActivity.this);
        getad();
        // Also triggers getSalesIntegral from its callback, so the points line depends on this
        // request returning.
        getrealprice();
       
    }
	private void initView()
	{
		tv_reserve=(TextView)findViewById(R.id.tv_reserve);
		tv_reserve1=(TextView)findViewById(R.id.tv_reserve1);
		btn_back=(Button)findViewById(R.id.btn_back);
		tv_zongji=(TextView)findViewById(R.id.tv_zongji);
		tv_sname=(TextView)findViewById(R.id.tv_sname);
		tv_actamount=(TextView)findViewById(R.id.tv_actamount);
		tv_integral=(TextView)findViewById(R.id.tv_integral);
		ty_guanggao=(FrameLayout)findViewById(R.id.ty_guanggao);
		lv_pro=(ListView)findViewById(R.id.lv_pro);
		tv_dingjin=(TextView)findViewById(R.id.tv_dingjin);
		et_remark=(EditText)findViewById(R.id.et_remark);
		et_peoper=(TextView)findViewById(R.id.et_peoper);
		tv_ts=(TextView)findViewById(R.id.tv_ts);
		
		Intent intent=getIntent();
		// The list is taken as passed in the intent and backs the adapter below; setGoodsDianDan
		// later reads each line of this same list by index.
		cartlist=(ArrayList<CartObject> )intent.getSerializableExtra("list");
		zonge=intent.getStringExtra("zonge");

		seller_id=intent.getStringExtra("seller_id");
		
		name=intent.getStringExtra("name");
		
    	 CartAdapter adatper2=new CartAdapter(ReserveListActivity.this,cartlist);
    	 lv_pro.setAdapter(adatper2);
    	 lv_pro.setDividerHeight(0);
    	 // Sizes the list view to all its rows, presumably so it can sit inside a scrolling parent
    	 // without its own scrolling.
    	 Utility.setListViewHeightBasedOnChildren(lv_pro);
    	 tv_ts.setText("提示：起订金额"+MyApplication.sInfos.mini_ount+"元");
    	 tv_sname.setText(name);
    	 double d =Double.valueOf(zonge);  
    	 // With the pattern "##0.00" a total of 85.5 is shown as 85.50 and 0.5 as 0.50.
    	 DecimalFormat decimalFormat=new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
         tv_zongji.setText("总计：￥"+decimalFormat.format(d));
        
		// reserveinfo is application-wide, so a contact chosen earlier in another visit to this
		// screen is shown again here.
		if(!MyApplication.reserveinfo.equals(""))
    	{
    		tv_reserve1.setText(MyApplication.reserveinfo);
    	}
		
	}
	private void initControl()
	{
		tv_reserve.setOnClickListener(this);
		tv_reserve1.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		et_peoper.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
			
		case R.id.et_peoper:
			// Dialog 1 is the date picker; its listener opens dialog 2, the time picker, so both
			// date and time end up in et_peoper.
			showDialog(1);
			break;
		case R.id.tv_reserve:
			// Checks run in order: logged in, contact entry chosen, arrival time filled, total at
			// least the minimum; only when all pass is the order sent.
			if(MyApplication.is_login)//是否登录
			{
				if(!MyApplication.yuyueid.equals(""))//是否输入预约信息
	        	{
					// The first string is the placeholder text of et_peoper, so it counts as no
					// time chosen.
					if(et_peoper.getText().toString().equals("请选择预约到店时间")||et_peoper.getText().toString().equals(""))//是否输入到店时间
					{
						Toast.makeText(ReserveListActivity.this, "请输入到店时间", Toast.LENGTH_LONG).show();
					}
					else
					{
		        		// Both values are parsed as floats; a total equal to mini_ount is not below it
		        		// and is accepted. Non-numeric text throws NumberFormatException.
		        		if(Float.parseFloat(MyApplication.sInfos.mini_ount)<=Float.parseFloat(zonge))//金额不得低于起订金额 
	        			{
		        			setAppointmentOrder();//添加订单
	        			}else
	        			{
	        				Toast.makeText(ReserveListActivity.this, "订单金额不得低于起订金额", Toast.LENGTH_LONG).show();
	        			}
					}
	        	}else
	        	{
	        		Toast.makeText(ReserveListActivity.this, "请选择预约信息", Toast.LENGTH_LONG).show();
	        	}
			}
			else
			{
				Intent mIntent=new Intent(ReserveListActivity.this,LoginActivity.class);
				mIntent.putExtra("is_login", "1");
				startActivityForResult(mIntent,REQUSET);//跳转到登陆页面
			}
			
			break;
		case R.id.tv_reserve1:
			if(MyApplication.is_login)//是否登录
			{
				Intent intent =new Intent(ReserveListActivity.this,ReceivingAddressActivity.class);
				intent.putExtra("is_address", "1");
				startActivityForResult(intent, REQUEST_CODE);//跳转到联系人信息
			}else
			{
				Intent mIntent=new Intent(ReserveListActivity.this,LoginActivity.class);
				mIntent.putExtra("is_login", "1");
				startActivityForResult(mIntent,REQUSET);//跳转到登陆页面
			}
			
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         
        Log.i("", "onActivityResultrequestCode"+requestCode+"\n resultCode="+resultCode);
        // Only the contact screen returning RESULT_CODE (101) is handled; a cancelled pick or the
        // login result leaves the current contact as it was.
        if(requestCode==REQUEST_CODE && resultCode==RESULT_CODE){
        	
        	id=data.getStringExtra("id");
        	// Stored application-wide because the submit check and setAppointmentOrder read the id
        	// from MyApplication, not from the id field.
        	MyApplication.yuyueid=id;
        	String name=data.getStringExtra("name");
        	String tel=data.getStringExtra("tel");
            tv_reserve1.setText("联系人:"+name+"  联系电话:"+tel);
           
            MyApplication.reserveinfo="联系人:"+name+"  联系电话:"+tel;
        }
        super.onActivityResult(requestCode, resultCode, data);
        
    }
	
	private HttpConnection.CallbackListener register_callbackListener = new HttpConnection.CallbackListener()
    {
     public void callBack(final String result)
     {
    	 // Dismissing and nulling the dialog also clears the in-flight marker, so
    	 // setAppointmentOrder can send again after a failed reply.
    	 if (progressDialog != null)
         {
             progressDialog.dismiss();
             progressDialog = null;
         }
    	 
    	 Log.d("返回数据", result);
    	 if (!result.equals("fail")){
    		 // The reply is parsed before the OK check; on success the first element of its
    		 // response carries the server order id that every line request is tagged with.
    		 mCommentListObject = JSON.parseObject(result,CommentListObject.class);
    		commetlist=mCommentListObject.response ;
    		 if(result.indexOf("OK")!=-1){//订单是否添加成功
    			 order_id=commetlist.get(0).orderid;
                
    			 // Each cart line is sent as its own setGoodsDianDan request. They go out back to
    			 // back without waiting for earlier replies; the last line saved ends the order.
    			 pendingLines = cartlist.size();
    			 for(int i = 0;i < cartlist.size(); i++)//循环添加商家订单
                 {
                 	 setGoodsDianDan(i);
                 }
    		 }else
    		 {
    			 Toast.makeText(ReserveListActivity.this,"预订订单提交失败",Toast.LENGTH_LONG).show();
    		 }
    	 
    	  }else
    	  {
    		  Toast.makeText(ReserveListActivity.this,"预订订单提交失败",Toast.LENGTH_LONG).show();
    	  }
    	 }
    };
    private void setAppointmentOrder()
    {	
    	
		// A non-null dialog means a request is still running, so a repeat tap sends nothing; the
		// dialog is cancelable, and cancelling it by hand leaves the field set until a callback
		// clears it.
		if (progressDialog == null)
		{
			
			// The order number is generated locally and sent in the orderid parameter, separately
			// from the id the server returns.
			String orderidss=Utils.getRandomFileName();

			Constant.NET_STATUS = Utils.getCurrentNetWork(this);
			if(Constant.NET_STATUS){
				 
				 ArrayList<String[]> params = new ArrayList<String[]>();
	
				 String []fun={"fun","setAppointmentOrder"};
				 String amounts[]={"amount",zonge};//订单金额
				 // The minimum order amount is sent as the guarantee fee.
				 String guarantee_fees[]={"guarantee_fee",MyApplication.sInfos.mini_ount};
				 String arrangement_ids[]={"appointment_arrangement_id",MyApplication.yuyueid};//预约信息id
				 String member_ids[]={"member_id",MyApplication.user.getId()};//用户id
				 String seller_ids[]={"seller_id",seller_id};//商家id
				 String orderids[]={"orderid",orderidss};//订单号
				 String remarks[]={"remark",et_remark.getText().toString()};//备注
				 // Arrival time is sent exactly as shown, in the date and time format built by the
				 // picker dialogs.
				 String times[]={"time",et_peoper.getText().toString()};//到店时间
				 params.add(fun);
				 params.add(amounts);
				 params.add(guarantee_fees);
				 params.add(arrangement_ids);
				 params.add(member_ids);
				 params.add(seller_ids);
				 params.add(orderids);
				 params.add(remarks);
				 params.add(times);
				  progressDialog = ProgressDialog.show(this, null,"正在加载", false);
		           progressDialog.setCancelable(true);
				new HttpConnection().get(Constant.URL,params,register_callbackListener);	
			}else{
				Toast.makeText(ReserveListActivity.this,"请检查网络连接状态",Toast.LENGTH_LONG).show();
			}
			
	    }
    }
    private HttpConnection.CallbackListener setGoodsDianDan_callbackListener = new HttpConnection.CallbackListener()
    {
     public void callBack(final String result)
     {
    	 Log.d("返回数据", result);
    	 if (progressDialog != null)
         {
             progressDialog.dismiss();
             progressDialog = null;
         }
    	 // Any line that fails, or any reply of "fail", shows a toast without decrementing
    	 // pendingLines, so the counter never reaches zero and the screen does not move on.
    	 if (!result.equals("fail")){

    		 if(result.indexOf("OK")==-1){//是否提交不成功
    			 Toast.makeText(ReserveListActivity.this,"订单提交失败",Toast.LENGTH_LONG).show();
    		 }else if(--pendingLines == 0){//商品行全部保存后才算提交成功
                 MyApplication.myCart.clear();
                     
    	      Toast.makeText(ReserveListActivity.this,"订单提交成功，等待商家确认",Toast.LENGTH_LONG).show();
           
    	    Intent mIntent = new Intent(ReserveListActivity.this,OutOrderDetailsActivity.class);
 	        mIntent.putExtra("order_id",order_id);
 	        startActivity(mIntent);
 	        finish();
    		 }
    	 
    	  }else
    	  {
    		  Toast.makeText(ReserveListActivity.this,"订单提交失败",Toast.LENGTH_LONG).show();
    	  }
    	 }
    };
    private void setGoodsDianDan(int i)//商家订单信息
    {	
    	
		
	
		String price = "";
		// A non-empty newprice wins over price: price 30 with newprice "" sends 30, while newprice
		// 25 sends 25.
		if(cartlist.get(i).newprice.equals("")){
			price = cartlist.get(i).price;
		}else{
			price=cartlist.get(i).newprice;
		}

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if(Constant.NET_STATUS){
			 
			 ArrayList<String[]> params = new ArrayList<String[]>();
			 String []fun={"fun","setGoodsDianDan"};
			 String orderids[]={"orderid",order_id};
			 String good_ids[]={"good_id",cartlist.get(i).id};
			 String goods_names[]={"goods_name",cartlist.get(i).name};
			 String quantities[]={"quantity",cartlist.get(i).count};
			 String prices[]={"price",price};
			 
			 params.add(fun);
			 params.add(orderids);
			 params.add(good_ids);
			 params.add(goods_names);
			 params.add(quantities);
			 params.add(prices);
			 
			 // Only the first line creates a dialog; the first reply dismisses it, so later lines
			 // run without one.
			 if (progressDialog == null) {
			  progressDialog = ProgressDialog.show(this, null,"正在加载", false);
	           progressDialog.setCancelable(true);
			 }
			// If the network check fails for a line, no request is sent for it and pendingLines
			// stays above zero.
			new HttpConnection().get(Constant.URL,params,setGoodsDianDan_callbackListener);	
		}else{
			Toast.makeText(ReserveListActivity.this,"请检查网络连接状态",Toast.LENGTH_LONG).show();
		}
			
	    
    }
    private CommentListObject mCommentListObject;
    private CommentListObject commentListObject;
    /**
     * Sends the seller id, order total and type "1", shows a spinner, and hands the reply to
     * getrealprice_callbackListener.
     */
    private void getrealprice() {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if(Constant.NET_STATUS){
			 
			 ArrayList<String[]> params = new ArrayList<String[]>();
			 String []fun={"fun","getrealprice"};
			 String sellerids[]={"sellerid",seller_id};//商家ID
			 String moneys[]={"money",zonge};//订单金额
			 String types[]={"type","1"};//订单类型设置
			 params.add(fun);
			 params.add(moneys);
			 params.add(types);
			 params.add(sellerids);
			  // Assigned without the null check used by setAppointmentOrder, so a dialog already
			  // shown at this point would be replaced rather than reused.
			  progressDialog = ProgressDialog.show(this, null,"正在加载", false);
	           progressDialog.setCancelable(true);
				new HttpConnection().get(Constant.URL,params,getrealprice_callbackListener);	
		}else{
			Toast.makeText(ReserveListActivity.this,"请检查网络连接状态",Toast.LENGTH_LONG).show();
		}
		
	}
    private HttpConnection.CallbackListener getrealprice_callbackListener = new HttpConnection.CallbackListener(){
    	
    	@Override
   	    public void callBack(final String result) {
		 Log.d("返回数据", result);
		 if (progressDialog != null)
         {
             progressDialog.dismiss();
             progressDialog = null;
         }
		
    	 if (!result.equals("fail")){
    		commentListObject = JSON.parseObject(result,CommentListObject.class);
    		commentObjectlist=commentListObject.response ;
    		
    		if(commentObjectlist.size()>0)
    		{
    			
    				// A price_send of "85" shows the line as 折扣:85%; an empty value or "0" leaves
    				// the line's visibility as the layout set it.
    				if(commentObjectlist.get(0).price_send!=null
    						&&!commentObjectlist.get(0).price_send.equals("")&&
    						!commentObjectlist.get(0).price_send.equals("0"))
    				{
    					tv_actamount.setVisibility(View.VISIBLE);
    					tv_actamount.setText("折扣:"+commentObjectlist.get(0).price_send+"%");
    				}
   
    		}else
    		{
    			// Only an empty response hides the discount line.
    			tv_actamount.setVisibility(View.GONE);
    		}
    		
    		
    	 }
    			 
    			 // Runs after every reply, "fail" included, so the points lookup always follows
    			 // the discount lookup.
    			 getSalesIntegral();//获取最大积分支付金额
        }
    };
	
    /**
     * Same parameters as getrealprice, with seller_id as the key, and no spinner of its own.
     */
    private void getSalesIntegral() {

		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if(Constant.NET_STATUS){
			 
			 ArrayList<String[]> params = new ArrayList<String[]>();
			 String []fun={"fun","getSalesIntegral"};
			 String seller_ids[]={"seller_id",seller_id};//商家ID
			 String moneys[]={"money",zonge};//订单金额
			 String types[]={"type","1"};//订单类型设置
			 params.add(fun);
			 params.add(seller_ids);
			 params.add(moneys);
			 params.add(types);
			
			new HttpConnection().get(Constant.URL,params,getSalesIntegral_callbackListener);	
		}else{
			Toast.makeText(ReserveListActivity.this,"请检查网络连接状态",Toast.LENGTH_LONG).show();
		}
		
	}
	private HttpConnection.CallbackListener getSalesIntegral_callbackListener = new HttpConnection.CallbackListener(){
    	
    	@Override
   	    public void callBack(final String result) {
		 Log.d("返回数据", result);
    	 if (!result.equals("fail")){
    		commentListObject = JSON.parseObject(result,CommentListObject.class);
    		commentObjectlist=commentListObject.response ;
    		
    		if(commentObjectlist.size()>0)
    		{
    			
    				if(commentObjectlist.get(0).integral!=null
    						&&!commentObjectlist.get(0).integral.equals("")&&
    						!commentObjectlist.get(0).integral.equals("0"))
    				{
    					tv_integral.setVisibility(View.VISIBLE);
    				// Points allowed = integral × total / 100, rounded down: integral 10 and total
    				// 85.5 give 855.0 / 100 = 8.55, shown as 8. Dividing by 100 always ends in a
    				// finite decimal, so the unscaled divide cannot throw for non-terminating
    				// results.
    				BigDecimal b1 = new BigDecimal( commentObjectlist.get(0).integral);  
    			    BigDecimal b2 = new BigDecimal(zonge);  
    			    BigDecimal b3 = b1.multiply(b2);  
    			    double d = b3.divide(new BigDecimal( 100)).doubleValue();//计算金额

    					tv_integral.setText("最多可用:"+(int)Math.floor(d)+"个积分支付部分订单金额");
    				}
   
    		}else
    		{
    			tv_integral.setVisibility(View.GONE);
    		}
    		
    		
    	 }
        }
    };
    
   
  //拿到广告
 	private void getad() {
 		// Requests channel ads of type 8 for the current city, channel and seller held in
 		// MyApplication; the reply builds the carousel in getmain_callbackListener.
 		Constant.NET_STATUS = Utils.getCurrentNetWork(this);
		if(Constant.NET_STATUS){
			 
			 ArrayList<String[]> params = new ArrayList<String[]>();
			 String []fun={"fun","getSellerChannelAdInfo"};
			 String types[]={"type","8"};
			 String cities[]={"city",MyApplication.maincity};
			 String channelids[]={"channelid",MyApplication.channelid};
			 String seller_ids[]={"seller_id",MyApplication.seller_id};
			 params.add(fun);
			 params.add(types);
			 params.add(cities);
			 params.add(channelids);
			 params.add(seller_ids);
			new HttpConnection().get(Constant.URL,params,getmain_callbackListener);	
		}else{
			Toast.makeText(ReserveListActivity.this,"请检查网络连接！",Toast.LENGTH_LONG).show();
		}
 		
 	}
    private ViewPager vp_mainadv;
	private LinearLayout dot;// 指示灯
	/**
	 * One dot per ad, rebuilt by initDot whenever ads are loaded.
	 */
	private ImageView[] tips;// 定义数组 包含的数量相当于有多少个小圆点，数组的长度
	/**
	 * Index of the ad shown; written by ScrollTask on the executor thread and read by the handler
	 * on the main thread.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduleExecutorService;
	private ArrayList<AdObject> list2 = new ArrayList<AdObject>();
	private ADListObject mADListObject;
	private Handler handler = new Handler()
	{
		// Runs on the main thread, where the ViewPager must be changed; ScrollTask only posts an
		// empty message here.
		public void handleMessage(Message msg)
		{
			// 切换到当前广告
			vp_mainadv.setCurrentItem(currentItem);
		}
	};
	private HttpConnection.CallbackListener getmain_callbackListener = new HttpConnection.CallbackListener(){
    	
    	@Override
   	    public void callBack(final String v) {
		 Log.d("返回数据", v);
		 // onDestroy sets imgViews to null, so a reply that arrives after the screen closes stops
		 // here instead of building views.
		 if (imgViews == null) {
		 	return; // 界面已关闭，广告不再加载
		 }
    	 if (!v.equals("fail")){
    		 mADListObject = JSON.parseObject(v,ADListObject.class);
    		
    		 list2 =mADListObject.getResponse();
    		 //广告设置
    		 if(list2.size() > 0)//服务器取得的广告数目
    			{
    				 ty_guanggao.setVisibility(View.VISIBLE);
        		
        		   // One clickable image view is built per ad, filled by the downloader's
        		   // callbacks and appended to imgViews, which the pager adapter reads by
        		   // position.
        		   for (int i = 0; i < list2.size(); i++) {
        			final ImageView imgView = new ImageView(ReserveListActivity.this);
        				imgView.setClickable(true);
        			   
        				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        				downloadImage.addTask(list2.get(i).pic, imgView,new DownloadImage.ImageCallback() {       
    		                @Override
    		                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
    		                     if(imageBitmap!=null)
    		                    {
    		                    	imgView.setImageBitmap(imageBitmap);
    		                    	// The tag holds the URL for network loads. The callback below clears it
    		                    	// for the other load path.
    		                    	imgView.setTag(imageUrl);
    		                    }
    		                }
    		                @Override
    		               public void imageLoaded(Bitmap imageBitmap,
    		                            DownloadImageMode callBackTag) {
    		                     if(imageBitmap!=null)
    		                    {
    		                    	imgView.setImageBitmap(imageBitmap);
    		                    	imgView.setTag("");
    		                    }
    		               }});
        			   downloadImage.doTask();
        			   //判断点击事件
        			   
        			    final String url=list2.get(i).url;
         				final String title=list2.get(i).name;
         				// Captured per image, so each ad opens its own seller; this local hides
         				// the activity field of the same name.
         				final String openid = list2.get(i).openid;// 每张广告图使用自己的商家id
         				imgView.setOnClickListener(new View.OnClickListener() {
         					@Override
         					public void onClick(View v) {
         						Intent mIntent;
         						MerchantObject mMerchantObject =null;
         						// A non-empty openid other than "0" opens the merchant screen;
         						// otherwise the ad's url and title open AdActivity.
         						if(openid !=null&&!openid.equals("")&&!openid.equals("0"))//判断有没此商家存在
         						{
         							// The whole list is scanned and the last match wins; with no
         							// match the merchant screen receives a null object.
         							for(int i = 0;i < Utils.adSellerlist.size(); i++)
         							{
         								if(Utils.adSellerlist.get(i).id.equals(openid))
         								{
         									mMerchantObject = Utils.adSellerlist.get(i);
         								}
         							}
         							mIntent = new Intent(ReserveListActivity.this,MerchantdetailsActivity.class);
         					        mIntent.putExtra("mMerchantObject",mMerchantObject);	
         						}else
         						{
         							mIntent = new Intent(ReserveListActivity.this,AdActivity.class);
         					        mIntent.putExtra("url", url);
         					        mIntent.putExtra("title", title);	
         						}
         						
         				         
         						startActivity(mIntent);// 跳转到url相对应的界面

         					}
         				});
        			  
        				imgViews.add(imgView);// 把imgview 都加到集合里面
        			}
        			// 设置资源ID
        			vp_mainadv =(ViewPager)findViewById(R.id.viewPager);
        			// The adapter takes its page count from list2 and its views from imgViews, so
        			// both must hold the same number of ads.
        			vp_mainadv.setAdapter(new MyAdapter());// 设置填充器 跟listview一样有个适配器，这里是填充器
        			// The listener's methods are empty, so the dot highlight set just below does
        			// not follow page changes.
        			vp_mainadv.setOnPageChangeListener(new MyPageChangeListener());// 设置监听
        			initDot();
        			setDotSelected(0);
        		   
        	    }else
        	    {
        	    	ty_guanggao.setVisibility(View.GONE);
        	    }
    	 }
    }};
	private void initDot()
	{
		dot = (LinearLayout)findViewById(R.id.guide_indicator);
		// Clearing first keeps a second ad reply from adding a second row of dots.
		dot.removeAllViews();
		tips = new ImageView[list2.size()]; //定义数组个数
		for (int i = 0; i < tips.length; i++)
		{
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;
			// Each dot is 16 by 16 pixels with 3 pixels on each side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(16, 16)); 
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			dot.addView(mImageView, layoutParams);
		}
	}
	/**
	 * Gives the dot at selectItems the selected drawable and every other dot the plain one; does
	 * nothing before initDot has built the dots.
	 */
	private void setDotSelected(int selectItems)
	{
		if (tips != null)
		{
			for (int i = 0; i < tips.length; i++)
			{
				if (i == selectItems)
				{
					tips[i].setBackgroundResource(R.drawable.point_select);
				}
				else
				{
					tips[i].setBackgroundResource(R.drawable.point);
				}
			}
		}
	}
	/**
	 * Pages are the prebuilt image views, added to the pager when shown and removed when
	 * destroyed, so each page object is its own view.
	 */
	public class MyAdapter extends PagerAdapter
	{
		/**
		 * @description 获得页面的总数
		 */
		@Override
		public int getCount()
		{
			return list2.size();
		}

		/**
		 * @description 获得相应位置上的View
		 * @param arg0
		 * view 容器
		 * @param position
		 * 位置
		 */
		// 第一个参数是view 第2个参数是整型的值
		@Override
		public Object instantiateItem(View arg0, int position)
		{
			((ViewPager)arg0).addView(imgViews.get(position));// 叠加的效果,view位置的自增长；跟listview一样
			return imgViews.get(position); // 同 listview
		}

		/**
		 * @param arg0
		 * 容器
		 * @param arg1
		 * 位置
		 * @param arg2
		 * 对象
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			// 删除当前布局
			((ViewPager)arg0).removeView((View)arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Pages are compared by identity because instantiateItem returns the view itself as
			// the page key.
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * @description 当页面被滑动时会调用此方法
		 * 
		 * @param arg0
		 * 页面位置
		 * @param arg1
		 * 滑动页面的百分比
		 * @param arg2
		 * 屏幕的像素位置
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		/**
		 * @description 当新的页面被选中时调用
		 * @param arg0
		 * 选了第几张图片为参数
		 */
		@Override
		public void onPageSelected(int arg0)
		{
		}

		/**
		 * @description 页面滑动效果 滑动状态改变时调用
		 * @param arg0
		 * 返回状态值，这里丢弃就好。
		 */
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	}

	/**
	 * Moves currentItem forward by one and wraps at the number of images, so with three ads it
	 * goes 0, 1, 2, 0; the page change itself is done by the handler.
	 */
	private class ScrollTask implements Runnable // 创建Runnable
	{

		@Override
		public void run()
		{
			// The executor starts in onStart, before the ad reply has created the pager, so early
			// runs skip.
			if (vp_mainadv == null) {
				return; // 广告还没加载，下次再切换
			}
			synchronized (vp_mainadv)
			{
				System.out.println("currentItem: " + currentItem);
				currentItem = currentItem + 1; // 让currentItem自增。
				if (currentItem >= imgViews.size())
				{
					currentItem = 0; // 回到第1张广告
				}
				// Posting a message keeps ViewPager changes on the main thread, since this task
				// runs on the executor thread.
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();// 图片的集合
	private DownloadImage downloadImage = new DownloadImage();// 图片下载器
	
	@Override
	protected void onDestroy()
	{
		// Clearing the pager and images lets a running ScrollTask and a late ad reply return
		// early, and removing messages stops queued page switches.
		vp_mainadv = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;
		imgViews = null;
		try
		{

			// Callbacks null the dialog once they finish, so it may already be null here; the
			// catch covers that case and any dismiss failure.
			progressDialog.dismiss();

		}
		catch (Exception e)
		{
			System.out.println("myDialog取消，失败！");
		}
		System.gc();

		super.onDestroy();
	}
	/**
	 * 界面可见时开始定时轮播广告。
	 */
	@Override
	protected void onStart()
	{
		// A new executor is made on each start because onStop shuts down the previous one, and a
		// shut-down executor cannot be reused.
		scheduleExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 线程调度器实现定时任务。每隔7秒，执行一次。主要利用Executors。
		scheduleExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * 在用户不可见时，停止轮播。
	 */
	@Override
	protected void onStop()
	{
		scheduleExecutorService.shutdown();
		super.onStop();
	}
	/**
	 * Builds the date picker for id 1 and the time picker for id 2, both opened through
	 * showDialog; the activity keeps each dialog after the first call, so its starting values come
	 * from when it was first built.
	 */
	protected Dialog onCreateDialog(int id)

	{

		Dialog dialog = null;

		switch (id)

		{

		case 1:

			final Calendar calendar = Calendar.getInstance();

			DatePickerDialog.OnDateSetListener dateListener =new DatePickerDialog.OnDateSetListener()

			{

				public void onDateSet(DatePicker datePicker, int year,int month, int day)

				{

					// The month from the picker starts at 0, so month index 2 and day 5 become
					// /03/05; this replaces any earlier date and time.
					String str = String.format("%d/%02d/%02d", year,month +1, day);

					et_peoper.setText(str);
					showDialog(2);

				}

			};

			dialog =new DatePickerDialog(this, dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			break;

			case 2:

				final Calendar ca = Calendar.getInstance();

				TimePickerDialog.OnTimeSetListener timeListener =new TimePickerDialog.OnTimeSetListener()

				{

					public void onTimeSet(TimePicker arg0, int arg1, int arg2)

					{
                      // The time is appended only if the text has no colon yet; for 9 hours and 5
                      // minutes it adds " 09:05" after the date.
                      if(et_peoper.getText().toString().indexOf(":")==-1)
                      {
						String str = String.format("%02d:%02d", arg1, arg2);
						et_peoper.setText(et_peoper.getText().toString()+" "+str);
                      }
					}

				};
				// The last argument selects the 24-hour clock.
				dialog =new TimePickerDialog(this, timeListener,ca.get(Calendar.HOUR_OF_DAY),ca.get(Calendar.MINUTE), true);

				break;

			default:
				break;

		}

		return dialog;

		}
}

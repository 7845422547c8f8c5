/*
 * Binds each OrderObject to an item_order row with its order number, merchant name and address,
 * amount and creation time behind fixed labels, plus a status text. The status comes from the
 * order's orderstate code "1" to "10" combined with the static MyApplication.ordertype. The same
 * list therefore renders differently depending on the value that static field holds at bind time.
 * Each row's share TextView opens a OnekeyShare dialog with fixed content on the adapter's
 * Context. Rows are recycled through a Holder kept in the view's tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.model.OrderObject;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	/**
	 * Stores the caller's list by reference; getCount and getView read it directly on every call.
	 */
	public OrderAdapter(Context ctx, ArrayList<OrderObject> li) {
		mContext = ctx;
		 list = li;
		 inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 Holder mHolder=null;
	        if(convertView==null){
	        	   mHolder = new Holder();
	              convertView = inflater.inflate(R.layout.item_order, null);
	              mHolder.tv_oid=(TextView)convertView.findViewById(R.id.tv_oid);
	              mHolder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
	              mHolder.tv_sname=(TextView)convertView.findViewById(R.id.tv_sname);
	              mHolder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
	              mHolder.tv_pic=(TextView)convertView.findViewById(R.id.tv_pic);
	              mHolder.tv_pic1=(TextView)convertView.findViewById(R.id.tv_pic1);
	              mHolder.tv_times=(TextView)convertView.findViewById(R.id.tv_times);
	              mHolder.tv_share=(TextView)convertView.findViewById(R.id.tv_share);
	              convertView.setTag(mHolder);
	        }
	        else {
	                mHolder=(Holder)convertView.getTag();
	        }
	        // Each text is reset on every bind because convertView may still hold another order's
	        // values.
	        mHolder.tv_oid.setText("订单号："+list.get(position).orderid);
	        mHolder.tv_sname.setText("商家："+list.get(position).name);
	        mHolder.tv_address.setText("商家地址："+list.get(position).address);
	        mHolder.tv_pic.setText("￥"+list.get(position).amount);
	        mHolder.tv_times.setText("下单时间："+list.get(position).create_time);
	        // When ordertype is "4", every matched state shows the payment-failed text except "6",
	        // which shows payment success. Otherwise each state has its own label, and ordertype
	        // "3" changes only state "1". For example, orderstate "6" with ordertype "2" shows the
	        // completed label. An orderstate outside "1" to "10" sets no text, so a recycled row
	        // keeps the status of the order it showed before; orderstate must be non-null.
	        if(list.get(position).orderstate.equals("1"))
	        {
	        	// ordertype is read during each bind, not captured in the constructor, so changing
	        	// it and refreshing the list relabels every row.
	        	if(MyApplication.ordertype.equals("3"))
	        		mHolder.tv_state.setText("待商家供货");
	        	else if(MyApplication.ordertype.equals("4"))
	        		mHolder.tv_state.setText("支付失败");
	        	else
	        		mHolder.tv_state.setText("商家待确认");
	        }
	        else if(list.get(position).orderstate.equals("2"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("商家已拒绝");
	        }
	        else if(list.get(position).orderstate.equals("3"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("已取消");
	       
	        }
	        else if(list.get(position).orderstate.equals("4"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("商家已取消");
	        }
	        else if(list.get(position).orderstate.equals("5"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("待支付");
	        }
	        else if(list.get(position).orderstate.equals("6"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付成功");
	        	 else
	        		 mHolder.tv_state.setText("已完成");
	        }
	        else if(list.get(position).orderstate.equals("7"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("订单过期");
	        }
	        else if(list.get(position).orderstate.equals("8"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("待发货");
	        	 
	        }
	        else if(list.get(position).orderstate.equals("9"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("待签收");
	        }
	        else if(list.get(position).orderstate.equals("10"))
	        {
	        	 if(MyApplication.ordertype.equals("4"))
	        		 mHolder.tv_state.setText("支付失败");
	        	 else
	        		 mHolder.tv_state.setText("待到店签收");
	        }
	  
	        // A new listener is attached on every bind, replacing the one from the row's earlier
	        // use. It captures nothing from the order, so each row shares identical content.
	        mHolder.tv_share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					 OnekeyShare oks = new OnekeyShare();
		                // 关闭sso授权
		                oks.disableSSOWhenAuthorize();
		           
		                	 oks.setTitle("o乐汇");
			                 // titleUrl是标题的网络链接
			                 oks.setTitleUrl("http://www.sample-mall.example");
			                 // text是分享文本
			                 oks.setText("亲，体验下O乐汇——多类目/全功能的O2O线上线下交易平台。优惠多便利多乐趣更多！");
			                 oks.setUrl("http://www.sample-mall.example");
			                 // comment是我对这条分享的评论
			                 oks.setComment("亲，体验下O乐汇——多类目/全功能的O2O线上线下交易平台。优惠多便利多乐趣更多！");
			                 // site是分享此内容的网站名称
			                 oks.setSite("o乐汇");
			                 // siteUrl是分享此内容的网站地址
			                 oks.setSiteUrl("http://www.sample-mall.example");
			                 // show presents the share UI using the Context passed to the
			                 // constructor.
			                 oks.show(mContext);
					                 
					
				}
			});

	        return convertView;
	}
	
	  private void sendSMS(String smsBody)
	    {      
	        Uri smsToUri = Uri.parse("smsto:");      
	        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);   
	        sendIntent.putExtra("sms_body", smsBody);      
	        mContext.startActivity(sendIntent);         
	    }


	/**
	 * Caches the row's child views, which are looked up once per inflated row.
	 */
	class Holder
	{
		TextView tv_oid;
		TextView  tv_state;
		TextView tv_sname;
		TextView tv_address;
		TextView tv_pic;
		TextView tv_pic1;
		TextView tv_times;
		TextView tv_share;
		TextView tv_time;
	
	}
}

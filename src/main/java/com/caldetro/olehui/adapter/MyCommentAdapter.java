/*
 * Binds each OrderObject in a list to an item_mycomment row showing the order number, category
 * ratings, overall rating, comment text, name and creation time. getView inflates a row only when
 * the ListView offers no recycled view. It caches that row's TextViews in a Holder stored as the
 * view's tag, then refills the fields from the object at that position. The environment, service
 * and distribution ratings are each shown with a companion TextView, and the pair is hidden when
 * the rating string is exactly "0.0".
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.OrderObject;
import com.caldetro.olehui.utils.CircularImage;

import java.util.ArrayList;

public class MyCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<OrderObject> list = new ArrayList<OrderObject>();
	/**
	 * Keeps the caller's list itself rather than a copy, replacing the initialised empty list, so
	 * later changes to that list reach the rows once the ListView is told the data changed.
	 */
	public MyCommentAdapter(Context ctx, ArrayList<OrderObject> li) {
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
		// The row's position doubles as its id, so an id follows the slot, not the order, if the
		// list is reordered.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 Holder mHolder=null;
	        if(convertView==null){
	        	   mHolder = new Holder();
	              convertView = inflater.inflate(R.layout.item_mycomment, null);
	              mHolder.tv_mname=(TextView)convertView.findViewById(R.id.tv_mname);
	              mHolder.tv_pinzhi=(TextView)convertView.findViewById(R.id.tv_pinzhi);
	              mHolder.tv_huanjing=(TextView)convertView.findViewById(R.id.tv_huanjing);
	              mHolder.tv_fuwu=(TextView)convertView.findViewById(R.id.tv_fuwu);
	              mHolder.tv_jun=(TextView)convertView.findViewById(R.id.tv_jun);
	              mHolder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
	              mHolder.tv_avg=(TextView)convertView.findViewById(R.id.tv_avg);
	              mHolder.tv_sname=(TextView)convertView.findViewById(R.id.tv_sname);
	              mHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
	              mHolder.tv_ps=(TextView)convertView.findViewById(R.id.tv_ps);
	              mHolder.tv_hj=(TextView)convertView.findViewById(R.id.tv_hj);
	              mHolder.tv_fw=(TextView)convertView.findViewById(R.id.tv_fw);
	              convertView.setTag(mHolder);
	              
	        }
	        else {
	                // A recycled view carries the Holder set when it was inflated, since this
	                // adapter has a single view type.
	                mHolder=(Holder)convertView.getTag();
	        }
	        mHolder.tv_mname.setText("订单号:"+list.get(position).orderid);
	        mHolder.tv_pinzhi.setText(list.get(position).rating_quality);
	        // The test is on the exact text "0.0", so a value such as "0" or "0.00" stays visible,
	        // and the field must be non-null. Both branches set visibility because a recycled row
	        // may have been hidden for an earlier item.
	        if(list.get(position).rating_environment.equals("0.0"))
	        {
	        	mHolder.tv_huanjing.setVisibility(View.GONE);
	        	mHolder.tv_hj.setVisibility(View.GONE);
	        }
	        else
	        {
	        	mHolder.tv_huanjing.setVisibility(View.VISIBLE);
	        	mHolder.tv_hj.setVisibility(View.VISIBLE);
	        	mHolder.tv_huanjing.setText(list.get(position).rating_environment);
	        }
	        if(list.get(position).rating_service.equals("0.0"))
	        {
	        	mHolder.tv_fuwu.setVisibility(View.GONE);
	        	mHolder.tv_fw.setVisibility(View.GONE);
	        }
	        else
	        {
	        	mHolder.tv_fuwu.setVisibility(View.VISIBLE);
	        	mHolder.tv_fw.setVisibility(View.VISIBLE);
	        	mHolder.tv_fuwu.setText(list.get(position).rating_service);
	        }
	        if(list.get(position).rating_distribution.equals("0.0"))
	        {
	        	mHolder.tv_jun.setVisibility(View.GONE);
	        	mHolder.tv_ps.setVisibility(View.GONE);
	        }
	        else
	        {
	        	mHolder.tv_jun.setVisibility(View.VISIBLE);
	        	mHolder.tv_ps.setVisibility(View.VISIBLE);
	        	 mHolder.tv_jun.setText(list.get(position).rating_distribution);
	        }
	        
	        mHolder.tv_comment.setText(list.get(position).comment);
	        mHolder.tv_avg.setText(list.get(position).rating);
	        mHolder.tv_sname.setText(list.get(position).name);
	        mHolder.tv_time.setText(list.get(position).create_time);
	        return convertView;
	}


	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class Holder
	{	
		CircularImage img;
		TextView  tv_pinzhi;
		TextView tv_mname;
		TextView tv_huanjing;
		TextView tv_fuwu;
		TextView tv_jun;
		TextView tv_comment;
		TextView tv_avg;
		TextView tv_sname;
		TextView tv_time;
		TextView tv_ps;
		TextView tv_hj;
		TextView tv_fw;
	}
}

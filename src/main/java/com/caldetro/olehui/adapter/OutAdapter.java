/*
 * Binds AddressObject entries as steps in an item_out list, showing each step's content with its
 * creation time and a tv_flows label chosen from is_step. Only the first row shows tv_xia. The
 * static MyApplication.paystate, read on every bind, replaces the label on all rows when it is
 * "3".
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.model.AddressObject;

import java.util.ArrayList;

public class OutAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<AddressObject> list = new ArrayList<AddressObject>();
	public OutAdapter(Context ctx, ArrayList<AddressObject> li) {
		mContext = ctx;
		 // The caller's list is kept by reference and read on each getCount and getView call.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		 Holder mHolder=null;
	        if(convertView==null){
	        	   mHolder = new Holder();
	              convertView = inflater.inflate(R.layout.item_out, null);
	              mHolder.tv_flows=(TextView)convertView.findViewById(R.id.tv_flows);
	              mHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
	              mHolder.tv_xia=(TextView)convertView.findViewById(R.id.tv_xia);

	              convertView.setTag(mHolder);
	        }
	        else {
	                mHolder=(Holder)convertView.getTag();
	        }
	        // Only is_step "1" and "2" set an action label here; other steps clear it. is_step must be
	        // non-null.
	        if(list.get(position).is_step.equals("1"))
	        {
	        	mHolder.tv_flows.setText("取消订单");
	        }
	        else if(list.get(position).is_step.equals("2"))
	        {
	        	mHolder.tv_flows.setText("查看订单内容");
	        }
	        else
	        {
	        	mHolder.tv_flows.setText("");
	        }
	        // Visibility is set both ways because a recycled view may have been row 0 before; for
	        // example, position 0 shows tv_xia and position 3 hides it.
	        if(position!=0)
	        {
	        	mHolder.tv_xia.setVisibility(View.GONE);
	        }
	        else
	        {
	        	mHolder.tv_xia.setVisibility(View.VISIBLE);
	        }
	        // This runs after the is_step branch, so when paystate is "3" its text replaces any
	        // step label. setFocusable(false) is not reversed elsewhere, so a recycled view keeps
	        // it.
	        if(MyApplication.paystate.equals("3"))
	        {
	        	mHolder.tv_flows.setText("已取消");
	        	mHolder.tv_flows.setFocusable(false);
	        }
	        // Content and create_time share one TextView, separated by three spaces.
	        mHolder.tv_content.setText(list.get(position).content+"   "+list.get(position).create_time);
	        mHolder.tv_flows.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});

	        return convertView;
	}



	class Holder
	{
		TextView  tv_flows;
		TextView tv_content;
		TextView tv_xia;
		
	
	}
}

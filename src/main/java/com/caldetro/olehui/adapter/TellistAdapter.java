/*
 * Shows each CommentObject as a partly hidden phone number and the reward amount it earned, one
 * row per list entry.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.CommentObject;

import java.util.ArrayList;

public class TellistAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<CommentObject> list = new ArrayList<CommentObject>();
	protected ArrayList<CommentObject> response;

	
	public TellistAdapter(Context ctx,ArrayList<CommentObject> li){
		mContext = ctx;
		list = li;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder; 
		if(convertView == null){ 
			mHolder = new Holder();
			
			convertView = inflater.inflate(R.layout.item_tellist, null);
			mHolder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			mHolder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
		
			
			convertView.setTag(mHolder);
		}else{ 
			mHolder = (Holder) convertView.getTag();
		}
		
		// Keeps the first seven characters, grouped 3 and 4, and replaces the rest with four
		// asterisks: "12345678901" becomes "123 4567 ****". phone must be at least 7 characters
		// long, or substring throws.
		mHolder.tv_tel.setText(list.get(position).phone.substring(0, 3)+" "+list.get(position).phone.substring(3, 7)+" "+"****");
		mHolder.tv_nums.setText("已获得 "+list.get(position).integral+" 元奖励");
		
		return convertView;
	}
	
	/**
	 * Returns sign unchanged; token, appkey, timestamp and mobile are not read.
	 */
	public String Mean(String token,String appkey,String timestamp,String mobile,String sign){
		
		return sign;
	
	}
	
	
	
	class Holder{
		TextView tv_tel,tv_nums;
	}

}

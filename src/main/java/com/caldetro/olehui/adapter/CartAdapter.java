/*
 * Lists an order summary from the CartObject list passed in. Each row shows the name, "count份×unit
 * price" and the line total in yuan, where the unit price is newprice when it is non-empty and
 * price otherwise. The list is held by reference, and rows are recycled through a Holder in the
 * view tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetro.olehui.R;
import com.caldetro.olehui.model.CartObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CartObject> list=new ArrayList<CartObject>();
	private LayoutInflater inflater;
	
	public CartAdapter(Context ctx,ArrayList<CartObject> li) {
		this.mContext=ctx;
		list=li;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder=null;
		if(convertView==null){
			mHolder=new Holder();
			convertView=inflater.inflate(R.layout.item_menu, null);
			mHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_pic=(TextView) convertView.findViewById(R.id.tv_pic);
			mHolder.tv_number=(TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		mHolder.tv_name.setText(list.get(position).name);
		// The line total is a float product formatted with "#.##", which keeps at most two
		// decimals and drops trailing zeros: count "2" and price "5" give "￥10", count "3" and
		// price "2.5" give "￥7.5". count and the chosen price must be numeric strings or
		// Float.valueOf throws NumberFormatException, and newprice must be non-null.
		if(list.get(position).newprice.equals("")){
			mHolder.tv_number.setText(list.get(position).count+"份×"+list.get(position).price);
			float sum_f=Float.valueOf(list.get(position).count)*Float.valueOf(list.get(position).price);
			   // new BigDecimal(float) carries the float's exact binary value, so the formatter
			   // rounds that value rather than a decimal one.
			   BigDecimal bigDecimal=new BigDecimal(sum_f);    
		        DecimalFormat df=new DecimalFormat("#.##");   
			mHolder.tv_pic.setText("￥"+df.format(bigDecimal));
		}else{
			mHolder.tv_number.setText(list.get(position).count+"份×"+list.get(position).newprice);
			float sum_f=Float.valueOf(list.get(position).count)*Float.valueOf(list.get(position).newprice);
			   BigDecimal bigDecimal=new BigDecimal(sum_f);    
		        DecimalFormat df=new DecimalFormat("#.##");   
			mHolder.tv_pic.setText("￥"+df.format(bigDecimal));
		}
		
		
		return convertView;
	}
	class Holder{
		TextView tv_pic,tv_number,tv_name;
		ImageView img_logo;
	}

}

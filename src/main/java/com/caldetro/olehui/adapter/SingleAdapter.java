/*
 * Read-only list adapter that shows each ordered line as its goods name, the text
 * "quantity份×price", and the line total in yuan.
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
import com.caldetro.olehui.model.ShopingObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SingleAdapter extends BaseAdapter {
	
	public SingleAdapter(Context mContext, ArrayList<ShopingObject> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ShopingObject> list = new ArrayList<ShopingObject>();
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
		final Holder mHolder; 
		
		// A Holder is created only for newly inflated rows and stored as the view's tag; recycled
		// rows reuse it.
		if(convertView == null){ 
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.item_menu, null);
		
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name); 
			
		 	mHolder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
		 	mHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
		 	convertView.setTag(mHolder);
		}else{ 
			
			mHolder = (Holder) convertView.getTag();
		} 
		 mHolder.tv_name.setText(list.get(position).goods_name);
		 mHolder.tv_number.setText(list.get(position).quantity+"份"+"×"+list.get(position).price);
		 // quantity and price are numeric strings parsed as floats, and the product is formatted
		 // through BigDecimal with "#.##", which keeps at most two decimals and drops trailing
		 // zeros. For example, "2" × "3.5" gives "￥7" and "3" × "1.25" gives "￥3.75". A
		 // non-numeric string makes Float.valueOf throw NumberFormatException.
		 float sum_f = (Float.valueOf(list.get(position).quantity) * Float.valueOf(list.get(position).price));
		 BigDecimal bigDecimal = new BigDecimal(sum_f);
		 DecimalFormat df = new DecimalFormat("#.##");
		 mHolder.tv_pic.setText("￥"+df.format(bigDecimal));
		 return convertView;
	}
	
	class Holder{
		TextView tv_name,tv_number,tv_pic;
		ImageView img_logo;
	}

}

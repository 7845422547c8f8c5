/*
 * Shows a list of merchants with name, average spend, address, picture, distance from the app's
 * stored location and three service icons. The distance comes from Baidu's DistanceUtil between
 * MyApplication.app_latitude/app_longitude and the merchant's lat/lng strings, converted to
 * kilometres. Pictures go through the shared MyApplication.downloadImage queue, with a placeholder
 * when the URL is empty. Rows are recycled through a Holder kept in the view tag.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.model.MerchantObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MerchantObject> list = new ArrayList<MerchantObject>();
	private LayoutInflater inflater;

	public CollectAdapter(Context ctx, ArrayList<MerchantObject> li) {
		this.mContext = ctx;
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
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.item_collect, null);
			mHolder.tv_mname = (TextView) convertView.findViewById(R.id.tv_mname);
			mHolder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			mHolder.iv_out = (ImageView) convertView.findViewById(R.id.iv_out);
			mHolder.iv_sin = (ImageView) convertView.findViewById(R.id.iv_sin);
			mHolder.iv_res = (ImageView) convertView.findViewById(R.id.iv_res);
			convertView.setTag(mHolder);
		} else {
	
			mHolder = (Holder) convertView.getTag();
		
		}
		mHolder.tv_mname.setText(list.get(position).name);
		mHolder.tv_pic.setText("￥"+list.get(position).average_consume);
		mHolder.tv_address.setText(list.get(position).address);
		if (list.get(position).seller_pic != null && !list.get(position).seller_pic.equals("")) {
			// A final copy is needed so the anonymous image callback can reach this row's views.
			final Holder holder = mHolder;
			MyApplication.downloadImage.addTask(
					list.get(position).seller_pic,
					mHolder.img,
					new DownloadImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								holder.img.setBackgroundDrawable(drawable);
							}

						}

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								DownloadImageMode callBackTag) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								holder.img.setBackgroundDrawable(drawable);
							}

						}
					});

		} else {
			// The placeholder also replaces a picture left over on a recycled row.
			mHolder.img.setBackgroundResource(R.drawable.weidingyi);
		}
		MyApplication.downloadImage.doTask();
		// The app location must already be stored in MyApplication, and the merchant's lat and lng
		// must be numeric strings or parseDouble throws.
		LatLng start=new LatLng(MyApplication.app_latitude, MyApplication.app_longitude);
		LatLng end=new LatLng(Double.parseDouble(list.get(position).lat), Double.parseDouble(list.get(position).lng));
		DistanceUtil.getDistance(start, end);
		// Converts metres to kilometres and rounds half-up to three places: 1234.5678 m becomes
		// 1.2345678 and then 1.235, shown as "1.235km". Double.toString drops trailing zeros, so
		// 1500 m shows "1.5km".
		double f=DistanceUtil.getDistance(start, end)/1000;
		double f1 =  new BigDecimal(f).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue();  
		mHolder.tv_distance.setText(Double.toString(f1)+"km");
		// Each flag equal to "0" hides its icon and any other value shows it; both branches are
		// needed because recycled rows keep their old visibility. The flags must be non-null.
		if (list.get(position).isyu.equals("0")) {
			mHolder.iv_res.setVisibility(View.GONE);
		}else{
			mHolder.iv_res.setVisibility(View.VISIBLE);
		}
		if (list.get(position).iswai.equals("0")) {
			mHolder.iv_out.setVisibility(View.GONE);
		}else{
			mHolder.iv_out.setVisibility(View.VISIBLE);
		}
		if (list.get(position).isdian.equals("0")) {
			mHolder.iv_sin.setVisibility(View.GONE);
		}else{
			mHolder.iv_sin.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder {
		TextView tv_mname, tv_pic,tv_address,tv_distance;
		ImageView img,iv_out,iv_sin,iv_res;
                RelativeLayout rl_name,rl_merchant,rl_name1;
          ImageView img_rate;
	}
}

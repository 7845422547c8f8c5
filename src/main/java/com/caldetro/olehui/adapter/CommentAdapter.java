/*
 * Lists reviews with author name, quality, environment, service and delivery ratings, overall
 * rating, text, time and a round avatar. A rating string of exactly "0.0" counts as absent, so its
 * label and value are hidden or blanked. The public type field lets the owner hide the environment
 * pair (1) or the delivery pair (2). Avatars load through the shared MyApplication.downloadImage
 * queue, with a placeholder when the URL is missing.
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
import android.widget.TextView;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.model.CommentObject;
import com.caldetro.olehui.utils.CircularImage;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommentObject> list = new ArrayList<CommentObject>();
	private LayoutInflater inflater;

	public CommentAdapter(Context ctx, ArrayList<CommentObject> li) {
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
			convertView = inflater.inflate(R.layout.item_comment, null);
			mHolder.tv_mname = (TextView) convertView.findViewById(R.id.tv_mname);
			mHolder.tv_pinzhi = (TextView) convertView.findViewById(R.id.tv_pinzhi);
			mHolder.tv_huanjing_name = (TextView) convertView.findViewById(R.id.tv_huanjing_name);
			mHolder.tv_huanjing = (TextView) convertView.findViewById(R.id.tv_huanjing);
			mHolder.tv_fw = (TextView) convertView.findViewById(R.id.tv_fw);
			mHolder.tv_fuwu = (TextView) convertView.findViewById(R.id.tv_fuwu);
			mHolder.tv_peisong_name = (TextView) convertView.findViewById(R.id.tv_peisong_name);
			mHolder.tv_jun = (TextView) convertView.findViewById(R.id.tv_jun);
			mHolder.tv_ave = (TextView) convertView.findViewById(R.id.tv_pingjuzhi);
			mHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			mHolder.img = (CircularImage) convertView.findViewById(R.id.img);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(mHolder);
		} else {
	
			mHolder = (Holder) convertView.getTag();
		
		}
		// This type-based hiding runs before the rating checks, which set the visibility of the
		// same views again. So a non-"0.0" environment or delivery rating makes its pair visible
		// whatever the type.
		if(type==1){
			mHolder.tv_huanjing.setVisibility(View.GONE);
			mHolder.tv_huanjing_name.setVisibility(View.GONE);
		}
		if (type==2) {
			mHolder.tv_peisong_name.setVisibility(View.GONE);
			mHolder.tv_jun.setVisibility(View.GONE);
		}
		mHolder.tv_mname.setText(list.get(position).name);
		mHolder.tv_pinzhi.setText(list.get(position).rating_quality);
		// Plain string comparison: only the text "0.0" counts as missing, so "0" or "0.00" would
		// be shown. The rating strings must be non-null.
		if(list.get(position).rating_environment.equals("0.0")){
			mHolder.tv_huanjing_name.setVisibility(View.GONE);
			mHolder.tv_huanjing.setVisibility(View.GONE);
			mHolder.tv_huanjing_name.setText("");
		}else{
			// Both views are made visible again because a recycled row may have hidden them for an
			// earlier review.
			mHolder.tv_huanjing.setVisibility(View.VISIBLE);
			mHolder.tv_huanjing_name.setVisibility(View.VISIBLE);
			mHolder.tv_huanjing_name.setText("环境");
			mHolder.tv_huanjing.setText(list.get(position).rating_environment);
		}
		// A service rating of "0.0" blanks the label and value texts.
		if(list.get(position).rating_service.equals("0.0")){
			mHolder.tv_fw.setText("");
			mHolder.tv_fuwu.setText("");
		}else{
			mHolder.tv_fw.setText("服务");
			mHolder.tv_fuwu.setText(list.get(position).rating_service);
		}
		// Delivery works like environment: on "0.0" the pair is hidden and its label cleared,
		// otherwise it is shown with the label 配送 and the rating.
		if(list.get(position).rating_distribution.equals("0.0")){
			mHolder.tv_peisong_name.setVisibility(View.GONE);
			mHolder.tv_jun.setVisibility(View.GONE);
			mHolder.tv_peisong_name.setText("");
		}else{
			mHolder.tv_peisong_name.setVisibility(View.VISIBLE);
			mHolder.tv_jun.setVisibility(View.VISIBLE);
			mHolder.tv_peisong_name.setText("配送");
			mHolder.tv_jun.setText(list.get(position).rating_distribution);
		}
		mHolder.tv_comment.setText(list.get(position).comment);
		mHolder.tv_time.setText(list.get(position).create_time);
		mHolder.tv_ave.setText(list.get(position).rating);
		
		// An empty or null avatar gets the weidingyi placeholder, which also clears a picture left
		// on a recycled row.
		if (list.get(position).avatar != null && !list.get(position).avatar.equals("")) {
			final Holder holder = mHolder;
			MyApplication.downloadImage.addTask(
					list.get(position).avatar,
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
			mHolder.img.setBackgroundResource(R.drawable.weidingyi);
		}
		MyApplication.downloadImage.doTask();
		return convertView;
	}
	/**
	 * The default 0 hides neither pair. It is read on every getView, so it must be set before the
	 * rows are drawn.
	 */
	public int type=0;
	public String Mean(String env,String service,String distribution,String quail,String back){
		return back;
	}
	class Holder {
		TextView tv_mname, tv_pinzhi,tv_huanjing,tv_fuwu,tv_peisong_name;
		TextView tv_jun,tv_ave ;
		CircularImage img;
		TextView  tv_huanjing_name,tv_fw;
		TextView tv_comment,tv_time;
	}
}

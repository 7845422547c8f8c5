/*
 * Binds MainObject channels to item_main tiles, with the name as text and the icon as the image
 * view's background, fetched through the shared MyApplication.downloadImage. Each bind resets the
 * placeholder and tags the image view with the wanted URL. The download callback compares that tag
 * before drawing, so a tile reused for another channel never shows the older icon.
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
import android.widget.TextView;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.model.MainObject;

import java.util.ArrayList;

/**
 * Home's channel tiles: an icon and a name per channel. It keeps a reference to the caller's list,
 * so rows added to that list show after notifyDataSetChanged.
 */
public class MainAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MainObject> list = new ArrayList<MainObject>();
	private LayoutInflater inflater;

	public MainAdapter(Context ctx, ArrayList<MainObject> li) {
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
			convertView = inflater.inflate(R.layout.item_main, null);
			mHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			mHolder.tv_mainname = (TextView) convertView.findViewById(R.id.tv_mainname);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		MainObject item = list.get(position);
		// A null name shows as empty text.
		mHolder.tv_mainname.setText(item.name == null ? "" : item.name);
		// The placeholder shows until the icon arrives.
		mHolder.img_icon.setBackgroundResource(R.drawable.weidingyi);
		String url = item.icoUrl;
		if (url != null && !url.equals("")) {
			// The tag names the icon this view waits for, so a recycled tile ignores an older
			// download.
			mHolder.img_icon.setTag(url);
			final ImageView img = mHolder.img_icon;
			// Each bind queues one task and runs doTask at once, so every bound tile starts its
			// own download, and binding the same tile again downloads its icon again.
			MyApplication.downloadImage.addTask(url, img, new DownloadImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					// imageUrl is the same string that was put in the tag, so equals holds only
					// while the view still waits for this icon.
					if (imageBitmap != null && imageUrl.equals(img.getTag())) {
						Drawable drawable = new BitmapDrawable(imageBitmap);
						img.setBackgroundDrawable(drawable);
					}
				}

				@Override
				public void imageLoaded(Bitmap imageBitmap, DownloadImageMode callBackTag) {
				}
			});
			MyApplication.downloadImage.doTask();
		} else {
			// Clearing the tag means a late callback for an icon this view once waited for no
			// longer matches.
			mHolder.img_icon.setTag(null);
		}
		return convertView;
	}

	class Holder {
		ImageView img_icon;
		TextView tv_mainname;
	}
}

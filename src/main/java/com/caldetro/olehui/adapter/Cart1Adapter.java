/*
 * Shows the global shopping cart MyApplication.myCart as rows with name, unit price, quantity, a
 * check toggle and plus/minus buttons, and keeps a running total in the TextView handed to the
 * constructor. Every row render and every tap on the toggle or the buttons calls sumPrice, which
 * re-adds all checked entries and rewrites that total. The handlers change the shared cart entries
 * in place, so other code reading myCart sees the new counts and check states. Product pictures
 * are queued on MyApplication.downloadImage and the queue is started with doTask on every render.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.ShopingObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class Cart1Adapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Total label owned by the caller; only sumPrice writes to it.
	 */
	private TextView tv_zj;
	/**
	 * Adds count × unit price over checked entries, using newprice when it is non-empty and price
	 * otherwise, and skips entries with a null or empty count. Example: a checked entry with count
	 * "2" and price "12.5" plus one with count "1" and newprice "3" give 28.0, shown as "￥28.00".
	 * Checked entries need a non-null newprice and numeric count and price, or the parsing throws.
	 */
	private void sumPrice() {
		ArrayList<ShopingObject> result=MyApplication.myCart;
		double amount=0.00;
		for (int i = 0; i < result.size(); i++) {
			ShopingObject shopgood=result.get(i);
			if(shopgood.count==null||shopgood.count.equals("")){
				continue;
			}
			if(MyApplication.myCart.get(i).ischek){
				int nums= Integer.parseInt(shopgood.count);
				if(MyApplication.myCart.get(i).newprice.equals("")){
					amount=amount+nums*Double.valueOf(shopgood.price);
				}else{
					amount=amount+nums*Double.valueOf(shopgood.newprice);
				}
				
			}
		}
		// US symbols keep a dot as the decimal separator whatever the device locale, and "##0.00"
		// always prints two decimals.
		DecimalFormat myformat=new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		tv_zj.setText("￥"+myformat.format(amount));
	}
	
	/**
	 * Row data is read from MyApplication.myCart, so the cart must be filled before the list is
	 * shown.
	 */
	public Cart1Adapter(Context ctx, ArrayList<CartObject> li,TextView tv_zj) {
		this.mContext = ctx;
		inflater = LayoutInflater.from(mContext);
		this. tv_zj=tv_zj;
	}

	@Override
	public int getCount() {
		return MyApplication.myCart.size();
	}

	@Override
	public Object getItem(int position) {
		return MyApplication.myCart.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.item_cart, null);
			mHolder.txt_officialname = (TextView) convertView.findViewById(R.id.txt_officialname);
			mHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			mHolder.tvcount = (TextView) convertView.findViewById(R.id.tvcount);
			mHolder.img_avatar1 = (ImageView) convertView.findViewById(R.id.img_avatar1);
			mHolder.btn_increase = (Button) convertView.findViewById(R.id.btn_increase);
			mHolder.btn_reduce = (Button) convertView.findViewById(R.id.btn_reduce);
			mHolder.tv_choose = (TextView) convertView.findViewById(R.id.tv_choose);
			convertView.setTag(mHolder);
		} else {// 若存在缓存
			mHolder = (Holder) convertView.getTag();
		}
		mHolder.txt_officialname.setText(MyApplication.myCart.get(position).name);
		// Same price rule as sumPrice: a non-empty newprice wins over price.
		if (MyApplication.myCart.get(position).newprice.equals("")) {
			mHolder.tv_price.setText(MyApplication.myCart.get(position).price);
			
		}else {
			mHolder.tv_price.setText(MyApplication.myCart.get(position).newprice);
		}
		mHolder.tvcount.setText(MyApplication.myCart.get(position).count);
		if (MyApplication.myCart.get(position).ischek) {
			mHolder.tv_choose.setBackgroundResource(R.drawable.wdgwc_01);
		}else {
			mHolder.tv_choose.setBackgroundResource(R.drawable.wdgwc_02);
		}
		// Recomputes the total each time a row is drawn, so the label matches the cart after any
		// refresh.
		sumPrice();
		// Flips this position's check state in the shared cart, swaps the icon (wdgwc_01 checked,
		// wdgwc_02 unchecked) and re-totals.
		mHolder.tv_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.myCart.get(position).ischek) {
					mHolder.tv_choose.setBackgroundResource(R.drawable.wdgwc_02);
					MyApplication.myCart.get(position).setIschek(false);
				}else {
					mHolder.tv_choose.setBackgroundResource(R.drawable.wdgwc_01);
					MyApplication.myCart.get(position).setIschek(true);
				}
				sumPrice();
			}
		});
		mHolder.btn_increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 增加数量

				ArrayList<ShopingObject> result=MyApplication.myCart;
				ShopingObject objsrc=result.get(position);
				// Applies to every cart entry whose id matches the tapped entry. A checked entry
				// gains one unless its count already reaches quantity: count "3" with quantity "3"
				// shows the stock-limit toast, count "2" becomes "3". Unchecked entries keep their
				// count, and a null or empty count is set to "1".
				for (int i = 0; i < result.size(); i++) {
					ShopingObject shopgood=result.get(i);
					if(shopgood.id==objsrc.id){
						if (result.get(i).count != null && !result.get(i).count.equals("")) {
							if (MyApplication.myCart.get(i).ischek) {
								int numCar = Integer.parseInt(result.get(i).count);
								int numSale = Integer.parseInt(result.get(i).quantity);
								if ((numCar >= numSale)) {
									Toast.makeText(mContext,
											"您选择的数量已达库存数量上限", Toast.LENGTH_LONG)
											.show();
								
									// Leaves the handler at once, so later matching entries and
									// the final sumPrice call are skipped.
									return;
								}
								MyApplication.myCart.get(i).count = String.valueOf(Integer.parseInt(result.get(i).count) + 1);
								mHolder.tvcount.setText(result.get(i).count);
							}
							
								
						} else {
							result.get(i).count = "1";
						}
					}
				}
				sumPrice();
				
			}
		});
		mHolder.btn_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 减少数量

				ArrayList<ShopingObject> result=MyApplication.myCart;
				ShopingObject objsrc=result.get(position);
				// Mirrors the increase loop but ignores the check state and never goes below 1:
				// "1" stays "1", "4" becomes "3".
				for (int i = 0; i < result.size(); i++) {
					ShopingObject shopgood=result.get(i);
					if(shopgood.id==objsrc.id){
						if (result.get(i).count != null && !result.get(i).count.equals("")) {
							if (result.get(i).count.equals("1")) {
								
							} else {
								MyApplication.myCart.get(i).count = String.valueOf(Integer.parseInt(result.get(i).count) - 1);
								mHolder.tvcount.setText(result.get(i).count);
							
							}
						} else {
							result.get(i).count = "1";
						}
					}
				}
				sumPrice();
			}
		});
		
		// Only a non-empty URL is queued; otherwise the weidingyi placeholder is set, which also
		// replaces a picture left on a recycled row.
		if (MyApplication.myCart.get(position).img != null && !MyApplication.myCart.get(position).img.equals("")) {
			MyApplication.downloadImage.addTask(
					MyApplication.myCart.get(position).img,
					mHolder.img_avatar1,
					new DownloadImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								mHolder.img_avatar1.setBackgroundDrawable(drawable);
							}

						}

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								DownloadImageMode callBackTag) {
							if (imageBitmap != null) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								mHolder.img_avatar1.setBackgroundDrawable(drawable);
							}

						}
					});

		} else {
			mHolder.img_avatar1.setBackgroundResource(R.drawable.weidingyi);
		}
		// Starts the queued downloads; the callbacks set each loaded bitmap as the background of
		// the row's image view.
		MyApplication.downloadImage.doTask();

		return convertView;
	}

	class Holder {
		TextView txt_officialname, tv_price, tvcount,tv_choose;
		ImageView img_avatar1;
		Button btn_increase, btn_reduce;
	}

}

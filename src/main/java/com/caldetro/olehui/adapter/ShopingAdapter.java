/*
 * Binds cart-candidate goods to rows that show the name and price, or both prices when a
 * promotional price exists, and keeps the shared MyApplication.myCart in step with taps. Tapping
 * the add control either raises the count of the matching cart entry, up to the entry's quantity,
 * or inserts the item. sumCount then recomputes the checked item count and the total, and writes
 * both into MyApplication and into the two TextViews passed to the constructor. Tapping the image
 * opens CommoditydetailsActivity for the item's id. Each bind also queues the item's image on the
 * shared MyApplication.downloadImage loader.
 */
package com.caldetro.olehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetro.olehui.CommoditydetailsActivity;
import com.caldetro.olehui.MyApplication;
import com.caldetro.olehui.R;
import com.caldetro.olehui.download.DownloadImage;
import com.caldetro.olehui.download.DownloadImageMode;
import com.caldetro.olehui.model.ShopingObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ShopingAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ShopingObject> list = new ArrayList<ShopingObject>();
	private int number = 0;
	private String prices = "";
	/**
	 * Total and count labels belong to the hosting screen; sumCount overwrites them after every
	 * add that is not blocked by the quantity cap.
	 */
	private TextView tv_zj;
	private TextView tv_number;


	public ShopingAdapter(Context ctx,ArrayList<ShopingObject> li,TextView tv_zj,TextView tv_number){
		mContext = ctx;
		list = li;
		inflater = LayoutInflater.from(mContext);
		this.tv_zj = tv_zj;
		this.tv_number = tv_number;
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
	
	/**
	 * Rebuilds the totals from the whole shared cart, not from this adapter's list, so items added
	 * elsewhere are included. Only entries marked ischek with a non-empty count contribute, and
	 * each uses newprice when it is non-empty, else price. Example: count "2" with price "3.5" and
	 * an empty newprice adds 2 to amount and 7.0 to the total.
	 */
	private void sumCount(){
		ArrayList<ShopingObject> result = MyApplication.myCart;
		int amount = 0;
		double price_amount = 0.00;
		for (int i = 0; i < result.size(); i++) {
			ShopingObject shopgood = result.get(i);
			if(shopgood.count!=null && !shopgood.count.equals("") && result.get(i).ischek){
				int nums = Integer.parseInt(shopgood.count);
				if(result.get(i).newprice.equals("")){
					
					amount += nums;
					price_amount +=nums * Double.valueOf(shopgood.price);
				}else{
					amount += nums;
					price_amount +=nums * Double.valueOf(shopgood.newprice);
				
				}
			}
		}
		MyApplication.number = String.valueOf(amount);
		tv_number.setText(MyApplication.number);

		// Locale.US fixes the decimal separator to a dot, and the pattern keeps exactly two
		// decimals, so a total of 7.0 is shown as "7.00".
		DecimalFormat decimalFormat= new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		MyApplication.zonge = decimalFormat.format(price_amount);
		tv_zj.setText(MyApplication.zonge);
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder mHolder; 
		
		if(convertView == null){ 
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.item_shoping, null);
			
			mHolder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
			mHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			mHolder.tv_discount_price =  (TextView) convertView.findViewById(R.id.tv_discount_price);
			
			convertView.setTag(mHolder);
		}else{ 
			mHolder = (Holder) convertView.getTag();
		}
		
		mHolder.tv_name.setText(list.get(position).name);
		// An empty newprice means no promotion, so the plain price is shown and the discount label
		// is cleared, which a recycled row may still hold.
		if(list.get(position).newprice.equals("")){
		
			mHolder.tv_pic.setText("￥"+list.get(position).price);
			mHolder.tv_discount_price.setText("");
		}else{
			mHolder.tv_pic.setText("原价"+list.get(position).price);
			mHolder.tv_discount_price.setText("促销价"+list.get(position).newprice);
		
		}
			
		
		// Listeners are reattached on every bind because each captures the current position;
		// otherwise a recycled row would act on its previous item.
		mHolder.tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ArrayList<ShopingObject> result = MyApplication.myCart;  
				Boolean isexit = false;
				ShopingObject shopgood = null;
				ShopingObject shopgood1 = list.get(position);
				if (shopgood1 != null) {
					// Every cart entry with the same id is updated, because the loop does not stop
					// at the first match.
					for (int i = 0; i < result.size(); i++) {
						shopgood = result.get(i);
						if (shopgood.id.equals(shopgood1.id)) {
							if (result.get(i).count != null && !"".equals(result.get(i).count)) {
							
								int numCar = Integer.parseInt(result.get(i).count.toString());
								int numSale = Integer.parseInt(result.get(i).quantity);
								
								// The cart count may not reach the entry's quantity: at count
								// equal to quantity the toast shows and the method returns before
								// sumCount, so the totals stay as they were.
								if (numCar >= numSale) {
									Toast.makeText(mContext, "商户库存不足", Toast.LENGTH_LONG).show();
									return;
								}
								result.get(i).count = String.valueOf(Integer.parseInt(result.get(i).count.toString()) + 1);
							} else {
								result.get(i).count = "1";
							}
							isexit = true;
						}
					}
					// A new item goes into the cart as the same object held in this list, with
					// count "1" and checked, so the cart entry and the list entry are one object.
					if(position+1 <= list.size()){
						if(isexit == false){
							list.get(position).count = "1";
							list.get(position).setIschek(true);  
							MyApplication.myCart.add(list.get(position));
						}
						sumCount();
					}
				}
			}
		});
		
		mHolder.img_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,CommoditydetailsActivity.class);
				mIntent.putExtra("mSalesOblect", list.get(position).id);
				mContext.startActivity(mIntent);
			}
		});
	
		
		// Rows without an image URL get the placeholder drawable; otherwise the callback sets the
		// loaded bitmap as the background of this holder's ImageView.
		if(list.get(position).img!=null&&!list.get(position).img.equals("")){
			MyApplication.downloadImage.addTask(list.get(position).img,mHolder.img_logo, new DownloadImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap,DownloadImageMode callBackTag) {
					if(imageBitmap!=null){
						Drawable drawable =  new BitmapDrawable(imageBitmap);
						mHolder.img_logo.setBackgroundDrawable(drawable);
					}
				}

				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if(imageBitmap!=null){
						Drawable drawable =  new BitmapDrawable(imageBitmap);
						mHolder.img_logo.setBackgroundDrawable(drawable);
					}				
				}
			});
		}else{
			mHolder.img_logo.setBackgroundResource(R.drawable.weidingyi);
		}
		   // doTask runs after every bind, whether or not this call queued a task.
		   MyApplication.downloadImage.doTask();
		   return convertView;
	}
	
	/**
	 * Caches the row's views in the inflated view's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	class Holder{
		TextView tv_name,tv_pic,tv_add,tv_discount_price;
		ImageView img_logo;
	}
}

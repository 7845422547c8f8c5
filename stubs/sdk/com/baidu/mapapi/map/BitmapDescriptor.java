// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon for markers, the my-location layer
// and info windows, kept either as a drawable resource id or as a bitmap drawn from a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapDescriptor {

	final int resId;

	final Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	/** An ImageView showing this icon, used where the map puts the icon on screen. */
	ImageView toImageView(Context context) {
		ImageView image = new ImageView(context);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else if (resId != 0) {
			image.setImageResource(resId);
		}
		return image;
	}
}

/*
 * Static helpers shared by screens. Most work only on their arguments: a connectivity check, a
 * time-plus-random order number, an MD5 hex digest and a circular crop of a bitmap. getSellers is
 * the one with shared state. It writes Constant.NET_STATUS, and when online sends an asynchronous
 * fun=getSellers request whose callback replaces adSellerlist with the parsed list. Until that
 * reply arrives, readers keep seeing the previous list.
 */
package com.caldetro.olehui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.MerchantListObject;
import com.caldetro.olehui.model.MerchantObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers: network check, order numbers, password hash, round avatars and the sellers list for ad taps.
 */
public class Utils {

	/** All sellers, filled by getSellers; ad taps look their merchant up here. */
	public static ArrayList<MerchantObject> adSellerlist = new ArrayList<MerchantObject>();

	/**
	 * One generator shared by every call to getRandomFileName.
	 */
	private static final Random random = new Random();

	/** True when the active network is connected. */
	public static boolean getCurrentNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** A new order number: yyyyMMddHHmmss and six random digits. */
	public static String getRandomFileName() {
		// Fourteen digits of local time, e.g. 20240101123000, followed by six random digits,
		// giving 20 characters in all.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		int n;
		// The lock makes sure callers on different threads take their numbers from the generator
		// one at a time.
		synchronized (random) {
			n = random.nextInt(1000000);
		}
		// %06d pads with zeros, e.g. 4217 becomes "004217", so the length is always 20.
		return time + String.format(Locale.US, "%06d", n);
	}

	/** MD5 of the text as 32 lowercase hex characters. */
	public static String encryption(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// UTF-8 makes the same text, Chinese included, give the same digest on every device; a
			// null text throws and ends up as "" in the catch below.
			byte[] digest = md.digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and is
				// printed as "ff", so each byte gives exactly two characters.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The centre square of the bitmap cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The square side is the shorter edge, and left and top centre it, e.g. a 200x100 bitmap
		// gives size 100, left 50, top 0.
		int size = Math.min(width, height);
		// A bitmap with a zero side is returned as it is, without a copy.
		if (size <= 0) {
			return bitmap;
		}
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		// Starts from fully transparent pixels, so everything outside the oval stays see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		// SRC_IN keeps the bitmap's pixels only where the oval has already drawn, which cuts the
		// square to a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/** Asks the server for all sellers (getSellers) and fills adSellerlist with the reply. */
	public static void getSellers(Context context) {
		// The shared flag is written here as well, so a call to getSellers also refreshes
		// NET_STATUS for other code.
		Constant.NET_STATUS = getCurrentNetWork(context);
		if (!Constant.NET_STATUS) {
			return;
		}
		ArrayList<String[]> params = new ArrayList<String[]>();
		String[] methodParam = { "fun", "getSellers" };
		params.add(methodParam);
		new HttpConnection().get(Constant.URL, params, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String result) {
				// A "fail" result leaves the previous list in place.
				if (result.equals("fail")) {
					return;
				}
				adSellerlist = JSON.parseObject(result, MerchantListObject.class).response;
			}
		});
	}
}

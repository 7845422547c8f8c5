/*
 * Collects image requests with addTask and starts them with doTask, which hands each queued URL to
 * a thread pool shared by every instance. A worker fetches and decodes the image. Only a decoded
 * bitmap is posted to the main thread for the task's callback; failures produce no call.
 */
package com.caldetro.olehui.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.caldetro.olehui.utils.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Queues image downloads and runs them in the background; a loaded bitmap goes to the callback on the main thread.
 */
public class DownloadImage {

	private static final int TIMEOUT = 10000;

	/**
	 * Three daemon threads at most, held statically so all instances share them and they never
	 * keep the process alive; extra tasks wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DownloadImage");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Guarded by its own lock, since addTask and doTask may be called from different threads.
	 */
	private final ArrayList<DownloadImageMode> tasks = new ArrayList<DownloadImageMode>();

	/** Called on the main thread with a loaded bitmap; a failed load calls nothing. */
	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);

		void imageLoaded(Bitmap bitmap, DownloadImageMode callBackTag);
	}

	public void addTask(String url, ImageView imageView, ImageCallback callback) {
		synchronized (tasks) {
			tasks.add(new DownloadImageMode(url, callback));
		}
	}

	public void doTask() {
		ArrayList<DownloadImageMode> pending;
		synchronized (tasks) {
			// Copying and clearing under the lock hands each queued task to exactly one doTask
			// call; tasks added later wait for the next call.
			pending = new ArrayList<DownloadImageMode>(tasks);
			tasks.clear();
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final DownloadImageMode task : pending) {
			// Null or empty URLs are dropped without any callback.
			if (task.imgUrl == null || task.imgUrl.equals("")) {
				continue;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = load(task.imgUrl);
					if (bitmap == null || task.callback == null) {
						return;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							task.callback.imageLoaded(bitmap, task.imgUrl);
						}
					});
				}
			});
		}
	}

	private static Bitmap load(String url) {
		String full = url;
		if (url.startsWith("/")) {
			full = Constant.IMGURL + url;
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			full = Constant.IMGURL + "/" + url;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(full).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status but 200, any exception, or a stream BitmapFactory cannot decode ends in
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Each get starts its own daemon thread, builds the query from the name-value pairs and reads the
 * reply. It then posts the reply to the main Looper, where the listener receives either the body
 * or "fail". Callers therefore always see results on the main thread and never get an exception.
 */
package com.caldetro.olehui.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends a GET with URL-encoded pairs on a background thread and hands the reply, or "fail", to the main thread.
 */
public class HttpConnection {

	private static final int TIMEOUT = 10000;

	/** Receives the reply body, or "fail" on any error. */
	public interface CallbackListener {
		void callBack(String result);
	}

	public void get(final String url, final ArrayList<String[]> params, final CallbackListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					// Exceptions of any kind, from a malformed URL to a timeout, become "fail".
					result = request(url, params);
				} catch (Exception e) {
					result = "fail";
				}
				final String reply = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null listener simply drops the reply.
						if (listener != null) {
							listener.callBack(reply);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static String request(String url, ArrayList<String[]> params) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String[] pair : params) {
				// Null pairs, empty pairs and pairs with a null name are skipped; a missing or
				// null value is sent as an empty one.
				if (pair == null || pair.length == 0 || pair[0] == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				String value = pair.length > 1 && pair[1] != null ? pair[1] : "";
				// Both parts are UTF-8 form-encoded, so a space becomes "+". For example, pairs
				// {"fun","getInviteList"} and {"member_id","7"} give
				// "fun=getInviteList&member_id=7".
				query.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		String full = url;
		if (query.length() > 0) {
			// A URL without '?' gets "?" plus the query; one that already has a query gets "&"
			// plus the query.
			full = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A status other than 200 is returned as "fail" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "fail";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// The whole body is buffered in memory and decoded as UTF-8.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}

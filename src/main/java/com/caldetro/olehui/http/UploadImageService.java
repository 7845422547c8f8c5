/*
 * Sends one file to a server as a multipart/form-data POST and returns the trimmed reply body, or
 * "" for any non-200 answer and any exception. The request body is written by hand in a fixed
 * order: a random boundary line, the part headers, the raw file bytes in 4 KB chunks, then the
 * closing boundary. The response code is read only after the body is flushed and closed. The
 * connection is always disconnected on the way out, on success and on failure alike.
 */
package com.caldetro.olehui.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Uploads a file as multipart/form-data (field "file"); call it off the main thread.
 */
public class UploadImageService {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so one call can block for
	 * longer than 10 s in total.
	 */
	private static final int TIMEOUT = 10000;

	/** Returns the reply body (the stored path), or "" on failure. */
	public static String uploadFile(File file, String url) {
		// A random UUID's hex digits behind four dashes, which makes it unlikely that the boundary
		// text appears inside the file bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		String end = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// The type is guessed from the file name's extension only; a name with no known
			// extension falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + boundary + end).getBytes("UTF-8"));
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end).getBytes("UTF-8"));
			// The second line end leaves a blank line, which ends the part headers; the file bytes
			// follow directly after it.
			out.write(("Content-Type: " + type + end + end).getBytes("UTF-8"));
			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = fis.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				fis.close();
			}
			// A line end, then the boundary with a trailing "--", closes the only part and the
			// whole body.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200 gives "" without reading the error body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				// The trim removes surrounding whitespace, such as a trailing newline after the
				// stored path.
				return new String(body.toByteArray(), "UTF-8").trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Holds one queued download: the image URL and the callback that receives the loaded bitmap.
 */
package com.caldetro.olehui.download;

/**
 * One queued image download: the URL and the callback.
 */
public class DownloadImageMode {

	public String imgUrl;

	public DownloadImage.ImageCallback callback;

	public DownloadImageMode(String imgUrl, DownloadImage.ImageCallback callback) {
		this.imgUrl = imgUrl;
		this.callback = callback;
	}
}

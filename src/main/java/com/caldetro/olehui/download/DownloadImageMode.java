package com.caldetro.olehui.download;

import android.widget.ImageView;

/**
 * One queued image download: the URL, the view it is meant for and the callback.
 */
public class DownloadImageMode {

	public String imgUrl;

	public ImageView imageView;

	public DownloadImage.ImageCallback callback;

	public DownloadImageMode(String imgUrl, ImageView imageView, DownloadImage.ImageCallback callback) {
		this.imgUrl = imgUrl;
		this.imageView = imageView;
		this.callback = callback;
	}
}

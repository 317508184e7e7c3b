package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One stored picture: its media key/URL (pic_url, served by get.php?id=), its place in a list
 * of uploads (index) and its size in pixels.
 */
public class ImageInfoModel implements Serializable {

	/**
	 * Media key or URL; a bare key is shown through get.php?id=.
	 */
	@Expose
	public String pic_url;

	@Expose
	public int index;

	@Expose
	public float pic_width;

	@Expose
	public float pic_height;

	public ImageInfoModel() {
	}

	/**
	 * Only the key is set; index and both sizes stay 0.
	 */
	public ImageInfoModel(String picUrl) {
		this.pic_url = picUrl;
	}

	@Override
	public String toString() {
		return "ImageInfoModel [pic_url=" + pic_url + ", index=" + index + ", pic_width="
				+ pic_width + ", pic_height=" + pic_height + "]";
	}
}

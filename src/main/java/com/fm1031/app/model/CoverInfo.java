/*
 * Plain mutable bean with no logic of its own. It must stay Serializable, field by field
 * (ImageInfo included), because it travels between screens as an Intent extra.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * 手机里的一个相册（MediaStore 的一个 bucket）：相册id、名称、图片张数和封面图片。由
 * MediaStoreDao.queryCoverInfo 生成，MyDevicePhotoActivity 以 "coverInfo" 传给 MyDevicePicActivity。
 */
public class CoverInfo implements Serializable {

	/**
	 * A fixed version id keeps instances written before a compatible field change readable.
	 */
	private static final long serialVersionUID = 1L;

	/** 相册id（MediaStore.Images.Media.BUCKET_ID） */
	private String id;
	/** 相册名称 */
	private String name;
	/** 相册里的图片张数 */
	private int size;
	/** 封面图片（相册里最新的一张） */
	private ImageInfo imageInfo;

	public CoverInfo() {
	}

	/**
	 * Leaves size 0 and imageInfo null until the caller sets them.
	 */
	public CoverInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	@Override
	public String toString() {
		return "CoverInfo [id=" + id + ", name=" + name + ", size=" + size + ", imageInfo=" + imageInfo + "]";
	}
}

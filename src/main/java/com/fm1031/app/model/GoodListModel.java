package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One car-wash / beauty good of the merchant goods list (Goods/Lists).
 */
public class GoodListModel implements Serializable {

	/** 商品id */
	@Expose
	public String id;

	/** 标题 */
	@Expose
	public String title;

	/** 现价 */
	@Expose
	public String currentPrice;

	/** 原价 */
	@Expose
	public String originalPrice;

	/** 成交量 */
	@Expose
	public String sellNum;

	/** 图片 */
	@Expose
	public String pic;

	/**
	 * Leaves pic out, so two goods differing only in picture print alike; prices stay the server's
	 * text.
	 */
	@Override
	public String toString() {
		return "GoodListModel [id=" + id + ", title=" + title + ", currentPrice=" + currentPrice + ", originalPrice="
				+ originalPrice + ", sellNum=" + sellNum + "]";
	}
}

package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail of one car-welfare product (CarWelfare/Detail): pictures, prices, sale counts, sale
 * state (1 即将开始, 2 可购买, 3 卖完), the latest comment and the nearest applicable merchant.
 */
public class GuessProductDetails implements Serializable {

	@Expose
	public String id;

	/** 商品名称 */
	@Expose
	public String name;

	/** 商品图片 */
	@Expose
	public ArrayList<ImageInfoModel> pic;

	/** 现价 */
	@Expose
	public String current_price;

	/** 原价 */
	@Expose
	public String original_price;

	/** 已售份数 */
	@Expose
	public String surplus;

	/** 总份数 */
	@Expose
	public int total;

	/** 关注次数 */
	@Expose
	public String hits;

	/** 状态 */
	@Expose
	public int state;

	/** 适用商户数 */
	@Expose
	public String business_count;

	/** 评价数 */
	@Expose
	public String comment_total;

	/**
	 * Text of the latest comment; comment_pic, comment_userName and comment_time below belong to
	 * the same comment.
	 */
	@Expose
	public String comment_content;

	@Expose
	public String comment_pic;

	@Expose
	public String comment_userName;

	@Expose
	public String comment_time;

	/** 评价所在问题的id */
	@Expose
	public String questionId;

	/**
	 * Card of the nearest applicable merchant: picture, name, address and distance, all as the
	 * server's text.
	 */
	@Expose
	public String businessPic;

	@Expose
	public String businessName;

	@Expose
	public String businessAddress;

	@Expose
	public String businessDistance;

	/**
	 * Prints no pictures, counts, comment or merchant fields.
	 */
	@Override
	public String toString() {
		return "GuessProductDetails [id=" + id + ", name=" + name + ", current_price=" + current_price
				+ ", original_price=" + original_price + ", surplus=" + surplus + ", total=" + total + ", state="
				+ state + "]";
	}
}

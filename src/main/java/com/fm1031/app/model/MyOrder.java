package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One row of the user's merchant orders (BusinessOrder/MyOrder). status: -1 已失效, 1 已预约,
 * 2 待付款, 3 待评价, 4 已完成, 5 已取消.
 */
public class MyOrder implements Serializable {

	/** 订单id */
	@Expose
	public String id;

	/** 订单状态 */
	@Expose
	public int status;

	/** 商户名称 */
	@Expose
	public String businessName;

	/** 预约时间 */
	@Expose
	public String createTime;

	/** 商户图片 */
	@Expose
	public String pic;

	/**
	 * Prints without the merchant picture; status is the raw code, so 3 shows as 3, meaning 待评价.
	 */
	@Override
	public String toString() {
		return "MyOrder [id=" + id + ", status=" + status + ", businessName=" + businessName + ", createTime="
				+ createTime + "]";
	}
}

package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Detail of one merchant order (BusinessOrder/OrderDetail): the merchant it was booked with, the
 * order's card number, consumption and booking data, and the user's score once appraised.
 */
public class OrderDetail implements Serializable {

	/** 商户id */
	@Expose
	public String businessId;

	/** 商户头像 */
	@Expose
	public String head;

	/** 商户名称 */
	@Expose
	public String businessName;

	/** 商户地址 */
	@Expose
	public String businessAddress;

	/** 商户钻石等级（整数，显示时除以2） */
	@Expose
	public String drill;

	/** 订单号 */
	@Expose
	public String cardNo;

	/** 消费时间 */
	@Expose
	public String consumeTime;

	/** 消费类型 */
	@Expose
	public String consumeType;

	/** 消费金额（元） */
	@Expose
	public String consumeMoney;

	/** 评价分数 */
	@Expose
	public float score;

	/** 预约描述 */
	@Expose
	public String content;

	/** 预约时间 */
	@Expose
	public String createTime;

	/**
	 * Prints key fields only; drill is an integer string halved for display, so "7" shows 3.5
	 * diamonds.
	 */
	@Override
	public String toString() {
		return "OrderDetail [businessId=" + businessId + ", businessName=" + businessName + ", cardNo=" + cardNo
				+ ", consumeMoney=" + consumeMoney + ", score=" + score + ", createTime=" + createTime + "]";
	}
}

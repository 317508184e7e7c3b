package com.fm1031.app.model;

import java.io.Serializable;

/**
 * What is handed to the payment step (pay.Pay): who pays, for what, how many, the total (元 for
 * Alipay, 分 for WeChat) and the trade number of the order.
 */
public class PayModel implements Serializable {

	/** 用户id */
	public int userId;

	/** 商品名称 */
	public String orderTitle;

	/** 单价 */
	public String orderPrice;

	/** 数量 */
	public int num;

	/** 商品订单号 */
	public String orderid;

	/** 订单来源：2 商户订单 */
	public int originType;

	/** 总价 */
	public String sum;

	/** 商户交易流水号 */
	public String orderCode;

	/**
	 * sum is text, in 元 for Alipay and 分 for WeChat: 12.50 元 is 1250 分; Pay answers unpaid without
	 * orderCode or sum.
	 */
	@Override
	public String toString() {
		return "PayModel [userId=" + userId + ", orderTitle=" + orderTitle + ", orderPrice=" + orderPrice + ", num="
				+ num + ", orderid=" + orderid + ", originType=" + originType + ", sum=" + sum + ", orderCode="
				+ orderCode + "]";
	}
}

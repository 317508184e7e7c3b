package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The trade number the server gives an order before it is paid online (BusinessOrder/OutTrade).
 */
public class OrderTradeNo implements Serializable {

	/** 商户交易流水号 */
	@Expose
	public String out_trade_no;

	/**
	 * The number from BusinessOrder/OutTrade; null when the reply lacked it.
	 */
	public String getOut_trade_no() {
		return out_trade_no;
	}
}

/*
 * Gson-mapped voucher: id, title, card number, status code, end time, picture and the linked goods
 * id, all as text.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerVoucherModel implements Serializable {
	@Expose
	public String id;
	@Expose
	public String title; //券名称
	/**
	 * The JSON key card_no fills cardNo.
	 */
	@Expose
	@SerializedName("card_no")
	public String cardNo; //卡券号
	@Expose
	public String status;//  优惠券状态   1违禁    2无月卡    3换月     4    无效
	/**
	 * The lower-case JSON key endtime maps to endTime.
	 */
	@Expose
	@SerializedName("endtime")
	public String endTime;
	@Expose
	public String pic;
	@Expose
	public String goodsId;//月卡id
	
	@Override
	public String toString() {
		return "ConsumerVoucherModel [id=" + id + ", title=" + title
				+ ", cardNo=" + cardNo + ", status=" + status + ", endTime="
				+ endTime + ", pic=" + pic + ", goodsId=" + goodsId + "]";
	} 
}

package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The user's appraisal of one order (BusinessOrder/CommentPage), with the merchant card it is
 * shown under: scores are integer strings, commentId identifies the appraisal to alter.
 */
public class OrderAppraisalModle implements Serializable {

	/** 商户名称 */
	@Expose
	public String businessName;

	/** 商户地址 */
	@Expose
	public String businessAddress;

	/** 商户钻石等级 */
	@Expose
	public String businessDrill;

	/** 服务态度评分 */
	@Expose
	public String commentServiceScore;

	/** 专业水平评分 */
	@Expose
	public String commentProScore;

	/** 商户头像 */
	@Expose
	public String businessHead;

	/** 评价内容 */
	@Expose
	public String commentContent;

	/** 评价id */
	@Expose
	public String commentId;

	/**
	 * Prints the scores and commentId only; scores are integer strings such as "5", so parse
	 * before arithmetic.
	 */
	@Override
	public String toString() {
		return "OrderAppraisalModle [businessName=" + businessName + ", commentServiceScore=" + commentServiceScore
				+ ", commentProScore=" + commentProScore + ", commentId=" + commentId + "]";
	}
}

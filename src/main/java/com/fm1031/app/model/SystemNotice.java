package com.fm1031.app.model;

/**
 * One system notice of the current user (/v32/SystemNotice/Lists). type picks its row: 1 system
 * notice, 2 activity notice, then the merchant voucher, reservation, payment and appraisal
 * notices up to 8; the merchant ones carry the voucher number, validity, shop, project,
 * appointment time, amount and payment way. activityId opens the activity, orderId asks
 * /v32/BusinessOrder/OrderStatus, whose reply fills status (1 reserve, 2 pay, 3 appraise).
 */
public class SystemNotice {

	/**
	 * 1 system, 2 activity, up to 8 for the merchant notices; decides the row layout.
	 */
	public int type;

	public String title;

	public String content;

	public String createtime;

	public String card_no;

	public String end_time;

	public String business_name;

	public String project;

	public String agreetime;

	public String money;

	public String payType;

	/** The activity a notice is about; null (shown as "null", which the screen skips) for the others. */
	public Integer activityId;

	/**
	 * Passed as is to /v32/BusinessOrder/OrderStatus.
	 */
	public String orderId;

	/**
	 * Not part of the list reply; filled from the OrderStatus reply: 1 reserve, 2 pay, 3 appraise,
	 * 0 until asked.
	 */
	public int status;

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SystemNotice [type=" + type + ", title=" + title + ", content=" + content + ", createtime="
				+ createtime + ", card_no=" + card_no + ", activityId=" + activityId + ", orderId=" + orderId
				+ ", status=" + status + "]";
	}
}

package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Extra data of a JPush notification (the EXTRA_EXTRA JSON). type picks the screen a tap opens
 * (see broadcast.MyReceiver); id, car and data are that screen's input. Serializable because
 * MyReceiver hands it to Splash as the "push_data" extra.
 */
public class PushDataModel implements Serializable {

	/**
	 * Fixed so the "push_data" extra handed to Splash deserializes; car must stay Serializable for
	 * the same reason.
	 */
	private static final long serialVersionUID = 1L;

	/** 推送类型：1公告，2新回复，3违章，4二手车，5绑定车牌，6电台活动，7电台活动资格，8特约商户，9系统通知，12url */
	@Expose
	public int type;

	/** 对应内容的id */
	@Expose
	public int id;

	/** 违章推送的车辆 */
	@Expose
	public IllegalCarData car;

	/** url推送的地址 */
	@Expose
	public String data;

	/**
	 * Prints every field.
	 */
	@Override
	public String toString() {
		return "PushDataModel [type=" + type + ", id=" + id + ", car=" + car
				+ ", data=" + data + "]";
	}
}

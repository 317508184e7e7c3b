package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One traffic violation record of the violation list (Weizhang/AndroidLists). Field names are
 * the server's. v3.my.MyIllegalInfo.IllegalDataModel is this same class under its older name.
 */
public class IllegalDataModel implements Serializable {

	/**
	 * Gson fills the fields by name, so the uppercase server keys must not be renamed; the id is
	 * fixed for serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	/** 违章地点 */
	@Expose
	public String WFDZ;

	/** 违章行为 */
	@Expose
	public String WFMS;

	/** 罚款金额 */
	@Expose
	public String FKJE_MAX;

	/** 扣分 */
	@Expose
	public String WFJFS;

	/** 违章时间 */
	@Expose
	public String time;

	/** 日 */
	@Expose
	public String day;

	/** 月 */
	@Expose
	public String month;

	/** "1"未处理，其它已处理 */
	@Expose
	public String type;

	/**
	 * Prints every field; type "1" means unprocessed.
	 */
	@Override
	public String toString() {
		return "IllegalDataModel [WFDZ=" + WFDZ + ", WFMS=" + WFMS
				+ ", FKJE_MAX=" + FKJE_MAX + ", WFJFS=" + WFJFS + ", time="
				+ time + ", day=" + day + ", month=" + month + ", type="
				+ type + "]";
	}
}

/*
 * Gson maps each exposed String field, from name through autoInsurance, to the JSON key of the
 * same name; being Serializable, one record can pass whole inside an Intent or Bundle.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 用户保存VIP信息的模型类
 */
public class VipInfoModel implements Serializable {
	
	@Expose
	public String name;
	@Expose
	public String vipNo;
	@Expose
	public String carNo;
	@Expose
	public String mobile;
	@Expose
	public String carInspection;
	@Expose
	public String autoInsurance;
	

	@Override
	public String toString() {
		return "MyJsonHolderData [name=" + name + ", vipNo=" + vipNo
				+ ", carNo=" + carNo + ", carInspection=" + carInspection
				+ ", autoInsurance=" + autoInsurance + "]";
	}
}

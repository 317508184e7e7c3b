/*
 * Gson-mapped car circle with id, name and member number; toString covers these three only.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * 车圈模型
 */
public class FaqCircleModel {
	public String lastContent;
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String number;
	@Override
	public String toString() {
		return "FaqCircle [id=" + id + ", name=" + name + ", number=" + number
				+ "]";
	}
}

/*
 * Settings for a single-choice dialog: the resource id of its string array, its title and the
 * starting selected index. Each field is marked for Gson's expose filter.
 */
package com.fm1031.app.v3.discover.usedcar;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 弹出的RadioButton选择框包含参数实体类
 */
public class RadioDialogData implements Serializable {
	
	@Expose
	public int stringArrayId;
	@Expose
	public String title;
	@Expose
	public int selectIndex;

	public RadioDialogData(int stringArrayId, String title, int selectIndex) {
		super();
		this.stringArrayId = stringArrayId;
		this.title = title;
		this.selectIndex = selectIndex;
	}
	
}

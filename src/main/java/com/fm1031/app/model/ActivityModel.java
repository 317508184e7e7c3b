/*
 * Gson-mapped summary of an activity, with an int id and status, text title, date and count, and
 * cover pictures as ImageInfoModel entries.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityModel implements Serializable {
	@Expose
	public int id;
	@Expose
	public String title;
	@Expose
	public String date;
	@Expose
	public String number;
	@Expose
	public int status;
	@Expose
	public ArrayList<ImageInfoModel> pic_cover;
	
	@Override
	public String toString() {
		return "ActivityModel [id=" + id + ", title=" + title + ", picl="
				+ pic_cover + ", date=" + date + ", number=" + number
				+ ", status=" + status + "]";
	}
}

/*
 * Holds a member's public profile as Gson reads it: avatar, name, sex, mobile, car brand and
 * series with pictures, signature, audio clip, level, score and coin. Every field carries @Expose,
 * and brandSeriesType is read from the JSON key "Brand_Series_type". The class is Serializable,
 * and toString prints every field for logging.
 */
package com.fm1031.app.member;

import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonInfoBean  implements Serializable{
	
	@Expose
	public String avatar;
	@Expose
	public String userName;
	@Expose
	public String sex;
	@Expose
	public String mobile;
	@Expose
	@SerializedName(value="Brand_Series_type")
	public String brandSeriesType;
	@Expose
	public String  brandSeriesCode;
	@Expose
	public ArrayList<ImageInfoModel> carPic;
	@Expose
	public String signature;
	@Expose
	public AudioInfo audio;
	@Expose
	public String level;
	@Expose
	public int score;
	@Expose
	public int coin;
	
	@Override
	public String toString() {
		return "PersonInfoBean [avatar=" + avatar + ", userName=" + userName + ", sex=" + sex + ", mobile=" + mobile + ", brandSeriesType="
				+ brandSeriesType + ", brandSeriesCode=" + brandSeriesCode + ", carPic=" + carPic + ", signature=" + signature + ", audio=" + audio + ", level="
				+ level + ", score=" + score + ", coin=" + coin + "]";
	}
	
}

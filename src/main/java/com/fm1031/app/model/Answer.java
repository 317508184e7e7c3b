/*
 * Gson-mapped answer to a question, holding the author's name, avatar and car series, the content,
 * the like count, and links to the question and to the user being answered.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * 问题答案
 */
public class Answer {
	/**
	 * id, sex, questionId, userId, total, type, role and authentic are ints, so each stays 0 when
	 * the JSON leaves it out.
	 */
	@Expose
	public int id;//回答ID
	@Expose
	public String avatar;//头像URL
	@Expose
	public String series;//车系
	@Expose
	public String Brand_logo_name;
	@Expose
	public String userName;//回答者
	@Expose
	public String status;//0普通站内信//1@所有人//2@靓号,随机回答//3@指定车友回答
	@Expose
	public int sex;//性别
	@Expose
	public String content;//内容
	@Expose
	public int questionId;//问题ID
	@Expose
	public int userId;//用户ID
	@Expose
	public String cityCode;//城市代码
	@Expose
	public String createtime;//创建时间
	@Expose
	public int total;//赞数量
	@Expose
	public int type;//类型
	@Expose
	public int role;//角色
	@Expose
	public String toUserName;//被回答者
	@Expose
	public String toId;//评论针对的id
	@Expose
	public int authentic;//认证用户(同 Question.authentic)
	public static boolean isCaiNa = false;
	@Override
	public String toString() {
		return "Answer [id=" + id + ", avatar=" + Brand_logo_name
				+ ", series=" + series + ", userName=" + userName + ", sex="
				+ sex + ", content=" + content + ", questionId=" + questionId
				+ ", toUserName=" + toUserName + ", userId=" + userId
				+ ", cityCode=" + cityCode + ", createTime=" + createtime
				+ ", total=" + total + ", type=" + type
				+ ", role=" + role + "]";
	}
	
}

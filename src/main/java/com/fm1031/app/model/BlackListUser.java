/*
 * Gson-mapped blacklist entry; the fixed serialVersionUID keeps Java serialization compatible as
 * long as the field changes are compatible.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 黑名单用户
 */
public class BlackListUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String userName;  //用户ID(被拉黑的用户)
	@Expose
	public int blackId;  //黑名单ID（我）
	@Expose
	public String createtime;//创建时间
}

/*
 * Gson-mapped merchant review entry; all fields are text, including the score and creation time.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class AppraisalMerchantListModel {

	@Expose
	public String id;
	@Expose
	public String content;
	@Expose
	public String userId;
	@Expose
	public String userName	;
	@Expose
	public String avatar	;
	@Expose
	public String score	;
	@Expose
	public String	createtime;
}

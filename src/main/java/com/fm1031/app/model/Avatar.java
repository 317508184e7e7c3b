/*
 * Gson-mapped holder for one avatar string, used as the entry type of
 * CircleDetailsModel.userLists.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class Avatar {
	@Expose
	public String avatar;
}

/*
 * Gson data model where only id, name and number carry @Expose; lastContent is left out by
 * Expose-only serialization and by toString.
 */
package com.telbefen.app.im.model;

import com.google.gson.annotations.Expose;

public class FaqCircleModel {
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String number;
	
	public String lastContent;

	@Override
	public String toString() {
		return "FaqCircle [id=" + id + ", name=" + name + ", number=" + number
				+ "]";
	}
}

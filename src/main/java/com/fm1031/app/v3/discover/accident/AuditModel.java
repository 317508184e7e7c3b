/*
 * Gson-parsed audit record, kept Serializable. The list screen reads Title as the row label and
 * the detail key, Address as a place index code, and Auditstatus for the status text and colour.
 */
package com.fm1031.app.v3.discover.accident;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AuditModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String Phonea;
	@Expose
	public String Phoneb;
	@Expose
	public String Audittime;
	@Expose
	public String Auditstatus;
	@Expose
	public String UpTime;
	@Expose
	public String Auditresult;
	@Expose
	public String Title;
	@Expose
	public String LPNb;
	@Expose
	public String LPNa;
	@Expose
	public String Address;

}

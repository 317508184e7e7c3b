/*
 * Groups five Gson-exposed String fields under their own names as one Serializable value that can
 * be passed whole.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WechatKey implements Serializable{
	@Expose
	public String kWeiXinKey;
	@Expose
	public String KWeiXinAPPKey;
	@Expose
	public String KWeiXinPartnerId;
	@Expose
	public String KWeiXinAPPSecretKey;
	@Expose
	public String KWeiXinPartnerKey;
}

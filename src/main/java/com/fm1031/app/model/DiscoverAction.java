package com.fm1031.app.model;

/**
 * 发现栏目
 */
public class DiscoverAction{
	public int id;			//编号
	public int resourceId;	//图片资源id
	public String actionName;	//名称
	public boolean needLogin = true; //是否需要登录
	public Class<?> className;	//点击后跳到的Class
	public boolean usable = true; //是否可用
	public boolean hasNew; //有没有new
}

package com.fm1031.app.v3.discover.cityfreecar;

/**
 * 顺风车地图上的一个附近用户：AvToStop/AroundLists 返回的一项（Gson 模型）。
 * 坐标为字符串，未公开位置的用户为空；type 为 "1" 时是车主，否则是乘客；点击其标记打开 questionId 对应的帖子。
 */
public class MapUser {

	/** 纬度 */
	public String latitude;

	/** 经度 */
	public String longitude;

	/** 发布类型："1" 车主，"2" 乘客 */
	public String type;

	/** 对应帖子（问答）的 id */
	public int questionId;
}

/*
 * Holds one merchant from JSON, including a nested Point for its GPS position, a logo image list
 * and an action code for its button. Two distance fields exist side by side: dis is a float and
 * distance is a string, each filled from its own JSON key.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description：商家.
 */

public class Shop implements Serializable{

    /**
     * 商家id
     */
    @Expose
    public int id;

    /**
     * 时间
     */
    @Expose
    public long createtime;

    /**
     * 单击次数
     */
    @Expose
    public int hits;

    /**
     * 店的名称
     */
    @Expose
    public String name;

    /**
     * 店的地址
     */
    @Expose
    public String address;

    /**
     * 店的电话
     */
    @Expose
    public String telephone;
    /**
     * @Business_type_code 商家类别 2商铺 1 机构 服务商
     */
    @Expose
    public int type_code;

    /**
     * 位置信息
     */
    @Expose
    public Point gps;

    /**
     * 店的的logo
     */
    @Expose
    public ArrayList<ImageInfoModel> logo;

    /**
     * 商铺详细信息
     */
    @Expose
    public String content;

    /**
     * 商家主要展示图片
     */
    @Expose
    public String pic;

    /**
     * 商家按扭的动作
     */
    // 1、商铺問答单选; 2、商铺車界多选; 3、商铺自定義界面; 立即购车402支付界面; 5、来电通话; 6、地理位置; 7、浏览网页8、品牌页面
    @Expose
    public int Business_action;

    /**
     * 这个经纬度是享惠列表界下面里的用户与商家的距离
     */
    @Expose
    public float dis;

    /**
     * 距离
     */
    @Expose
    public String distance;

    /**
     * 是否开启钻--0没有开启.1是开启
     */
    @Expose
    public int drill;

    /**
     * gps坐标
     */
    public static class Point implements Serializable{

        /**
         * X
         */
        @Expose
        public float x;
        /**
         * Y
         */
        @Expose
        public float y;
    }

    /**
     * Uses its own labels, printing id as Business_id, hits as click and dis as distance. It does
     * not print the string distance or drill. gps shows Object's default text because Point has no
     * toString.
     */
    @Override
    public String toString() {
        return "Shop [Business_id=" + id + ", createtime=" + createtime
                + ", click=" + hits + ", name=" + name + ", address="
                + address + ", type_code=" + type_code + ", gps=" + gps
                + ", logo=" + logo + ", distance=" + dis + ", pic=" + pic
                + ", Business_action=" + Business_action + ", telephone="
                + telephone + ", content=" + content + "]";
    }
}

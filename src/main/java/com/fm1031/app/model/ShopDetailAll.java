package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * @description： 商家详情实体类
 */
public class ShopDetailAll {

    /**
     * 商家类别
     */
    @Expose
    public String Business_type_code;
    /**
     * 其他类型的纬度
     */
    @Expose
    public String Business_Latitude_new;
    /**
     * 其他类型的经度
     */
    @Expose
    public String Business_Longitude_new;
    /**
     * 其他类型的头像
     */
    @Expose
    public String Business_image;
    /**
     * 其他类型的电话
     */
    @Expose
    public String Business_tele;
    /**
     * 其他类型的名称
     */
    @Expose
    public String Business_dress;
    /**
     * 其他活动文内容
     */
    @Expose
    public String Business_app;
    /**
     * 其他类型的Content
     */
    @Expose
    public String Business_activity_content;
    /**
     * 其他经营的范围或服务类别
     */
    @Expose
    public String Business_content;

    /**
     * 时间
     */
    @Expose
    public String endtime;

    /**
     * tag ='good'，表示该条记录处理完毕
     */
    @Expose
    public String flag;


}

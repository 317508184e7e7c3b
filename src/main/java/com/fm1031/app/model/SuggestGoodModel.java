package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Good item; shareUrl maps from "share_url", and arg1, arg2 and url are read according to type.
 */
public class SuggestGoodModel implements Serializable {

    /**
     * id
     */
    @Expose
    public int id;

    /**
     * 驾享好物图片
     */
    @Expose
    public String pic;

    /**
     * 驾享好物标题
     */
    @Expose
    public String title;

    /**
     * 转发url
     */
    @Expose
    @SerializedName(value = "share_url")
    public String shareUrl;


    /**
     * notice : 通知
     * app : 应用
     * title ：标题
     */
    @Expose
    public String type;

    /**
     * 内容
     * 2, lat & long : or only long
     */
    @Expose
    public String arg1;


    /**
     * 点击地址，geo格式
     * 2,city name
     */
    @Expose
    public String arg2;
    
    /**
     * url
     * 6,url
     */
    @Expose
    public String url;
}

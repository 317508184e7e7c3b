/*
 * Carries one recommended entry from JSON. Every field is exposed to Gson, and shareUrl is read
 * from the key share_url while the rest use their own names.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recommend implements Serializable {

    /**
     * Explicit no-argument constructor that leaves every field at its default until Gson or app
     * code fills it.
     */
    public Recommend() {
    }

    /**
     * 路书id
     */
    @Expose
    public int id;
    /**
     * 路书
     */
    @Expose
    public String title;

    /**
     * 发布时间
     */
    @Expose
    public String createtime;
    @Expose
    public String content;

    /**
     * 路书图片
     */
    @Expose
    public String pic;


    /**
     * 转发路书的链接
     */
    @Expose
    @SerializedName(value = "share_url")
    public String shareUrl;


    /**
     * 在服务器端路书的链接
     */
    @Expose
    public String url;

}

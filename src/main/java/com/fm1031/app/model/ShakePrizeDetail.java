/*
 * Holds a prize detail page read from JSON: the prize itself, its sponsor, and a summary of the
 * latest comment. Counts and amounts such as coin, total, surplus and hits are strings, so any
 * arithmetic needs parsing first. sponsorName, sponsorPic and sponsorId are camelCase and map to
 * snake_case keys through @SerializedName. sponsor_telephone and sponsor_address use the JSON
 * names directly. Renaming either kind changes which key Gson reads.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description：奖品详情实体类
 */
public class ShakePrizeDetail implements Serializable {

    @Expose
    public String name;
    @Expose
    public String coin;

    /**
     * 总数
     */
    @Expose
    public String total;
    /**
     * 剩余数量
     */
    @Expose
    public String surplus;
    /**
     * Image list; it is null when the JSON has no pic array.
     */
    @Expose
    public ArrayList<ImageInfoModel> pic;
    /**
     * 时间.格式：xxxx-xx-xx xx:xx:xx
     */
    @Expose
    public String time;
    /**
     * 浏览次数
     */
    @Expose
    public String hits;
    /**
     * The prize id, kept as a string and separate from questionId below.
     */
    @Expose
    public String id;

    /**
     * 提问的id
     */
    @Expose
    public String questionId;

    /**
     * 赞助商名字
     */
    @Expose
    @SerializedName(value = "sponsor_name")
    public String sponsorName;
    /**
     * 赞助商图片
     */
    @Expose
    @SerializedName(value = "sponsor_pic")
    public String sponsorPic;
    /**
     * 赞助商电话
     */
    @Expose
    public String sponsor_telephone;
    /**
     * 赞助商地址
     */
    @Expose
    public String sponsor_address;

    /**
     * 赞助商id
     */
    @Expose
    @SerializedName("sponsor_id")
    public String sponsorId;

    /**
     * 最新评论内容
     */
    @Expose
    public String comment_content;
    /**
     * 评论总数
     */
    @Expose
    public String comment_total;
    /**
     * 评论用户名
     */
    @Expose
    public String comment_userName;
    /**
     * 评论用户头像
     */
    @Expose
    public String comment_pic;
    @Expose
    public String comment_time;

    /**
     * Labels sponsorName and sponsorPic by their JSON keys and leaves sponsorId out.
     */
    @Override
    public String toString() {
        return "ShakePrizeDetail [name=" + name + ", coin=" + coin
                + ", total=" + total + ", surplus=" + surplus + ", pic="
                + pic + ", time=" + time + ", hits=" + hits + ", id=" + id
                + ", questionId=" + questionId + ", sponsor_name="
                + sponsorName + ", sponsor_pic=" + sponsorPic
                + ", sponsor_address=" + sponsor_address
                + ", sponsor_telephone=" + sponsor_telephone
                + ", comment_total=" + comment_total + ", comment_content="
                + comment_content + ", comment_userName=" + comment_userName
                + ", comment_pic=" + comment_pic + ", comment_time="
                + comment_time + "]";
    }

}

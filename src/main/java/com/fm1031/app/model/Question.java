/*
 * Holds one question record exchanged with the server through Gson. Each @Expose field maps to a
 * JSON key of the same name, except isFriend, which uses is_friend. pushId and answercontent have
 * no @Expose, so a Gson instance that requires @Expose skips them and only app code sets them.
 * Java serialization of a whole question also needs every ImageInfoModel in pic to be
 * serializable.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {

    /**
     * Fixed at 1 so serialized questions can still be read back while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    public int id;

    @Expose
    /**
     * 品牌Logo图标--用大写体
     */
    public String Brand_logo_name;

    @Expose
    public int questionId;

    @Expose
    /**
     * 性别
     */
    public int sex;

    @Expose
    /**
     * 车系 Series
     */
    public String series;

    @Expose
    /**
     * 用户名
     */
    public String userName;

    @Expose
    /**
     * 问题详细内容
     */
    public String content;

    @Expose
    /**
     * 城市代码
     */
    public String cityCode;

    @Expose
    /**
     * 用户等级
     */
    public String level;

    @Expose
    public String createtime;

    @Expose
    /**
     * 被收藏次数
     */
    public int collectTimes;

    @Expose
    /**
     * 车类型 Brand
     */
    public String Brand_Series_type;

    @Expose
    /**
     * 提问者头像
     */
    public String avatar;

    @Expose
    /**
     * 问题回答次数
     */
    public int total;

    @Expose
    public int count;

    @Expose
    @SerializedName("is_friend")
    public String isFriend;

    @Expose
    public int is_public;

    @Expose
    public String toUserName;

    @Expose
    public int solve;

    @Expose
    public int userId;

    @Expose
    public int role;

    @Expose
    public ArrayList<ImageInfoModel> pic;

    @Expose
    public int isCarPic;

    @Expose
    public String status;

    @Expose
    public String signature;

    // 问题被查看次数
    @Expose
    public String view;

    @Expose
    public int accept;

    @Expose
    public int authentic;

    @Expose
    public int praise;

    @Expose
    public String type;

    @Expose
    public int caiNa;

    public int pushId;

    public String answercontent;

    public Question() {
    }

    /**
     * Marks the question public by setting is_public to 1; the no-argument constructor leaves it
     * at the int default 0.
     */
    public Question(int id) {
        this.id = id;
        this.is_public = 1;
    }

    /**
     * Lists most fields for logging but leaves out accept and authentic; pic is printed through
     * the list's own toString.
     */
    @Override
    public String toString() {
        return "Question [id=" + id + ", questionId=" + questionId
                + ", Brand_logo_name=" + Brand_logo_name + ", sex=" + sex
                + ", series=" + series + ", userName=" + userName + ", content="
                + content + ", cityCode=" + cityCode + ", level=" + level
                + ", createtime=" + createtime + ", collectTimes="
                + collectTimes + ", Brand_Series_type=" + Brand_Series_type
                + ", avatar=" + avatar + ", total=" + total + ", count=" + count
                + ", isFriend=" + isFriend + ", is_public=" + is_public
                + ", toUserName=" + toUserName + ", solve="
                + solve + ", userId=" + userId + ", role=" + role + ", pic="
                + pic + ", isCarPic=" + isCarPic + ", status=" + status
                + ", signature=" + signature + ", view=" + view + ", pushId="
                + pushId + ", answercontent=" + answercontent + ", praise=" + praise + ", type=" + type
                + ", caiNa=" + caiNa + "]";
    }

}

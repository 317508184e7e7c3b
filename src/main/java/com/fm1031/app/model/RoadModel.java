/*
 * Holds one road-side post read from JSON, with its author, a position as latitude and longitude
 * strings, an optional audio part and a type code. Equality and hashing use only id, so
 * collections treat any two posts with the same id as the same post.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @description： 路街头实体类
 */
public class RoadModel implements Serializable, Cloneable {

    /**
     * 路街头的id
     */
    @Expose
    public int id;
    /**
     * 路街头的内容
     */
    @Expose
    public String content;
    /**
     * 用户的名字
     */
    @Expose
    public String userName;
    /**
     * 性别
     */
    @Expose
    public String sex;
    /**
     * 头像
     */
    @Expose
    public String avatar;

    /**
     * Audio attachment; it stays null when the JSON has no audio object.
     */
    @Expose
    public AudioInfo audio;
    /**
     * 路街头的类型,用来区分该路街头是属于消息,系统消息等
     * 1系统消息，2所有人，3指定人，4车友，5标签
     */
    @Expose
    public int type;
    /**
     * 用户的Id
     */
    @Expose
    public int userId;
    /**
     * 经度
     */
    @Expose
    public String longitude;
    /**
     * 纬度
     */
    @Expose
    public String latitude;
    /**
     * 当前路街头的发布时间
     */
    @Expose
    public String time;

    @Expose
    public String add_user;

    /**
     * 管理员身份 1位超级管理员
     */
    @Expose
    public int is_admin;

    /**
     * The hash is 31 + id, so id 7 gives 38. This matches equals below, which also compares only
     * id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RoadModel other = (RoadModel) obj;
        if (id != other.id)
            return false;
        return true;
    }

    /**
     * Prints avatar under the label logo, so in logs the avatar URL appears as logo.
     */
    @Override
    public String toString() {
        return "RoadModel [id=" + id + ", content=" + content + ", userName="
                + userName + ", sex=" + sex + ", logo=" + avatar + ", type="
                + type + ", userId=" + userId + ", longitude=" + longitude
                + ", latitude=" + latitude + ", time=" + time + ", add_user="
                + add_user + ", is_admin=" + is_admin + "]";
    }

}

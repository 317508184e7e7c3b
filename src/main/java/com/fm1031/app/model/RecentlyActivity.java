/*
 * Describes one recent activity read from JSON: a picture URL, an id, a status code that matches
 * one of the three constants below, and a separate stop_sign flag for pausing.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 近期活动
 *
 */
public class RecentlyActivity implements Serializable {

    /**
     * 没有活动
     */
    public static final int ACTIVITY_IS_OVER = 0;
    /**
     * 有活动，进行中
     */
    public static final int ACTIVITY_IS_WORKING = 1;
    /**
     * 活动已经结束
     */
    public static final int ACTIVITY_IS_STOP = 2; // 已结束

    // 基本信息
    /**
     * 图片url
     */
    @Expose
    public String pic_url;

    /**
     * 活动id
     */
    @Expose
    public int id;

    /**
     * 活动状态 0没有 1进行中2已结束
     */
    @Expose
    public int status;

    // 1:表示暂停 0:没有暂停
    @Expose
    public int stop_sign;

    /**
     * Prints only pic_url and id, so status and stop_sign never appear in logs.
     */
    @Override
    public String toString() {
        return "RecentlyActivity [pic_url=" + pic_url + ", id=" + id + "]";
    }

}

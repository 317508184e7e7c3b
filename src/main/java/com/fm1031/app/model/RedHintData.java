/*
 * Holds seven int counters of pending items, filled from JSON by Gson; any counter the server
 * omits stays 0. Unlike most models here, it is not Serializable.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class RedHintData {

    /**
     * 未读消息数量
     */
    @Expose
    public int message;

    /**
     * 未参数的活动数量
     */
    @Expose
    public int activity;

    /**
     * 新奖品数量
     */
    @Expose
    public int new_prize;

    /**
     * 我的奖品数量
     */
    @Expose
    public int my_prize;

    /**
     * 公告数量
     */
    @Expose
    public int announce;

    /**
     * 业务动作通知数量
     */
    @Expose
    public int business;

    /**
     * android版本更新提醒,0 没有
     */
    @Expose
    public int androidVersion;

    /**
     * Prints all seven counters, so a whole hint response fits in one log line.
     */
    @Override
    public String toString() {
        return "RedHintData [message=" + message + ", activity=" + activity
                + ", new_prize=" + new_prize + ", my_prize=" + my_prize
                + ", announce=" + announce + ", business=" + business
                + ", androidVersion=" + androidVersion + "]";
    }

}

/*
 * Lists one prize from JSON. number and coin arrive as ints, while surplus, the remaining count,
 * is kept as a string.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @description：活动页面奖品实体类
 */
public class ShakePrize implements Serializable{
    @Expose
    public int id;
    @Expose
    public String pic;
    @Expose
    public String name;
    @Expose
    public String sponsor;
    @Expose
    public int number;
    /**
     * 剩余数量
     */
    @Expose
    public String surplus;
    @Expose
    public int coin;
    /**
     * Prints every field, which helps when checking a prize list in logs.
     */
    @Override
    public String toString() {
        return "ShakePrize [id=" + id + ", pic=" + pic + ", name=" + name
                + ", sponsor=" + sponsor + ", number=" + number + ", surplus="
                + surplus + ", coin=" + coin + "]";
    }

}

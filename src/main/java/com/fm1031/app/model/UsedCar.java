/*
 * Holds one used-car list entry from JSON. money and logo stay strings, and bzl is carried through
 * unchanged.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @description：二手车列表实体类
 */
public class UsedCar implements Serializable {

    @Expose
    public int id;

    /**
     * 类型
     */
    @Expose
    public String type;

    /**
     * 车系
     */
    @Expose
    public String series;

    /**
     * 钱
     */
    @Expose
    public String money;

    /**
     * 图片
     */
    @Expose
    public String logo;
    
    @Expose
    public String bzl;

    /**
     * Prints every field.
     */
    @Override
    public String toString() {
        return "UsedCar [id=" + id + ", type=" + type + ", series=" + series
                + ", money=" + money + ", logo=" + logo + ", bzl=" + bzl + "]";
    }

}

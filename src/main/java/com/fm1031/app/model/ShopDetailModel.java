/*
 * Holds a shop detail from JSON. Unlike Shop, its id, hits and coordinates are strings, with
 * longitude and latitude as separate text fields rather than a Point.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ShopDetailModel {
    /**
     * 店名
     */
    @Expose
    public String name;

    /**
     * Shop images as a list; it is null if the JSON has no pic array.
     */
    @Expose
    public ArrayList<ImageInfoModel> pic;

    /**
     * 地址
     */
    @Expose
    public String address;

    /**
     * 东经
     */
    @Expose
    public String longitude;

    /**
     * 北纬
     */
    @Expose
    public String latitude;

    /**
     * 电话
     */
    @Expose
    public String telephone;

    /**
     * 商家id
     */
    @Expose
    public String id;

    /**
     * 点击量
     */
    @Expose
    public String hits;

    /**
     * Leaves hits out of the printed text.
     */
    @Override
    public String toString() {
        return "ShopDetailModel [name=" + name + ", pic=" + pic + ", address="
                + address + ", longitude=" + longitude + ", latitude="
                + latitude + ", telephone=" + telephone + ", id=" + id + "]";
    }

}

/*
 * Holds a short service-provider summary from JSON, mapping each business_* key to a camelCase
 * field through @SerializedName. Every value, including the distance, stays a string, so callers
 * must parse any numbers themselves.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @description：服务商简单信息
 */
public class ServiceBusinessInfoModel {
    /**
     * 服务商id
     */
    @Expose
    public String id;

    /**
     * 服务商名字
     */
    @SerializedName("business_name")
    @Expose
    public String businessName;

    /**
     * 服务商图片
     */
    @SerializedName("business_pic")
    @Expose
    public String businessPic;

    /**
     * 服务商地址
     */
    @SerializedName("business_address")
    @Expose
    public String businessAddress;

    /**
     * 服务商距离
     */
    @SerializedName("business_distance")
    @Expose
    public String businessDistance;

    /**
     * Read from business_drill and kept as raw text.
     */
    @SerializedName("business_drill")
    @Expose
    public String businessDrill;
}

package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * @description：bean model 数据
 */
public class ResultDataModel {

    /**
     * 寻车需求id
     */
    @Expose
    public String demand_id;

    /**
     * 数量
     */
    @Expose
    public String count;

}

package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * @description：请求Json的实体类
 */
public class RequestModel {

    /**
     * 状态
     */
    @Expose
    public int state;
    /**
     * 信息
     */
    @Expose
    public String msg;

}

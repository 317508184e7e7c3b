/*
 * Plain Gson holder for a route entry whose id is kept as a string, unlike the int id in
 * Recommend.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * 路书信息类
 */
public class RoutInfo {

    @Expose
    public String id;

    @Expose
    public String title;

    @Expose
    public String pic;

    @Expose
    public String url;

    @Expose
    public String createtime;

}

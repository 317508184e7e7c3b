/*
 * Describes what a shake returned: a picture, an id, text, an int type code and a URL, all read
 * from JSON.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShakeResultModel implements Serializable {

    /**
     * 图片
     */
    @Expose
    public String pic;

    @Expose
    public String id;

    /**
     * 摇到了什么东西
     */
    @Expose
    public String content;

    /**
     * 1 audio 2 video 3 html 4 商家列表添加0其它
     */
    @Expose
    public int type;

    @Expose
    public String url;

    /**
     * Prints all five fields.
     */
    @Override
    public String toString() {
        return "ShakeResultModel [pic=" + pic + ", id=" + id + ", content="
                + content + ", type=" + type + ", url=" + url + "]";
    }

}

/*
 * Bundles what one share needs: dialog and share titles, a link, an image URL, body text, a
 * ShareHelper.ShareType and a share string. It is Serializable, so the bundle can be handed on as
 * a single object.
 */
package com.fm1031.app.model;

import com.fm1031.app.util.ShareHelper;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShareModel implements Serializable {

    @Expose
    public String dialogTitle;

    @Expose
    public String title;

    @Expose
    public String url;

    @Expose
    public String imgUrl;

    @Expose
    public String content;

    /**
     * Gson reads and writes this enum by its constant name, so a name that ShareType does not
     * define reads back as null.
     */
    @Expose
    public ShareHelper.ShareType type;

    @Expose
    public String shareStr;


    @Override
    public String toString() {
        return "ShareModel [dialogTitle=" + dialogTitle + ", title=" + title
                + ", url=" + url + ", imgUrl=" + imgUrl + ", content="
                + content + ", type=" + type + ", shareStr=" + shareStr + "]";
    }

}

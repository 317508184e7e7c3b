/*
 * Stores system messages both as Gson JSON objects and as rows of the ORMLite table sys_msgs. The
 * row key sid is generated by the database, while id is the server's message id, so the two can
 * differ. Fields are private and reached through accessors, some under other names: tagNum through
 * getTag and setTag, and circleId through getCid and setCid.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 对应的系统消息的实体类
 */
@DatabaseTable(tableName = "sys_msgs")
public class SystemMsg implements Serializable {

    /**
     * Assigned by ORMLite on insert, so a freshly parsed message holds 0 here until it is stored.
     */
    @DatabaseField(generatedId = true)
    private int sid;

    @Expose
    @DatabaseField
    private int id;

	@Expose
    @DatabaseField
    private String title;

	@Expose
    @DatabaseField
    private String content;

	/**
	 * JSON supplies this value under the key number, while the database column keeps the field
	 * name.
	 */
	@Expose
    @DatabaseField
    @SerializedName(value = "number")
    private int tagNum;

	@Expose
    @DatabaseField
    private int circleId;
	@Expose
    @DatabaseField
    private int type;

	/**
	 * Filled from Brand_logo_name in JSON and kept in the icon column.
	 */
	@Expose
    @DatabaseField
    @SerializedName(value = "Brand_logo_name")
    private String icon;

	@Expose
    @DatabaseField
    @SerializedName(value = "time")
    private long time;

    @DatabaseField
    // 是否显示
    private boolean visible = false;

    /**
     * Neither a column nor exposed, so it exists only in memory and in Java serialization of this
     * object.
     */
    private String tmpTimeStr;

    public String getTmpTimeStr() {
        return tmpTimeStr;
    }

    public void setTmpTimeStr(String tmpTimeStr) {
        this.tmpTimeStr = tmpTimeStr;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String des) {
        this.content = des;
    }

    public int getTag() {
        return this.tagNum;
    }

    public void setTag(int tag) {
        this.tagNum = tag;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "SystemMsg [sid=" + sid + ", id=" + id + ", title=" + title
                + ", content=" + content + ", tagNum=" + tagNum + ", cid="
                + circleId + ", type=" + type + ", icon=" + icon
                + ", time=" + time + ", visible=" + visible + ", tmpTimeStr="
                + tmpTimeStr + "]";
    }

    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public int getCid() {
        return circleId;
    }

    public void setCid(int cid) {
        this.circleId = cid;
    }

}

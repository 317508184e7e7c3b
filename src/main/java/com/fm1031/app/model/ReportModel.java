/*
 * Represents one report entry read from JSON. Its identity is the long id alone: equals and
 * hashCode ignore content, name, type and isInit.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @description：报道列表实体类
 */
public class ReportModel implements Serializable{

    /**
     * Values for the type field; 0 is also what type holds when the JSON gives none.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_VOICEKEY = 1;

    public ReportModel() {
    }

    /**
     * 报道的id
     */
    @Expose
    public long id;
    /**
     * 报道的内容
     */
    @Expose
    public String content;
    /**
     * 报道的名称
     */
    @Expose
    public String name;

    @Expose
    public int type;

    @Expose
    public boolean isInit;

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves. For id 4294967297 (2^32
     * + 1) both halves are 1, the XOR gives 0, and the result is 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * True only for another object of exactly this class with the same id, so two reports that
     * differ only in content are equal and a set keeps just one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReportModel other = (ReportModel) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ReportModel [id=" + id + ", content=" + content + ", type=" + type + "]";
    }

}

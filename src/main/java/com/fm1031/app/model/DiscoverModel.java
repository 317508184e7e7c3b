/*
 * Gson-mapped discover entry: click url, display type, icon, name, description, and a new flag
 * with its tag. Equality and hashing use only url.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 发现模型
 */
public class DiscoverModel implements Serializable {
	@Expose
	public String id; //编号
	@Expose
	public String url;//点击事件
	@Expose
	public int type;//显示方式  1 选项卡   0 顶部图片
	@Expose
	public String icon;//图标
	@Expose
	public String name;//名称
	@Expose
	public String describe;//描述
	@Expose
	public boolean isNew;//是否是新的
	@Expose
	public String newTag; //图片new的tag
	

	/**
	 * Hash is 31 * 1 + url.hashCode(), or 31 when url is null, so models with equal url share a
	 * hash, as equals requires.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Equal when both objects are DiscoverModel with equal url, and two null urls count as equal;
	 * every other field is ignored, so a HashSet keeps one model per url.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiscoverModel other = (DiscoverModel) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DiscoverModel [id=" + id + ", url=" + url + ", type="
				+ type + ", icon=" + icon + ", name=" + name + ", describe="
				+ describe + ", isNew=" + isNew + ", newTag=" + newTag + "]";
	}
	
	
}

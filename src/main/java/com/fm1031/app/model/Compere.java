/*
 * Gson-mapped guest of a hall, with int id and role, name, head picture and note; Serializable
 * with a fixed serialVersionUID.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 厅嘉宾
 */
public class Compere implements Serializable{
    private static final long serialVersionUID = 1L; 
	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public String head;
	@Expose
	public int role;//角色
	@Expose
	public String note;
	
	@Override
	public String toString() {
		return "Compere [id=" + id + ", name=" + name + ", head=" + head
				+ ", role=" + role + ", program=" + note
				+ "]";
	}
}

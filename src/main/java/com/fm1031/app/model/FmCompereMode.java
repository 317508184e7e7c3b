/*
 * Gson-mapped host profile: int id and favor count, plus text fields for picture, name, job, star
 * sign, home, school, ethnicity, bio and program.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class FmCompereMode {

	@Expose
	public int id;
	@Expose
	public String pic; 		
	@Expose
	public String name;  		
	@Expose
	public String profession;  	
	@Expose
	public String constellation;  
	@Expose
	public String country; 		
	@Expose
	public String collage; 		
	@Expose
	public String volk;  		
	@Expose
	public String  content;  
	@Expose
	public String program;  
	@Expose
	public int  favor;  
}

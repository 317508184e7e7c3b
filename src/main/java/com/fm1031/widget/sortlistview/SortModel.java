package com.fm1031.widget.sortlistview;

/**
 * One row of the brand list: the brand name and its code from the server, and the letter ("A".."Z",
 * or "#") of the section it sorts into.
 */
public class SortModel {

	private String brand;
	private String code;
	/**
	 * Stored as given; the "A".."Z" or "#" rule is up to whoever sets it, since nothing here
	 * checks the value.
	 */
	private String sortLetters;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

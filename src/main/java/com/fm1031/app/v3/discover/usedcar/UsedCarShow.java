/*
 * Holds one used-car listing whose fields are marked for Gson, with equality and hashing based
 * only on id.
 */
package com.fm1031.app.v3.discover.usedcar;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

class UsedCarShow implements Serializable {

	@Expose
	public int id;
	@Expose
	public String pic;
	@Expose
	public String brand;
	@Expose
	public String price;
	@Expose
	public String prime_cost;

	@Override
	public String toString() {
		// Prints brand under the label title, and leaves out id and prime_cost.
		return "UsedCarShow [pic=" + pic + ", title=" + brand + ", price="
				+ price + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, matching equals, so listings with equal ids hash alike.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass never equals a
		// UsedCarShow.
		if (getClass() != obj.getClass())
			return false;
		UsedCarShow other = (UsedCarShow) obj;
		if (id != other.id)
			return false;
		return true;
	}

}

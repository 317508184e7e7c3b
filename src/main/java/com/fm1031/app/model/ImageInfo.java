package com.fm1031.app.model;

import java.io.Serializable;

/**
 * One picture on the device (a gallery row or a photo just taken): its file path (data), its
 * media-store id (0 marks the "add" tile of a picker grid), its EXIF rotation in degrees, its
 * place in the browsed list and whether the user has picked it.
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 marks the "add" tile of a picker grid, not a picture on the device.
	 */
	private int id;
	private String data;
	/**
	 * Rotation in degrees, taken from EXIF; 0 means none.
	 */
	private int orientation;
	/**
	 * Place in the browsed list the picture belongs to.
	 */
	private int position;
	/**
	 * Pick state of this instance only; a freshly built ImageInfo starts unpicked.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "ImageInfo [id=" + id + ", data=" + data + ", orientation=" + orientation
				+ ", position=" + position + ", selected=" + selected + "]";
	}
}

package com.galnovex.uap.um.control.image;

import java.io.File;

/**
 * An image file that the image selector lists.
 */
public class ImageItem {
	private String imagePath = "";

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** When the file was last changed (0 when it is missing). */
	public long getLastTime() {
		return new File(imagePath).lastModified();
	}

	public boolean delete() {
		return new File(imagePath).delete();
	}
}

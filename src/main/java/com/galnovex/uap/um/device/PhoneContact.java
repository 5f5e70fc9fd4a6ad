package com.galnovex.uap.um.device;

import android.graphics.Bitmap;

public class PhoneContact {
	private Bitmap photo;

	private String name;

	private String number;

	public void setPhoto(Bitmap arg0) {
		this.photo = arg0;
	}

	public void setName(String arg0) {
		this.name = arg0;
	}

	public void setNumber(String arg0) {
		this.number = arg0;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public Bitmap getPhoto() {
		return photo;
	}
}

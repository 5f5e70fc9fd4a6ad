package com.draveto.summer.control.imageselects.util;

public class ImageItem {
	public String imagePath;
}

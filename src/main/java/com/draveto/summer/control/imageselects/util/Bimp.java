package com.draveto.summer.control.imageselects.util;

import java.util.ArrayList;

/**
 * The images picked in the album, kept for the caller of AlbumActivity.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}

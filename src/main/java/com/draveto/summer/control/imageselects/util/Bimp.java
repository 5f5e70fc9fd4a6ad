package com.draveto.summer.control.imageselects.util;

public class Bimp {
	public static String tempSelectBitmap;
}

package com.draveto.summer.core2;

public class SummerActionBarFragment {
	public static Object newInstance() {
		return null;
	}
}

package com.draveto.summer.yuc.threadpool;

public class ThreadPoolHelp {
	public static String Builder;
}

package com.draveto.summer.cordovaex;

public class SummerInterfaceImpl {
	public String getFrameView() {
		return null;
	}
}

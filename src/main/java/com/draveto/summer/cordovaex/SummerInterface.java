package com.draveto.summer.cordovaex;

public interface SummerInterface {
	String getFrameView();
}

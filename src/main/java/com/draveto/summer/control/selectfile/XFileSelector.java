package com.draveto.summer.control.selectfile;

public class XFileSelector {
	public void showAtLocation(YYFrameView arg0, int arg1, int arg2, int arg3) {
	}
}

package com.draveto.summer.core;

import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.control.scrollview.YYScrollView;

public class FrameViewManager {
	public void addFrame(String arg0, YYFrameView arg1) {
	}

	public void addFrame(String arg0, FrameView arg1) {
	}

	public FrameView getFrame(String arg0) {
		return null;
	}

	public void removeFrame(String arg0) {
	}

	public void addFrame(String arg0, YYScrollView arg1) {
	}
}

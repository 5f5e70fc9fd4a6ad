package com.galnovex.uap.um.dsl.video.util;

public class ZoomProgressButton {
	private VideoCameraRecorderBaseActivity onTouchListener;

	private VideoCameraRecorderBaseActivity progressListener;

	public void setOnTouchListener(VideoCameraRecorderBaseActivity arg0) {
		this.onTouchListener = arg0;
	}

	public void setProgressListener(VideoCameraRecorderBaseActivity arg0) {
		this.progressListener = arg0;
	}

	public void setmMaxMillSecond(int arg0) {
	}
}

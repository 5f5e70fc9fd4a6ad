package com.draveto.summer.core;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The frames of one summer window, by frame id.
 */
public class FrameViewManager {
	private final Activity activity;
	private final Map<String, FrameView> frames = new LinkedHashMap<String, FrameView>();

	public FrameViewManager(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void addFrame(String id, FrameView frame) {
		frames.put(id, frame);
	}

	public FrameView getFrame(String id) {
		return frames.get(id);
	}

	public void removeFrame(String id) {
		frames.remove(id);
	}
}

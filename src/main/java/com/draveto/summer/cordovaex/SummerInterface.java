package com.draveto.summer.cordovaex;

import com.draveto.summer.core.FrameView;

import org.apache.cordova.CordovaInterface;

/**
 * What a summer plugin gets from its host: the activity, the thread pool and the frame it runs in.
 */
public interface SummerInterface extends CordovaInterface {
	FrameView getFrameView();
}

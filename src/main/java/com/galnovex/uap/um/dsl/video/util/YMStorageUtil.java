package com.galnovex.uap.um.dsl.video.util;

public class YMStorageUtil {
	public static boolean isSdcardExist() {
		return false;
	}

	public static String getAudioPath(VideoCameraRecorderBaseActivity arg0) {
		return null;
	}
}

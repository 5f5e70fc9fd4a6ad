package com.galnovex.uap.um.util;

import com.galnovex.uap.um.core.UMActivity;
import java.io.File;

public class UMOpenLocalFile {
	public static Object ishavethisfile(String arg0) {
		return null;
	}

	public static String getAttachmentIntent(UMActivity arg0, File arg1, String arg2) {
		return null;
	}
}

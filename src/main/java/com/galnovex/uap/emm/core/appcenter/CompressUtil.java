package com.galnovex.uap.emm.core.appcenter;

import java.io.File;

public class CompressUtil {
	public static void unzip(File arg0, String arg1, String arg2) {
	}
}

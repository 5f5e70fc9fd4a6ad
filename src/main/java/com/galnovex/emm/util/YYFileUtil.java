package com.galnovex.emm.util;

import java.io.File;

public class YYFileUtil {
	public static void deleteFileDir(File arg0) {
	}
}

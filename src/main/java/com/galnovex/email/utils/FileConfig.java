package com.galnovex.email.utils;

import android.os.Environment;

/**
 * Folders where the mail client keeps its files.
 */
public class FileConfig {
	public static final String EMAIL_FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/youpu/email/";
	public static final String EMAIL_ATTACHMENT = EMAIL_FILE_ROOT + "attachment/";
}

package com.galnovex.uap.um.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Opens a local file in another app by its type (file extension).
 */
public class UMOpenLocalFile {
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		String[][] t = { { "pdf", "application/pdf" }, { "doc", "application/msword" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "xls", "application/vnd.ms-excel" },
				{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
				{ "ppt", "application/vnd.ms-powerpoint" },
				{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
				{ "txt", "text/plain" }, { "html", "text/html" }, { "htm", "text/html" }, { "jpg", "image/jpeg" },
				{ "jpeg", "image/jpeg" }, { "png", "image/png" }, { "gif", "image/gif" }, { "mp3", "audio/mpeg" },
				{ "mp4", "video/mp4" }, { "apk", "application/vnd.android.package-archive" }, { "zip", "application/zip" } };
		for (String[] e : t) {
			TYPES.put(e[0], e[1]);
		}
	}

	/** Whether files of this type can be handed to another app. */
	public static boolean ishavethisfile(String type) {
		return type != null && TYPES.containsKey(type.toLowerCase(Locale.ENGLISH).replace(".", ""));
	}

	public static Intent getAttachmentIntent(Context context, File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String mime = type == null ? null : TYPES.get(type.toLowerCase(Locale.ENGLISH).replace(".", ""));
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		return intent;
	}
}

package com.galnovex.uap.um.file;

import android.os.Handler;
import android.os.Looper;

import com.galnovex.uap.um.util.SimpleCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as a multipart "file" part on a worker thread; the callback gets 0 and the
 * answer body, or -1 and the error, on the main thread.
 */
public class FileUpLoader {
	private static final String BOUNDARY = "----UMFileUpLoader7d4a6d158c9";

	private final String url;
	private final String fileName;
	private final SimpleCallback callback;

	public FileUpLoader(String url, String fileName, SimpleCallback callback) {
		this.url = url;
		this.fileName = fileName;
		this.callback = callback;
	}

	public void start() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				Object data;
				try {
					data = upload();
					code = 0;
				} catch (Exception e) {
					data = e.getMessage();
					code = -1;
				}
				final int c = code;
				final Object d = data;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(c, d);
					}
				});
			}
		}).start();
	}

	String upload() throws Exception {
		File file = new File(fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new java.io.IOException("upload failed: HTTP " + status);
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = body.read(buf)) > 0) answer.write(buf, 0, n);
			body.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

package com.galnovex.uap.um.runtime;

import java.io.File;
import java.io.InputStream;

/**
 * A file part of an upload: its name, content type and either its bytes or a stream of the file.
 */
public class UpdateFile {
	private String filname;
	private String contentType = "application/octet-stream";
	private byte[] data;
	private File file;
	private InputStream inStream;

	public UpdateFile(String filname, byte[] data) {
		this.filname = filname;
		this.data = data;
	}

	public UpdateFile(File file, InputStream inStream, String contentType) {
		this.file = file;
		this.filname = file.getName();
		this.inStream = inStream;
		if (contentType != null) this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getData() {
		return data;
	}

	public File getFile() {
		return file;
	}

	public InputStream getInStream() {
		return inStream;
	}
}

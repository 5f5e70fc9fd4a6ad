package com.selrivo.youpu.attachment.jsbridge.model;

import java.io.Serializable;

/**
 * A file uploaded for a page, as handed back to it: id, name, address, size and, for voice and
 * video, its length.
 */
public class H5File implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fid;
	private String fileName;
	private String fileUrl;
	private long fileSize;
	private long timeLength;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}
}

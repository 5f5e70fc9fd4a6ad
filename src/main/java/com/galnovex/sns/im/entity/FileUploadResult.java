/*
 * Adds an ordered list of download path strings to the status carried by ReceivedResult.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.wallspace.entity.ReceivedResult;

import java.util.ArrayList;
import java.util.List;

public class FileUploadResult extends ReceivedResult {
	private List<String> downloadPath;

	/**
	 * This constructor creates the list up front; add creates it when missing, appends to it and
	 * keeps paths in the order added.
	 */
	public FileUploadResult() {
		downloadPath = new ArrayList<>();
	}

	public FileUploadResult(int statusCode) {
		// This path leaves downloadPath null, so getDownloadPath returns null until the first add.
		super(statusCode, "");
	}

	public List<String> getDownloadPath() {
		// Returns the live list, so changes made by the caller change this result.
		return downloadPath;
	}

	public void add(String bean) {
		if (downloadPath == null) {
			downloadPath = new ArrayList<>();
		}
		downloadPath.add(bean);
	}

	@Override
	public String toString() {
		return "FileUploadResult{" + "downloadPath=" + downloadPath + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FileUploadResult))
			return false;

		FileUploadResult that = (FileUploadResult) o;

		// Only download paths take part; nothing from ReceivedResult, such as the status code, is
		// compared.
		if (getDownloadPath() != null ? !getDownloadPath().equals(
				that.getDownloadPath()) : that.getDownloadPath() != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return getDownloadPath() != null ? getDownloadPath().hashCode() : 0;
	}
}

package com.galnovex.uap.um.runtime;

public class UpdateFile {
	public String getData() {
		return null;
	}

	public String getFilname() {
		return null;
	}

	public String getContentType() {
		return null;
	}

	public String getInStream() {
		return null;
	}

	public String getFile() {
		return null;
	}
}

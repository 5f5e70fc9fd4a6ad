package com.galnovex.uap.um.file;

public class FileUpLoader {
	public void start() {
	}
}

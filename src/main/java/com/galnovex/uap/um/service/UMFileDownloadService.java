package com.galnovex.uap.um.service;

public class UMFileDownloadService {
	public void error(String arg0, String arg1) {
	}
}

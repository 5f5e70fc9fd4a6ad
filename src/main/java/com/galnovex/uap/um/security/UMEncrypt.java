package com.galnovex.uap.um.security;

public class UMEncrypt {
	public String decode(String arg0) {
		return null;
	}
}

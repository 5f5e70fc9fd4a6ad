package com.galnovex.uap.um.security;

public class UMProtocolManager {
	public static UMEncrypt getEncryption(String arg0) {
		return null;
	}
}

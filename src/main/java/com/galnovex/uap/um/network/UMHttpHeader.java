package com.galnovex.uap.um.network;

public class UMHttpHeader {
	public String getParams() {
		return null;
	}
}

package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCFaceOperatePacket {
	private String cipher;

	private double longitude;

	private double latitude;

	private String to;

	public void setCipher(String arg0) {
		this.cipher = arg0;
	}

	public void setLongitude(double arg0) {
		this.longitude = arg0;
	}

	public void setLatitude(double arg0) {
		this.latitude = arg0;
	}

	public void setTo(String arg0) {
		this.to = arg0;
	}
}

package com.galnovex.uap.sns.protocol.packet.muc;

/**
 * Joins a face-to-face group by its cipher near a place.
 */
public class MUCFaceOperatePacket extends AbstactMUCFacePacket {
	private static final long serialVersionUID = 1L;

	private double longitude;
	private double latitude;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}

package com.galnovex.uap.um.location;

public class LocationInfo {
	private boolean single;

	private String provider;

	private String bindfield;

	private boolean getAddress;

	public void setSingle(boolean arg0) {
		this.single = arg0;
	}

	public void setProvider(String arg0) {
		this.provider = arg0;
	}

	public void setBindfield(String arg0) {
		this.bindfield = arg0;
	}

	public void setGetAddress(boolean arg0) {
		this.getAddress = arg0;
	}

	public String getBindfield() {
		return bindfield;
	}

	public String getProvider() {
		return null;
	}

	public boolean isSingle() {
		return single;
	}

	public boolean isGetAddress() {
		return getAddress;
	}
}

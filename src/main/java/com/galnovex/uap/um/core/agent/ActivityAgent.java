package com.galnovex.uap.um.core.agent;

public class ActivityAgent {
	public String getActivity() {
		return null;
	}
}

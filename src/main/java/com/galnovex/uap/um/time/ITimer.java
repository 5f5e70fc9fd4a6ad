package com.galnovex.uap.um.time;

public interface ITimer {
	long getStart();

	String getTime();

	void doAction();
}

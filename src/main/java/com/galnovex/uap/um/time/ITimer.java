package com.galnovex.uap.um.time;

/**
 * A timed action: runs doAction once time ms have passed since start (a negative start cancels).
 */
public interface ITimer {
	long getStart();

	long getTime();

	void doAction();
}

package com.draveto.summer.core;

/**
 * Listener of a web container's page events: a page starts loading, an event it was registered
 * for happens (e.g. onPageFinished, with the url), or a page fails to load.
 */
public interface UIContainerListener {
	void startEvent(String url);

	void doEvent(Object... args);

	void loadErrorEvent(String url);
}

package com.draveto.summer.core3;

/**
 * What the mini summer bridge calls on its page: a page method, or a service.
 */
public interface SummerMinJsApi {
	void call(String method, String param);

	void callService(String method, String param);
}

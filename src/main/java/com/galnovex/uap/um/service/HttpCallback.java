package com.galnovex.uap.um.service;

/**
 * Takes the body of an HTTP answer ("" when the request failed).
 */
public interface HttpCallback {
	void execute(String msg);
}

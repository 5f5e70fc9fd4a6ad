/*
 * Two hooks for a task: before it runs, and with its result.
 */
package com.selrivo.youpu.app.checking.http;

public interface TaskCallback<T> {
	public void onPreExecute();

	public void onPostExecute(T result);
}

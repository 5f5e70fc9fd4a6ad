/*
 * Keeps a reference to one AsyncTask, replaced on each setTask call.
 */
package com.selrivo.youpu.app.checking.http;

import android.os.AsyncTask;

public class TaskHolder {

	private AsyncTask<?, ?, ?> task;
	
	public void setTask(AsyncTask<?, ?, ?> task) {
		this.task = task;
	}

	
}

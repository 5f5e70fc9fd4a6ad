package com.selrivo.youpu.app.checking.http;

import android.os.AsyncTask;

public class RequestTask<E> extends AsyncTask<Object, Object, E> {

	private String url = null;
	private String params = null;
	private Class<E> responseClass = null;
	private int requestType = 0;
	private TaskCallback<E> callback = null;
	
	
	/**
	 * @param url
	 * @param params
	 * @param responseClass
	 * @param requestType
	 *            0: GET, 3: multipart upload, 4: file upload, otherwise POST
	 * @param callback
	 */
	public RequestTask(String url, String params, Class<E> responseClass,
			int requestType, TaskCallback<E> callback) {
		this.url = url;
		this.params = params;
		this.responseClass = responseClass;
		this.requestType = requestType;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if(callback != null){
			callback.onPreExecute();
		}
	}

	@Override
	protected E doInBackground(Object... arg0) {
		/**
		 * 1. request and get response 2. parse response and generate model
		 */
		if(url != null && responseClass != null){
			return ResultParser.fetchAndParse(params, responseClass,
					requestType, url);
		}else{
			return null;
		}
		
	}

	@Override
	protected void onPostExecute(E result) {
		if(callback != null){
			callback.onPostExecute(result);
		}
	}
	
	

}

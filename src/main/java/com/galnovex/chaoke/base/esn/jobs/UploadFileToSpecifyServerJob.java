/*
 * Runs a persisted, network-requiring background job that sends several multipart POSTs to one URL
 * and broadcasts the collected responses. The constructor stores the request batches as JSON text.
 * onRun rebuilds them into a list of name/value-pair lists and posts each inner list in turn. The
 * responses, in request order, go out in a single EventBus event, and only after every request has
 * returned.
 */
package com.galnovex.chaoke.base.esn.jobs;

import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.UrlManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadFileToSpecifyServerJob extends Job{

	private String pairJson;
	private String url;
	
	public UploadFileToSpecifyServerJob(String pairJson, String url) {
		// MID priority; requireNetwork holds the job until a connection exists, and persist keeps
		// it queued across restarts, so only plain strings are kept as fields.
		super(new Params(Priority.MID).requireNetwork().persist());
		this.pairJson = pairJson;
		this.url = url;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		// The outer list is the batch and each inner list is the form body of one request, so two
		// inner lists mean two POSTs.
		List<List<ExtraNameValuePair>> pairs = GsonUtils.toObject(pairJson, new TypeToken<List<List<ExtraNameValuePair>>>(){}.getType());
		UpLoadToSpecifyServerEvent event = new UpLoadToSpecifyServerEvent();
		List<String> newDocIdList = new ArrayList<String>();
		// The list is attached before the loop and filled in place, so the event carries every
		// response once the loop ends.
		event.setResponseStr(newDocIdList);
		for (List<ExtraNameValuePair> list : pairs) {
			newDocIdList.add(UrlManager.doMultiPost(url, list));
		}
		//读取完成，事件提交
		EventBus.getDefault().post(event);
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// A failed POST ends the job without a retry, and because the throw comes before the post
		// call, subscribers get no event.
		return false;
	}

}

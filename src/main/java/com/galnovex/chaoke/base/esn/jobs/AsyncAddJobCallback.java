/*
 * Links a draft to the job created for it. Once the job queue reports the job added, the job id is
 * stored against the draft id given at construction.
 */
package com.galnovex.chaoke.base.esn.jobs;

import com.path.android.jobqueue.AsyncAddCallback;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;

public class AsyncAddJobCallback implements AsyncAddCallback {

    private long draftId;

    public AsyncAddJobCallback(long draftId) {
        this.draftId = draftId;
    }

    @Override
    public void onAdded(long jobId) {
        DraftInfo.updateDraftJobId(draftId, jobId);
    }
}

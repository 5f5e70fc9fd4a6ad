/*
 * Callback pair for a task: one call before it runs and one after it finishes, which delivers its
 * result as a raw string.
 */
package com.selrivo.youpu.app;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;

public interface StringTaskListener {

    void onPreExecute2(MAsyncTask.TaskMessage taskId, ESNConstants.RequestInterface request);

    void onPostExecute2(MAsyncTask.TaskMessage taskId, ESNConstants.RequestInterface request, String result);

}

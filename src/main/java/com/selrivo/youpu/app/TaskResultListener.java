/*
 * Generic task callback: a start notice, then a completion that carries a typed result for the
 * given task and request.
 */
package com.selrivo.youpu.app;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;

public interface TaskResultListener<T> {
    void onPreExecute(MAsyncTask.TaskMessage taskId, ESNConstants.RequestInterface request);

    void onPostExecute(MAsyncTask.TaskMessage taskId, ESNConstants.RequestInterface request, T result);

}

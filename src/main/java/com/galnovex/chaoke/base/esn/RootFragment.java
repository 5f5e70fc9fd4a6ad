/*
 * Base fragment that implements the task listener with empty callbacks, so subclasses override
 * only the ones they use, and offers a check for being attached before touching the activity.
 */
package com.galnovex.chaoke.base.esn;

import android.support.v4.app.Fragment;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;

public class RootFragment extends Fragment implements MAsyncTask.OnTaskListener {


    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface api) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface api, String data) {

    }

    protected boolean isActivityExist() {

        return getActivity() != null && isAdded();
    }
}

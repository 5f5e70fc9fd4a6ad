/*
 * Uploads one or more files to the file system upload endpoint as a persisted, network-requiring
 * job and posts the outcome on EventBus. pairJson holds one multipart pair list per file; each is
 * posted in order, with its size taken from the local file_upload path. When all succeed a Jmodel
 * holding every FileInfo is posted; the first failure posts that upload's own Jmodel instead and
 * stops.
 */
package com.galnovex.chaoke.base.esn.jobs;

import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.UrlManager;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadFileJob extends Job {

    private String pairJson;

    /**
     * No group is set, so separate uploads are not ordered against each other.
     */
    public UploadFileJob(
            String pairJson) {
        super(new Params(Priority.MID).requireNetwork()
                .persist());
        this.pairJson = pairJson;
    }

    public void onAdded() {
    }

    public void onRun() throws Throwable {


        List<List<ExtraNameValuePair>> listFiles = (List<List<ExtraNameValuePair>>) GsonUtils.toObject(pairJson,
                new TypeToken<List<List<ExtraNameValuePair>>>() {
                }.getType());

        Jmodel<List<FileInfo>> iModel = new Jmodel<List<FileInfo>>();
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();

        String url = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FILESYS,
                ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, null);
        for (List<ExtraNameValuePair> pairs : listFiles) {

            // Unlike the feed job the loop does not stop early, so with several file_upload pairs
            // the last one sets the size.
            long filelength=0;
            for (ExtraNameValuePair pair:pairs){
                if ("file_upload".equals(pair.getName())){
                    filelength=FileUtil.getFileLongSize(pair.getValue());
                }
            }
            Jmodel<FileInfo> upModel = GsonUtils.getJmodel(UrlManager.doMultiPost(url, pairs), FileInfo.class);
            if (upModel.getError_code().equals("0")) {
                FileInfo fileInfo = upModel.getData();
                fileInfo.setFilesize(filelength);
                fileInfos.add(fileInfo);
                // The same list is set each time, so after the loop the model holds every uploaded
                // file in order.
                iModel.setData(fileInfos);
            } else {
                // Subscribers receive the failed upload's model, error code and description
                // included, instead of the list model.
                EventBus.getDefault().post(upModel);
                return;
            }

        }
        EventBus.getDefault().post(iModel);

    }

    /**
     * Any exception ends the job without a rerun, and nothing is posted on EventBus in that case.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    protected void onCancel() {

    }
}

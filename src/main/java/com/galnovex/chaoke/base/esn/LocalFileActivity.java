/*
 * Lets the user pick local files, pictures or videos, and queues the chosen pictures for upload in
 * the background. Clicks pass through a debouncing listener to selectAttachment. For pictures it
 * opens a multi-pick gallery with request code 37120; for videos and files it hands off to
 * MoreOptionClickListener. onActivityResult acts only on code 37120. It turns each returned path
 * into a parameter list in postParamsList, which uploadFile serializes to JSON into a single
 * UploadFileJob before the activity finishes with RESULT_OK.
 */
package com.galnovex.chaoke.base.esn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovex.chaoke.base.esn.attachment.CustomGalleryActivity;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.jobs.UploadFileJob;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalFileActivity extends MFragmentActivity2 {
    /**
     * Each inner list is the parameter set for one file: its path under "file_upload" and
     * "listType" set to "1". The list grows across results until uploadFile sends it.
     */
    private List<List<ExtraNameValuePair>> postParamsList = new ArrayList<>();

    /**
     * 为防止重复点击，设置的防重复点击Listener
     */
    AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {//退出
                onBackPressed();
            } else if (v.getId() == R.id.file) {
                // The first argument is the type switched on in selectAttachment: 3 is file, 1 is
                // picture and 2 is video. The limit of 9 is only passed on for pictures.
                selectAttachment(3, 9);
            } else if (v.getId() == R.id.picture) {
                selectAttachment(1, 9);
            } else if (v.getId() == R.id.video) {
                selectAttachment(2, 9);
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_file);
        findViewById(R.id.nav_bar).setOnClickListener(antiFastClickListener);
        findViewById(R.id.file).setOnClickListener(antiFastClickListener);
        findViewById(R.id.picture).setOnClickListener(antiFastClickListener);
        findViewById(R.id.video).setOnClickListener(antiFastClickListener);
    }

    /**
     * 跳转到文件选择
     *
     * @param requestType 跳转类型
     * @param maxSelect   最大选择数
     */
    private void selectAttachment(int requestType, int maxSelect) {
        // The listener is built on every call but is only used by the video and file branches.
        MoreOptionClickListener listener = new MoreOptionClickListener(this, 0);
        // Any other request type does nothing.
        switch (requestType) {
            case 1:
                Intent intentPic = new Intent(this, CustomGalleryActivity.class);
                intentPic.setAction("action_multiple_pick");
                intentPic.putExtra("maxselectnum", maxSelect);
                // 37120 is the code onActivityResult matches to read the picked paths.
                startActivityForResult(intentPic, 37120);
                break;
            case 2:
                listener.onAddVideo();
                break;
            case 3:
                listener.onAddFile();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a non-null data intent carrying "all_path" is what gates
        // processing.
        if (requestCode == 37120 && data != null) {
            String[] paths = data.getStringArrayExtra("all_path");
            if (paths != null) {
                // For example, two picked paths add two lists, each with "file_upload" set to its
                // path.
                for (String path : paths) {
                    List<ExtraNameValuePair> list = new ArrayList<>();
                    list.add(new ExtraNameValuePair("file_upload", path));
                    list.add(new ExtraNameValuePair("listType", "1"));
                    postParamsList.add(list);
                }
                // Upload only runs when at least one parameter set exists, so an empty path array
                // leaves the activity open.
                if (postParamsList != null && postParamsList.size() > 0) {
                    uploadFile();
                }
            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // The whole list goes into one job as JSON and is enqueued in the background, so finish
        // does not wait for the upload.
        JobManagerWrapper.getInstance().getJobManager().addJobInBackground(new UploadFileJob(GsonUtils.toJson(postParamsList)));
        setResult(RESULT_OK);
        finish();
    }
}

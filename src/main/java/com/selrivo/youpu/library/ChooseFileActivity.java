/*
 * Lets the user pick a destination folder for the media models passed in the intent, then uploads
 * each file in the background and registers it with the document service. onCreate reads the
 * models, the breadcrumb names and the type ids from the extras, hosts a ChooseFileFragment with
 * the same extras, and draws a breadcrumb row in directory; onBackPressed drops one breadcrumb
 * entry and its view. On an upload click, the folder ids are read back from the fragment, and one
 * worker thread uploads each file, records it through TransportInfo and, for a positive file id,
 * calls the doc-upload API, whose reply arrives in onPostExecute. Failures reach the UI as
 * MSG_JUST_RECEIVE messages to mHandler, and upload progress is posted on EventBus.
 */
package com.selrivo.youpu.library;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galderel.http.callback.ProgressCallback;
import com.galderel.http.task.DownloadTask;
import com.galderel.http.upload.UploadManager;
import com.galderel.http.download.DownLoadData;
import com.selrivo.youpu.library.events.PublishUpLoadProgressEvent;
import com.selrivo.youpu.library.fragment.ChooseFileFragment;
import com.selrivo.youpu.library.model.MediaModel;
import com.selrivo.youpu.library.utilties.MediaChooserConstants;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryListEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChooseFileActivity extends MFragmentActivity implements MAsyncTask.OnTaskListener {

    /**
     * Value of what for worker messages whose obj is text to toast. mHandler also handles value 1,
     * but for that value it expects a Jmodel.
     */
    private static final int MSG_JUST_RECEIVE = 2;
    public static final String TYPE = "type";
    private final String MODELS = "models";
    private final String LISTTYPE = "list_type";
    /**
     * Form fields for the doc-upload call. The folder ids are put once per click, and fname and
     * fid are overwritten for each file just before invokeApi.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private List<MediaModel> models = new ArrayList<MediaModel>();
    private LinearLayout directory;
    private TextView upload, cancel;
    private int pad;
    /**
     * Breadcrumb labels, one per folder level. The last entry names the current folder and sets
     * the upload button's text. Replaced by the intent's "namelist" when extras exist.
     */
    public List<String> nameList = new ArrayList<>();
    private int grey;
    private ChooseFileFragment fragment = null;
    private int listType;
    private int firstType;
    private int secondType;
    private NavBar mNavBar;
    private int thirdType;
    /**
     * Both fields hold the most recent file handled by the worker loop, and each iteration
     * overwrites them. onPostExecute sends fileInfo in the library refresh event.
     */
    DownLoadData downLoadData;
    private FileInfo fileInfo;

    /**
     * Shared by the nav bar, cancel and upload views. The nav bar's left button and cancel both
     * act as back.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            int id = view.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();
            } else if (id == R.id.cancel) {
                onBackPressed();
            } else if (id == R.id.upload) {
                fragment = (ChooseFileFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment);
                firstType = fragment.firstType;
                secondType = fragment.secondType;
                // A secondType of 0 means no second-level folder is chosen; onBackPressed resets
                // it to 0 when fewer than two breadcrumb levels remain. In that case upload is
                // refused with a toast asking the user to pick a folder.
                if (0 == secondType) {
                    UtlsTools.showShortToast(mContext, "必须选择上传到哪个文件夹");
                } else {
                    UtlsTools.showShortToast(mContext, "正在为你加密传输……");
                    params.put("first_type", firstType + "");
                    params.put("second_type", secondType + "");

                    // A new single-thread executor runs the whole loop, so files upload one after
                    // another. shutdown right after execute lets the queued task finish and then
                    // ends the thread, while the activity finishes at once with RESULT_OK without
                    // waiting for it.
                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < models.size(); i++) {
                                MediaModel model = models.get(i);
                                String url = model.getUrl();
                                String fileName = model.getName();
                                String mime = model.getMimeType();
                                // A random UUID with its four dashes removed, 36 characters down
                                // to 32 hex characters. It ties the transfer record, the upload
                                // call and the progress callbacks to this file.
                                String id= UUID.randomUUID().toString().replaceAll("-","");
                                // New transfer record built from the model's name, size and url,
                                // zero bytes done, the current timestamp, the fixed integer
                                // arguments and the id. It is saved before the upload starts.
                                downLoadData= new DownLoadData(fileName, model.getSize(), 0L, url, DateUtil.getTimeStamp(new Date()), 0,2,0, id);
                                TransportInfo.saveInfos(downLoadData);
                                // Each file gets its own request url and a parameter map built
                                // from it. listType is added, and the map is sorted by EncryptUtil
                                // into the map passed to the upload.
                                String invokeUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FILESYS, ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, null);
                                Map map = EncryptUtil.getParams(invokeUrl);
                                map.put("listType", listType+"");
                                Map<String, String> treeMap = EncryptUtil.sortTreeMapWithKT(map);
                                // Blocks the worker thread. A null result skips the file and
                                // shows a failure message.
                                String match= (String) UploadManager.getInstance(ChooseFileActivity.this).upload(progressAware, treeMap, id, url, mime, invokeUrl,onUploadListener,null,downLoadData);
                                Log.i("UrlManager","result"+match);
                                if (match != null) {
                                    Jmodel modelup = GsonUtils.getJmodel(match,
                                            FileInfo.class);
                                    nameList.size();
                                    // An error_code of "0" counts as success. Any other code sends
                                    // the server's error_description to mHandler to be toasted.
                                    if ("0".equals(modelup.getError_code())) {
                                        fileInfo = (FileInfo) modelup.getData();

                                        // A fid of 0 or below is treated as a failure even when
                                        // the code is "0". Otherwise the server's name and id join
                                        // the folder ids in params, and the doc-upload API is
                                        // invoked with this activity as its listener.
                                        if (fileInfo.getFid() > 0) {
                                            params.put("fname", fileInfo.getFname());
                                            params.put("fid", fileInfo.getFid() + "");
                                            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_UPLOAD, params, ChooseFileActivity.this);
                                        } else {
                                            // Failures are handed to mHandler so the toast is
                                            // shown on the thread that created the handler rather
                                            // than on the worker.
                                            Message message = new Message();
                                            message.what = MSG_JUST_RECEIVE;
                                            message.obj = "上传失败";
                                            mHandler.sendMessage(message);
                                        }
                                    } else {
                                        Message message = new Message();
                                        message.what = MSG_JUST_RECEIVE;
                                        message.obj = modelup.getError_description();
                                        mHandler.sendMessage(message);
                                    }
                                } else {
                                    Message message = new Message();
                                    message.what = MSG_JUST_RECEIVE;
                                    message.obj = "上传失败";
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    });
                    exec.shutdown();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    /**
     * Turns worker messages into toasts. A what of 1 expects a Jmodel and shows its
     * error_description, MSG_JUST_RECEIVE expects text, and any other value is ignored.
     */
    private WeakHandler<ChooseFileActivity> mHandler = new WeakHandler<ChooseFileActivity>(this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull ChooseFileActivity activity) {
            switch (msg.what) {
                case 1:
                    Jmodel result = (Jmodel)msg.obj;
                    UtlsTools.showShortToast(activity, result.getError_description());
                    break;
                case MSG_JUST_RECEIVE:
                    CharSequence errormsg= (CharSequence) msg.obj;
                    UtlsTools.showShortToast(activity,errormsg);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set to the activity itself and used for toasts and breadcrumb views. The click listener
     * above reads it only at click time, by which point every field initialiser has run.
     */
    private Context mContext = this;



    /**
     * Receives byte counts and a percentage for the record passed to upload, and updates that
     * record in memory. At 100 or more it marks the full size as done and stores completion
     * through TransportInfo, keyed by file name. Each call with a non-null record posts a
     * PublishUpLoadProgressEvent.
     */
    private ProgressCallback onUploadListener = new ProgressCallback() {
        @Override
        public void onProgress(long fileSize, long currentCount,
                               int progressValue, DownLoadData downLoadData) {
            if (downLoadData != null){

                downLoadData.setCompeleteSize(currentCount);
                downLoadData.setProgress(progressValue);
                if (progressValue >= 100) {
                    downLoadData.setCompeleteSize(downLoadData.getSize());
                    TransportInfo.updataInfos(downLoadData.getCompeleteSize(), 100, downLoadData.getFilename());
                }
                EventBus.getDefault().post(new PublishUpLoadProgressEvent(progressValue, downLoadData));
            }

        }
    };

    /**
     * Task with no view handed to UploadManager. Its id is 0, it is never collected, setProgress
     * returns false and setVisibility does nothing. The progress this class reports goes through
     * onUploadListener.
     */
    private DownloadTask progressAware = new DownloadTask() {
        @Override
        public int getId() {
            return 0;
        }

        public View getWrappedView() {
            return null;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public boolean setProgress(int value) {
            return false;
        }

        public void setVisibility(int visibility) {

        }

    };

    /**
     * One-based count of successful doc-upload replies. With 3 models, the toasts read 1, 2 and 3,
     * and the refresh event is posted on the third. A failed reply does not advance it, so if one
     * of 3 files fails the count only reaches 3 after the second success, and the event is not
     * posted.
     */
    int uploadedCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        pad = (int) getResources().getDimension(R.dimen.public_middle_padding);
        // 去掉窗口背景
        getWindow().setBackgroundDrawable(null);
        // Without extras, models stays empty and nameList keeps its empty default, so the
        // breadcrumb falls back to the documents root.
        Bundle extras = getIntent().getExtras();
        grey = getResources().getColor(R.color.default_text);
        if (extras != null) {
            models = (List<MediaModel>) extras.getSerializable(MODELS);
            nameList = (List<String>) extras.getSerializable("namelist");
            listType = extras.getInt(LISTTYPE);
            firstType = extras.getInt("first_type");
            secondType = extras.getInt("second_type");
            thirdType = extras.getInt("third_type");
        }
        directory = (LinearLayout) findViewById(R.id.directory);
        upload = (TextView) findViewById(R.id.upload);
        cancel = (TextView) findViewById(R.id.cancel);
        upload.setOnClickListener(mAntiFastClickListener);
        cancel.setOnClickListener(mAntiFastClickListener);
        fragment = new ChooseFileFragment();
        // The fragment receives the same extras bundle as this activity.
        fragment.setArguments(extras);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
        directory.removeAllViews();
        mNavBar.setOnClickListener(mAntiFastClickListener);
        // An empty list stands for the root. The documents label is both stored and shown, and
        // since visibleCancel is not called, the upload button keeps the state its layout gives
        // it.
        if (nameList.size() == 0) {
            nameList.add(getString(R.string.app_documents));
            addDirTextView(true, getString(R.string.app_documents));
        } else {
            for (int i = 0; i < nameList.size(); i++) {
                if (i == 0) {
                    // Index 0 shows a label chosen by firstType: 1 to 4 pick the doc_company,
                    // doc_group, doc_mine and doc_project strings, and any other value passes null
                    // as the text. The stored name at index 0 is not shown.
                    addDirTextView(true, firstType == 1 ? getString(R.string.doc_company) :
                            firstType == 2 ? getString(R.string.doc_group) :
                                    firstType == 3 ? getString(R.string.doc_mine) :
                                            firstType == 4 ? getString(R.string.doc_project) : null
                    );
                } else {
                    addDirTextView(false, nameList.get(i));
                }
                // The last name sets the upload button's text and clickability. For names [root,
                // A, B], the breadcrumb reads "label > A > B" and the button text ends in B.
                if (i == nameList.size() - 1) {
                    visibleCancel(nameList.get(nameList.size() - 1));
                }
            }
        }
    }

    /**
     * super runs first, which pops the fragment back stack or finishes the activity. The last name
     * and breadcrumb view are then dropped, and the button follows the new last name. With fewer
     * than two names left, the fragment's secondType is reset to 0; for example, going back from
     * [root, A] leaves [root], and upload is refused until a folder is chosen again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (nameList.size() > 0) {
            nameList.remove(nameList.size() - 1);
        }
        if (nameList.size() > 0) {
            visibleCancel(nameList.get(nameList.size() - 1));
        }
        if (nameList.size() < 3) {
            fragment = (ChooseFileFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (nameList.size() < 2) {
                fragment.secondType = 0;
            }
        }
        int count = directory.getChildCount();
        if (count > 0) {
            directory.removeViewAt(count - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The upload worker does not read firstType, secondType or the contents of nameList, so
     * clearing them here does not change a running upload.
     */
    @Override
    public void finish() {
        firstType = 0;
        secondType = 0;
        nameList.clear();
        super.finish();
    }

    /**
     * The documents root label makes the button unclickable, gives it a grey background and shows
     * the bare prefix. Any other name makes it clickable and appends the name to the prefix.
     */
    public void visibleCancel(String name) {
        if (getString(R.string.app_documents).equals(name)) {
            upload.setClickable(false);
            upload.setBackgroundResource(R.drawable.dark_grey_button_bg);
            upload.setText("上传至：");
        } else {
            upload.setClickable(true);
            upload.setBackgroundResource(R.drawable.user_button_bg);
            upload.setText("上传至：" + name);
        }
    }

    /**
     * Adds one breadcrumb item to directory: a horizontal row holding the name, preceded by a
     * padded ">" unless it is the first item. onBackPressed removes the last child, so each call
     * must match one nameList entry.
     */
    public void addDirTextView(boolean isFirst, String name) {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(mContext);
        tv.setText(name);
        tv.setSingleLine(true);
        tv.setTextColor(grey);
        tv.setTextSize(15);
        if (!isFirst) {
            TextView tv1 = new TextView(mContext);
            tv1.setTextColor(grey);
            tv1.setTextSize(15);
            tv1.setText(">");
            tv1.setPadding(pad, 0, pad, 0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(tv1, param);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(tv, param);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        directory.addView(ll, param1);
    }

    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a timestamped path inside MediaChooserConstants.folderName under the public Pictures
     * folder, creating the folder if needed. Type 1 gives IMG_yyyyMMdd_HHmmss.jpg and type 2 gives
     * VID_ with the same stamp and .mp4. Any other type, or a folder that cannot be created,
     * returns null.
     */
    private File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , MediaChooserConstants.folderName);
        if (mediaStorageDir.exists()
                || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.US).format(new Date());
            // 1 为图片，2 为视频
            if (type == 1) {
                mediaFile = new File(mediaStorageDir.getPath()
                        + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == 2) {
                mediaFile = new File(mediaStorageDir.getPath()
                        + File.separator + "VID_" + timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    /**
     * Appends every entry of the nameList argument to the models argument, in order. The
     * parameters shadow the fields of the same names, so neither field is changed.
     */
    private void addMedia(ArrayList<String> models, ArrayList<String> nameList) {
        for (String model : nameList) {
            models.add(model);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface reqInterface) {

    }

    /**
     * Handles only INVOKE_DOC_UPLOAD replies. A code of "0" toasts the running success count; any
     * other code toasts the server's description.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface reqInterface, String result) {
        switch (reqInterface) {
            case INVOKE_DOC_UPLOAD:
                Jmodel model = GsonUtils.getJmodel(result, null);
                if ("0".equals(model.getError_code())) {
                    UtlsTools.showShortToast(mContext, "上传成功：" + uploadedCount);
                    if (uploadedCount == models.size()) {
                        EventBus.getDefault().post(new UpdateLibraryListEvent(fileInfo));
                    }
                    uploadedCount++;
                } else {
                    UtlsTools.showShortToast(mContext, model.getError_description());
                }
                break;

            default:
                break;
        }
    }
}

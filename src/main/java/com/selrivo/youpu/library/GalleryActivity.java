/*
 * Lets the user pick images, videos, audio, files or folder entries in a hosted fragment and
 * uploads up to nine of them. onCreate reads the intent extras and chooses the fragment from the
 * type extra. The click listener toggles select-all and, on upload, takes the fragment's selection
 * and either first asks the server for a size limit (upload_from 1 or 2) or uploads at once.
 * uploadFile sends the files one after another on a background thread and registers each accepted
 * file through a DOC API call whose reply arrives in onPostExecute. The fields models, listType,
 * params, uploadedFile and uploadCount are shared between the click handler, the worker thread and
 * those replies.
 */
package com.selrivo.youpu.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galderel.http.upload.UploadManager;
import com.galderel.http.callback.ProgressCallback;
import com.galderel.http.download.DownLoadData;
import com.galderel.http.task.DownloadTask;
import com.selrivo.youpu.library.events.PublishUpLoadProgressEvent;
import com.selrivo.youpu.library.fragment.AudioFragment;
import com.selrivo.youpu.library.fragment.BucketImageFragment;
import com.selrivo.youpu.library.fragment.FileFragment;
import com.selrivo.youpu.library.fragment.FolderListFragment;
import com.selrivo.youpu.library.fragment.ImageFragment;
import com.selrivo.youpu.library.fragment.VideoFragment;
import com.selrivo.youpu.library.model.MediaModel;
import com.selrivo.youpu.library.utilties.MediaChooserConstants;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryListEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GalleryActivity extends MFragmentActivity implements MAsyncTask.OnTaskListener {

    /**
     * Extras key choosing the fragment: 0 images (or the bucket view when ISBUCKET is set), 1
     * video, 2 audio, 3 files, 4 folder list.
     */
    public static final String TYPE = "type";
    /**
     * Message code whose obj is a CharSequence; the upload thread sends it to mHandler, which
     * shows it as a toast on the handler's thread.
     */
    private static final int MSG_JUST_RECEIVE = 2;
    private static Uri fileUri;
    public LinearLayout bottom;
    /**
     * Read from the ISBUCKET extra; together with type 0 it shows BucketImageFragment with an
     * empty right label and a hidden bottom bar.
     */
    public boolean isBucket;
    public List<String> nameList = new ArrayList<String>();
    /**
     * These three come from the intent extras and are sent as first_type, second_type and
     * third_type with every DOC upload call.
     */
    public int firstType = 0;//上传第一次打开对应额那箭头
    public int secondType = 0;//二
    public int thirdType = 0;//三
    public static final String ISBUCKET = "is_bucket";//是否是目录界面
    private NavBar mNavBar;
    private TextView upload;
    private TextView cancel;
    private TextView mTitle;
    private FrameLayout frameLayout;
    private int type;
    /**
     * Falls back to the user's qzId from UserInfoManager when the extra is absent; used both in
     * the upload URL and in params.
     */
    private int qzId;
    /**
     * From the upload_from extra, default 0; only 1 and 2 make the upload wait for the server size
     * limit.
     */
    private int from;
    /**
     * Set on each upload click from the current fragment: 1 image, 3 video, 4 audio, 2 file or
     * folder list; sent as "listType" in every file upload request.
     */
    private int listType;

    /**
     * Created once in onCreate; onBackPressed reads it to restore the nav bar, while click
     * handling looks up the fragment currently in R.id.fragment instead.
     */
    private Fragment fragment = null;
    /**
     * Selection captured on the upload click; the worker loop iterates it and onPostExecute
     * compares its size with uploadCount.
     */
    private List<MediaModel> models = null;
    /**
     * Written by the worker thread after each accepted upload and read in onPostExecute when the
     * final UpdateLibraryListEvent is posted.
     */
    private FileInfo uploadedFile;
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int size = 0;
            boolean isAll = false;
            // Current occupant of the container, which can differ from the field after back-stack
            // changes.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();
            } else if (id == R.id.nav_right_tv) {
                // The label shows the next action: while it reads "全选" (select all) a click
                // selects everything and switches it to "全不选" (select none), and the other way
                // round.
                if ("全选".equals(mNavBar.getRightText())) {
                    mNavBar.setRightText("全不选");
                    isAll = true;
                } else {
                    mNavBar.setRightText("全选");
                    isAll = false;
                }
                // Each fragment returns its new selected count; for any other fragment, such as
                // the bucket view, size stays 0 and the upload button is disabled.
                if (fragment instanceof ImageFragment) {
                    size = ((ImageFragment) fragment).selectAllOrNo(isAll);
                } else if (fragment instanceof VideoFragment) {
                    size = ((VideoFragment) fragment).selectAllOrNo(isAll);
                } else if (fragment instanceof AudioFragment) {
                    size = ((AudioFragment) fragment).selectAllOrNo(isAll);
                } else if (fragment instanceof FileFragment) {
                    size = ((FileFragment) fragment).selectAllOrNo(isAll);
                } else if (fragment instanceof FolderListFragment) {
                    size = ((FolderListFragment) fragment).selectAllOrNo(isAll);
                }
                setUploadText(size);
            } else if (id == R.id.upload) {
                if (fragment instanceof ImageFragment) {
                    ImageFragment imageFragment = (ImageFragment) fragment;
                    listType = 1;
                    models = imageFragment.getSelectList();
                } else if (fragment instanceof VideoFragment) {
                    VideoFragment videoFragment = (VideoFragment) fragment;
                    listType = 3;//视频
                    models = videoFragment.getSelectList();
                } else if (fragment instanceof AudioFragment) {
                    AudioFragment audioFragment = (AudioFragment) fragment;
                    listType = 4;//音频
                    models = audioFragment.getSelectList();
                } else if (fragment instanceof FileFragment) {
                    FileFragment fileFragment = (FileFragment) fragment;
                    models = fileFragment.getSelectList();
                    listType = 2;//文件
                } else if (fragment instanceof FolderListFragment) {
                    FolderListFragment fileFragment = (FolderListFragment) fragment;
                    models = fileFragment.getSelectList();
                    listType = 2;
                }
                // Only a selection of 1 to 9 items goes on; 10 or more shows the limit toast, and
                // an empty or null selection does nothing. Example: 12 chosen gives the toast and
                // no upload.
                if (models != null && models.size() > 0 && models.size() <= 9) {
                    // For these sources the limit is fetched first and onPostExecute calls
                    // uploadFile with it; -1 means no per-file size check.
                    if (from == 1 || from == 2) {
                        requestMaxSize();
                    } else {
                        uploadFile(-1);
                    }
                } else if (models != null && models.size() > 0) {
                    ToastUtil.showShortToast(GalleryActivity.this, getString(R.string.choose_limit_9));
                }
            } else if (id == R.id.cancel) {
                onBackPressed();
            }
        }
    };
    /**
     * Receives messages posted from the upload thread. MSG_JUST_RECEIVE shows msg.obj as text, and
     * code 1 expects a Jmodel and shows its error description.
     */
    private WeakHandler<GalleryActivity> mHandler = new WeakHandler<GalleryActivity>(this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull GalleryActivity ref) {
            switch (msg.what) {
                case MSG_JUST_RECEIVE: {
                    UtlsTools.showShortToast(ref, (CharSequence) msg.obj);
                }
                break;
                case 1: {
                    Jmodel jmodel = (Jmodel) msg.obj;
                    UtlsTools.showShortToast(ref, jmodel.getError_description());
                }
            }
        }
    };
    /**
     * Progress from UploadManager. index is treated as a percentage and total is stored as the
     * completed size. At 100 or more the completed size becomes the full file size and is written
     * to TransportInfo by filename. Every call, finished or not, posts a
     * PublishUpLoadProgressEvent for listeners.
     */
    private ProgressCallback onUploadListener = new ProgressCallback() {

        @Override
        public void onProgress(long result, long total, int index, DownLoadData param) {
            if (param != null) {
                param.setCompeleteSize(total);
                param.setProgress(index);
                if (index >= 100) {
                    param.setCompeleteSize(param.getSize());
                    TransportInfo.updataInfos(param.getCompeleteSize(), 100, param.getFilename());
                }
                EventBus.getDefault().post(new PublishUpLoadProgressEvent(index, param));
            }

        }
    };
    //构造回调对象
    private DownloadTask progressAware = new DownloadTask() {
        // Fixed answers: id 0, not collected, progress updates refused. The object only fills the
        // task argument of UploadManager.upload, while real progress arrives through
        // onUploadListener.
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public boolean setProgress(int textsize) {
            return false;
        }

        public void setVisibility(int visibility) {

        }

        public View getWrappedView() {
            return null;
        }
    }; //用于回调
    /**
     * Request parameters for INVOKE_DOC_UPLOAD. The type fields and qz_id are put on each
     * uploadFile call, and fname and fid are overwritten on the worker thread before each API
     * call.
     */
    private HashMap<String, String> params = new HashMap<>();
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        // Without extras every field keeps its default, so type 0 with isBucket false opens
        // ImageFragment.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            isBucket = params.getBoolean(ISBUCKET);
            type = params.getInt(TYPE);
            firstType = params.getInt("first_type");
            secondType = params.getInt("second_type");
            thirdType = params.getInt("third_type");
            qzId = params.getInt("qz_id", UserInfoManager.getInstance().getQzId());
            // May be null when the extra is missing.
            nameList = (List<String>) params.getSerializable("namelist");
            from = params.getInt("upload_from", 0);
        }
        upload = (TextView) findViewById(R.id.upload);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(mAntiFastClickListener);
        mNavBar.setOnClickListener(mAntiFastClickListener);
        upload.setOnClickListener(mAntiFastClickListener);
        frameLayout = (FrameLayout) findViewById(R.id.fragment);
        // The same extras go to the fragment as arguments, except for the bucket view and the
        // folder list, which get none.
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            case 0:
                if (isBucket) {
                    fragment = new BucketImageFragment();
                    mNavBar.setRightText("");
                    bottom.setVisibility(View.GONE);
                } else {
                    fragment = new ImageFragment();
                    fragment.setArguments(bundle);
                    // Only the plain image list is added to the back stack, under an empty name.
                    fragmentTransaction.addToBackStack("");
                    mNavBar.setRightText("全选");
                    bottom.setVisibility(View.VISIBLE);
                }
                mNavBar.setTitle(R.string.choose_gallery);;
                break;
            case 1:
                fragment = new VideoFragment();
                fragment.setArguments(bundle);
                mNavBar.setTitle(R.string.choose_video);
                mNavBar.setRightText("全选");
                bottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                fragment = new AudioFragment();
                fragment.setArguments(bundle);
                mNavBar.setTitle(R.string.choose_music);
                mNavBar.setRightText("全选");
                bottom.setVisibility(View.VISIBLE);
                break;
            case 3:
                fragment = new FileFragment();
                fragment.setArguments(bundle);
                mNavBar.setTitle(R.string.choose_file);
                mNavBar.setRightText("全选");
                bottom.setVisibility(View.VISIBLE);


                break;
            case 4:
                mNavBar.setTitle(R.string.choose_all);
                mNavBar.setRightText("全选");
                bottom.setVisibility(View.VISIBLE);

                fragment = new FolderListFragment();

                break;

            default:
        }
        // replace discards any fragment already in the container before the chosen one is
        // committed.
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // super runs first, popping the back stack or finishing. The nav bar and bottom bar are
        // then restored from the fragment created in onCreate, not from the one now visible.
        super.onBackPressed();
        if (fragment instanceof BucketImageFragment) {
            mNavBar.setRightText("");
            bottom.setVisibility(View.GONE);
        } else {
            mNavBar.setRightText("全选");
            bottom.setVisibility(View.VISIBLE);
        }
    }

    public void setRightText(String str) {
        mNavBar.setRightText(str);
    }

    /**
     * Example: size 3 gives the label "上传(3)", a clickable button and the active background; 0 or
     * less gives plain "上传", not clickable, on the grey background.
     */
    public void setUploadText(int size) {
        if (size > 0) {
            upload.setClickable(true);
            upload.setBackgroundResource(R.drawable.user_button_bg);
            upload.setText("上传" + "(" + size + ")");
        } else {
            upload.setClickable(false);
            upload.setBackgroundResource(R.drawable.dark_grey_button_bg);
            upload.setText("上传");
        }
    }

    private void requestMaxSize() {
        // Asynchronous with no parameters; the reply is handled under INVOKE_DOC_UPLOAD_SIZE_LIMIT
        // in onPostExecute, which starts the upload.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_UPLOAD_SIZE_LIMIT, null, this);
    }

    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Creates the folder under the public Pictures directory when needed. Type 1 gives
     * IMG_yyyyMMdd_HHmmss.jpg and type 2 gives VID_yyyyMMdd_HHmmss.mp4. Any other type, or a
     * folder that cannot be made, returns null.
     */
    private File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), MediaChooserConstants.folderName);
        if (mediaStorage.exists() || mediaStorage.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            if (type == 1) {
                mediaFile = new File(mediaStorage.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            } else if (type == 2) {
                mediaFile = new File(mediaStorage.getPath() + File.separator
                        + "VID_" + timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a started activity closes this one with RESULT_OK; other result codes
        // are ignored.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Appends every element of b to the end of a, in order.
     */
    private void addMedia(ArrayList<String> a, ArrayList<String> b) {
        for (String s : b) {
            a.add(s);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface rif) {

    }

    /**
     * One-based count of successful DOC registrations. When it equals models.size(),
     * UpdateLibraryListEvent is posted. Failures don't raise it. Example: three files all accepted
     * give the toasts 1, 2 and 3, and the event after the third.
     */
    int uploadCount = 1;

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface rif, String result) {
        switch (rif) {
            case INVOKE_DOC_UPLOAD: {
                try {
                    // msg.obj is the transfer's random id, passed in the TaskMessage from
                    // uploadFile; it keys the TransportInfo update with the file id, url and
                    // extension.
                    String tid = (String) msg.obj;//上传文件request_id
                    Jmodel jmodel = GsonUtils.getJmodel(result, FileModel.class);
                    if ("0".equals(jmodel.getError_code())) {
                        FileModel dataModel = (FileModel) jmodel.getData();
                        if (dataModel != null) {
                            TransportInfo.updateInfo(String.valueOf(dataModel.getFid()), dataModel.getUrl(), dataModel.getExt(), tid);
                        }
                        UtlsTools.showShortToast(mContext, "上传成功：" + uploadCount);
                        if (uploadCount == models.size()) {
                            EventBus.getDefault().post(new UpdateLibraryListEvent(uploadedFile));
                        }
                        uploadCount++;
                    } else {
                        UtlsTools.showShortToast(mContext, jmodel.getError_description());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // On success maxSize is read from the data JSON; optInt gives 0 when it is missing,
            // which uploadFile treats as no limit. A server error gives -1, also no limit. If
            // parsing throws, the trace is printed and nothing is uploaded.
            case INVOKE_DOC_UPLOAD_SIZE_LIMIT: {
                try {
                    Jmodel jmodel = GsonUtils.getJmodel(result, Object.class);
                    if ("0".equals(jmodel.getError_code())) {
                        Object data = jmodel.getData();
                        uploadFile(new JSONObject(data.toString()).optInt("maxSize"));
                    } else {
                        uploadFile(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default: {

            }
        }

    }

    /**
     * size above 0 is a byte limit per file; 0 or -1 turns the check off.
     */
    private void uploadFile(int size) {
        //上传参数
        params.put("first_type", String.valueOf(firstType));
        params.put("second_type", String.valueOf(secondType));
        params.put("third_type", String.valueOf(thirdType));
        params.put("qz_id", String.valueOf(qzId));
        // One worker thread, so files go up one at a time in selection order.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < models.size(); i++) {
                    final MediaModel model = models.get(i);
                    // The check is >=, so a file exactly at the limit is skipped too. Example:
                    // with a limit of 1048576, a 1048576-byte file only shows the "最大上传" toast.
                    if (size > 0 && model.getSize() >= size) {
                        ToastUtil.showToast(GalleryActivity.this, "最大上传" + FileUtil.formatFileSize(size));
                    } else {
                        // A random UUID without dashes, 32 hex characters, naming this transfer.
                        // It goes into DownLoadData, is the upload key, and comes back as
                        // getRandomId for the DOC call.
                        String paramUtask = UUID.randomUUID().toString().replaceAll("-", "");
                        DownLoadData param = new DownLoadData(model.getName(), model.getSize(), 0, model.getUrl(), DateUtil.getTimeStamp(new Date()), 0,
                                2, 0, paramUtask);
                        String invokeUrl = MAsyncTask.createInvokeUrlWithQzId(
                                ESNConstants.InvokeRequestCategory.FILESYS,
                                ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, qzId, null);
                        // Parameters derived from the invoke URL; listType is added and the map is
                        // sorted with sortTreeMapWithKT before it is handed to the uploader.
                        Map map = EncryptUtil.getParams(invokeUrl);
                        map.put("listType", String.valueOf(listType));
                        // The transfer record is saved before the upload call.
                        TransportInfo.saveInfos(param);
                        Map<String, String> treemap = EncryptUtil.sortTreeMapWithKT(map);
                        // The call returns the server reply as a string on this worker thread;
                        // null is handled below as a failure.
                        String result = (String) UploadManager.getInstance(GalleryActivity.this).upload(progressAware, treemap, paramUtask, model.getUrl(), model.getMimeType(), invokeUrl, onUploadListener, null, param);
                        Log.i("UrlManager", "result" + result);
                        if (result != null) {
                            Jmodel jmodel = GsonUtils.getJmodel(result, FileInfo.class);
                            int index = nameList == null ? 0 : nameList.size();
                            if ("0".equals(jmodel.getError_code())) {
                                uploadedFile = (FileInfo) jmodel.getData();
                                // A file counts as accepted only with a positive fid. Its name and
                                // id then go into the shared params, and the DOC registration is
                                // started with the random id as the tid.
                                if (uploadedFile != null && uploadedFile.getFid() > 0) {
                                    params.put("fname", uploadedFile.getFname());
                                    params.put("fid", String.valueOf(uploadedFile.getFid()));
                                    MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, param.getRandomId()), ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_UPLOAD, params, GalleryActivity.this);
                                } else {
                                    // Toasts for failures are posted through mHandler because this
                                    // code runs on the worker thread.
                                    Message msg = new Message();
                                    msg.what = MSG_JUST_RECEIVE;
                                    msg.obj = "上传失败";
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_JUST_RECEIVE;
                                msg.obj = jmodel.getError_description();
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_JUST_RECEIVE;
                            msg.obj = "上传失败";
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });

        //关闭线程池
        executorService.shutdown();
        // Runs right after the task is queued, not after the uploads end. The loop and the DOC
        // replies go on after the activity is finished and report through mHandler and EventBus.
        setResult(RESULT_OK);
        finish();
    }

}

/*
 * Shows one shared document and lets the user act on it from a navigation bar and a bottom
 * toolbar. initView reads the launch extras and, by fromType, takes one of three paths to a
 * FileModel: a server preview request combined with a separately requested preview code, a
 * messaging-library document-view lookup, or a download URL passed in directly. previewUrl then
 * picks between the WebView and a download panel and sets which buttons show. Downloads run
 * through DownloadManager on a single-thread executor, and the callbacks update the panel and post
 * progress events. fileModel, downLoadData, isDown, fromType and qzId are shared by every handler,
 * so each one reads what earlier steps left there.
 */
package com.selrivo.youpu.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galderel.http.task.DownloadTask;
import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.DownloadRunnable;
import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;
import com.selrivo.youpu.library.db.GuideInfo;
import com.selrivo.youpu.library.dialog.CustomDialogBottom;
import com.selrivo.youpu.library.events.DeleteDownloadEvent;
import com.selrivo.youpu.library.events.PublishDownProgressEvent;
import com.selrivo.youpu.library.utilties.FileIntent;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.selrivo.youpu.library.view.BottomMenuPopwindow;
import com.selrivo.youpu.library.view.MyWebView;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DownloadUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.chaoke.base.esn.util.MD5Util2;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.message.YYDocViewEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description:共享资料内容
 */

public class LibraryContentActivity extends MFragmentActivity2 implements MyWebView.OnDownClickListener, MAsyncTask.OnTaskListener {

    /**
     * Keys for the launch extras. The static launchers write them, and initView,
     * startCommonPreview, startDownloadUrlPreview, isAllBtnVisible and setBtnVisibilityNotAll read
     * them back, so a renamed key must change on both sides.
     */
    public static final String FIDS = "fids";
    public static final String POSITION = "position";
    public static final String FROMTYPE = "from_type";
    public static final String QZ_ID = "qz_id";
    public static final String FILE_NAME = "file_name";
    public static final String NEED_DOWNLOAD = "need_download";
    public static final String MODEL = "model";
    public static final String FILE_POWER = "file_power";
    public static final String FILE_TYPE = "file_type";
    private static final int TIME_HIDE_ANIMATION = 500;//工具栏隐藏的动画时间
    private static final int TIME_SHOW_ANIMATION = 300;//工具栏显示的动画时间
    /**
     * One worker thread runs download setup and cancellation in the order they were queued.
     * Because of this, a cancel queued after a start runs only after that start's setup has
     * finished.
     */
    private ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * 操作类型
     */
    public final static int TYPEYOUXIN = 1;
    /**
     * Equals 2. The literal 2 checked in the download success callback and in the download URL
     * check is this same value.
     */
    public final static int TYPEWEB = 2;
    /**
     * 文档类型
     */
    public final static int TYPE_LIBRARY = 0;
    /**
     * Equals 3. When fromType is 3, share and forward are shown even if the document type is
     * neither group nor project.
     */
    public final static int TYPE_PROJECT = 3;
    /**
     * 该类型的文档已有预览链接
     */
    private boolean hasPreviewUrl;
    /**
     * 文件是否正在下载的标识，防止多次点击重复下载
     */
    private boolean isDown = false;
    private Context mContext;
    private NavBar mNavBar;
    private LinearLayout startDownView;
    private TextView startDown;
    private TextView desc;
    private TextView name;
    private ImageView icon;
    private ProgressBar pb;
    private LinearLayout llPb;
    private MyWebView mWebView;
    private EmptyView emptyView;
    /**
     * 只有预览权限
     */
    private boolean onlyPreview = false;
    /**
     * Built on the first tap of the right navigation text, and only once a FileModel with a fid
     * exists. Later taps reuse it and toggle it.
     */
    private PopupWindow popupWindow;
    private FileModel fileModel;
    private LinearLayout llBottom;
    private LinearLayout delete;
    private LinearLayout share;
    private TextView mTransmitTv;//转发按钮
    private LinearLayout llThreeDot;
    private LinearLayout attentionLL;
    private TextView download, openDesc;
    private TextView attention;
    private TextView printTv;
    /**
     * Copied from llBottom's visibility in setButtonVisibility. showTool and hideTool read it to
     * decide whether botView and llBottom take part in the slide animation.
     */
    private boolean isShowBottom = false;
    /**
     * Inflated in init. topView is added to the container at index 0 at once, and botView only
     * when setButtonVisibility finds the bottom bar visible. hideTool removes them and showTool
     * adds them back.
     */
    public View topView;
    public View botView;
    private LinearLayout container;
    private CustomDialog showGuideDialog;
    /**
     * Stays null until getDownLoadData or startDownloadUrlPreview builds it. The download, open,
     * delete and progress code all dereference it, so those paths assume a loading path has
     * already run.
     */
    private DownLoadData downLoadData = null;
    /**
     * Selects the loading path in initView. It also decides how the download URL is built, which
     * buttons show, and how strict the success and reload checks are.
     */
    private int fromType;
    private int pos;
    /**
     * Starts as the current user's value. initView replaces it with the QZ_ID extra when one is
     * given and otherwise falls back to the same user value.
     */
    private int qzId = UserInfoManager.getInstance().getQzId();
    private int need_download = 0;
    /**
     * Preview code returned by requestCode. isPreviewUrl appends it to the preview URL.
     */
    private String code;
    private String printCode;
    private BottomMenuPopwindow mBottomMenuPopwindow;
    /**
     * 工具栏是否已隐藏
     */
    private boolean isToolHide;
    /**
     * A failure clears isDown so another tap can start the download again. Success is judged by
     * the length of the file on disk, not by the callback alone.
     */
    private DownloadCallback onDownloadingListener = new DownloadCallback() {
        @Override
        public void onDownloadFailed(DownloadRunnable downloadRunnable, int errorCode, String errorMessage) {
            if (!isFinishing()) {
                isDown = false;
                UtlsTools.showLongToast(mContext, errorMessage);
            }

        }

        @Override
        public void onDownloadSucc(DownloadRunnable downloadRunnable, File downloadFile) {
            long fileLength = FileUtil.getFileLongSize(downloadFile);
            // && binds tighter than ||, so success needs the activity to be alive and either the
            // file length to reach fileModel's size, or progress of 100 with fromType 2. For
            // example, an expected size of 1000 and a file of 1000 bytes count as success.
            if (!isFinishing() && (fileLength >= fileModel.getFileSize() || downLoadData.getProgress() >= 100 && 2 == fromType)) {
                UtlsTools.showLongToast(mContext, getString(R.string.doc_download_success));
                isDown = false;
                download.setText(getResources().getString(R.string.open));
            } else if (fileLength < fileModel.getFileSize()) {
                isDown = false;
                UtlsTools.showLongToast(mContext, getString(R.string.load_err_pls_reload));
                openDesc.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);
                startDown.setVisibility(View.VISIBLE);
                llPb.setVisibility(View.GONE);
                startDown.setText(getString(R.string.start_down));
            }
        }
    };
    /**
     * One listener is registered on every clickable control in init, and it dispatches on the view
     * id. Each branch works on the shared fileModel and downLoadData.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();
            } else if (id == R.id.nav_left_tv) {
                onBackPressed();
            } else if (id == R.id.print) {
                // The print code is requested first. The print page opens only inside that
                // request's success callback.
                if (UtlsTools.isUrl(fileModel.getPrintUrl())) {
                    requestPrintCode();
                }
            } else if (id == R.id.ll_threedot) {
                // The menu is created once and reused. Its item listener is set again on every
                // open.
                if (null == mBottomMenuPopwindow) {
                    mBottomMenuPopwindow = new BottomMenuPopwindow(LibraryContentActivity.this);
                }
                mBottomMenuPopwindow.show(llThreeDot);
                mBottomMenuPopwindow.setOnItemClicklistener(new BottomMenuPopwindow.OnMenuClicklistener() {
                    @Override
                    public void onItemShareClick() {
                        if (fileModel != null) {
                            // Builds the API download URL with the fid and stores it in fileModel
                            // before opening the feed screen. This overwrites fileDownUrl, which
                            // the download branch uses directly when fromType is 4, 2, 5 or 8.
                            String url = MAsyncTask.createInvokeUrlNoVersionWithQz(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, qzId, null);
                            url = url + "&fid=" + fileModel.getFid();
                            fileModel.setFileDownUrl(url);
                            RedirectHelper.startFeedOperate(LibraryContentActivity.this, qzId, fileModel.getFileType(), fileModel);
                        }
                    }

                    @Override
                    public void onItemPrintClick() {
                        if (UtlsTools.isUrl(fileModel.getPrintUrl())) {
                            requestPrintCode();
                        }
                    }
                });
            } else if (id == R.id.deleteLL) {
                // Delete needs a non-empty fid. Without one, the tap does nothing.
                if (fileModel == null || !StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
                    return;
                }
                final CustomDialogBottom dialogBottom = new CustomDialogBottom(LibraryContentActivity.this, -1, -2, R.layout.custom_dialog_bottom, R.style.ThemeDialog);
                dialogBottom.addButton(getString(R.string.delete), new AntiFastClickListener() {
                    @Override
                    public void onValidClick(View v) {
                        dialogBottom.dismiss();
                        // The server result arrives in onPostExecute under INVOKE_DOC_DELETEDOC.
                        // The local file and the screen are handled there.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fid", String.valueOf(fileModel.getFid()));
                        params.put("qz_id", String.valueOf(qzId));
                        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DELETEDOC, params, LibraryContentActivity.this);
                    }
                }, false);
                dialogBottom.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBottom.dismiss();
                    }
                });
                dialogBottom.show();
            } else if (id == R.id.download) {
                if (fileModel == null || !StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
                    return;
                }
                // Only for fromType 2, an unusable download URL stops here with a toast. The other
                // types go on with whatever URL they have.
                if (!Util.isAvaliableUrl(fileModel.getFileDownUrl()) && fromType == 2) {
                    ToastUtil.showToast(LibraryContentActivity.this, getString(R.string.url_desable));
                    return;
                }
                String url;
                // For fromType 4, 2, 5 and 8, the FileModel's own URL is used. Every other type
                // builds the API download URL for qzId, appends the fid and passes the result
                // through EncryptUtil.sortUrlWithKT.
                if (fromType == 4 || fromType == TYPEWEB || fromType == 5 || fromType == 8) {
                    url = fileModel.getFileDownUrl();
                } else {
                    url = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, qzId, null);
                    url = url + "&fid=" + fileModel.getFid();
                    url = EncryptUtil.sortUrlWithKT(url, true);
                }
                // These fields are copied before the file path is built, because getDownLoadDir
                // derives the directory from downLoadData.
                downLoadData.setUrl(url);
                downLoadData.setFileCode(fileModel.getFileCode());
                downLoadData.setExtflag(fileModel.getExtflag());
                // An empty fid is stored as "0".
                downLoadData.setFid(TextUtils.isEmpty(fileModel.getFid()) ? "0" : fileModel.getFid());
                downLoadData.setTime(DateUtil.getTimeStamp(new Date()));
                downLoadData.setFileext(fileModel.getFileext());
                final File f = new File(getDownLoadDir(), downLoadData.getFilename());
                // If the file on disk passes needReload's checks, it is opened with an app chosen
                // by FileIntent and not downloaded again. A null intent or an activity that cannot
                // be started gives a toast instead.
                boolean isReLoad = needReload(f);
                if (!isReLoad) {
                    download.setText(getResources().getString(R.string.open));
                    Intent intent = FileIntent.openFile(f.getPath(), downLoadData.getExtflag());
                    if (null != intent) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            UtlsTools.showShortToast(mContext, getString(R.string.doc_no_app_open));
                            e.printStackTrace();
                        }
                    } else {
                        UtlsTools.showShortToast(mContext, getString(R.string.file_not_exist));
                    }
                } else {
                    // isDown is set on the UI thread before the work is queued. A second tap
                    // therefore sees it at once and gets the "downloading, try later" toast.
                    if (!isDown) {
                        startDown.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);
                        llPb.setVisibility(View.VISIBLE);
                        isDown = true;
                        UtlsTools.showShortToast(mContext, getString(R.string.has_add_to_download_list));
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A random UUID with its dashes removed becomes a 32-character
                                // task id. The icon_delete branch passes the same id to cancelTask
                                // and delByRandomId.
                                String id = UUID.randomUUID().toString();
                                id = id.replaceAll("-", "");
                                downLoadData.setRandomId(id);
                                downLoadData.setIsPause(false);
                                // Maps extflag to the download file type: 7 gives 2, 6 gives 1, 8
                                // gives 0, and any other value gives 3.
                                int fileType = 3;
                                if (fileModel.getExtflag() == 7) {
                                    fileType = 2;
                                } else if (fileModel.getExtflag() == 6) {
                                    fileType = 1;
                                } else if (fileModel.getExtflag() == 8) {
                                    fileType = 0;
                                }
                                downLoadData.setFileType(fileType);
                                //兼容老版本断点续传，记录的文件大小与文件大小不一致时删除文件重下
                                long oldFileSize = TransportInfo.queryFileSize(downLoadData.getFid(), downLoadData.getFilename());
                                // && binds tighter than ||, so the file is deleted when the
                                // recorded size differs from the expected size, or when the file's
                                // length differs and the record says 100. For example, with a
                                // recorded and expected size of 2000, a 1500-byte file is deleted
                                // at progress 100 and kept for resuming at progress 60.
                                if (oldFileSize != downLoadData.getSize() || f.length() != downLoadData.getSize() && TransportInfo.queryProgress(downLoadData.getFid(), downLoadData.getFilename()) == 100) {
                                    f.delete();
                                }
                                // The transfer record is saved before the download starts. The
                                // same downLoadData object is then handed to the manager with both
                                // callbacks.
                                TransportInfo.createOrUpdate(downLoadData);
                                DownloadManager.getInstance(ESNBaseApplication.getContext()).startDownload(fileType, f, id, downLoadData.getUrl(), progressAware, onDownloadingListener, onDownloadProgressListener, downLoadData);
                            }
                        });
                    } else {
                        UtlsTools.showShortToast(mContext, getString(R.string.is_download_please_later));
                    }
                }
            } else if (id == R.id.attention) {
                if (fileModel == null || !StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
                    return;
                }
                // The follow state is flipped before the request is sent. onPostExecute flips it
                // back if the server rejects the change.
                if (fileModel.getFollowStatus() == 0) {
                    fileModel.setFollowStatus(1);
                } else {
                    fileModel.setFollowStatus(0);
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("is_follow", String.valueOf(fileModel.getFollowStatus()));
                params.put("fid", String.valueOf(fileModel.getFid()));
                params.put("qz_id", String.valueOf(qzId));
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_FOLLOW, params, LibraryContentActivity.this);
            } else if (id == R.id.start_down) {
                // Repeats the download branch step for step for the start button on the download
                // panel. A change to one branch has to be made in the other as well.
                if (fileModel == null || !StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
                    return;
                }
                if (!Util.isAvaliableUrl(fileModel.getFileDownUrl()) && fromType == 2) {
                    ToastUtil.showToast(LibraryContentActivity.this, getString(R.string.url_desable));
                    return;
                }
                String downUrl;
                if (fromType == 4 || fromType == TYPEWEB || fromType == 5 || fromType == 8) {
                    downUrl = fileModel.getFileDownUrl();
                } else {
                    downUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, qzId, null);
                    downUrl = downUrl + "&fid=" + fileModel.getFid();
                    downUrl = EncryptUtil.sortUrlWithKT(downUrl, true);
                }
                downLoadData.setUrl(downUrl);
                downLoadData.setFileCode(fileModel.getFileCode());
                downLoadData.setExtflag(fileModel.getExtflag());
                downLoadData.setFid(TextUtils.isEmpty(fileModel.getFid()) ? "0" : fileModel.getFid());
                downLoadData.setTime(DateUtil.getTimeStamp(new Date()));
                downLoadData.setFileext(fileModel.getFileext());
                final File fileDown = new File(getDownLoadDir(), downLoadData.getFilename());
                boolean isNeedReload = needReload(fileDown);
                if (!isNeedReload) {
                    download.setText(getResources().getString(R.string.open));
                    Intent intent = FileIntent.openFile(fileDown.getPath(), downLoadData.getExtflag());
                    if (null != intent) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            UtlsTools.showShortToast(mContext, getString(R.string.doc_no_app_open));
                            e.printStackTrace();
                        }
                    } else {
                        UtlsTools.showShortToast(mContext, getString(R.string.file_not_exist));
                    }
                } else {
                    if (!isDown) {
                        startDown.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);
                        llPb.setVisibility(View.VISIBLE);
                        isDown = true;
                        UtlsTools.showShortToast(mContext, getString(R.string.has_add_to_download_list));
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                String idDown = UUID.randomUUID().toString();
                                idDown = idDown.replaceAll("-", "");
                                downLoadData.setRandomId(idDown);
                                downLoadData.setIsPause(false);
                                int fileType = 3;
                                if (fileModel.getExtflag() == 7) {
                                    fileType = 2;
                                } else if (fileModel.getExtflag() == 6) {
                                    fileType = 1;
                                } else if (fileModel.getExtflag() == 8) {
                                    fileType = 0;
                                }
                                downLoadData.setFileType(fileType);
                                //兼容老版本断点续传，记录的文件大小与文件大小不一致时删除文件重下
                                long oldFileSize = TransportInfo.queryFileSize(downLoadData.getFid(), downLoadData.getFilename());
                                if (oldFileSize != downLoadData.getSize() || fileDown.length() != downLoadData.getSize() && TransportInfo.queryProgress(downLoadData.getFid(), downLoadData.getFilename()) == 100) {
                                    fileDown.delete();
                                }
                                TransportInfo.createOrUpdate(downLoadData);
                                DownloadManager.getInstance(ESNBaseApplication.getContext()).startDownload(fileType, fileDown, idDown, downLoadData.getUrl(), progressAware, onDownloadingListener, onDownloadProgressListener, downLoadData);
                            }
                        });
                    } else {
                        UtlsTools.showShortToast(mContext, getString(R.string.is_download_please_later));
                    }
                }
            } else if (id == R.id.icon_delete) {
                // Below 100 percent, the running task and its record are removed on the exec
                // thread after any queued setup, and the partial file is deleted here on the UI
                // thread. At 100 percent or more, nothing is removed and only the button label
                // changes.
                if (downLoadData.getProgress() < 100) {
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance(ESNBaseApplication.getContext()).cancelTask(downLoadData.getRandomId(), downLoadData.getUrl());
                            TransportInfo.delByRandomId(downLoadData.getRandomId());
                        }
                    });
                    final File file = new File(getDownLoadDir(), downLoadData.getFilename());
                    if (file.exists()) {
                        file.delete();
                    }
                    EventBus.getDefault().post(new DeleteDownloadEvent(downLoadData));
                    startDown.setText(getResources().getString(R.string.start_down));
                } else {
                    startDown.setText(getString(R.string.open_with_other_app));
                }
                // Both branches clear isDown and show the start button again in place of the
                // progress bar.
                isDown = false;
                startDown.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);
                llPb.setVisibility(View.GONE);
            } else if (id == R.id.nav_right_tv) {
                // The detail popup shows contributor, name, relative creation time and formatted
                // size, all read from fileModel at the moment it is built. It is not rebuilt
                // later.
                if (popupWindow == null && fileModel != null && StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.library_popmenu, null);
                    popupWindow = new PopupWindow(view, 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    TextView name = (TextView) view.findViewById(R.id.name);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    TextView size = (TextView) view.findViewById(R.id.size);
                    TextView contributor = (TextView) view.findViewById(R.id.uname);
                    contributor.setText(String.format(getString(R.string.doc_contributor), fileModel.getUname()));
                    name.setText(fileModel.getFilename());
                    time.setText(RelativeDateFormat.format(fileModel.getCreated()));
                    size.setText(FileUtil.formatFileSize(fileModel.getFileSize()));
                }
                // A tap while the popup is showing closes it. Otherwise the popup opens below the
                // right navigation text, with a vertical offset taken from the popmenu_yoff
                // dimension.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(mNavBar.getRightTv(), 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.update();
                        return;
                    }
                }
            } else if (id == R.id.share) {
                // Does the same as the menu's share item: it overwrites fileDownUrl with the API
                // download URL and opens the feed screen.
                if (fileModel != null) {
                    String url_ = MAsyncTask.createInvokeUrlNoVersionWithQz(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, qzId, null);
                    url_ = url_ + "&fid=" + fileModel.getFid();
                    fileModel.setFileDownUrl(url_);
                    RedirectHelper.startFeedOperate(LibraryContentActivity.this, qzId, fileModel.getFileType(), fileModel);
                }
            } else if (id == R.id.transmit) {//转发到ESN
                shareToIm();
            }
        }
    };
    /**
     * Called for each progress report. It updates the progress bar and size label, posts a
     * PublishDownProgressEvent, and at 100 percent switches the panel back through
     * downLoadSuccess.
     */
    private DownloadProgressCallback onDownloadProgressListener = new DownloadProgressCallback() {
        @Override
        public void onProgressUpdate(DownLoadData downLoadData, DownloadRunnable downloadRunnable, long percent, long max) {
            // Updates for a paused download are ignored completely, so neither the bar nor any
            // event changes.
            if (!downLoadData.isPause()) {
                downLoadData.setCompeleteSize(percent);
                // Progress is percent times 100 divided by max. For example, 512000 of 1024000
                // gives 50. A max of 0 or less gives 0.
                int progress = max > 0 ? (int) (percent * 100L / max) : 0;
                downLoadData.setProgress(progress);
                pb.setProgress(progress);
                MLog.i("UrlManager", "progress " + progress);
                // The size label reads the completed size and the total size from the activity's
                // downLoadData field. setCompeleteSize above writes to the callback's parameter of
                // the same name.
                desc.setText(String.format(getString(R.string.doc_download_progress), FileUtil.formatFileSize(LibraryContentActivity.this.downLoadData.getCompeleteSize()) + "/" + FileUtil.formatFileSize(LibraryContentActivity.this.downLoadData.getSize())));
                // At 100 percent or more, the transfer record is marked complete and the panel
                // offers the open-with-other-app action.
                if (progress >= 100) {
                    downLoadSuccess(downLoadData.getSize(), downLoadData.getFilename());
                }
                // The event is posted for every update that is not paused, including the final 100
                // percent one.
                PublishDownProgressEvent event = new PublishDownProgressEvent(progress, downLoadData);
                EventBus.getDefault().post(event);
            }
        }
    };
    /**
     * A fixed stub for the DownloadTask parameter of startDownload: id 0, no view, not collected,
     * and setProgress always returns true. The progress shown on screen comes from
     * onDownloadProgressListener instead.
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
        public boolean setProgress(int progress) {
            return true;
        }

        public void setVisibility(int visibility) {

        }
    };

    /**
     * 文档预览
     */
    public static void startLibraryContentActivity(Activity activity, String fids) {
        // Opens the document with fromType TYPE_LIBRARY, position 0 and an empty power string.
        startLibraryContentActivity(activity, fids, TYPE_LIBRARY);
    }

    /**
     * @param fromType 文档类型
     */
    public static void startLibraryContentActivity(Activity activity, String fids, int fromType) {
        startLibraryContentActivity(activity, 0, fids, fromType);
    }

    /**
     * Unlike the launchers that take a position, this one sends QZ_ID and NEED_DOWNLOAD but no
     * POSITION or FILE_POWER, so those read as 0 and null.
     */
    public static void startLibraryContentActivity(Activity activity, String fids, int fromType, int qzId, int needDownload) {
        Intent intent = new Intent(activity, LibraryContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(FIDS, fids);
        bundle.putInt(QZ_ID, qzId);
        bundle.putInt(FROMTYPE, fromType);
        bundle.putInt(NEED_DOWNLOAD, needDownload);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 共享资料文档预览
     *
     * @param fromType 文档类型
     */
    public static void startLibraryContentActivity(Activity activity, int pos, String fids, int fromType) {
        startLibraryContentActivity(activity, pos, fids, fromType, "");
    }

    /**
     * The power string is parsed by getPowers, and only the exact value "1" limits the screen to
     * preview. pos is returned in UpdateLibraryEvent after a delete or a follow change.
     */
    public static void startLibraryContentActivity(Activity activity, int pos, String fids, int fromType, String power) {
        Intent intent = new Intent(activity, LibraryContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(FIDS, fids);
        bundle.putInt(POSITION, pos);
        bundle.putInt(FROMTYPE, fromType);
        bundle.putString(FILE_POWER, power);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 我的下载
     */
    public static void startLibraryContentActivity(Activity activity, String fids, int fromType, int qzId, String name, int needDownload) {
        // Adds FILE_NAME, which startDownloadUrlPreview uses for the title and to take the file
        // extension from.
        Intent intent = new Intent(activity, LibraryContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(FIDS, fids);
        bundle.putInt(FROMTYPE, fromType);
        bundle.putInt(QZ_ID, qzId);
        bundle.putString(FILE_NAME, name);
        bundle.putInt(NEED_DOWNLOAD, needDownload);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Sends the whole FileModel as a Serializable extra with fromType TYPEWEB. initView then takes
     * the startH5AndOldImPreview path.
     */
    public static void startFromWeb(Context context, FileModel model) {
        Intent intent = new Intent(context, LibraryContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROMTYPE, TYPEWEB);
        bundle.putSerializable(MODEL, model);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views are bound and listeners attached before initView, because initView may already
        // show or hide those views and start requests. The WebView settings are applied
        // afterwards.
        setContentView(R.layout.activity_library_content);
        mContext = this;
        container = (LinearLayout) findViewById(R.id.container);
        topView = LayoutInflater.from(this).inflate(R.layout.content_navbar, null);
        botView = LayoutInflater.from(this).inflate(R.layout.content_bottom, null);
        startDownView = (LinearLayout) findViewById(R.id.start_down_view);
        name = (TextView) findViewById(R.id.name);
        pb = (ProgressBar) findViewById(R.id.pb);
        llPb = (LinearLayout) findViewById(R.id.ll_pb);
        startDown = (TextView) findViewById(R.id.start_down);
        icon = (ImageView) findViewById(R.id.icon);
        desc = (TextView) findViewById(R.id.desc);
        emptyView = (EmptyView) findViewById(R.id.empty);
        mWebView = (MyWebView) findViewById(R.id.webview);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        delete = (LinearLayout) findViewById(R.id.deleteLL);
        share = (LinearLayout) findViewById(R.id.share);
        mTransmitTv = (TextView) findViewById(R.id.transmit);
        download = (TextView) findViewById(R.id.download);
        attention = (TextView) findViewById(R.id.attention);
        printTv = (TextView) findViewById(R.id.print);
        llThreeDot = (LinearLayout) findViewById(R.id.ll_threedot);
        attentionLL = (LinearLayout) findViewById(R.id.attentionLL);
        openDesc = (TextView) findViewById(R.id.open_desc);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);


        mNavBar.setOnClickListener(mAntiFastClickListener);
        delete.setOnClickListener(mAntiFastClickListener);
        share.setOnClickListener(mAntiFastClickListener);
        printTv.setOnClickListener(mAntiFastClickListener);
        llThreeDot.setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.icon_delete).setOnClickListener(mAntiFastClickListener);
        download.setOnClickListener(mAntiFastClickListener);
        attention.setOnClickListener(mAntiFastClickListener);
        startDown.setOnClickListener(mAntiFastClickListener);
        mTransmitTv.setOnClickListener(mAntiFastClickListener);
        mWebView.setOnDownClickListener(this);

        initView();

        mWebView.getSettings().setJavaScriptEnabled(true);//支持JS
        mWebView.getSettings().setBuiltInZoomControls(true);//设置内置的缩放控件
        mWebView.getSettings().setSupportZoom(true);//设置可以支持缩放
        mWebView.setSaveEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // topView is inserted at index 0 so that the navigation bar sits above the content.
        // showTool inserts it at index 0 again.
        container.addView(topView, 0);

        //初始化过渡效果
        LayoutTransition mTransitioner = new LayoutTransition();
        //出现
        Animator animIn = mTransitioner.getAnimator(LayoutTransition.APPEARING);
        mTransitioner.setAnimator(LayoutTransition.APPEARING, animIn);

        //消失
        Animator animOut = mTransitioner.getAnimator(LayoutTransition.DISAPPEARING);
        mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);

        // The default appearing and disappearing animators are kept, but the transition lasts only
        // 10 ms. Adding or removing topView and botView is therefore almost instant, and the
        // ObjectAnimators in showTool and hideTool do the visible motion.
        mTransitioner.setDuration(10);

        //过渡控制区域
        container.setLayoutTransition(mTransitioner);
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys read as 0, so fromType falls back to TYPE_LIBRARY.
            pos = bundle.getInt(POSITION);
            qzId = bundle.getInt(QZ_ID, UserInfoManager.getInstance().getQzId());
            fromType = bundle.getInt(FROMTYPE);
            Serializable serializable = bundle.getSerializable(MODEL);
            // fromType 4 or TYPEWEB takes this path only when a model extra is present. Without
            // one it falls through to startCommonPreview, unless fromType is 5 or 8.
            if ((4 == fromType || TYPEWEB == fromType) && serializable != null) {
                startH5AndOldImPreview(serializable);
            } else if (5 == fromType || 8 == fromType) {
                startDownloadUrlPreview(bundle);
            } else {
                startCommonPreview(bundle);
            }
        }
    }

    private void startCommonPreview(Bundle bundle) {
        // The preview code and the preview data are requested independently. Each callback calls
        // isPreviewUrl, and the one that arrives second lets the preview proceed.
        requestCode();
        getPowers(bundle.getString(FILE_POWER));
        // The bottom bar is hidden for fromType 7, or for a library document when only preview is
        // allowed.
        if ((7 == fromType) || (onlyPreview && fromType == TYPE_LIBRARY)) {
            llBottom.setVisibility(View.GONE);
        } else {
            llBottom.setVisibility(View.VISIBLE);
            if (fromType == TYPE_PROJECT) {
                share.setVisibility(View.VISIBLE);
                mTransmitTv.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(bundle.getString(FIDS))) {
            startPreviewUrl();
        }
    }

    /**
     * 我的下载的预览
     */
    private void startDownloadUrlPreview(Bundle bundle) {
        mNavBar.setRightMode(NavBar.RightMode.DISABLED);
        // On this path the FIDS extra holds a download URL, which is stored as both the fid and
        // the download URL.
        String fids = bundle.getString(FIDS);
        if (!TextUtils.isEmpty(fids)) {
            fileModel = new FileModel();
            String filename = bundle.getString(FILE_NAME);
            if (!TextUtils.isEmpty(filename)) {
                // The extension is taken after the last dot, so "report.pdf" gives index 7 and
                // "pdf". A name without a dot gives index 0, and the whole name becomes the
                // extension.
                int index = filename.lastIndexOf(".") + 1;
                if (filename.length() >= index) {
                    String fileext = filename.substring(index);
                    fileModel.setFileext(fileext);
                }
            } else {
                filename = getString(R.string.doc_file_preview);
            }
            mNavBar.setTitle(filename);
            fileModel.setFileDownUrl(fids);
            fileModel.setFid(fids);
            fileModel.setFilename(filename);
            // An extflag of -1 makes initPreviewView use the icon at index 9.
            fileModel.setExtflag(-1);
            llBottom.setVisibility(View.GONE);
            downLoadData = new DownLoadData(filename, 0, 0, fileModel.getFileDownUrl(), 0, 0, 1, 0, "", fileModel.getFts());
            requestIMPreviewUrl();
        }
    }

    private void startH5AndOldImPreview(Serializable serializable) {
        // getDownLoadData checks fileModel for null itself, so it may run before the null check
        // below.
        fileModel = (FileModel) serializable;
        getDownLoadData();
        if (fileModel != null) {
            if (!fileModel.isShowDetail()) {
                mNavBar.setRightMode(NavBar.RightMode.DISABLED);
            }
            mNavBar.setTitle(fileModel.getFilename());
            // TYPEWEB already carries its preview data and is shown straight away. fromType 4
            // hides delete, follow, share and forward and first asks the messaging library for the
            // document view.
            if ((TYPEWEB == fromType) ) {
                llBottom.setVisibility(View.GONE);
                previewUrl();
            } else {
                llBottom.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
                attentionLL.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                mTransmitTv.setVisibility(View.GONE);
                requestIMPreviewUrl();
            }
        }
    }

    private void requestIMPreviewUrl() {
        // The lookup uses the current download URL, name and extension. Both callbacks hop to the
        // UI thread before touching views or showing a toast.
        MessageHandler.getInstance().getDocView(fileModel.getFileDownUrl(), fileModel.getName(), fileModel.getFileext(), new YYIMCallBack<YYDocViewEntity>() {
            @Override
            public void onSuccess(final YYDocViewEntity object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, the preview URL, download URL and status are replaced with
                        // the returned values before previewUrl decides what to show.
                        fileModel.setFilePreviewUrl(object.getPreviewUrl());
                        fileModel.setFileDownUrl(object.getDownloadUrl());
                        fileModel.setStatus(object.getStatus());
                        previewUrl();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int code, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(LibraryContentActivity.this, errmsg);
                    }
                });
            }
        });
    }

    private void startPreviewUrl() {
        HashMap<String, String> params = new HashMap<>();
        // The fids extra is sent as is. The response is handled in onPostExecute under
        // INVOKE_DOC_PREVIEW.
        params.put("fids", getIntent().getExtras().getString(FIDS));
        params.put("qz_id", String.valueOf(qzId));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_PREVIEW, params, this);
    }

    /**
     * 获取下载属性
     */
    private void getDownLoadData() {
        if (fileModel != null) {
            String filename;
            // A name with a dot after its first character is kept as it is. Otherwise the
            // extension is appended, so "report" with "pdf" becomes "report.pdf" and ".bashrc"
            // becomes ".bashrc." plus the extension.
            if (!TextUtils.isEmpty(fileModel.getFilename()) && fileModel.getFilename().lastIndexOf(".") > 0) {
                filename = fileModel.getFilename();
            } else {
                filename = fileModel.getFilename() + "." + fileModel.getFileext();
            }
            downLoadData = new DownLoadData(filename, fileModel.getFileSize(), 0, fileModel.getFileDownUrl(), fileModel.getCreated(), 0, 1, 0, "", fileModel.getFts());
        }
    }

    /**
     * 获取下载路径
     */
    private String getDownLoadDir() {
        // The path depends on downLoadData, so callers must fill in downLoadData's fields first.
        return DownloadUtil.getDownLoadPath(downLoadData);
    }

    /**
     * 判断是否需要重下
     *
     * @return true 重下
     */
    private boolean needReload(File f) {
        // Returns true when the file must be fetched again. A missing file always needs reloading.
        // An existing file is accepted by the first check that applies: a matching MD5 when a file
        // code is known, else a timestamp equal to the recorded one, else always for TYPEWEB, else
        // an exact length match. For example, with no code and no timestamp, a 1500-byte file with
        // an expected size of 2000 is reloaded.
        boolean isReLoad = true;
        if (f.exists()) {
            if (!TextUtils.isEmpty(downLoadData.getFileCode())) {
                if (downLoadData.getFileCode().equals(MD5Util2.getFileMD5(f))) {
                    isReLoad = false;
                }
            } else if (!TextUtils.isEmpty(downLoadData.getFilets())) {
                if (downLoadData.getFilets().equals(TransportInfo.queryFileTs(fileModel.getFid(), fileModel.getFilename()))) {
                    isReLoad = false;
                }
            } else {
                if (TYPEWEB == fromType) {
                    isReLoad = false;
                } else if (f.length() == downLoadData.getSize()) {
                    isReLoad = false;
                }
            }

        }
        return isReLoad;
    }

    private void downLoadSuccess(long max, String name) {
        // Marks the stored record as 100 percent done with its final size, then swaps the progress
        // bar for the start button with the open-with-other-app label.
        TransportInfo.updataInfos(max, 100, name);
        openDesc.setVisibility(View.VISIBLE);
        desc.setVisibility(View.GONE);
        startDown.setVisibility(View.VISIBLE);
        llPb.setVisibility(View.GONE);
        startDown.setText(getResources().getString(R.string.open_for_other));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
        super.onPreExecute(taskMessage, requestInterface);
        // No request needs handling before it runs, so only the base class behaviour applies.
        switch (requestInterface) {
            default:
                break;
        }
    }

    /**
     * 普通文档预览、H5页面预览、文档库文档预览
     * 判断是否预览成功
     */
    private void previewUrl() {
        // Does nothing without a fid. Each call records a view event and refreshes the icon, name
        // and open labels before choosing a layout.
        if (fileModel == null || !StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
            return;
        }
        dataCollection();
        initPreviewView();
        // Status 2 always shows the WebView. Status -1 shows it only when a preview URL exists and
        // otherwise shows the download panel. Any other status shows the download panel. For
        // fromType 5, that panel shows the open text in place of the start button.
        if (fileModel.getStatus() == 2) {
            mWebView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            startDownView.setVisibility(View.GONE);
            loadUrl();
        } else if (fileModel.getStatus() == -1) {
            if (TextUtils.isEmpty(fileModel.getFilePreviewUrl())) {
                mWebView.setVisibility(View.GONE);
                startDownView.setVisibility(View.VISIBLE);
                if (5 == fromType) {
                    startDown.setVisibility(View.GONE);
                    openDesc.setVisibility(View.VISIBLE);
                }
            } else {
                mWebView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                startDownView.setVisibility(View.GONE);
                loadUrl();
            }
        } else {
            startDownView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            if (5 == fromType) {
                startDown.setVisibility(View.GONE);
                openDesc.setVisibility(View.VISIBLE);
            }
        }
        setButtonVisibility();
    }

    private void initPreviewView() {
        // 设置图标与文件名
        if (fileModel.getExtflag() >= 0 && fileModel.getExtflag() < 9) {
            icon.setImageResource(ESNConstants.ICON[fileModel.getExtflag()]);
        } else if (fileModel.getExtflag() == -1) {
            icon.setImageResource(ESNConstants.ICON[9]);
        }
        name.setText(fileModel.getFilename());

        // When a valid local copy already exists, the start and download buttons are relabelled as
        // open actions before the user taps anything.
        if (null != downLoadData) {
            downLoadData.setFid(fileModel.getFid());
            downLoadData.setFileCode(fileModel.getFileCode());
            File f = new File(getDownLoadDir(), downLoadData.getFilename());
            boolean needReLoad = needReload(f);
            if (!needReLoad) {
                openDesc.setVisibility(View.VISIBLE);
                startDown.setText(getResources().getString(R.string.open_for_other));
                download.setText(getResources().getString(R.string.open));
            }
        }
    }

    private void setButtonVisibility() {
        // In preview-only mode, the bottom bar is hidden and the start button is dimmed to half
        // opacity and made unclickable.
        if (isOnlyPreview()) {
            llBottom.setVisibility(View.GONE);
            startDown.setAlpha(0.5f);
            startDown.setClickable(false);
        } else {
            llBottom.setVisibility(View.VISIBLE);
            // When isAllBtnVisible holds, share and print live in the three-dot menu, so their own
            // buttons are hidden.
            if (isAllBtnVisible()) {
                delete.setVisibility(View.VISIBLE);
                download.setVisibility(View.VISIBLE);
                attentionLL.setVisibility(View.VISIBLE);
                llThreeDot.setVisibility(View.VISIBLE);
                mTransmitTv.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
                printTv.setVisibility(View.GONE);
            } else {
                llThreeDot.setVisibility(View.GONE);
                setBtnVisibilityNotAll();
            }
        }

        // botView is attached only when the bottom bar ended up visible. The result is stored for
        // showTool and hideTool.
        if (isShowBottom()) {
            container.addView(botView);
            isShowBottom = true;
        } else {
            isShowBottom = false;
        }
    }

    /**
     * 是否都显示
     */
    public boolean isAllBtnVisible() {
        boolean isVisible;
        // All conditions must hold: delete and download are allowed, a print URL exists, and the
        // document is a group or project type or fromType is TYPE_PROJECT. fromType must also not
        // be 6 or 8, and not 5 with NEED_DOWNLOAD set to 1.
        isVisible = fileModel.getCanDelete() != 0 && fileModel.getCanDownload() != 0 && !TextUtils.isEmpty(fileModel.getPrintUrl()) &&
                (fileModel.getFileType() == LibraryListActivity.DOC_TYPE_GROUP || fileModel.getFileType() == LibraryListActivity.DOC_TYPE_PROJECT || fromType == TYPE_PROJECT)
                && 6 != fromType && 8 != fromType
                && !(5 == fromType && getIntent().getExtras() != null && getIntent().getExtras().getInt(NEED_DOWNLOAD) == 1);
        return isVisible;
    }

    private void setBtnVisibilityNotAll() {
        // Each button follows its own permission or field: delete follows canDelete, print needs a
        // print URL, and download controls both the download button and the start button's look
        // and clickability.
        if (fileModel.getCanDelete() == 0) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(fileModel.getPrintUrl())) {
            printTv.setVisibility(View.GONE);
        } else {
            printTv.setVisibility(View.VISIBLE);
        }
        if (fileModel.getCanDownload() == 0) {
            startDown.setClickable(false);
            startDown.setBackgroundResource(R.drawable.button_grey_dissable);
            download.setVisibility(View.GONE);
        } else {
            startDown.setClickable(true);
            startDown.setBackgroundResource(R.drawable.button_bg);
            download.setVisibility(View.VISIBLE);
        }
        if (fileModel.getFileType() == LibraryListActivity.DOC_TYPE_GROUP || fileModel.getFileType() == LibraryListActivity.DOC_TYPE_PROJECT || fromType == TYPE_PROJECT) {
            share.setVisibility(View.VISIBLE);
            mTransmitTv.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
            mTransmitTv.setVisibility(View.GONE);
        }

        // fromType 6 or 8, or fromType 5 with NEED_DOWNLOAD set to 1, leaves only the download
        // button in a visible bottom bar. This overrides the choices made above.
        if ((6 == fromType || 8 == fromType) || (5 == fromType && getIntent().getExtras() != null && getIntent().getExtras().getInt(NEED_DOWNLOAD) == 1)) {
            llBottom.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            attentionLL.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            mTransmitTv.setVisibility(View.GONE);
        } else if ((!isOnlyPreview() && fromType != 4) || fromType == TYPEYOUXIN || fromType == TYPE_PROJECT) {
            attentionLL.setVisibility(View.VISIBLE);
            if (fileModel.getFollowStatus() == 0) {
                attention.setText(getString(R.string.doc_follow));
            } else {
                attention.setText(getString(R.string.doc_cancel_follow));
            }
        }

    }

    /**
     * 请求预览码
     */
    private void requestCode() {
        // The returned flag becomes code, and isPreviewUrl then tries to start the preview. A
        // failure only shows a toast, which leaves the preview waiting.
        LibraryRequestTool.requestLibraryCode(qzId, new IHttpCallback() {
            @Override
            public void onSuccess(String flag, Object obj) {
                code = flag;
                isPreviewUrl();
            }

            @Override
            public void onError(HttpException ex, Object obj) {
                ToastUtil.showToast(LibraryContentActivity.this, getString(R.string.review_file_error));
            }
        });

    }

    /**
     * 请求打印码
     */
    private void requestPrintCode() {
        LibraryRequestTool.requestLibraryPrintCode(qzId, new IHttpCallback() {
            @Override
            public void onSuccess(String flag, Object obj) {
                printCode = flag;
                // Nothing opens when the code is empty. A print URL that already holds "?" gets
                // "&code=" plus the code, and any other print URL gets "?code=" plus the code. The
                // result then opens in the web browser screen through the dispatch manager.
                if (!TextUtils.isEmpty(printCode)) {
                    String printUrl = fileModel.getPrintUrl();
                    if (fileModel.getPrintUrl().contains("?")) {
                        printUrl += "&code=" + printCode;
                    } else {
                        printUrl += "?code=" + printCode;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", printUrl);
                    DispatchManager.getInstance().dispatchEvent(DispatchAction.WEB_BROWSER, getApplicationContext(), bundle, new IJumpCallBack() {
                        @Override
                        public void onJump(Intent intent) {
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(HttpException ex, Object obj) {
                ToastUtil.showToast(LibraryContentActivity.this, getString(R.string.load_err_pls_reload));
            }
        });
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String response) {
        super.onPostExecute(taskMessage, requestInterface, response);
        Jmodel jmodel;
        switch (requestInterface) {
            // Delete response: on error code "0", the local file is removed, a running transfer is
            // cancelled only when the file existed and progress is below 100, the list screen is
            // told through UpdateLibraryEvent, and the activity closes.
            case INVOKE_DOC_DELETEDOC:
                jmodel = GsonUtils.getJmodel(response, new TypeToken<FileModel>() {
                }.getType());
                if (jmodel != null) {
                    if ("0".equals(jmodel.getError_code())) {
                        UtlsTools.showShortToast(LibraryContentActivity.this, getString(R.string.delete_success));
                        File file = new File(getDownLoadDir(), downLoadData.getFilename());
                        if (file.exists()) {
                            file.delete();
                            if (downLoadData.getProgress() < 100) {
                                DownloadManager.getInstance(ESNBaseApplication.getContext()).cancelTask(downLoadData.getRandomId(), downLoadData.getUrl());
                            }
                        }
                        EventBus.getDefault().post(new UpdateLibraryEvent(false, true, fileModel, pos));
                        finish();
                    } else {
                        UtlsTools.showShortToast(LibraryContentActivity.this, jmodel.getError_description());
                    }
                }
                break;
            case INVOKE_DOC_PREVIEW:
                jmodel = GsonUtils.getJmodel(response, new TypeToken<List<FileModel>>() {
                }.getType());
                // Only the first file in the list is used. Any other error code that comes with a
                // description closes the activity after the toast.
                if (jmodel != null) {
                    if ("0".equals(jmodel.getError_code())) {
                        List<FileModel> list = (List<FileModel>) jmodel.getData();
                        if (list != null && list.size() > 0) {
                            fileModel = list.get(0);
                            if (fileModel != null && StringUtil.isNotEmptyOrNull(fileModel.getFid())) {
                                getDownLoadData();
                                downLoadData.setExtflag(fileModel.getExtflag());
                                downLoadData.setFileext(fileModel.getFileext());
                                mNavBar.setTitle(fileModel.getFilename());
                                File file = new File(getDownLoadDir(), downLoadData.getFilename());
                                // The download button reads open when the file on disk is at least
                                // the expected size, a looser check than needReload applies.
                                if (file.exists() && file.length() >= downLoadData.getSize()) {
                                    download.setText(getResources().getString(R.string.open));
                                }
                                hasPreviewUrl = true;
                                isPreviewUrl();
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(jmodel.getError_description())) {
                            UtlsTools.showShortToast(LibraryContentActivity.this, jmodel.getError_description());
                            finish();
                        }

                    }
                }
                break;
            case INVOKE_DOC_FOLLOW:
                jmodel = GsonUtils.getJmodel(response, new TypeToken<Object>() {
                }.getType());
                // A missing or failed response undoes the optimistic toggle made in the attention
                // branch. Only a successful response sends the update event and changes the label.
                if (jmodel == null || !"0".equals(jmodel.getError_code())) {
                    fileModel.setFollowStatus(fileModel.getFollowStatus() == 0 ? 1 : 0);
                    if (jmodel != null && !TextUtils.isEmpty(jmodel.getError_description())) {
                        UtlsTools.showShortToast(LibraryContentActivity.this, jmodel.getError_description());
                    }
                    break;
                }
                EventBus.getDefault().post(new UpdateLibraryEvent(true, false, fileModel, pos));
                switch (fileModel.getFollowStatus()) {
                    case 1:
                        attention.setText(getString(R.string.doc_cancel_follow));
                        UtlsTools.showShortToast(mContext, getString(R.string.doc_follow_success));
                        break;
                    case 0:
                        attention.setText(getString(R.string.follow));
                        UtlsTools.showShortToast(mContext, getString(R.string.doc_cancel_follow_success));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void showGuideWindow() {
        // The dialog is built and shown only when GuideInfo.showGuide() returns true. Both of its
        // buttons close it.
        if (GuideInfo.showGuide()) {
            CustomDialog.Builder dialog = new CustomDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_preview_guide, null);
            dialog.setContentView(view);
            view.findViewById(R.id.doc_preview_guide_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGuideDialog.dismiss();
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGuideDialog.dismiss();
                }
            });
            showGuideDialog = dialog.create();
            showGuideDialog.setCanceledOnTouchOutside(false);
            if (showGuideDialog != null && showGuideDialog.getWindow() != null) {
                showGuideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            showGuideDialog.show();
        }
    }

    private void isPreviewUrl() {
        // 开始预览文件
        if (TextUtils.isEmpty(code) || !hasPreviewUrl) {
            return;
        }
        // Appends the code and the app version to the preview URL, so "...?a=b" becomes
        // "...?a=b&code=" plus the code, then "&version=" plus ESNConstants.VERCODE.
        fileModel.setFilePreviewUrl(fileModel.getFilePreviewUrl() + "&code=" + code + "&version=" + ESNConstants.VERCODE);
        previewUrl();
    }

    /**
     * 加载预览地址
     */
    private void loadUrl() {
        if (mWebView != null) {
            // The client set after the first load makes every later link load inside the same
            // WebView.
            mWebView.loadUrl(fileModel.getFilePreviewUrl());

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    private void getPowers(String powerStr) {
        if (!TextUtils.isEmpty(powerStr)) {
            // Only a power string that is exactly "1" turns on preview-only mode. "1,2" or "2"
            // leaves it off.
            String[] power = powerStr.split(",");
            if (power.length == 1 && power[0].equals("1")) {
                onlyPreview = true;
            }
        }
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();

    }

    /**
     * 是否只能预览 1只能预览  且是公司文件库中的文件
     */
    private boolean isOnlyPreview() {
        // Preview-only needs both the "1" power and a document from the company library type.
        return onlyPreview && (fileModel != null && fileModel.getFileType() == LibraryListActivity.DOC_TYPE_COMPANY);
    }

    /**
     * 文档预览数据收集接口
     */
    private void dataCollection() {
        // Records a "view" event for the current fid. previewUrl calls it every time it shows a
        // document.
        DataCollectionManager.getInstance().batchCollectionData("-11", "view"
                , fileModel.getFid());
    }

    /**
     * 判断是否设置点击事件
     */
    @Override
    public boolean click() {
        // Called by MyWebView. For an extflag from 0 to 4, it toggles both toolbars and returns
        // true. For any other value or a null model, it returns false and does nothing.
        boolean res = false;
        if (null != fileModel) {
            if (0 == fileModel.getExtflag() || 1 == fileModel.getExtflag() || 2 == fileModel.getExtflag() || 3 == fileModel.getExtflag() || 4 == fileModel.getExtflag()
                    ) {
                res = true;
            }
        }
        if (res) {
            if (isToolHide) {
                showTool();
            } else {
                hideTool();
            }
        }
        return res;
    }

    /**
     * 显示导航栏和工具栏
     */
    private void showTool() {
        // The slide distance is the decor height minus the status bar. For example, a height of
        // 1920 with a 60-pixel status bar gives 1860, and a 150-pixel bottom bar then slides from
        // 1860 up to 1710.
        int ldecorHeight = getWindow().getDecorView().getHeight();
        int top = UtlsTools.getStatusHeight(this);
        int decorHeight = ldecorHeight - top;
        // topView is attached again before the animation starts. The bottom bar slides in only if
        // it was visible when buttons were last set.
        container.addView(topView, 0);

        if (isShowBottom) {
            try {
                container.addView(botView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(llBottom, "y", decorHeight, decorHeight - llBottom.getHeight());
            animator.setDuration(TIME_SHOW_ANIMATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    llBottom.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }

        // The navigation bar slides down from one bar height above the top to 0 over 300 ms and is
        // made visible when the animation ends.
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(mNavBar, "y", -mNavBar.getHeight(), 0);
        animatorTop.setDuration(TIME_SHOW_ANIMATION);
        animatorTop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mNavBar.setVisibility(View.VISIBLE);
            }
        });
        animatorTop.start();

        isToolHide = false;
    }

    private boolean isShowBottom() {
        return llBottom.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏导航栏和工具栏
     */
    private void hideTool() {
        int ldecorHeight = getWindow().getDecorView().getHeight();
        int top = UtlsTools.getStatusHeight(this);
        int decorHeight = ldecorHeight - top;
        // The mirror of showTool. The bars slide out over 500 ms and are set to GONE only when
        // each animation ends, so they stay visible while they move.
        container.removeView(topView);

        ObjectAnimator animator = ObjectAnimator.ofFloat(mNavBar, "y", 0, -mNavBar.getHeight());
        animator.setDuration(TIME_HIDE_ANIMATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mNavBar.setVisibility(View.GONE);
            }
        });
        animator.start();
        if (isShowBottom) {
            try {
                container.removeView(botView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(llBottom, "y", decorHeight - llBottom.getHeight(), decorHeight);
            animatorBottom.setDuration(TIME_HIDE_ANIMATION);
            animatorBottom.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    llBottom.setVisibility(View.GONE);
                }
            });
            animatorBottom.start();
        }
        isToolHide = true;
    }

    /**
     * 转发到ESN(dispatch转发)
     */
    public void shareToIm() {
        Bundle bundle = new Bundle();
        // Overwrites fileDownUrl with the API download URL, as the share actions do. The model is
        // then sent under LIBRARY_FILE_ENTITY_MARK with SHARE_MARK set to 8, and the intent
        // returned by the dispatcher is started.
        String url = MAsyncTask.createInvokeUrlNoVersionWithQz(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, qzId, null);
        url = url + "&fid=" + fileModel.getFid();
        fileModel.setFileDownUrl(url);
        bundle.putInt("SHARE_MARK", 8);
        bundle.putSerializable("LIBRARY_FILE_ENTITY_MARK", fileModel);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SHARE_ESN, this, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                LibraryContentActivity.this.startActivity(intent);
            }
        });
    }
}

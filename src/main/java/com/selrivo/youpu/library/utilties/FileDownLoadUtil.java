/*
 * Queues server file downloads and tracks their progress. For each FileModel, batchDownLoad builds
 * a DownLoadData record on a pool thread, clears any stale local copy, saves the record in
 * TransportInfo and starts it in DownloadManager. Every download shares the instance's placeholder
 * task and its two callbacks. The progress callback updates the record, marks it complete in
 * TransportInfo at 100% and posts a PublishDownProgressEvent on EventBus for listeners. Failures
 * are shown as a toast; success itself does nothing here, because completion is recorded from the
 * progress path.
 */
package com.selrivo.youpu.library.utilties;

import android.text.TextUtils;
import android.view.View;

import com.galderel.http.task.DownloadTask;
import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.DownloadRunnable;
import com.selrivo.youpu.library.download.ThreadPool;
import com.selrivo.youpu.library.events.PublishDownProgressEvent;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DownloadUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FileDownLoadUtil {

    /**
     * volatile makes double-checked locking hold, so no thread sees a half-built instance through
     * the unsynchronized first check.
     */
    private static volatile FileDownLoadUtil instance;

    public static FileDownLoadUtil getInstance() {
        if (instance == null) {
            synchronized (FileDownLoadUtil.class) {
                if (instance == null) {
                    instance = new FileDownLoadUtil();
                }
            }
        }

        return instance;
    }

    /**
     * A single placeholder shared by every download. It reports id 0, is never collected, accepts
     * every progress value and has no view.
     */
    public DownloadTask progressAware = new DownloadTask() {
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public boolean setProgress(int progress) {
            return true;
        }

        public View getWrappedView() {
            return null;
        }

        public void setVisibility(int visibility) {

        }
    };

    private DownloadCallback onDownloadingListener = new DownloadCallback() {

        @Override
        public void onDownloadSucc(DownloadRunnable runnable, File file) {

        }

        @Override
        public void onDownloadFailed(DownloadRunnable runnable,
                                     int statusCode, String errMsg) {
            // Shows the library's error message verbatim as a long toast on the application
            // context.
            UtlsTools.showLongToast(ESNBaseApplication.getContext(), errMsg);

        }
    };

    private DownloadProgressCallback onDownloadProgressListener = new DownloadProgressCallback() {
        @Override
        public void onProgressUpdate(DownLoadData downLoadData, DownloadRunnable task,
                                     long currentSize, long totalSize) {
            // Paused records are skipped entirely: neither the stored size, the percentage nor the
            // event changes while paused.
            if (!downLoadData.isPause()) {
                downLoadData.setCompeleteSize(currentSize);
                // The percentage is currentSize times 100 divided by totalSize. For example,
                // 2,500 of 10,000 gives 25. A totalSize of 0 or less gives 0.
                int m_Progress = totalSize > 0 ? (int)(currentSize * 100L / totalSize) : 0;
                downLoadData.setProgress(m_Progress);
                // Any value of 100 or more writes the size with progress 100 into TransportInfo,
                // and the event is still posted afterward.
                if(m_Progress >= 100){
                    downLoadSuccess(downLoadData.getSize(), downLoadData.getFilename());
                }
                EventBus.getDefault().post(new PublishDownProgressEvent(m_Progress, downLoadData));
            }
        }
    };

    public void batchDownLoad(List<FileModel> list) {
        // Shown once before any task runs, even for an empty list.
        ToastUtil.showToast(ESNBaseApplication.getContext(), "已添加至下载列表");
        // Each file becomes its own pool task. The final loop variable lets every Runnable capture
        // its own model.
        for (final FileModel mFileTranslate : list) {
            ThreadPool.getInstance().runTask(new Runnable() {

                @Override
                public void run() {
                    if (mFileTranslate != null) {
                        String url = MAsyncTask.createInvokeUrlNoVersion(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, null) + "&fid=" + mFileTranslate.getFid();
                        String extension = mFileTranslate.getFilename() + "." + mFileTranslate.getFileext();
                        // A filename with a dot after its first character is used as is; otherwise
                        // the extension is appended. "report" with "pdf" gives "report.pdf", while
                        // "a.pdf" stays "a.pdf". ".bashrc" has its dot at index 0, so it becomes
                        // ".bashrc.pdf".
                        String name = mFileTranslate.getFilename().indexOf(".") > 0 ? mFileTranslate.getFilename() : extension;

                        DownLoadData dt = new DownLoadData(
                                name,
                                mFileTranslate.getFileSize(),
                                0,
                                url,
                                mFileTranslate.getCreated(),
                                0,
                                1,
                                0,
                                "",
                                mFileTranslate.getFts());
                        dt.setExtflag(mFileTranslate.getExtflag());
                        dt.setFileext(mFileTranslate.getFileext());
                        // An empty or null fid is stored as "0", and that value is what
                        // getDownLoadPath receives below.
                        dt.setFid(TextUtils.isEmpty(mFileTranslate.getFid()) ? "0" : mFileTranslate.getFid());
                        dt.setTime(DateUtil.getTimeStamp(new Date()));
                        // Both values become path parts of destFile. A non-plain one ends the task
                        // without saving a record or starting a download.
                        if (!isPlainName(dt.getFid()) || !isPlainName(dt.getFilename())) {
                            return;
                        }
                        File destFile = new File(DownloadUtil.getDownLoadPath(dt.getFid()), dt.getFilename());
                        // A 32-character hex id with the dashes removed, used as this download's
                        // key in DownloadManager.
                        String randomId = UUID.randomUUID().toString().replaceAll("-", "");
                        dt.setRandomId(randomId);
                        dt.setIsPause(false);

                        int fileType;
                        // Maps extflag 7, 6 and 8 to file types 2, 1 and 0; every other value
                        // gives 3.
                        if (mFileTranslate.getExtflag() == 7) {
                            fileType = 2;
                        } else if (mFileTranslate.getExtflag() == 6) {
                            fileType = 1;
                        } else if (mFileTranslate.getExtflag() == 8) {
                            fileType = 0;
                        } else {
                            fileType = 3;
                        }
                        dt.setFileType(fileType);

                        // Stored size 5,000 against an expected 5,000 keeps the local file unless
                        // its length differs and the stored progress is 100. So a 3,000-byte file
                        // is deleted at progress 100 but kept at 60. A stored size that differs
                        // from the expected size always deletes the file.
                        long utfsize = TransportInfo.queryFileSize(dt.getFid(), dt.getFilename());
                        if (utfsize == dt.getSize()) {
                            if (destFile.length() != dt.getSize() && (TransportInfo.queryProgress(dt.getFid(), dt.getFilename()) == 100)) {
                                destFile.delete();
                            }
                        } else {
                            destFile.delete();
                        }
                        // The record is saved before the download starts.
                        TransportInfo.createOrUpdate(dt);

                        DownloadManager.getInstance(ESNBaseApplication.getContext()).startDownload(fileType, destFile, randomId, dt.getUrl(),
                                progressAware,
                                onDownloadingListener,
                                onDownloadProgressListener, dt);
                    }
                }
            });

        }

    }


    private void downLoadSuccess(long fileSize, String fileName) {
        // Matches the record by size and file name and sets its progress to 100.
        TransportInfo.updataInfos(fileSize, 100, fileName);
    }

    /**
     * Rejects null or empty names, any forward slash, backslash or platform separator, and exactly
     * "." or "..". So "a/b.pdf" fails, while "..pdf" passes because only the exact name ".." is
     * refused.
     */
    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name)
                && !name.contains("/")
                && !name.contains("\\")
                && !name.contains(File.separator)
                && !".".equals(name)
                && !"..".equals(name);
    }

}

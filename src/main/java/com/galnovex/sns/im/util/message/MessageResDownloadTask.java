package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.net.Uri;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.CombineMessageDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Downloads the files of messages into the chat's cache folder and records where they went.
 */
public class MessageResDownloadTask {

    private static final String TAG = MessageResDownloadTask.class.getSimpleName();

    /** What to fetch: the original, a thumbnail, a compressed copy, a video or its first frame. */
    public enum DownloadMark {
        DOWNLOAD_ORIGINAL, DOWNLOAD_THRUMB, DOWNLOAD_COMPRESS, DOWNLOAD_VIDEO, DOWNLOAD_VIDEO_THUMBNAIL
    }

    private static MessageResDownloadTask instance = new MessageResDownloadTask();

    private final ExecutorService pool = ThreadPoolManager.newThreadPool(TAG, 2, 3);

    private MessageResDownloadTask() {
    }

    public static MessageResDownloadTask getInstance() {
        return instance;
    }

    /** Downloads an attachment of a chat; the callback gets the local path. */
    public void doDownLoad(final String chatId, final String attachId, final String fileExtension, final int messageType,
                           final int downloadMark, final ResHttpCallBack.ResDownloadCallBack callBack) {
        final String localPath = JUMPHelper.getLocalPathByAttachId(chatId, attachId, messageType, fileExtension, downloadMark);
        fetch(attachId, downloadMark, localPath, callBack, null);
    }

    public void doDownLoad(YYMessage message, int downloadMark, ResHttpCallBack.ResDownloadCallBack callBack) {
        doDownLoad(message, downloadMark, null, callBack);
    }

    /** Downloads the file of a stored message and writes its local path into the message. */
    public void doDownLoad(final YYMessage message, final int downloadMark, final Uri uri, final ResHttpCallBack.ResDownloadCallBack callBack) {
        YYMessageContent content = message.getChatContent();
        String localPath = JUMPHelper.getLocalPathByAttachId(message.getChatGroupId(), content.getAttachId(), message.getType(),
                content.getFileExtension(), downloadMark);
        fetch(content.getAttachId(), downloadMark, localPath, callBack, new Done() {
            @Override
            public void saved(String path) {
                ContentValues cv = new ContentValues();
                if (downloadMark == DownloadMark.DOWNLOAD_THRUMB.ordinal() || downloadMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
                    cv.put("res_thumb_local", path);
                    message.setRes_thumb_local(path);
                } else {
                    cv.put("res_local", path);
                    message.setRes_local(path);
                    if (downloadMark == DownloadMark.DOWNLOAD_ORIGINAL.ordinal()) {
                        cv.put("res_original_local", path);
                        message.setRes_original_local(path);
                    }
                }
                // a receipt's download (handed its row) ends the row's loading
                if (uri != null && Integer.valueOf(3).equals(message.getRes_status())) {
                    cv.put("res_status", 1);
                    message.setRes_status(1);
                }
                YYIMChatDBUtil.updateMessage(message.getPid(), cv, true);
            }
        });
    }

    /** Downloads the file of a message inside a combined message. */
    public void downLoad(String chatId, final YYCombineMessage message, final int downloadMark, final ResHttpCallBack.ResDownloadCallBack callBack) {
        YYMessageContent content = message.getMessageContent();
        String localPath = JUMPHelper.getLocalPathByAttachId(chatId, content.getAttachId(), message.getContentType(),
                content.getFileExtension(), downloadMark);
        fetch(content.getAttachId(), downloadMark, localPath, callBack, new Done() {
            @Override
            public void saved(String path) {
                ContentValues cv = new ContentValues();
                if (downloadMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal() || downloadMark == DownloadMark.DOWNLOAD_THRUMB.ordinal()) {
                    cv.put("thumb_path", path);
                    message.setThumPath(path);
                } else {
                    cv.put("res_path", path);
                    message.setResPath(path);
                }
                // the history's screens read their rows from the database
                YYIMDBHandler.getInstance().update(CombineMessageDBTable.CONTENT_URI, cv, "pid=? and user_id=? and id=?",
                        new String[]{message.getPid(), YYIMSessionManager.getInstance().getFullUserId(), message.getId()});
                YYIMDBNotifier.getInstance().notifyCombineMessage();
            }
        });
    }

    private interface Done {
        void saved(String path);
    }

    private void fetch(final String attachId, final int downloadMark, final String localPath,
                       final ResHttpCallBack.ResDownloadCallBack callBack, final Done done) {
        if (attachId == null || attachId.length() == 0) {
            if (callBack != null) {
                callBack.onFailure(null, new IOException("no attachment"));
            }
            return;
        }
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        download(attachId, downloadMark, token, localPath, callBack, done);
                    }
                });
            }

            @Override
            public void onError(int errno, String errMsg) {
                if (callBack != null) {
                    callBack.onFailure(null, new IOException(errMsg));
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void download(String attachId, int downloadMark, String token, String localPath,
                          ResHttpCallBack.ResDownloadCallBack callBack, Done done) {
        String url = JUMPHelper.getFullFilePath(attachId);
        Response response = null;
        try {
            HttpUrl.Builder ub = HttpUrl.parse(url).newBuilder()
                    .addQueryParameter("downloader", YYIMSessionManager.getInstance().getFullUserId())
                    .addQueryParameter("token", token);
            if (downloadMark == DownloadMark.DOWNLOAD_THRUMB.ordinal() || downloadMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
                ub.addQueryParameter("mediaType", "thumb");
            } else if (downloadMark == DownloadMark.DOWNLOAD_COMPRESS.ordinal()) {
                ub.addQueryParameter("mediaType", "compress");
            }
            response = YYHttpClient.getOkHttpClient().newCall(new okhttp3.Request.Builder().url(ub.build()).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            File file = new File(localPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                long done1 = 0;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done1 += n;
                    if (callBack != null) {
                        callBack.onProgress((int) done1, (int) Math.max(total, done1));
                    }
                }
            } finally {
                out.close();
            }
            if (done != null) {
                done.saved(localPath);
            }
            if (callBack != null) {
                callBack.onSuccess(localPath);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            if (callBack != null) {
                callBack.onFailure(new Request(url, response != null ? response.code() : -1), e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}

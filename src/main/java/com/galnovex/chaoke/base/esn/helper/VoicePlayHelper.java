/*
 * Plays one voice clip into a given ImageView: playVoice sends web URLs through a local cache and
 * treats any other string as a file path. A web clip already cached plays at once; otherwise it is
 * downloaded and played when the download callback reports success. Playback, with its icon and
 * status callback, always goes through the shared VoicePlayView.VoiceControl instance, and the
 * fields are fixed in the constructor and reused for every call.
 */
package com.galnovex.chaoke.base.esn.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.DownloadRunnable;
import com.galderel.http.download.listener.DownloadCallback;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.manager.VoiceManager;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class VoicePlayHelper {
    private String mUrl;
    private Context mContext;
    private ImageView mVoiceContent;
    private ImageView mIvNoRead;
    private int mPlayIconResId;
    private String mPlayId;
    private VoicePlayView.VoiceControl.PlayStatusCallback mPlayCallback;

    public VoicePlayHelper(String url, Context context, ImageView ivPlayVoice
            , ImageView ivNoRead, VoicePlayView.VoiceControl.PlayStatusCallback callback
            , int playIconResId, String playId) {
        mUrl = url;
        mContext = context;
        mVoiceContent = ivPlayVoice;
        mIvNoRead = ivNoRead;
        mPlayCallback = callback;
        mPlayIconResId = playIconResId;
        mPlayId = playId;
    }

    /**
     * 播放语音
     */
    public void playVoice() {
        // NetWorkUtils.isWebUrl makes the choice; anything it rejects is played as a local path.
        if (NetWorkUtils.isWebUrl(mUrl)) {
            playWebVoice(mUrl, mPlayId);
        } else {
            playLocalVoice(mUrl, mPlayId);
        }
    }

    /**
     * 播放本地语音
     *
     * @param absolutePath 语音地址
     * @param playId       播放Id
     */
    private void playLocalVoice(String absolutePath, String playId) {
        //设置消息已读
        if (mIvNoRead != null) {
            // Hiding the unread marker before playback marks the message read; INVISIBLE keeps the
            // view's layout space, unlike GONE.
            mIvNoRead.setVisibility(View.INVISIBLE);
        }
        VoicePlayView.VoiceControl.getInstance().startVoice(mVoiceContent, absolutePath,
                mPlayIconResId, playId, mPlayCallback);
    }

    /**
     * 播放网络语音
     *
     * @param url    语音地址
     * @param playId 播放Id
     */
    private void playWebVoice(String url, final String playId) {
        // The cache file is derived from the URL, so repeat plays of the same URL find it and skip
        // the download.
        File cacheFile = VoiceManager.getCacheFileByWebUrl(url);
        if (cacheFile.exists()) {
            playLocalVoice(cacheFile.getAbsolutePath(), playId);
        } else {
            //下载语音
            String downLoadTag = UUID.randomUUID().toString().replaceAll("-", "");

            DownLoadData downloadData = new DownLoadData(cacheFile.getName(), 0L, 0L, url,
                    DateUtil.getTimeStamp(new Date()), 0, 1, 0,
                    downLoadTag);
            downloadData.setIsPause(false);
            DownloadCallback downloadCallback = new DownloadCallback() {

                @Override
                public void onDownloadSucc(final DownloadRunnable downLoadRunnable,
                                           File file) {
                    // A null file is reported as missing instead of being played.
                    if (file == null) {
                        ToastUtil.showShortToast(mContext, R.string.file_not_exists);
                    } else {
                        String path = file.getAbsolutePath();
                        playLocalVoice(path, playId);
                    }
                }

                @Override
                public void onDownloadFailed(DownloadRunnable downloadRunnable,
                                             int retCode, String strMsg) {
                    // The downloader's message is shown as is; nothing is retried.
                    ToastUtil.showShortToast(mContext, strMsg);
                }
            };

            DownloadManager downloadManager = DownloadManager.getInstance(mContext);

            // Playback starts only from onDownloadSucc; this call itself plays nothing.
            downloadManager.startDownload(0, cacheFile, downLoadTag,
                    downloadData.getUrl(), null, downloadCallback, null, downloadData);
        }
    }

    public static void main(String[] args) {

    }
}

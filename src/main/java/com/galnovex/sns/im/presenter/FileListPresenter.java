/*
 * Forwards a downloaded file into a chat as a file message. An item that has an fid is first
 * looked up by that fid, so the message can use the returned name, size, new fid and path. If the
 * lookup finds no entry, or the item has no fid, the item's own fields are used instead. The view
 * gets an int result: 2 for bad input, 1 after a message is sent, and 5 with the exception when
 * the lookup fails.
 */
package com.galnovex.sns.im.presenter;

import android.text.TextUtils;

import com.galderel.http.download.DownloadItem;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.http.LibraryCallBack;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.contract.FileListContract;
import com.galnovex.sns.im.core.YYIMChatManager;

import java.util.Map;

public class FileListPresenter implements FileListContract.IPresenter {
    private FileListContract.IView mView;

    public FileListPresenter(FileListContract.IView view) {
        mView = view;
    }

    @Override
    public void forwardFile(final DownloadItem file, final String targetId, final String chatType) {
        // A null file, an empty target or an empty chat type sends nothing and reports 2.
        if(file == null || TextUtils.isEmpty(targetId) || TextUtils.isEmpty(chatType)) {
            mView.onForwardFileResult(2, null);
        } else {
            final String fid = file.getFid();
            // Only items with a non-empty fid go through the asynchronous lookup; the rest are
            // sent at once below.
            if(StringUtil.isNotEmptyOrNull(fid)) {
                LibraryRequestTool.getUrlByFids(fid, new LibraryCallBack<Map<String, FileModel>>() {
                    @Override
                    public void onSuccess(Map<String, FileModel> result) {
                        // A null map or no entry for this fid falls back to the item's own fields,
                        // passing an empty string as the fid argument; this still counts as
                        // success.
                        if(result == null || result.get(file.getFid()) == null) {
                            // Adding "" turns the extension into a String, whatever its type.
                            YYIMChatManager.getInstance().sendFileMessage(targetId, chatType, file.getName(), file.getExt()+"", file.getSize(), "", file.getDownUrl());
                        } else {
                            FileModel fileInfo =result.get(file.getFid());
                            // The lookup result provides the name, extension, size, new fid and
                            // path used in place of the item's fields.
                            YYIMChatManager.getInstance().sendFileMessage(targetId, chatType, fileInfo.getFilename(), fileInfo.getFileext()+"", fileInfo.getFileSize(), fileInfo.getNewfid(), fileInfo.getFilepath());
                        }
                        // Reports 1 once sendFileMessage returns, for either branch above.
                        mView.onForwardFileResult(1, null);
                    }

                    @Override
                    public void onError(HttpException exception) {
                        // A failed lookup sends no message and passes the exception to the view
                        // with status 5.
                        mView.onForwardFileResult(5, exception);
                    }
                });
            } else {
                // Without an fid, the item's own fields and an empty fid argument are used, and 1
                // is reported right after the send call returns.
                YYIMChatManager.getInstance().sendFileMessage(targetId, chatType, file.getName(), file.getExt()+"", file.getSize(), "", file.getDownUrl());
                mView.onForwardFileResult(1, null);
            }
        }
    }
}

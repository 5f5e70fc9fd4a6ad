/*
 * Declares the view and presenter pair for a file list: the presenter forwards a downloaded file
 * to a target id, and the view receives the return code and any HTTP error.
 */
package com.galnovex.sns.im.contract;

import com.galderel.http.download.DownloadItem;
import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.netlibrary.HttpException;

public class FileListContract {
    public interface IView extends BaseIView<IPresenter> {
        void onForwardFileResult(int retcode, HttpException e);
    }
    public interface IPresenter extends BaseIPresenter {
        void forwardFile(DownloadItem downloadItem, String userFileId, String toId);
    }
}

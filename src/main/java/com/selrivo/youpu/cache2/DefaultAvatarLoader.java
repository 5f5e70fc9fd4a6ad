/*
 * Fetches the server's default avatar settings and caches them in UserInfoManager.
 * fetchDefaultAvatar posts a request whose reply is parsed into a DefaultAvatar. On error code "0"
 * it passes that data to the caller's callback with code 1; otherwise it shows an error tip and
 * the callback is not called. init chains onto fetchDefaultAvatar: it cuts the file extension off
 * the avatar and group paths and stores the remaining prefixes, so its caller gets no result back.
 */
package com.selrivo.youpu.cache2;

import android.content.Context;

import com.selrivo.youpu.vo.DefaultAvatar;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

public class DefaultAvatarLoader {
    public static void fetchDefaultAvatar(final Context context, final ResultCallback<DefaultAvatar> callback) {
        // The request has no task message and no parameters; only the interface constant selects
        // the endpoint.
        NewRequestModel model = new NewRequestModel(null, ESNConstants.RequestInterface.INVOKE_USER_GET_DEFAULT_AVATAR, null);
        MAsyncTask.NewOnTaskListener listener = new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object result) {
                // The cast relies on the CommonDataParser passed to doPost below producing a
                // Jmodel.
                handleResponse(taskMessage, requestInterface, (Jmodel) result);
            }

            void handleResponse(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Jmodel jmodel) {
                String errorCode = jmodel.getError_code();
                // Comparing against the literal sends a null error code to the error branch
                // instead of throwing.
                if ("0".equals(errorCode)) {
                    // The code handed over is always 1 here, because failures never reach the
                    // callback.
                    callback.onResult(1, (DefaultAvatar) jmodel.getData());
                } else {
                    HttpResultUtil.showErrorByTipLevel(context, jmodel);
                }
            }
        };

        // The parser maps the reply's data onto DefaultAvatar, which is why getData can be cast in
        // handleResponse.
        MAsyncTask.doPost(model, new CommonDataParser(DefaultAvatar.class), listener);
    }

    public static void init(final Context context) {
        fetchDefaultAvatar(context, new ResultCallback<DefaultAvatar>() {
            @Override
            public void onResult(int code, DefaultAvatar defaultAvatar) {
                cacheAvatar(code, defaultAvatar);
            }

            void cacheAvatar(int code, DefaultAvatar defaultAvatar) {
                try {
                    String avatar = defaultAvatar.getAvatar();
                    // Keeps everything before the last dot, so "img/avatar.png" becomes
                    // "img/avatar". A path without a dot gives lastIndexOf -1 and substring
                    // throws; the catch below then skips both stores.
                    String pre = avatar.substring(0, avatar.lastIndexOf("."));
                    UserInfoManager.getInstance().setDefaultAvatar(pre);
                    String group = defaultAvatar.getGroup();
                    // The same cut is applied to the group avatar path, but it is only reached
                    // when the avatar step succeeded.
                    String groupPre = group.substring(0, group.lastIndexOf("."));
                    UserInfoManager.getInstance().setDefaultGroupAvatar(groupPre);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

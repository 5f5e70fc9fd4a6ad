/*
 * Sends a feed-marking request and reports the outcome on the caller's YYIMCallBack. markFeed
 * posts the feed id and marker type to the mark URL over the network only, with no dialog. The
 * response JSON is parsed into MakerRespBean and passed through ResultUtil to an inner
 * ResultCallback. That callback reports success only when the bean is present and its error code
 * is 0.
 */
package com.selrivo.youpu.feed;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.MakerRespBean;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.selrivo.youpu.check.ResultUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedMarker {

    /**
     * Created eagerly as the only instance, since the constructor is private.
     */
    public static final FeedMarker instance = new FeedMarker();

    private FeedMarker() {
    }

    public static FeedMarker getInstance() {
        return instance;
    }


    /**
     * 标记微博
     *
     * @param feedId     微博id
     * @param markerType 标记类型
     * @param listener   回调
     */
    public void markFeed(int feedId, int markerType, YYIMCallBack<MakerRespBean> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("feedId", String.valueOf(feedId));
        map.put("markerType", String.valueOf(markerType));

        HttpParam param = new HttpParam(UrlConsts.FEED_MARK, map, null);
        param.setShowDialog(false);

        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleResult(resultCode, (MakerRespBean) result);
            }

            public void handleResult(int resultCode, MakerRespBean result) {
                // Any other outcome, including a null bean or a nonzero error code, is reported as
                // onError(-1, ""), so the server's own code is not passed on. A null listener is
                // skipped.
                if (result != null && result.getErrorCode() == 0 && listener != null) {
                    listener.onSuccess(result);
                } else {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            }
        };

        HttpManager.doPostAsync(param, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult clientResult) {
                if (clientResult == null) {
                    // A null client result goes to ResultUtil.notifyEmptyResult instead of being
                    // parsed.
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                ResultUtil.notifyResult((MakerRespBean) GsonUtils.toObject(clientResult.getResult(), new TypeToken<MakerRespBean>() {
                }.getType()), callback);
            }

            @Override
            public void onError(HttpExceptionResult httpExceptionResult) {
                ResultUtil.notifyHttpError(httpExceptionResult, callback);
            }

            @Override
            public void onStartRequest() {
                // This ExecCallback has empty bodies, so the start of the request has no effect on
                // the listener.
                ResultUtil.notifyPreExecute(new ExecCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResult(int resultCode, Object result) {

                    }
                });
            }
        });

    }

}

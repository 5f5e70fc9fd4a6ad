/*
 * Singleton that translates between favorite types and IM message type codes, builds the content
 * saved for a chat message, finds a favorite's downloaded attachment on disk, and sends add,
 * batch-add, list and delete favorite requests. Favorite types go to and from the server as
 * FavType ordinals, so the enum order is part of the protocol. Each network method fills a
 * parameter map and wraps it in an HttpParam with the dialog flag off. It then starts an async
 * request on the ONLY_NET policy and parses the body with Gson into a response bean. A
 * ResultCallback turns that bean into a single success or error call on the caller's listener.
 */
package com.selrivo.youpu.fav;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏管理类
 */
public class FavoriteManager {

    public static final String TAG = FavoriteManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static FavoriteManager instance = new FavoriteManager();

    private FavoriteManager() {

    }

    public static FavoriteManager getInstance() {
        return FavoriteManager.instance;
    }

    /**
     * 收藏类型
     */
    public enum FavType {
        /**
         * Ordinals as sent to the server: all 0, feed 1, image 2, audio 3, video 4, link 5, txt 6,
         * file 7, combine 8, card 9, location 10; inserting or reordering constants changes these
         * numbers.
         */
        all,
        feed,
        image,
        audio,
        video,
        link,
        txt,
        file,
        combine,    //合并转发
        card,         //个人名片
        location
    }

    /**
     * 收藏类型转换成消息类型
     */
    public int toMessageType(int favType) {
        // Text (2) is the default, so all, feed and any ordinal outside the enum also become a
        // text message; for example audio (3) maps to 64, and 42 stays 2.
        int msgType = 2;    //TXT
        if (favType == FavType.image.ordinal()) {
            msgType = 8;    //图片
        } else if (favType == FavType.audio.ordinal()) {
            msgType = 64;    //语音
        } else if (favType == FavType.video.ordinal()) {
            msgType = 10;    //视频
        } else if (favType == FavType.link.ordinal() ||
                favType == FavType.txt.ordinal()) {
            msgType = 2;    //TXT
        } else if (favType == FavType.combine.ordinal()) {
            msgType = 15;    //合并转发
        } else if (favType == FavType.card.ordinal()) {
            // Link and card both become text here, so toFavType of the resulting message cannot
            // recover which one the favorite was.
            msgType = 2;    //个人名片按文本消息处理
        } else if (favType == FavType.location.ordinal()) {
            msgType = 128;    //位置
        } else if (favType == FavType.file.ordinal()) {
            msgType = 4;    //文件
        }
        return msgType;
    }

    public int toMessageType(YYFavoriteList.Favorite fav) {
        // The stored type is a string, so it is parsed before reuse of the int mapping; whatever
        // safeParseInt returns for a bad string then follows the same text default.
        int favType = JUMPHelper.safeParseInt(fav.getFavType());
        return toMessageType(favType);
    }

    /**
     * 将消息类型转换成收藏类型
     * @param message 消息对象, type类型对应: //IM SDK 2_文本、8_图片、15_合并转发、128_位置、64_语音
     * @return 收藏类型 FavType 的序号
     */
    public int toFavType(YYMessage message) {
        // Despite the name, this holds the IM message type code; it is compared against the SDK
        // codes listed above.
        int favType = message.getType();
        if (favType == 128) {
           return FavType.location.ordinal();
        } else if (favType == 2) {
            //PS: 公众号会话中带有 EsnNotice、EsnSrcData 的消息按链接收藏
            if (message.getChat_type().equals("pubaccountchat") &&
                    message.getChatContent().getEsnNotice() != null &&
                    message.getChatContent().getEsnSrcData() != null) {

                return FavType.link.ordinal();
            }

            // A business entity with a non-empty extend_type becomes a card (9) when that type is
            // "cardMessage" and a link (5) otherwise; text without one is plain txt (6).
            if (message.getChatContent().getYyAppBusinessEntity() != null
                    && !TextUtils.isEmpty(message.getChatContent().getYyAppBusinessEntity().getExtend_type())) {
                return (TextUtils.equals(message.getChatContent().getYyAppBusinessEntity().getExtend_type(), "cardMessage")) ?
                        FavType.card.ordinal() : FavType.link.ordinal();
            } else {
                return FavType.txt.ordinal();
            }
        } else if (favType == 4) {
            return FavType.file.ordinal();
        } else if (favType == 8) {
            return FavType.image.ordinal();
        } else if (favType == 64) {
            return FavType.audio.ordinal();
        } else if (favType == 10) {
            return FavType.video.ordinal();
        } else if (favType == 15) {
            return FavType.combine.ordinal();
        } else {
            // Unrecognised codes are saved as txt, so they come back as text messages through
            // toMessageType.
            return FavType.txt.ordinal();
        }
    }

    /**
     * 构造要收藏的消息内容
     */
    public String buildChatJson(YYMessage message) {
        JSONObject result = new JSONObject();
        try {
            // Exceptions from the puts are swallowed, so a JSON string is always returned, holding
            // only the keys put before any failure.
            result.put("chatId", message.getChatGroupId());
            result.put("chatType", message.getChat_type());
            result.put("content", message.getMessage());
        } catch (Exception e) {
        }

        return result.toString();
    }

    /**
     * 获取收藏到本地的文件路径，文件不存在时返回空串
     */
    public String getLocalFilePath(YYFavoriteList.Favorite fav, int loadType) {

        int favType = JUMPHelper.safeParseInt(fav.getFavType());
        // Zero is the code for types with no attachment (all, feed, link, txt, combine, card);
        // unlike toMessageType there is no text default here.
        int messageType = 0;
        if (favType == FavoriteManager.FavType.image.ordinal()) {
            messageType = 8;
        } else if (favType == FavoriteManager.FavType.audio.ordinal()) {
            messageType = 64;
        } else if (favType == FavoriteManager.FavType.video.ordinal()) {
            messageType = 10;
        } else if (favType == FavoriteManager.FavType.file.ordinal()) {
            messageType = 4;
        } else if (favType == FavoriteManager.FavType.location.ordinal()) {
            messageType = 128;
        }
        // The favorite's extra and its message content must both be non-null, because their fields
        // are read with no check.
        YYFavoriteExtra favExtra = fav.getFavoriteExtra();
        // JUMPHelper builds the expected cache path from an empty first argument, the attach id,
        // message type, file extension and loadType; the path is only returned if the file is
        // actually present.
        File localFile = new File(JUMPHelper.getLocalPathByAttachId("",
                favExtra.getMessageContent().getAttachId(),
                messageType,
                favExtra.getMessageContent().getFileExtension(),
                loadType
        ));
        if (localFile.exists()) {
            return localFile.getPath();
        }
        // An empty string rather than null signals "not downloaded", so callers should test with
        // isEmpty.
        return "";
    }

    /**
     * 添加收藏
     */
    public void addFavorite(int favMid, String content, int objType, String objId, int favType, String extra, final YYIMCallBack<BaseRespBean> listener) {
        Map<String, String> params = new HashMap<>();
        // Every request is made on behalf of the user currently held by UserInfoManager.
        params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        // Non-positive ids are sent as "0"; for example favMid -5 sends "0" and 12 sends "12".
        params.put("favMid", favMid > 0 ? String.valueOf(favMid) : "0");
        // Content is left out when null or empty, while objId and extra are always put, even when
        // null.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        params.put("objType", String.valueOf(objType));
        params.put("objId", objId);
        params.put("favType", String.valueOf(favType));
        params.put("extra", extra);
        HttpParam httpParam = new HttpParam(UrlConsts.ADD_FAVORITE, params, null);
        httpParam.setShowDialog(false);

        // Only a non-null bean with errorCode 0 reaches onSuccess; a null bean or any other code
        // becomes onError(-1, ""), so the server's own code and message are not passed on. A null
        // listener is allowed and simply gets nothing.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Object obj) {
                handleResponse(requestCode, (BaseRespBean) obj);
            }

            public void handleResponse(int code, BaseRespBean vo) {
                if (vo != null && vo.getErrorCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(vo);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            }
        };

        // A null HttpResult goes through notifyEmptyResult; otherwise the body is parsed into a
        // BaseRespBean and passed to notifyResult with the callback above.
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    BaseRespBean vo = GsonUtils.toObject(result.getResult(), new TypeToken<BaseRespBean>() {
                    }.getType());
                    ResultUtil.notifyResult(vo, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(new ExecCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResult(int code, Object obj) {

                    }
                });
            }
        });
    }

    /**
     * 批量添加收藏
     *
     * @param favList 要收藏的数据，以 json 数组形式放在 favData 参数中提交
     */
    public void addFavorites(List<YYFavoriteList.Favorite> favList, final YYIMCallBack<BaseRespBean> listener) {
        // Each favorite becomes one JSON object with the same fields as addFavorite; the array is
        // sent as a single string in the favData parameter.
        Map<String, String> paramMaps = new HashMap<>();
        JSONArray favArray = new JSONArray();

        try {
            // favList must be non-null; an empty list still sends a request with favData "[]".
            for (YYFavoriteList.Favorite fav : favList) {
                JSONObject favObj = new JSONObject();
                favObj.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
                // Unlike addFavorite, favMid is sent as stored, with no clamping of non-positive
                // values.
                favObj.put("favMid", fav.getFavMid());
                if (!TextUtils.isEmpty(fav.getContent())) {
                    favObj.put("content", fav.getContent());
                }
                favObj.put("objType", fav.getObjType());
                favObj.put("objId", fav.getObjId());
                favObj.put("favType", fav.getFavType());
                favObj.put("extra", fav.getExtra());

                favArray.put(favObj);
            }

            paramMaps.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
            paramMaps.put("favData", favArray.toString());

            // Only this request adds access_token and vercode to its parameters explicitly.
            paramMaps.put("access_token", UserInfoManager.getInstance().getAccessToken());
            paramMaps.put("vercode", ESNConstants.VERCODE);
        } catch (JSONException e) {
            // If building one entry throws, the loop stops before member_id and favData are put,
            // yet the request below is still sent with whatever the map holds.
            e.printStackTrace();
        }
        HttpParam httpParam = new HttpParam(UrlConsts.ADD_FAVORITES, paramMaps, null);
        httpParam.setShowDialog(false);

        // Same rule as in addFavorite: errorCode 0 means success, anything else onError(-1, "").
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Object obj) {
                handleResponse(requestCode, (BaseRespBean) obj);
            }

            public void handleResponse(int code, BaseRespBean vo) {
                if (vo != null && vo.getErrorCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(vo);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            }
        };

        // Same flow as addFavorite: empty result, parsed bean or HTTP error, each handed to
        // ResultUtil with the callback.
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    BaseRespBean vo = GsonUtils.toObject(httpResult.getResult(), new TypeToken<BaseRespBean>() {
                    }.getType());
                    ResultUtil.notifyResult(vo, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult httpExceptionResult) {
                ResultUtil.notifyHttpError(httpExceptionResult, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(new ExecCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResult(int i, Object o) {

                    }
                });
            }
        });
    }

    /**
     * 收藏列表查询
     */
    public void getFavoriteList(int page, int pageSize, String filterKey, FavType favType, final YYIMCallBack<YYFavoriteList> listener) {
        Map<String, String> paramMaps = new HashMap<>();
        // Paging values go out unchanged; pageSize is sent under the "count" key.
        paramMaps.put("page", String.valueOf(page));
        paramMaps.put("count", String.valueOf(pageSize));
        // favType must be non-null and is sent as its ordinal, for example FavType.image sends "2"
        // and FavType.all sends "0".
        paramMaps.put("favType", String.valueOf(favType.ordinal()));
        // The filter is sent only when non-empty, so no filter means no keyword parameter at all.
        if (!TextUtils.isEmpty(filterKey)) {
            paramMaps.put("keyworkds", filterKey);
        }

        HttpParam httpParam = new HttpParam(UrlConsts.FAVORITE_LIST, paramMaps, null);
        httpParam.setShowDialog(false);

        // The parsed YYFavoriteList is checked the same way: errorCode 0 passes the whole page to
        // the listener, otherwise onError(-1, "").
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Object obj) {
                handleList(requestCode, (YYFavoriteList) obj);
            }

            public void handleList(int code, YYFavoriteList vo) {
                if (vo != null && vo.getErrorCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(vo);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            }
        };

        // Unlike the other requests, the list is fetched with GET.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    YYFavoriteList vo = GsonUtils.toObject(result.getResult(), new TypeToken<YYFavoriteList>() {
                    }.getType());
                    // The parsed list is handed straight to the callback with code 1 instead of
                    // through ResultUtil.notifyResult, so a null parse result reaches handleList
                    // and ends in onError.
                    callback.onResult(1, vo);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(new ExecCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResult(int i, Object o) {

                    }
                });
            }
        });
    }

    /**
     * 删除收藏
     *
     * @param id     要删除的Id
     * @param feedId id 不大于 0 时按此 feedId 删除
     */
    public void deleteFavorite(int id, int feedId, YYIMCallBack<BaseRespBean> listener) {
        Map<String, String> paramMaps = new HashMap<>();
        // Exactly one key is sent: id=7 sends only "id", while id=0 with feedId=42 sends only
        // "feedId" "42".
        if( id > 0) { // 优先删除主键值为id的数据
            paramMaps.put("id", String.valueOf(id));
        } else {
            paramMaps.put("feedId", String.valueOf(feedId));
        }
        HttpParam httpParam = new HttpParam(UrlConsts.DEL_FAVORITE, paramMaps, null);
        httpParam.setShowDialog(false);

        // Success again requires a non-null bean with errorCode 0; a null listener is skipped.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Object obj) {
                handleResponse(requestCode, (BaseRespBean) obj);
            }

            public void handleResponse(int code, BaseRespBean vo) {
                if (vo != null && vo.getErrorCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(vo);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                }
            }
        };

        // Delete is a POST handled the same way as the add requests.
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    BaseRespBean vo = GsonUtils.toObject(result.getResult(), new TypeToken<BaseRespBean>() {
                    }.getType());
                    ResultUtil.notifyResult(vo, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(new ExecCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResult(int i, Object o) {

                    }
                });
            }
        });
    }
}

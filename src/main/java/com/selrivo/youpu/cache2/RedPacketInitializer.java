/*
 * Initializes the red packet SDK with a callback that supplies signed token data and the current
 * user. When the SDK asks for token data, a GET to the red packet sign interface is parsed into a
 * Token. That Token is copied field by field into TokenData and passed to onSuccess; a null reply
 * or null data goes to onError instead. The current user is built from UserInfoManager each time
 * the SDK asks, so it reflects whoever is signed in at that moment.
 */
package com.selrivo.youpu.cache2;

import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.ralnebex.redpacketsdk.RPInitRedPacketCallback;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.Token;

import java.util.HashMap;
import java.util.Map;

public class RedPacketInitializer {

    public static void init() {
        RedPacket.getInstance().initRedPacket(InnerAPI.context, "AUTH_METHOD_SIGN", new RPInitRedPacketCallback() {

            @Override
            public void initTokenData(final RPValueCallback<TokenData> callback) {
                Map<String, String> params = new HashMap<String, String>();
                // The URL is URL_INVOKE followed by the interface's value, and the parameter map
                // is sent empty.
                NewRequestModel model = new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.REDPACKETCLOUD_GENSIGN.getValue(), params);
                MAsyncTask.NewOnTaskListener listener = new MAsyncTask.NewOnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object result) {
                        handleResponse(taskMessage, requestInterface, (Jmodel) result);
                    }

                    void handleResponse(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Jmodel jmodel) {
                        // The null check covers a missing reply; the cast holds because the parser
                        // below is typed to Token.
                        Token token = jmodel == null ? null : (Token) jmodel.getData();
                        if (token != null) {
                            TokenData tokenData = new TokenData();
                            tokenData.authPartner = token.getPartner();
                            tokenData.appUserId = token.getAppUserId();
                            tokenData.timestamp = token.getTimeStamp();
                            tokenData.authSign = token.getSign();
                            // Partner, app user id, timestamp and sign are copied one to one, and
                            // each reply ends in exactly one of onSuccess or onError.
                            callback.onSuccess(tokenData);
                        } else {
                            callback.onError("initTokenData", "token request failed");
                        }
                    }
                };

                // The anonymous TypeToken subclass captures Token as a runtime Type for the
                // parser, which is the usual Gson idiom.
                MAsyncTask.doGet(model, new CommonDataParser(new TypeToken<Token>() {
                }.getType()), listener);
            }

            @Override
            public RedPacketInfo initCurrentUserSync() {
                RedPacketInfo user = new RedPacketInfo();
                // The int user id is turned into text by string concatenation, so 42 becomes "42".
                user.currentUserId = "" + UserInfoManager.getInstance().getMuserId();
                user.currentAvatarUrl = UserInfoManager.getInstance().getAvatar();
                user.currentNickname = UserInfoManager.getInstance().getUserName();
                return user;
            }
        });
    }
}

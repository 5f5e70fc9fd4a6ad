/*
 * Creates and reads group and team QR codes through one process-wide instance. Creating a code
 * first gets a session token, asks the server for a code seed with the user id, token and group
 * id, builds a share URI from the seed's mucqr_id with the team or group template, and only then
 * renders that URI into a bitmap that travels back on the seed object. Looking a code up follows
 * the same token and request steps and maps server detail codes to local error codes, while
 * scanning decodes an image file on a background executor. Failures reach the caller's onError
 * with codes 3010, 3011, 3110, 3210 or 3211.
 */
package com.galnovex.sns.im.zxing;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.ThreadPoolManager;
import com.galnovex.sns.im.zxing.entity.YYQrcode;
import com.galnovex.sns.im.zxing.entity.YYQrcodeErrorMsg;
import com.galnovex.sns.im.zxing.entity.YYQrcodeInfo;
import com.google.zxing.Result;

import java.util.concurrent.ExecutorService;

/**
 * 二维码管理类
 */

public class QRCoderManager {
    private static final String TAG = QRCoderManager.class.getSimpleName();

    private ExecutorService pool;

    private QRCoderManager() {
        // One executor is created with the singleton and shared by every scanningImage call.
        pool = ThreadPoolManager.newThreadPool(QRCoderManager.class.getSimpleName(), 0, 1);
    }

    private static QRCoderManager instance = new QRCoderManager();

    public synchronized static QRCoderManager getInstance() {
        return instance;
    }

    /**
     * 创建群组二维码
     *
     * @param chatGroupId        群组ID
     * @param qrcodeSize         二维码大小
     * @param qrcodeCenterIcon   二维码图片中间插图
     * @param yyimCallBack 结果回调接口
     */
    public void createChatGroupQRCode(final String chatGroupId, final int qrcodeSize, final Bitmap qrcodeCenterIcon, final YYIMCallBack<YYQrcode> yyimCallBack) {
        // Rendering happens inside the seed request's success callback, so it runs on whatever
        // thread delivers the HTTP response; errors arrive with the code requestQRcodeId gives,
        // which is 3010.
        requestQRcodeId(chatGroupId, false, new YYIMCallBack<YYQrcode>() {

            @Override
            public void onError(int code, String errMsg) {
                YYIMLogger.d(TAG, errMsg);
                yyimCallBack.onError(code, errMsg);
            }

            @Override
            public void onSuccess(YYQrcode qrcode) {
                encodeTextToQRCode(qrcode, qrcodeSize, qrcodeCenterIcon, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }


    /**
     * 创建团队二维码
     *
     * @param chatTeamId         团队ID
     * @param qrcodeSize         二维码大小
     * @param qrcodeCenterIcon   二维码图片中间插图
     * @param yyimCallBack 结果回调接口
     */
    public void createTeamQRCode(final String chatTeamId, final int qrcodeSize, final Bitmap qrcodeCenterIcon, final YYIMCallBack<YYQrcode> yyimCallBack) {
        // Differs from createChatGroupQRCode only in passing isTeam true, which selects the team
        // URI template.
        requestQRcodeId(chatTeamId, true, new YYIMCallBack<YYQrcode>() {

            @Override
            public void onError(int code, String errMsg) {
                YYIMLogger.d(TAG, errMsg);
                yyimCallBack.onError(code, errMsg);
            }

            @Override
            public void onSuccess(YYQrcode qrcode) {
                encodeTextToQRCode(qrcode, qrcodeSize, qrcodeCenterIcon, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }

    /**
     * 根据二维码图片路径解析二维码内容
     *
     * @param path               二维码图片路径
     * @param yyimCallBack 结果回调接口
     */
    public void scanningImage(final String path, final YYIMCallBack<String> yyimCallBack) {
        // The callback runs on the executor thread, not the caller's, so a caller touching views
        // has to switch threads itself.
        pool.execute(new Runnable() {
            public void run() {
                Result result = QRCodeUtils.scanningImage(path);
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    yyimCallBack.onSuccess(result.getText());
                } else {
                    // 3011 covers an empty path, an unreadable file, an image without a readable
                    // code and a decoded result with empty text.
                    yyimCallBack.onError(3011, "不是一张二维码图片");
                }
            }
        });
    }

    /**
     * 根据二维码种子（二维码Id）查询群组信息
     *
     * @param qrcodeId           二维码种子
     * @param yyimCallBack 结果回调接口
     */
    public void getQRCodeInfo(final String qrcodeId, final YYIMCallBack<YYQrcodeInfo> yyimCallBack) {
        // Every lookup starts by fetching a session token, which is then sent as the token
        // parameter.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onError(int code, String errMsg) {
                YYIMLogger.d(TAG, errMsg);
                if (yyimCallBack != null) {
                    // A token failure is reported as 3010 whatever code the session manager gave.
                    yyimCallBack.onError(3010, errMsg);
                }
            }

            @Override
            public void onSuccess(String token) {
                final YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
                String etpId = ymSettings.getEtpKey();
                String appId = ymSettings.getAppKey();
                // The info URL template is filled with the enterprise key first and the app key
                // second.
                String url = String.format(ymSettings.getQrcodeInfoUrl()
                    , etpId, appId);

                BaseBuilder builder = YYHttpClient.get()
                    .url(url);

                builder
                    .addParams("userid", YYIMSessionManager.getInstance().getUserId())
                    .addParams("token", token)
                    .addParams("mucqr_id", qrcodeId)
                ;

                builder.build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (yyimCallBack != null) {
                                YYQrcodeInfo markInfo = com.alibaba.fastjson.JSON.parseObject(response, YYQrcodeInfo.class);
                                // isJoined is true only when a local chat group exists whose id
                                // equals the returned info's name.
                                markInfo.setIsJoined(YYIMChatManager.getInstance().getChatGroupById(markInfo.getName()) != null);
                                yyimCallBack.onSuccess(markInfo);
                            }
                        } catch (Exception e) {
                            // A parse failure is routed into the same onError below, so the caller
                            // still gets a code.
                            onError(null, e);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable throwable) {
                        YYIMCallBack callBack = yyimCallBack;
                        if (callBack != null) {
                            try {
                                // The failure message is read as a JSON error body: detail 4001
                                // maps to 3210, 4031 to 3110, 4032 to 3211 and any other to 3010;
                                // a message that cannot be parsed or read falls to the catch,
                                // which also reports 3010 with the raw message or a default text.
                                YYQrcodeErrorMsg errorMsg = JSON.parseObject(throwable.getMessage(), YYQrcodeErrorMsg.class);
                                if (errorMsg.getDetailCode() == 4001) {
                                    yyimCallBack.onError(3210, "群组信息不存在");
                                } else if (errorMsg.getDetailCode() == 4031) {
                                    yyimCallBack.onError(3110, "二维码已过期");
                                } else if (errorMsg.getDetailCode() == 4032) {
                                    yyimCallBack.onError(3211, "分享者以退群");
                                } else {
                                    yyimCallBack.onError(3010, TextUtils.isEmpty(throwable.getMessage())?"查询二维码信息失败":throwable.getMessage());
                                }
                            } catch (Exception e) {
                                yyimCallBack.onError(3010, TextUtils.isEmpty(throwable.getMessage())?"查询二维码信息失败":throwable.getMessage());
                            }
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }

    /**
     * 获取二维码种子操作
     * @param chatGroupId 生成二维码的群组ID
     * @param isTeam      是否是企业团队类型
     * @param callBack    结果回调接口
     */
    private void requestQRcodeId(final String chatGroupId, final boolean isTeam, final YYIMCallBack<YYQrcode> callBack) {
        // Seed creation uses the same token-then-request order as getQRCodeInfo, with the create
        // URL template instead of the info one.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onError(int code, String errMsg) {
                YYIMLogger.d(TAG, errMsg);
                if (callBack != null) {
                    callBack.onError(3010, errMsg);
                }
            }

            @Override
            public void onSuccess(String token) {
                final YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
                String etpId = ymSettings.getEtpKey();
                String appId = ymSettings.getAppKey();
                String url = String.format(ymSettings.getCreateQrCodeUrl()
                    , etpId, appId);

                BaseBuilder builder = YYHttpClient.get()
                    .url(url);

                builder
                    .addParams("userid", YYIMSessionManager.getInstance().getUserId())
                    .addParams("token", token)
                    .addParams("mucid", chatGroupId);

                builder.build().execute(new StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            YYQrcode qrcode = com.alibaba.fastjson.JSON.parseObject(response, YYQrcode.class);
                            // For a mucqr_id of "abc" and a template with one %s, the URI becomes
                            // that template with "abc" in its place; which template is used
                            // depends only on isTeam.
                            qrcode.setUri(isTeam ? String.format(YYIMSettings.getInstance().getTeamQrcodeUrl(), qrcode.getMucqr_id()) : String.format(YYIMSettings.getInstance().getChatGroupQrcodeUrl(), qrcode.getMucqr_id()));
                            if (callBack != null) {
                                callBack.onSuccess(qrcode);
                            }
                        } catch (Exception e) {
                            // Unparseable JSON, a null parse result or a failure building the URI
                            // falls into onError and is reported as 3010.
                            onError(null, e);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable throwable) {
                        if (callBack != null) {
                            // Every create failure is reported as 3010, with the server message
                            // when present.
                            callBack.onError(3010, TextUtils.isEmpty(throwable.getMessage())?"创建二维码失败":throwable.getMessage());
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }

    /**
     * 生成二维码图片操作
     * @param qrcode   二维码种子
     * @param qrcodeSize       二维码大小
     * @param qrcodeCenterIcon 二维码图片中间插图
     * @param callBack         结果回调接口
     */
    private void encodeTextToQRCode(YYQrcode qrcode, int qrcodeSize, Bitmap qrcodeCenterIcon, YYIMCallBack<YYQrcode> callBack) {
        // QRCodeUtils returns null for an empty URI or a failed encoding, which is reported as
        // 3010.
        Bitmap bitmap = QRCodeUtils.encodeTextToQRCode(qrcode.getUri(), qrcodeSize, qrcodeCenterIcon);
        if (bitmap != null) {
            // The bitmap is attached to the same seed object, so the caller gets the URI and the
            // image together.
            qrcode.setQrcode(bitmap);
            if (callBack != null) {
                callBack.onSuccess(qrcode);
            }
        } else {
            if (callBack != null) {
                callBack.onError(3010, "创建二维码失败");
            }
        }
    }
}

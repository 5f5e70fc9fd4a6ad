/*
 * Plugs this app's implementations into the SDK's injection managers: contact lookups, third-party
 * URL rewriting, the version name, logout cleanup, the Cordova bridge and qz-switch handlers. Each
 * init or register call receives an anonymous implementation that forwards to an app-side
 * singleton or helper. Nothing here runs until the SDK calls back into these objects, so
 * initInjections only needs to finish before those modules use their managers.
 */
package com.selrivo.youpu.cache2;

import android.content.Intent;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking3.FaceResultHandler;
import com.selrivo.youpu.app.checking3.SignRemindRepository;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.inject.ContactsInjectManager;
import com.galnovex.chaoke.base.esn.inject.CordovaInjectManager;
import com.galnovex.chaoke.base.esn.inject.IMInjectManager;
import com.galnovex.chaoke.base.esn.inject.QZInjectManager;
import com.galnovex.chaoke.base.esn.inject.UserInjectManager;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.email.bean.MailApp;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.manager.ESNUIRouterHelper;
import com.galnovex.sns.im.util.common.IMSdkInjectManager;

import java.util.List;

/**
 * 依赖注入
 */

public class InjectionSetup {

    /**
     * sdk依赖注入实现
     */
    public static void initInjections() {
        // 通讯录模块接口实现依赖注入
        ContactsInjectManager.getInstance().init(new ContactsInjectManager.Injection() {
            @Override
            public List<ContactsMember> queryById(String memberIds) {
                // Both overloads forward to ContactsLocalHelper; the second also passes idType
                // through to say how memberIds should be matched.
                return ContactsLocalHelper.getInstance().queryById(memberIds);
            }

            @Override
            public List<ContactsMember> queryById(String memberIds, int idType) {
                return ContactsLocalHelper.getInstance().queryById(memberIds, idType);
            }
        });

        // im模块接口实现依赖注入
        IMInjectManager.getInstance().init(new IMInjectManager.Injection() {
            @Override
            public void replaceAppUrl(String upn, final String url,final ICallback<String> callback) {
                // onSuccess forwards the result to the callback; onError hands back the original
                // url. onProgress delivers nothing to it.
                ESNUIRouterHelper.getInstance().getThridAppUrl(upn, url,new YYIMCallBack<String>() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        callback.onResult(url);
                    }

                    @Override
                    public void onSuccess(String result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        
                    }
                });
            }
        });

        // 依赖imsdk模块
        IMSdkInjectManager.getInstance().init(new IMSdkInjectManager.Injection() {
            @Override
            public String getVersionName() {
                // 真实版本号
                String versionName = SystemUtil.getAppVersionName(ESNBaseApplication.getContext());
                return versionName;
            }
        });

        // 用户模块注入
        UserInjectManager.getInstance().init(new UserInjectManager.Injection() {
            @Override
            public void onLogout() {
                // 清除数据操作
                SummerAppManager.getInstance().logout();
                ContactsMemberDb.clearInstance();
                try {

                    SecurityEngine.getInstance().Logout();
                } catch (SecurityEngineException e) {
                    // A SecurityEngineException is only printed, so onLogout still returns
                    // normally after the earlier cleanup steps.
                    e.printStackTrace();
                }

            }
        });

        // cordova注入实现
        CordovaInjectManager.getInstance().registerCordovaProvider(new CordovaInjectManager.ICordovaProvider() {
            @Override
            public void webToSummer(final String data) {
                // With no response callback set, the data is dropped. Otherwise it is wrapped in a
                // Jmodel and delivered on the main thread through the main handler.
                if (SummerAppManager.getInstance().getResponseCallback() != null) {
                    YouPuApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Jmodel jmodel = new Jmodel();
                            jmodel.setData(data);
                            SummerAppManager.getInstance().getResponseCallback().callback(jmodel.toJson());
                        }
                    });

                }
            }

            @Override
            public void faceRecognition(ICallback<Intent> callback) {
                // Face registration is handed to SignRemindRepository together with the caller's
                // callback, which receives the resulting Intent.
                SignRemindRepository.getInstance().startFaceRegister(callback);
            }

            @Override
            public void parseFaceRecogData(int resultCode, int resultCode1, Intent data,ICallback<Integer> callback) {
                // A new FaceResultHandler is created for each result, and both result codes and
                // the data Intent are passed through unchanged.
                new FaceResultHandler(callback).handleActivityResult(resultCode, resultCode1, data);
            }
        });

        // 企知切换回调实现
        QZInjectManager.getInstance().registerQzProvider(new QZInjectManager.IQzProvider() {
            @Override
            public void handleMailOnQzSwitched() {
                // 邮箱账号清缓存
                MailApp.clearCache(ESNBaseApplication.getInstance(), false);
            }

            @Override
            public void handleCacheOnQzSwitched(int qzRole, String qzId) {
                // 企知切换
                LoginPrefs.getInstance().saveQzRole(qzRole, qzId);
            }

            @Override
            public void handleIMOnQzSwitched() {
                // 最近聊天记录通知
                YYIMDBNotifier.getInstance().notifyRecentChatChange();
            }

            @Override
            public void handleContactOnQzSwitched() {
                // Re-runs init on the contacts helper so later lookups use the newly selected qz.
                ContactsLocalHelper.getInstance().init();
            }
        });
    }
}

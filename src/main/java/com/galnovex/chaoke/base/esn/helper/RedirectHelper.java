/*
 * Opens app screens through a dispatcher instead of by class: each method packs its arguments into
 * a Bundle, hands it with a DispatchAction to the DispatchManager singleton, and starts the Intent
 * that comes back through IJumpCallBack.onJump. The dispatcher resolves the target, so these
 * methods decide only the extras, the intent flags and whether to call startActivity or
 * startActivityForResult. Bundle keys are string literals or Consts entries that must match what
 * the receiving screen reads. startSetting alone skips the dispatcher.
 */
package com.galnovex.chaoke.base.esn.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class RedirectHelper {
    public static void startDiscussionChat(final Context context, DiscussionGData discussionGData) {
        Bundle bundle = new Bundle();
        //群聊
        bundle.putString("EXTRA_CHAT_GROUP_TYPE", "groupchat");
        // The id is stored as a String, the same type startChatPage puts under this key.
        bundle.putString("EXTRA_CHAT_GROUP_ID", String.valueOf(discussionGData.getId()));
        DispatchManager.getInstance().dispatchEvent(DispatchAction.CHAT, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // CLEAR_TOP reuses a chat activity already in the task and closes the screens
                // above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    /**
     * In a dealer space only admins are sent to the contact page; for a non-admin the call does
     * nothing and shows nothing. Outside a dealer space every caller is sent.
     */
    public static void startUserInfo(final Context context, int id) {
        if (UserInfoManager.getInstance().isDealerSpace()) {
            if (UserInfoManager.getInstance().isDealerSpaceAdmin()) {
                Bundle bundle = new Bundle();
                // The extra's type follows the ISYINGXIAO flag: id 42 is stored as the String "42"
                // when it is true and as the int 42 otherwise, so the receiver must read the
                // matching type.
                if (ESNUrlConstants.ISYINGXIAO) {
                    bundle.putString(Consts.UserInfo.EXTRA_MEMBER_ID, String.valueOf(id));
                } else {
                    bundle.putInt(Consts.UserInfo.EXTRA_MEMBER_ID, id);
                }
                DispatchManager.getInstance().dispatchEvent(DispatchAction.VIEW_CONTACT, context, bundle, new IJumpCallBack() {
                    @Override
                    public void onJump(Intent intent) {
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // Same extras as the admin branch; a change to the bundle must be made in both places.
            Bundle bundle = new Bundle();
            if (ESNUrlConstants.ISYINGXIAO) {
                bundle.putString(Consts.UserInfo.EXTRA_MEMBER_ID, String.valueOf(id));
            } else {
                bundle.putInt(Consts.UserInfo.EXTRA_MEMBER_ID, id);
            }
            DispatchManager.getInstance().dispatchEvent(DispatchAction.VIEW_CONTACT, context, bundle, new IJumpCallBack() {
                @Override
                public void onJump(Intent intent) {
                    context.startActivity(intent);
                }
            });
        }
    }

    public static void startTalkCall(final Context context, int model, ArrayList<TalkMember> talkMembers) {
        Bundle bundle = new Bundle();
        bundle.putInt("model", model);
        // Members go in as a Parcelable list, so each TalkMember must be Parcelable.
        bundle.putParcelableArrayList("members", talkMembers);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.TALK_CALL, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    /**
     * @param context
     * @param needShowBack 是否需要返回
     */
    public static void startLogin(final Context context, boolean needShowBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("data", needShowBack);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.LOGIN, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // setFlags replaces any flags the dispatcher already set with CLEAR_TOP alone,
                // unlike the addFlags calls elsewhere.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 手势验证
     *
     * @param context
     * @param gestureType 校验类型{@link com.galnovex.chaoke.base.esn.contants.Consts.Gesture}
     */
    public static void startGestureVerify(final Context context, int gestureType) {
        Bundle bundle = new Bundle();
        bundle.putInt(Consts.Gesture.GESTURE_TYPE, gestureType);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.GESTURE_VERIFY, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    /**
     * With rightClick true the top-right button becomes an IM share and a share payload is
     * attached; with false the mode is an empty string and no payload is added.
     */
    public static void startWebBrowserWithImShare(final Context context, String url, boolean hiddenMenu, boolean rightClick) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("extra_nav_hidden_menu", hiddenMenu);
        //是否需要右上角分享
        bundle.putBoolean("extra_nav_right_click_im_share", rightClick);
        //是否右上角为分享  true
        String mode = rightClick ? "imShareMode" : "";
        bundle.putString("nav_right_mode", mode);
        //若右上为imShareMode则需要该字段
        if (rightClick) {
            // The share payload carries the page url, an empty icon, the current user's space id
            // and user id from UserInfoManager as strings, and "0" for from_id and from_type.
            YYAppBusinessEntity businessEntity = new YYAppBusinessEntity();
            businessEntity.setExtend_type("shareMessage");
            businessEntity.setUrl(url);
            businessEntity.setIcon("");
            businessEntity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
            businessEntity.setFrom_id("0");
            businessEntity.setFrom_type("0");
            businessEntity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
            bundle.putSerializable("SHARE_BUSINESS_ENTITY", businessEntity);
        }
        DispatchManager.getInstance().dispatchEvent(DispatchAction.WEB_BROWSER, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    public static void startWebBrowser(final Context context, String url, boolean hiddenMenu) {
        // Plain browser without the share button.
        startWebBrowserWithImShare(context, url, hiddenMenu, false);
    }

    /**
     * The chat type is passed through unchanged, unlike startDiscussionChat which fixes
     * "groupchat", and no CLEAR_TOP flag is added.
     */
    public static void startChatPage(final Context context, String cqId, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CHAT_GROUP_ID", cqId);
        bundle.putString("EXTRA_CHAT_GROUP_TYPE", type);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.CHAT, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    public static void startQrcodePage(final Context context, Serializable params) {
        Bundle bundle = new Bundle();
        // SHOW_MARK selects the scan-result mode of the group QR code screen; the params travel as
        // a Serializable under QRCODE_INFO.
        bundle.putString("SHOW_MARK", "CHAT_GROUP_SCAN_RESULT");
        bundle.putSerializable("QRCODE_INFO", params);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.GROUP_QRCODE, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    public static void startQrcodePage(final Context context, int msg) {
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MARK", "CHAT_GROUP_ERROR_RESULT");
        // Same screen in its error mode; msg is autoboxed to Integer so it can go through
        // putSerializable.
        bundle.putSerializable("ERROR_MSG", msg);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.GROUP_QRCODE, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    /**
     * Needs an Activity because the result comes back to it through startActivityForResult with
     * requestCode; extra_nav_hidden_right is set only by this method.
     */
    public static void startWebBrowserForResult(final Activity context, String url, boolean hidden, final int requestCode, boolean hiddenRight) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("extra_nav_hidden_menu", hidden);
        bundle.putBoolean("extra_nav_hidden_right", hiddenRight);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.WEB_BROWSER, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // Replaces the dispatcher's flags with CLEAR_TOP alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivityForResult(intent, requestCode);
            }
        });
    }

    public static void startDocView(final Context context, String fid) {
        // Shortcut: entry position 0, the current user's space id, and 0 for the position extra.
        startDocView(context, 0, UserInfoManager.getInstance().getQzId(), fid, 0);
    }

    public static void startDocView(final Context context, int position, FileModel model) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", position);
        bundle.putSerializable("model", model);
        // Passes the whole FileModel instead of ids, then records a document-entry statistic
        // through DataCollectionManager.
        DispatchManager.getInstance().dispatchEvent(DispatchAction.DOC, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
        //统计进入文档
        DataCollectionManager.getInstance().collectionData("-11", "click", "0");
    }

    /**
     * @param context
     * @param position 什么入口进入
     * @param qzId     空间id
     * @param fids     文件id
     */
    public static void startDocView(final Context context, int position, int qzId, String fids) {
        startDocView(context, position, qzId, fids, 0);
    }

    /**
     * from is stored under "position" while position goes under "from_type"; e.g. (ctx, 2, 7, "a",
     * 1) gives from_type 2, fids "a", qz_id 7, position 1.
     */
    public static void startDocView(final Context context, int position, int qzId, String fids, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", position);
        bundle.putString("fids", fids);
        bundle.putInt("qz_id", qzId);
        bundle.putInt("position", from);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.DOC, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    public static void startScanLogin(final Context context, String qrToken, String secret) {
        Bundle bundle = new Bundle();
        // The scanned login token and secret are forwarded under "qt" and "secret".
        bundle.putString("qt", qrToken);
        bundle.putString("secret", secret);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SCAN_LOGIN, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    public static void startBindPhoneForResult(final Activity context, boolean bBindOrRebind, String strOldPhoneNum, final int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_phone_bind", bBindOrRebind);
        bundle.putString("phone_number", strOldPhoneNum);
        // isForResult is always true here because this entry point launches with
        // startActivityForResult.
        bundle.putBoolean("isForResult", true);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.BIND_PHONE, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // setAction overwrites whatever action the dispatcher put on the intent.
                intent.setAction("dudu");
                context.startActivityForResult(intent, requestCode);
            }
        });
    }

    public static void startTalk(final Context context) {
        // No extras: a null Bundle is passed instead of an empty one.
        DispatchManager.getInstance().dispatchEvent(DispatchAction.TALK, context, null, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                context.startActivity(intent);
            }
        });
    }

    public static void startMain(final Context context) {
        DispatchManager.getInstance().dispatchEvent(DispatchAction.GOMAIN, context, null, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // CLEAR_TOP closes everything above an existing main screen instead of opening a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    public static void sendMemail(final Context context, int qzId, ArrayList<String> receiver, boolean openDraft) {
        Bundle bundle = new Bundle();
        // Receivers are plain strings; open_draft and qz_id are passed through unchanged.
        bundle.putStringArrayList("receiver_list", receiver);
        bundle.putBoolean("open_draft", openDraft);
        bundle.putInt("qz_id", qzId);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.ADD_EMAIL, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    public static void startFeedOperate(final Context context, int crossSpaceId, int from_type, FileModel model) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", from_type);
        bundle.putInt("crossSpaceId", crossSpaceId);
        // The FileModel goes in as a Serializable under "file_model", with the cross-space id and
        // entry type beside it.
        bundle.putSerializable("file_model", model);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.FEED_OPERATE, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    public static void startQrMailLogin(final Context context, String qrcodeString, boolean hasiret) {
        Bundle bundle = new Bundle();
        bundle.putString("qrcodeString", qrcodeString);
        // hasiret is passed unchanged as a boolean under the same key.
        bundle.putBoolean("hasiret", hasiret);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.QR_MAIL_LOGIN, context, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    public static void startSetting(final Context context) {
        // Opens the system settings screen directly by action string.
        Intent intent = new Intent("android.settings.SETTINGS");
        context.startActivity(intent);
    }
}

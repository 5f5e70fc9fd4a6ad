/*
 * Routes a DispatchAction to the matching listener in the container installed by init, and when
 * that listener produces an Intent, passes it to the caller's IJumpCallBack. The manager is a
 * lazily created singleton; init must be called with a non-null container before the first
 * dispatchEvent, because the switch reads the container's fields without checking the container
 * itself. Most actions turn parameters into an Intent, while MAIN and MAIN_SPORT only run a task
 * on the main listener.
 */
package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 用于接受跳转事件的分发器。
 */
public class DispatchManager {

    /**
     * Null until init receives a non-null container; dispatchEvent dereferences it on every
     * handled action, so dispatching earlier throws NullPointerException.
     */
    private DispatchListenerContainer container;

    /**
     * Private so instances come only from getInstance.
     */
    private DispatchManager() {
    }

    /**
     * Volatile so a thread that sees a non-null reference in the unlocked check also sees the
     * fully constructed object, as double-checked locking requires.
     */
    private volatile static DispatchManager mInstance;

    /**
     * The outer check skips the lock once the instance exists; the inner check, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static DispatchManager getInstance() {
        if (mInstance == null) {
            synchronized (DispatchManager.class) {
                if (mInstance == null) {
                    mInstance = new DispatchManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * A null argument is ignored and keeps the previous container; a non-null one replaces it, so
     * calling init again swaps every listener at once.
     */
    public synchronized void init(DispatchListenerContainer container) {
        if (container != null) {
            this.container = container;
        }
    }

    /**
     * Each case calls its listener only when that listener is non-null; a missing listener, a
     * listener returning null, or a null jumpCallBack all end with no jump. For example, CHAT with
     * a chat listener set calls getChatIntent(context, parameters) and, if that returns an Intent,
     * onJump receives it.
     */
    public void dispatchEvent(DispatchAction action, Context context, Bundle parameters, IJumpCallBack jumpCallBack) {
        // Stays null for every path that yields nothing to open, which the check after the switch
        // relies on.
        Intent intent = null;
        // Switching on a null action throws NullPointerException, so action must be non-null.
        switch (action) {

            // MAIN and MAIN_SPORT only run a task on the main listener and leave intent null, so
            // the jump callback is never called for them.
            case MAIN:
                if (container.mainListener != null) {
                    container.mainListener.runTask(context);
                }
                break;
            case MAIN_SPORT:
                if (container.mainListener != null) {
                    container.mainListener.runSportTask(context);
                }
                break;
            // The six contact cases share one listener and differ only in the method called.
            case SELECT_CONTACTS:
                if (container.mContactListener != null) {
                    intent = container.mContactListener.selectContacts(context, parameters);
                }
                break;
            case VIEW_CONTACT:
                if (container.mContactListener != null) {
                    intent = container.mContactListener.viewContact(context, parameters);
                }
                break;
            case VIEW_GROUP:
                if (container.mContactListener != null) {
                    intent = container.mContactListener.viewGroup(context, parameters);
                }
                break;
            case VIEW_DEPT:
                if (container.mContactListener != null) {
                    intent = container.mContactListener.viewDept(context, parameters);
                }
                break;
            case VIEW_LABEL:
                if (container.mContactListener != null) {
                    intent = container.mContactListener.viewLabel(context, parameters);
                }
                break;
            case INVITE_CONTACT:
                if (container.mContactListener != null) {
                    intent = container.mContactListener.inviteContact(context, parameters);
                }
                break;
            case ADD_EMAIL:
                if (null != container.mEmailListener) {
                    intent = container.mEmailListener.addEmail(context, parameters);
                }
                break;
            case CHAT:
                if (null != container.mChatListener) {
                    intent = container.mChatListener.getChatIntent(context, parameters);
                }
                break;
            case FEED_OPERATE:
                if (null != container.mFeedListener) {
                    intent = container.mFeedListener.getFeedIntent(context, parameters);
                }
                break;
            // TALK_CALL and the TALK case below both use the call listener, with call and talk
            // respectively.
            case TALK_CALL:
                if (null != container.mCallListener) {
                    intent = container.mCallListener.call(context, parameters);
                }
                break;
            case TALK:
                if (null != container.mCallListener) {
                    intent = container.mCallListener.talk(context, parameters);
                }
                break;
            case BIND_PHONE:
                if (null != container.mBindListener) {
                    intent = container.mBindListener.bindPhone(context, parameters);
                }
                break;
            case OPEN_APP:
                if (null != container.mAppListener) {
                    intent = container.mAppListener.openApp(context, parameters);
                }
                break;
            case OFFLINE:
                if (null != container.mOfflineListener) {
                    intent = container.mOfflineListener.offline(context, parameters);
                }
                break;
            case GOMAIN:
                if (null != container.mGomainListener) {
                    intent = container.mGomainListener.goMain(context, parameters);
                }
                break;
            case VIEW_NOTICE:
                if (null != container.mNoticeListener) {
                    intent = container.mNoticeListener.openNotice(context, parameters);
                }
                break;
            // PREPARE_RED_PACKET, the two pack cases and RED_PACKET_DETAIL, further down, all use
            // the red packet listener.
            case PREPARE_RED_PACKET:
                if (null != container.mRedPacketListener) {
                    intent = container.mRedPacketListener.prepareRedPacket(context, parameters);
                }
                break;
            case RED_PACKET_PACK_SINGLE://红包单个包
                if (null != container.mRedPacketListener) {
                    intent = container.mRedPacketListener.onRedPacketPackSingle(context, parameters);
                }
                break;
            case RED_PACKET_PACK_GROUP://红包群组包
                if (null != container.mRedPacketListener) {
                    intent = container.mRedPacketListener.onRedPacketPackGroup(context, parameters);
                }
                break;
            // LOGIN asks the user listener for an Intent; what it contains is up to that listener.
            case LOGIN:
                if (null != container.mUserListener) {
                    intent = container.mUserListener.getLoginIntent(context, parameters);
                }
                break;
            case WEB_BROWSER:
                if (null != container.mWebBrowserListener) {
                    intent = container.mWebBrowserListener.getWebBrowserIntent(context, parameters);
                }
                break;
            case RED_PACKET_DETAIL:
                if (null != container.mRedPacketListener) {
                    intent = container.mRedPacketListener.redPacketDetail(context, parameters);
                }
                break;
            case DOC:
                if (null != container.mDocListener) {
                    intent = container.mDocListener.getDocIntent(context, parameters);
                }
                break;
            // CHOOSE_MAP and SHOW_MAP share the choose-map listener.
            case CHOOSE_MAP:
                if (null != container.mChooseMapListener) {
                    intent = container.mChooseMapListener.chooseMap(context, parameters);
                }
                break;
            case SHOW_MAP:
                if (null != container.mChooseMapListener) {
                    intent = container.mChooseMapListener.showMap(context, parameters);
                }
                break;
            case EDIT_TASK:
                if (null != container.mEditTaskListener) {
                    intent = container.mEditTaskListener.editTask(context, parameters);
                }
                break;
            case SCAN_LOGIN:
                if (null != container.mScanLoginListener) {
                    intent = container.mScanLoginListener.getScanLogin(context, parameters);
                }
                break;
            case GESTURE_VERIFY:
                if (null != container.mGestureVerifyListener) {
                    intent = container.mGestureVerifyListener.getGestureVerify(context, parameters);
                }
                break;
            case GROUP_QRCODE:
                if (null != container.mGroupQrcodeListener) {
                    intent = container.mGroupQrcodeListener.getGroupQrcode(context, parameters);
                }
                break;
            case CHOOSE_LIBRARY_FILE:
                if (null != container.mChooseLibraryFileListener) {
                    intent = container.mChooseLibraryFileListener.chooseLibraryFile(context, parameters);
                }
                break;
            case CHOOSE_TRANSPORT_FILE:
                if (null != container.mChooseTransportFileListener) {
                    intent = container.mChooseTransportFileListener.chooseTransportFile(context, parameters);
                }
                break;
            case CHOOSE_LOCAL_FILE:
                if (null != container.mChooseLocalFileListener) {
                    intent = container.mChooseLocalFileListener.chooseLocalFile(context, parameters);
                }
                break;
            case SHARE_ESN:
                if (null != container.mShareEsnListener) {
                    intent = container.mShareEsnListener.shareToEsn(context, parameters);
                }
                break;
            case QR_MAIL_LOGIN:
                if (null != container.mQrMailListener) {
                    intent = container.mQrMailListener.qrMailLogin(context, parameters);
                }
                break;
            // CHOOSE_FILE_FROM_LIBRARY is the only enum value without its own case and ends here
            // with intent still null.
            default:
                break;
        }
        // Listener methods have already run by this point even when jumpCallBack is null; only the
        // resulting Intent is dropped in that case.
        if (intent != null && jumpCallBack != null) {
            jumpCallBack.onJump(intent);
        }
    }
}

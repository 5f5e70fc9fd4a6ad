/*
 * Collects, through a fluent Builder, one optional listener per group of navigation actions and
 * freezes them into final fields once build is called. DispatchManager in the same package reads
 * these fields directly when dispatching, and calls a listener only if it is non-null, so any
 * listener left unset simply disables its actions. Several listeners serve more than one action,
 * as noted on their setters.
 */
package com.galnovex.chaoke.base.esn.dispatch;

public class DispatchListenerContainer {
    /**
     * Package-private so DispatchManager can read each listener without getters; a null entry
     * means the matching actions do nothing when dispatched.
     */
    final IMainListener mainListener;
    final IFeedListener mFeedListener;
    final IContactListener mContactListener;
    final IEmailListener mEmailListener;
    final IChatListener mChatListener;
    final ICallListener mCallListener;
    final IBindListener mBindListener;
    final IAppListener mAppListener;
    final IOfflineListener mOfflineListener;
    final IGomainListener mGomainListener;
    final INoticeListener mNoticeListener;
    final IRedPacketListener mRedPacketListener;
    final IUserListener mUserListener;
    final IWebBrowserListener mWebBrowserListener;
    final IDocListener mDocListener;
    final IChooseMapListener mChooseMapListener;
    final IEditTaskListener mEditTaskListener;
    final IScanLoginListener mScanLoginListener;
    final IGestureVerifyListener mGestureVerifyListener;
    final IGroupQrcodeListener mGroupQrcodeListener;
    final IChooseLibraryFileListener mChooseLibraryFileListener;
    final IChooseTransportFileListener mChooseTransportFileListener;
    final IChooseLocalFileListener mChooseLocalFileListener;
    final IShareEsnListener mShareEsnListener;
    final IQrMailListener mQrMailListener;

    /**
     * Copies the builder's values one time; setters called on the same Builder afterwards do not
     * change a container that was already built.
     */
    private DispatchListenerContainer(Builder builder) {
        mainListener = builder.mainListener;
        mFeedListener = builder.feedListener;
        mContactListener = builder.contactListener;
        mEmailListener = builder.emailListener;
        mChatListener = builder.chatListener;
        mCallListener = builder.callListener;
        mBindListener = builder.bindListener;
        mAppListener = builder.appListener;
        mOfflineListener = builder.offlineListener;
        mGomainListener = builder.gomainListener;
        mNoticeListener = builder.noticeListener;
        mRedPacketListener = builder.redPacketListener;
        mUserListener = builder.userListener;
        mWebBrowserListener = builder.webBrowserListener;
        mDocListener = builder.mDocListener;
        mChooseMapListener = builder.chooseMapListener;
        mEditTaskListener = builder.editTaskListener;
        mScanLoginListener = builder.scanLoginListener;
        mGestureVerifyListener = builder.gestureVerifyListener;
        mGroupQrcodeListener = builder.groupQrcodeListener;
        mChooseLibraryFileListener = builder.chooseLibraryFileListener;
        mChooseTransportFileListener = builder.chooseTransportFileListener;
        mChooseLocalFileListener = builder.chooseLocalFileListener;
        mShareEsnListener = builder.shareEsnListener;
        mQrMailListener = builder.qrMailListener;
    }

    /**
     * Every setter stores its argument and returns this for chaining; a second call to the same
     * setter overwrites the first, and passing null clears it.
     */
    public static class Builder {
        /**
         * Unlike the other builder fields it has no private modifier, so classes in this package
         * can read it before build.
         */
        IMainListener mainListener;
        private IFeedListener feedListener;
        private IContactListener contactListener;
        private IEmailListener emailListener;
        private IChatListener chatListener;
        private ICallListener callListener;
        private IBindListener bindListener;
        private IAppListener appListener;
        private IOfflineListener offlineListener;
        private IGomainListener gomainListener;
        private INoticeListener noticeListener;
        private IRedPacketListener redPacketListener;
        private IUserListener userListener;
        private IWebBrowserListener webBrowserListener;
        private IGestureVerifyListener gestureVerifyListener;
        private IDocListener mDocListener;
        private IChooseMapListener chooseMapListener;
        private IEditTaskListener editTaskListener;
        private IScanLoginListener scanLoginListener;
        private IGroupQrcodeListener groupQrcodeListener;
        private IChooseLibraryFileListener chooseLibraryFileListener;
        private IChooseTransportFileListener chooseTransportFileListener;
        private IChooseLocalFileListener chooseLocalFileListener;
        private IShareEsnListener shareEsnListener;
        private IQrMailListener qrMailListener;

        /**
         * Serves GROUP_QRCODE through getGroupQrcode.
         */
        public Builder setGroupQrcodeListener(IGroupQrcodeListener groupQrcodeListener) {
            this.groupQrcodeListener = groupQrcodeListener;
            return this;
        }

        /**
         * Serves FEED_OPERATE through getFeedIntent.
         */
        public Builder setFeedListener(IFeedListener feedListener) {
            this.feedListener = feedListener;
            return this;
        }

        /**
         * Serves both MAIN and MAIN_SPORT; unlike the other listeners it returns no Intent, so
         * those actions never reach the jump callback.
         */
        public Builder setMainListener(IMainListener mainListener) {
            this.mainListener = mainListener;
            return this;
        }

        /**
         * One contact listener serves six actions: SELECT_CONTACTS, VIEW_CONTACT, VIEW_GROUP,
         * VIEW_DEPT, VIEW_LABEL and INVITE_CONTACT, each mapped to its own method.
         */
        public Builder setContactListener(IContactListener contactListener) {
            this.contactListener = contactListener;
            return this;
        }

        /**
         * Serves ADD_EMAIL through addEmail.
         */
        public Builder setEmailListener(IEmailListener emailListener) {
            this.emailListener = emailListener;
            return this;
        }

        public Builder setChatListener(IChatListener chatListener) {
            this.chatListener = chatListener;
            return this;
        }

        /**
         * Serves two actions: TALK_CALL goes to call and TALK goes to talk.
         */
        public Builder setCallListener(ICallListener callListener) {
            this.callListener = callListener;
            return this;
        }

        /**
         * Serves BIND_PHONE through bindPhone.
         */
        public Builder setBindListener(IBindListener bindListener) {
            this.bindListener = bindListener;
            return this;
        }

        /**
         * Serves OPEN_APP through openApp.
         */
        public Builder setAppListener(IAppListener appListener) {
            this.appListener = appListener;
            return this;
        }

        /**
         * Serves OFFLINE; the returned Intent, if non-null, is handed to the jump callback like
         * any other.
         */
        public Builder setOfflineListener(IOfflineListener offlineListener) {
            this.offlineListener = offlineListener;
            return this;
        }

        /**
         * Serves GOMAIN through goMain.
         */
        public Builder setGomainListener(IGomainListener gomainListener) {
            this.gomainListener = gomainListener;
            return this;
        }

        /**
         * Serves VIEW_NOTICE through openNotice.
         */
        public Builder setNoticeListener(INoticeListener noticeListener) {
            this.noticeListener = noticeListener;
            return this;
        }

        /**
         * Serves four actions: PREPARE_RED_PACKET, RED_PACKET_PACK_SINGLE, RED_PACKET_PACK_GROUP
         * and RED_PACKET_DETAIL.
         */
        public Builder setRedPacketListener(IRedPacketListener redPacketListener) {
            this.redPacketListener = redPacketListener;
            return this;
        }

        /**
         * Serves the LOGIN action through getLoginIntent.
         */
        public Builder setUserListener(IUserListener userListener) {
            this.userListener = userListener;
            return this;
        }

        /**
         * Serves WEB_BROWSER through getWebBrowserIntent.
         */
        public Builder setWebBrowserListener(IWebBrowserListener webBrowserListener) {
            this.webBrowserListener = webBrowserListener;
            return this;
        }

        public Builder setDocListener(IDocListener mDocListener) {
            this.mDocListener = mDocListener;
            return this;
        }

        /**
         * Serves CHOOSE_MAP through chooseMap and SHOW_MAP through showMap.
         */
        public Builder setChooseMapListener(IChooseMapListener chooseMapListener) {
            this.chooseMapListener = chooseMapListener;
            return this;
        }

        public Builder setEditTaskListener(IEditTaskListener editTaskListener) {
            this.editTaskListener = editTaskListener;
            return this;
        }

        public Builder setScanLoginListener(IScanLoginListener scanLoginListener) {
            this.scanLoginListener = scanLoginListener;
            return this;
        }

        /**
         * Serves GESTURE_VERIFY through getGestureVerify.
         */
        public Builder setGestureVerifyListener(IGestureVerifyListener gestureVerifyListener) {
            this.gestureVerifyListener = gestureVerifyListener;
            return this;
        }

        /**
         * Serves CHOOSE_LIBRARY_FILE; CHOOSE_FILE_FROM_LIBRARY is a separate action that this
         * listener does not receive.
         */
        public Builder setChooseLibraryFileListener(IChooseLibraryFileListener chooseLibraryFileListener) {
            this.chooseLibraryFileListener = chooseLibraryFileListener;
            return this;
        }

        public Builder setChooseTransportFileListener(IChooseTransportFileListener chooseTransportFileListener) {
            this.chooseTransportFileListener = chooseTransportFileListener;
            return this;
        }

        public Builder setChooseLocalFileListener(IChooseLocalFileListener chooseLocalFileListener) {
            this.chooseLocalFileListener = chooseLocalFileListener;
            return this;
        }

        /**
         * Serves SHARE_ESN through shareToEsn.
         */
        public Builder setShareEsnListener(IShareEsnListener shareEsnListener) {
            this.shareEsnListener = shareEsnListener;
            return this;
        }

        /**
         * Serves QR_MAIL_LOGIN through qrMailLogin.
         */
        public Builder setQrMailListner(IQrMailListener qrMailListener) {
            this.qrMailListener = qrMailListener;
            return this;
        }

        /**
         * Each call returns a new container from the builder's current values, so one Builder can
         * produce several containers, for example one before and one after adding a listener.
         */
        public DispatchListenerContainer build() {
            return new DispatchListenerContainer(this);
        }
    }

}

/*
 * Opens the annotation popups for an IAppPDFActivity and routes their results back to that
 * activity. Each method creates a popup and casts the result of createPopup to the same popup
 * type. It then shows the popup at the bottom of the given view and attaches listeners that call
 * the activity's save, update or delete methods. Adding a text or sound annotation captures the x
 * and y passed in, hands them to the save call, then clears the activity's selection. Text popups
 * are given the activity's static userName, while sound popups get the name passed to the
 * constructor.
 */
package com.selrivo.youpu.library.pdf;

import android.view.Gravity;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;
import com.selrivo.youpu.library.pdf.popup.PlaySoundPopup;
import com.selrivo.youpu.library.pdf.popup.RecordSoundPopup;
import com.selrivo.youpu.library.pdf.popup.ShowAnnotPopup;
import com.selrivo.youpu.library.pdf.popup.TextAnnotPopup;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

public class AnnotUtil {
    private final IAppPDFActivity mContext;
    private final String mUserName;
    private String mUserId;

    public AnnotUtil(IAppPDFActivity context, String userName, String userId) {
        mContext = context;
        mUserName = userName;
        mUserId = userId;
    }

    public void addTextAnnot(View v, String annotText, final float x, final float y) {
        TextAnnotPopup tp = new TextAnnotPopup(mContext, annotText, IAppPDFActivity.userName, mUserId);
        TextAnnotPopup popup = (TextAnnotPopup) tp.createPopup();
        popup.setSaveAnnotListener(new TextAnnotPopup.OnSaveAnnotListener() {
            @Override
            public void onAnnotSave(Annotation annot) {
                mContext.doSaveTextAnnot(annot, x, y);
                mContext.cancelSelect(true);
            }

        });

        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void showTextAnnot(View v, final Annotation annot, boolean flag, boolean flag2) {
        ShowAnnotPopup tp = new ShowAnnotPopup(mContext, annot, IAppPDFActivity.userName, mUserId, flag, flag2);
        ShowAnnotPopup popup = (ShowAnnotPopup) tp.createPopup();
        // flag and flag2 go to the popup unchanged; the save callback passes on the annotation the
        // popup returns, while the delete callback uses the one given to this method.
        popup.setSaveAnnotListener(new ShowAnnotPopup.OnSaveAnnotListener() {

            @Override
            public void onAnnotSave(Annotation annot) {
                mContext.doUpdateTextAnnotation(annot);
            }

        });

        popup.setDeleteAnnotListener(new ShowAnnotPopup.OnDeleteAnnotListener() {

            @Override
            public void onAnnotDelete() {
                mContext.doDeleteTextAnnotation(annot);
            }

        });

        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void addSoundAnnot(View v, final float x, final float y) {
        RecordSoundPopup tp = new RecordSoundPopup(mContext, mUserName, mUserId);
        RecordSoundPopup popup = (RecordSoundPopup) tp.createPopup();
        // The popup is shown before its save listener is attached, the reverse of the order in
        // addTextAnnot.
        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        popup.setSaveAnnotListener(new RecordSoundPopup.OnSaveAnnotListener() {

            @Override
            public void onAnnotSave(Annotation annot) {
                mContext.doSaveSoundAnnot(annot, x, y);
                mContext.unLockScreen();
                // cancelSelect is posted with runOnUiThread so it runs on the UI thread whichever
                // thread delivers the save, while doSaveSoundAnnot and unLockScreen run directly
                // on the calling thread.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mContext.cancelSelect(true);
                    }
                });
            }
        });
    }

    public void showSoundAnnot(View v, final Annotation annot, boolean flag, boolean flag2) {
        PlaySoundPopup tp = new PlaySoundPopup(mContext, annot, mUserName, mUserId, flag, flag2);
        PlaySoundPopup popup = (PlaySoundPopup) tp.createPopup();
        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popup.setDeleteAnnotListener(new PlaySoundPopup.OnDeleteAnnotListener() {

            @Override
            public void onAnnotDelete(String username, boolean flag) {
                // The popup's flag decides the outcome: true deletes the sound annotation for the
                // given username and unlocks the screen, and false only shows a toast refusing to
                // change another user's annotation.
                if (flag) {
                    mContext.doDeleteSoundAnnot(annot, username);
                    mContext.unLockScreen();
                } else {
                    ToastUtil.showShortToast(mContext, "您不能操作其他用户的注释");
                }
            }
        });
    }
}

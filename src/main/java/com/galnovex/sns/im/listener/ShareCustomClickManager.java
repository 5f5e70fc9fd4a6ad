/*
 * Holds one process-wide IUserSelectListener and a weak reference to an Activity, so separate code
 * can pass them along without keeping the Activity alive. The Activity can be set either as a
 * ready reference or as a plain Activity, which is wrapped in a fresh reference, and clear drops
 * both.
 */
package com.galnovex.sns.im.listener;

import android.app.Activity;

import com.galnovex.sns.im.entity.IUserSelectListener;

import java.lang.ref.WeakReference;

public class ShareCustomClickManager {


    private ShareCustomClickManager() {
    }

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ShareCustomClickManager instance = new ShareCustomClickManager();

    public static ShareCustomClickManager getInstance() {
        return instance;
    }

    private IUserSelectListener shareCustomClick;

    public IUserSelectListener getShareCustomClick() {
        return shareCustomClick;
    }

    public void setShareCustomClick(IUserSelectListener shareCustomClick) {
        this.shareCustomClick = shareCustomClick;
    }

    /**
     * 引用activity
     */
    private WeakReference<Activity> reference;


    public WeakReference<Activity> getReference() {
        return reference;
    }

    public void setReference(WeakReference<Activity> reference) {
        this.reference = reference;
    }


    public Activity getActivity() {
        // Returns null both when no reference was set and when the Activity has already been
        // collected.
        return reference != null ? reference.get() : null;
    }

    public void setActivity(Activity activity) {
        if (reference != null) {
            // The old reference is cleared before it is replaced by a new one.
            reference.clear();
            reference = null;
        }
        // A null activity still yields a non-null reference whose get() returns null.
        reference = new WeakReference<>(activity);
    }


    public void clear() {
        shareCustomClick = null;
        if (reference != null) {
            reference.clear();
            reference = null;
        }
    }


}

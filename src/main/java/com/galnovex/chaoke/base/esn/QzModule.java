/*
 * Ties one fragment tag to a FragmentManager and forwards events to whatever fragment is
 * registered under that tag, but only when that fragment implements the matching callback
 * interface; if no fragment is found, nothing happens. It keeps the last id it saw and a
 * pending-refresh flag: refresh() sets the flag, dispatchChange calls update() when the id differs
 * or the flag is set, and update() clears the flag.
 */
package com.galnovex.chaoke.base.esn;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class QzModule<T extends Fragment> {
	
	public static final String FRAGMENT_TAG_HOME = "home";
	public static final String FRAGMENT_TAG_CHAT = "chat";
	public static final String FRAGMENT_TAG_CONTACTS = "contacts";
	public static final String FRAGMENT_TAG_USER = "me";
	public static final String FRAGMENT_TAG_APP = "app";
	public static final String NEW_H5_PAGE = "newH5Page";
	public static final String FRAGMENT_TAG_APP_MAIN_PAGE = "appMainpage";
	public final Class<?> mClass;
	public final String mTag;
	/**
	 * Starts at 0. Example: a first dispatchChange(5) stores 5 and updates; a second
	 * dispatchChange(5) updates only if refresh() ran in between.
	 */
	private int mCurrentQzId;
	private boolean mNeedRefresh;
	private FragmentManager mFragmentManager;
	private QzChangeListener mQzChangeListener;

	public QzModule(FragmentManager fragmentManager, String tag, Class<T> clss) {
		mFragmentManager = fragmentManager;
		mTag = tag;
		mClass = clss;
	}

	public void updateAppNum() {
		Fragment fragment = mFragmentManager.findFragmentByTag(mTag);
		if (fragment != null && fragment instanceof AppNuberChange) {
			((AppNuberChange) fragment).updateAppNum();
		}
	}

	public void dispatchChange(int qzId) {
		if (mCurrentQzId != qzId) {
			mCurrentQzId = qzId;
			mNeedRefresh = true;
		}
		if (mNeedRefresh) {
			update();
		}
	}
	
	/**
	 * The flag here is a local parameter. It forces an update for this call but never sets
	 * mNeedRefresh, so a call with false and an unchanged id leaves a pending refresh() in place.
	 */
	public void dispatchChange(int qzId, boolean needRefresh) {
		if (mCurrentQzId != qzId) {
			mCurrentQzId =  qzId;
			needRefresh = true;
		}
		if (needRefresh) {
			update();
		}
	}

	public void update() {
		mNeedRefresh = false;
		Fragment fragment = mFragmentManager.findFragmentByTag(mTag);
		if (fragment != null && fragment instanceof QzChange) {
			((QzChange) fragment).updateQz();
		}		
	}

	public void refresh() {
		mNeedRefresh = true;
	}

	public void dispatchClickEvent(View view) {
		Fragment fragment = mFragmentManager.findFragmentByTag(mTag);
		if (fragment != null && fragment instanceof View.OnClickListener) {
				((View.OnClickListener) fragment).onClick(view);
		}
	}

	public T getFragment() {
		return (T) mFragmentManager.findFragmentByTag(mTag);
	}

	public void setOnQzChangeListener(QzChangeListener listener) {
		this.mQzChangeListener = listener;
	}

	public interface QzChange {
		void updateQz();
	}

	public interface AppNuberChange {
		void updateAppNum();
	}
	
	public interface HostTabDoubleTapListener {
		void onDoubleTapEvent();
	}

	public interface QzChangeListener {
		void updateQz(String avatar);
	}
	
	public void dispatchHostTabDoubleTapEvent() {
		Fragment fragment = mFragmentManager.findFragmentByTag(mTag);
		if (fragment != null && fragment instanceof HostTabDoubleTapListener) {
			((HostTabDoubleTapListener)fragment).onDoubleTapEvent();
		}
	}
}

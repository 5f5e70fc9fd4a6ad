/*
 * A process-wide singleton caching one int flag per organization id in a SparseIntArray. Every
 * read, write and clear locks that array.
 */
package com.selrivo.youpu.contacts.biz;

import android.util.SparseIntArray;

public class ContactsCacheManager {

	private SparseIntArray mRootSubOrgFlagArr;

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile ContactsCacheManager sInstance;

	private ContactsCacheManager() {
		mRootSubOrgFlagArr = new SparseIntArray();
	}

	public static ContactsCacheManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (ContactsCacheManager.class) {
			if (sInstance != null) {
				return sInstance;
			}
			sInstance = new ContactsCacheManager();
			return sInstance;
		}
	}

	public int getRootSubOrgFlag(int orgId) {
		synchronized (mRootSubOrgFlagArr) {
			// An id never stored and one stored with 0 both read as 0.
			return mRootSubOrgFlagArr.indexOfKey(orgId) >= 0 ? mRootSubOrgFlagArr.get(orgId) : 0;
		}
	}

	public void setRootSubOrgFlag(int orgId, int flag) {
		synchronized (mRootSubOrgFlagArr) {
			mRootSubOrgFlagArr.put(orgId, flag);
		}
	}

	public void clear() {
		synchronized (mRootSubOrgFlagArr) {
			mRootSubOrgFlagArr.clear();
		}
	}
}

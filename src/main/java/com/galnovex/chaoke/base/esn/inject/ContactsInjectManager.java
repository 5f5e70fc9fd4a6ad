/*
 * Holds one process-wide contacts lookup supplied from outside and forwards both query forms to
 * it. Only the first init call is kept. Before init, or after an init given null, both queries
 * return null rather than a list, so callers must check for null.
 */
package com.galnovex.chaoke.base.esn.inject;

import com.galnovex.chaoke.base.esn.data.ContactsMember;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactsInjectManager {
	
	private final AtomicBoolean mHadInit = new AtomicBoolean(false);
	
	private Injection mInjection;
	
	private static ContactsInjectManager sInstance;
	
	private ContactsInjectManager() {}
	
	public static ContactsInjectManager getInstance() {
		if (sInstance == null) {
			synchronized (ContactsInjectManager.class) {
				if (sInstance == null) {
					sInstance = new ContactsInjectManager();
				}
			}
		}
		return sInstance;
	}
	
	public void init(Injection injection) {
		// compareAndSet lets only the first caller's injection stick, even with concurrent calls,
		// and a later init with a different injection is dropped without notice.
		if (mHadInit.compareAndSet(false, true)) {
			mInjection = injection;
		}
	}
	
	public List<ContactsMember> queryById(String id) {
		if (mInjection == null) {
			return null;
		}
		return mInjection.queryById(id);
	}
	
	/**
	 * Per the interface doc, nsid may be an nsid or an openId, and idType is passed through
	 * unchanged to tell the injection which one it is.
	 */
	public List<ContactsMember> queryById(String nsid, int idType) {
		if (mInjection == null) {
			return null;
		}
		return mInjection.queryById(nsid, idType);
	}
	
	public static interface Injection {
		/**
		 * 用userid查询通讯录联系人
		 * @param id
		 */
		List<ContactsMember> queryById(String id);
		/**
		 * 用nsid, 或openId 查询通讯录联系人
		 * @param nsid
		 * @param idType
		 */
		List<ContactsMember> queryById(String nsid,  int idType);
	}
}

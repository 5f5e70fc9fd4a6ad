/*
 * Replaces stored recent users through the shared ContactsDb: a non-empty batch deletes every
 * latelyuser row, then inserts the new ones; each getInstance call returns a new wrapper.
 */
package com.selrivo.youpu.contacts.db;

import com.galnovex.chaoke.base.esn.db.ContactsDb;
import com.galnovex.chaoke.base.esn.vo.LatelyUser;

import java.util.List;

public class LatelyUserDb {

	private ContactsDb helper;

	private LatelyUserDb() {
		helper = ContactsDb.getInstance();
	}

	public static LatelyUserDb getInstance() {
		return new LatelyUserDb();
	}

	public void insertOrUpdateCommonUserBatch(List<LatelyUser> result) {
		if (result != null && result.size() != 0) {
			ContactsDb.getInstance().delete("DELETE FROM latelyuser");
			helper.createBatch(result, new LatelyUser());
		}
	}

}

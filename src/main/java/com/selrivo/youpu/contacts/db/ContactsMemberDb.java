/*
 * Keeps the signed-in user's contact members in a per-user database whose file name carries the
 * user id, reached through one shared instance. Batch writes first give each member a composite
 * primary key, then post a ContactsMemberDBEvent on the default EventBus so listeners can reload.
 * Searches build raw SQL strings and pass them to the helper's class-mapping query.
 * getSystemContacts is separate: it reads the phone's own address book through the
 * ContentResolver. clearInstance drops the shared instance so the next getInstance opens the file
 * for whichever user is then current.
 */
package com.selrivo.youpu.contacts.db;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selrivo.youpu.reg.sortlistview.CharacterParser2;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.ContactsMemberDBEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ListUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class ContactsMemberDb {

	/**
	 * Version handed to MDbHelper.newInstance together with the per-user file name.
	 */
	public static final int DB_VERSION = 9;

	private MDbHelper helper;

	private static volatile ContactsMemberDb sInstance;

	private final String TAG = "ContactsMemberDb";

	static final int VERSION_7 = 7;

	/**
	 * The name is computed once here, so this instance stays bound to the user id current at
	 * construction until clearInstance is called.
	 */
	private ContactsMemberDb() {
		String dbName = getDBName();
		helper = MDbHelper.newInstance(dbName, DB_VERSION);
	}

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first read see only a
	 * fully built instance.
	 */
	public static ContactsMemberDb getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (ContactsMemberDb.class) {
			if (sInstance == null) {
				sInstance = new ContactsMemberDb();
			}
			return sInstance;
		}
	}

	/**
	 * User id 42 gives "contacts_member_42.db"; the same name is carried in every posted
	 * ContactsMemberDBEvent.
	 */
	public String getDBName() {
		return "contacts_member_" + UserInfoManager.getInstance().getMuserId() + ".db";
	}

	/**
	 * A null or empty list returns without writing or posting an event; otherwise keys are filled
	 * in before the helper write so each row carries its composite key.
	 */
	public void insertOrUpdateBatch(final List<ContactsMember> list) {
		if (list == null || list.size() == 0)
			return;
		setPrimaryKey(list);
		helper.insertOrUpdateBatch(list, new ContactsMember());
		MLog.i("ContactSearch", "insertOrUpdateBatch");
		ContactsMemberDBEvent event = new ContactsMemberDBEvent(getDBName(), "contacts_member", true);
		EventBus.getDefault().post(event);
	}

	/**
	 * Member id 7 in qz 3 gives the key "7_3"; null entries are skipped.
	 */
	public void setPrimaryKey(List<ContactsMember> list) {
		for (ContactsMember contactsMember : list) {
			if (contactsMember != null) {
				contactsMember.setPrimaryKey(contactsMember.getMemberId() + "_" + contactsMember.getQzID());
			}
		}
	}

	public void deleteBatch(final List<ContactsMember> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		setPrimaryKey(list);
		// Deletes in chunks of 500, so 1200 members become groups of 500, 500 and 200, each logged
		// with its deleted count; one event is posted after all chunks.
		List<List<ContactsMember>> listGroup = ListUtil.groupListByQuantity(list, 500);
		for (List<ContactsMember> items : listGroup) {
			int num = helper.deleteBatch(items);
			MLog.i(TAG, String.format("deleteBatch all size=%d, del size=%d", items.size(), num));
		}
		ContactsMemberDBEvent event = new ContactsMemberDBEvent(getDBName(), "contacts_member", true);
		EventBus.getDefault().post(event);
	}

	public ContactsMember queryByNumber(String mobile) {
		// Type 1 limits matching to the three phone columns; page 1 of size 1 with id 0 returns
		// the single best-ranked member in any qz, or null.
		List<ContactsMember> list = ContactsMemberDb.getInstance().queryByKey(mobile, 1, 1, 0, 1);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * An empty key returns a new empty list, not null. The inner query keeps enabled rows (and one
	 * qz when id > 0) containing the key in any search column; the outer query groups by member_id
	 * and ranks by match kind.
	 */
	public List<ContactsMember> queryByKey(String key, int page, int pageSize, int id, int type) {
		List<ContactsMember> list;
		if (TextUtils.isEmpty(key)) {
			list = new ArrayList<ContactsMember>();
			return list;
		}
		// escape single quotes so the key stays inside the SQL string literals
		key = key.replace("'", "''");
		StringBuffer sbSql = new StringBuffer();
		String searchKeys[] = { "name", "user_name", "pinyin", "mobile", "work_mobile", "work_phone", "email",
				"short_pinyin" };
		// Any type other than 1 keeps all eight columns.
		if (type == 1) {
			searchKeys = new String[] { "mobile", "work_mobile", "work_phone" };
		}
		sbSql.append("select * from (");
		sbSql.append("select * from ").append("contacts_member").append(" where ").append("enable").append("=")
				.append(1);
		if (id > 0) {
			sbSql.append(" and ").append("qz_id").append("='").append(id).append("' ");
		}
		sbSql.append(" and (");
		for (int i = 0; i < searchKeys.length; i++) {
			if (i > 0) {
				sbSql.append(" or ");
			}
			sbSql.append(searchKeys[i]).append(" like '%").append(key).append("%' ");
		}
		sbSql.append(") order by ").append("certification").append(", ").append("certification_created")
				.append(" desc ");

		sbSql.append(") group by ").append("member_id");

		sbSql.append(" order by (case ");
		// CASE takes the first true WHEN, so these must stay in this order: a row equal to the key
		// in one column ranks 1 even if other columns only contain it; rows matching none fall to
		// 5.
		handleEqualsCase(sbSql, searchKeys, key);
		handleStartLikeCase(sbSql, searchKeys, key);
		handleEndLikeCase(sbSql, searchKeys, key);
		handleAnyLikeCase(sbSql, searchKeys, key);
		// Ties within a rank go to higher certification, then older certification_created, then
		// lower id.
		sbSql.append(" else 5 end), ").append("certification").append(" desc, ")
				.append("certification_created").append(", ").append("id");

		// Pages count from 1: page 3 with pageSize 20 gives offset 40.
		sbSql.append(" limit ").append(pageSize).append(" offset ").append((page - 1) * pageSize);
		String sql = sbSql.toString();
		list = helper.queryClsBySql(ContactsMember.class, sql);

		return list;
	}

	/**
	 * 处理完全匹配的情况
	 */
	private void handleEqualsCase(StringBuffer sbSql, String searchKeys[], String key) {
		sbSql.append(" when ");
		for (int i = 0; i < searchKeys.length; i++) {
			if (i > 0) {
				sbSql.append(" or ");
			}
			sbSql.append(searchKeys[i]).append(" ='").append(key).append("' ");
		}
		sbSql.append(" then 1 ");
	}

	/**
	 * 处理开头类似的匹配的情况
	 */
	private void handleStartLikeCase(StringBuffer sbSql, String searchKeys[], String key) {
		sbSql.append(" when ");
		for (int i = 0; i < searchKeys.length; i++) {
			if (i > 0) {
				sbSql.append(" or ");
			}
			sbSql.append(searchKeys[i]).append(" like '").append(key).append("%' ");
		}
		sbSql.append(" then 2 ");
	}

	/**
	 * 处理结尾类似的匹配的情况
	 */
	private void handleEndLikeCase(StringBuffer sbSql, String searchKeys[], String key) {
		sbSql.append(" when ");
		for (int i = 0; i < searchKeys.length; i++) {
			if (i > 0) {
				sbSql.append(" or ");
			}
			sbSql.append(searchKeys[i]).append(" like '%").append(key).append("' ");
		}
		sbSql.append(" then 3 ");
	}

	/**
	 * 处理任意位置类似的匹配的情况
	 */
	private void handleAnyLikeCase(StringBuffer sbSql, String searchKeys[], String key) {
		sbSql.append(" when ");
		for (int i = 0; i < searchKeys.length; i++) {
			if (i > 0) {
				sbSql.append(" or ");
			}
			sbSql.append(searchKeys[i]).append(" like '%").append(key).append("%' ");
		}
		sbSql.append(" then 4 ");
	}

	/**
	 * Matches are gathered first and removed afterwards so db is not changed while it is iterated;
	 * db itself is mutated and returned, with each entry whose key equals any key in ret removed.
	 */
	private List<ContactsMember> removeContains(List<ContactsMember> db, List<ContactsMember> ret) {
		List<ContactsMember> remove = new ArrayList<ContactsMember>();
		for (ContactsMember contactsMember : db) {
			for (ContactsMember member : ret) {
				if (member.getPrimaryKey().equals(contactsMember.getPrimaryKey())) {
					remove.add(contactsMember);
				}
			}
		}
		db.removeAll(remove);
		return db;
	}

	/**
	 * Returns null, not an empty list, for null or empty input; otherwise selects rows whose
	 * member_id_qz_id is in the joined keys.
	 */
	public List<ContactsMember> queryByPrimaryKey(List<String> list) {
		List<ContactsMember> contactList = null;
		if (list != null && list.size() > 0) {
			String ids = StringUtil.collectionToString(list, true, ",");
			StringBuffer sbSql = new StringBuffer();
			sbSql.append("select * from ").append("contacts_member").append(" where ").append("member_id_qz_id")
					.append(" in (").append(ids).append(")");

			String sql = sbSql.toString();
			contactList = helper.queryClsBySql(ContactsMember.class, sql);
		}
		return contactList;
	}

	/**
	 * Sets enable for the listed member ids, limited to one qz when qzId > 0; an empty list
	 * changes nothing, and no event is posted.
	 */
	public void updateContactsPermission(int qzId, List<Integer> list, int enable) {
		if (list == null || list.size() <= 0) {
			return;
		}
		String ids = StringUtil.collectionToString(list, false, ",");
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append("contacts_member").append(" set ").append("enable").append("=").append(enable)
				.append(" where ").append("member_id").append(" in (").append(ids).append(")");
		if (qzId > 0) {
			sql.append(" and ").append("qz_id").append("=").append(qzId);
		}
		helper.execSQL(sql.toString());
	}

	/**
	 * With qzId <= 0 the update has no WHERE clause, so every row gets the new enable value.
	 */
	public void updateContactsPermission(int qzId, int enable) {
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append("contacts_member").append(" set ").append("enable").append("=").append(enable);
		if (qzId > 0) {
			sql.append(" where ").append("qz_id").append("=").append(qzId);
		}
		helper.execSQL(sql.toString());
	}

	public int queryMaxStartId() {
		return helper.queryMax("select max(id) from contacts_member");
	}

	public int queryCount() {
		return helper.queryCount(ContactsMember.class);
	}

	public List<ContactsMember> queryById(String id[]) {
		return queryById(id, 0);
	}

	public List<ContactsMember> queryById(String id[], int qzId) {
		return queryById(id, qzId, 0);
	}

	/**
	 * Returns null for empty input. Only enabled rows are read; isEnable > 0 also filters
	 * instance_id to that value.
	 */
	public List<ContactsMember> queryById(String id[], int qzId, int isEnable) {
		if (id == null || id.length == 0) {
			return null;
		}
		// Arrays.toString gives "[5, 9]", stripped to "5, 9" for the IN list.
		String targetId = Arrays.toString(id).replace("[", "").replace("]", "");

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from ").append("contacts_member").append(" where ").append("enable").append("=")
				.append(1).append(" and ").append("member_id").append(" in (").append(targetId).append(")");
		if (qzId > 0) {
			sbSql.append(" and ").append("qz_id").append("=").append(qzId);
		}
		if (isEnable > 0) {
			sbSql.append(" and ").append("instance_id").append("=").append(isEnable);
		}

		String sql = sbSql.toString();
		return helper.queryClsBySql(ContactsMember.class, sql);
	}

	/**
	 * Static and unrelated to the per-user database: appends to list a UserData for every mobile
	 * number of every system contact that has a phone, ordered by display name.
	 */
	public static void getSystemContacts(Context mContext, List<UserData> list, String searchKey, String searchKeyAndroid, String[] projection,
			String[] projectionPhones) {
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			// 获得用户手机的通讯录内容
			String selection = TextUtils.isEmpty(searchKey) ? "((display_name NOTNULL) AND (display_name != '' ) AND (has_phone_number=1))"
					: "(" + "(has_phone_number=1)" + " AND " + "(" + searchKeyAndroid + " LIKE ?" + ")" + ")";
			String[] selectionArgs = TextUtils.isEmpty(searchKey) ? null : new String[] { "%" + searchKey + "%" };
			// 查询
			cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, "display_name COLLATE LOCALIZED ASC");
			if (cursor != null) {
				Cursor phonesCursor = null;
				while (cursor.moveToNext()) {
					// The projection must include _id, sort_key and searchKeyAndroid, since each
					// is looked up by name here.
					Long id = cursor.getLong(cursor.getColumnIndex("_id"));// 用户ID
					String name = cursor.getString(cursor.getColumnIndex(searchKeyAndroid));// 用户名称
					String letter = cursor.getString(cursor.getColumnIndex("sort_key"));
					if (!TextUtils.isEmpty(letter)) {
						// The sort key is converted with CharacterParser2 and lower-cased to give
						// the stored letter.
						letter = (new CharacterParser2()).convert(letter).toLowerCase();
					}
					try {
						phonesCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								projectionPhones, "contact_id = ?", new String[] { String.valueOf(id) }, null);
						if (phonesCursor != null) {
							while (phonesCursor.moveToNext()) { // 获取联系人ID
								Long iid = phonesCursor.getLong(phonesCursor.getColumnIndex("_id"));
								String phone = phonesCursor.getString(phonesCursor.getColumnIndex("data1"));
								// Spaces and hyphens are stripped so a number written in groups
								// can still pass Util.isMobileNum.
								phone = phone.replaceAll("[ -]", "");

								if (Util.isMobileNum(phone)) {
									// The UserData id is the phone row's _id cut to int; the
									// contact's content URI is stored in the string array.
									UserData contacts = UserData.newInstance((int) iid.longValue(), 0, name, new String[] { ContentUris
											.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id).toString() }, letter, 0, phone, 0, null,
											null, null, null, null, "0");
									list.add(contacts);
								}
							}
						}
					} finally {
						if (phonesCursor != null) {
							phonesCursor.close();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void clearAll() {
		// Removes all rows but keeps the instance and file; no event is posted.
		helper.execSQL("delete from contacts_member");
	}

	/**
	 * The next getInstance builds a new instance named for the then-current user.
	 */
	public static void clearInstance() {
		synchronized (ContactsMemberDb.class) {
			sInstance = null;
		}
	}
}

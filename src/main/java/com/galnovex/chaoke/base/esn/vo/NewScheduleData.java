/*
 * Holds one schedule entry, both as a client-side record and as a row of the local
 * "schedule_table" through ORMLite annotations. Its static methods work on that table directly:
 * single rows go through raw SQLiteDatabase calls, and batches go through an ORMLite Dao inside
 * one transaction. The stored key uid is built from ukey plus id. A record saved before it has a
 * server id therefore carries the key ukey+"0", and the batch update replaces that key with
 * ukey+id once id is known. Fields without @DatabaseField are not columns and exist only on the
 * object.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galnovex.chaoke.base.esn.db.NewScheduleDb;
import com.galnovex.chaoke.base.esn.util.DateUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = NewScheduleData.TABLE_NAME)
public class NewScheduleData implements Serializable {

    /**
     * A fresh random UUID for every new instance, so unsynced records can be told apart while id
     * is still 0; clone and setUkey overwrite it.
     */
    @DatabaseField
	private String ukey = UUID.randomUUID().toString();

    @DatabaseField
	private int id;

    // 主键：ukey 与 id 拼接
    @DatabaseField(id = true)
    private String uid = ukey + id;

    @DatabaseField
	private String addr;

    @DatabaseField
	private String avatar;

    @DatabaseField
	private String title;

    @DatabaseField
	private String start_time;

    @DatabaseField
	private String end_time;

	private String show_start_time;

	private String show_end_time;

	private String show_time;

	private String groupId;

	private String discussionGroupId;

    @DatabaseField
	private int is_all_day;

    @DatabaseField
	private int member_id;

	// 通报人
    @DatabaseField
	private String is_together;

    @DatabaseField
	private String is_public;

    @DatabaseField
	private String is_important;

	private int remind_type;

	// 如果是重复类型，则填此字段
	private String repeat_end_time;

	// 提醒设置的时间
	private int remindTime = 60;

	private int allDayRemindTime = 6;

	// 内容
	private String content;

	private String key;

	private int beforeId;

	private int nextId;

    private int cate = 1;

    @DatabaseField
	private int initiator_id;

	private String other;

	/**
	 * 创建源来自于哪个模块
	 */
	private int create_source = 0;

    @DatabaseField
	private String url;

    @DatabaseField
	private String role;

	private int type;

	private ScheduleUser initiator;

	private ArrayList<ScheduleUser> all_member = new ArrayList<>();

	private ScheduleMember part;

	private Files attachs;

	private int all_day_remind_time = 6;

	private boolean isFromPhone = false;

	private String objTypeName;

	/**
	 * 关联的动态id
	 */
	private int objTypeId;

	/**
    * 是否是从别的模块共享过来的日程
    */
    private int isOtherObjType;

    private int isShareMe;

    private int isCheck;//实名机构
    
    private int memberCurrenStatus;//当前人员状态
    
    private String relation;//外部关系人关系

    private boolean isChecked;

    public String getIs_important() {
        return is_important;
    }

    public void setIs_important(String is_important) {
        this.is_important = is_important;
    }

    /**
     * Computed from the current ukey and id rather than read from the uid field, so after
     * setId(42) on ukey "abc" it returns "abc42" even while the field still holds "abc0".
     */
    public String getUid() {
		return ukey + id;
	}

	/**
	 * Sets only the stored field that ORMLite persists as the primary key; getUid ignores it.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getIs_all_day() {
		return is_all_day;
	}

	public void setIs_all_day(int is_all_day) {
		this.is_all_day = is_all_day;
	}

	public int getBeforeId() {
		return beforeId;
	}

	public void setBeforeId(int beforeId) {
		this.beforeId = beforeId;
	}

	public int getNextId() {
		return nextId;
	}

	public void setNextId(int nextId) {
		this.nextId = nextId;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(int remindTime) {
		this.remindTime = remindTime;
	}

	public int getAllDayRemindTime() {
		return allDayRemindTime;
	}

	public void setAllDayRemindTime(int allDayRemindTime) {
		this.allDayRemindTime = allDayRemindTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ScheduleUser getInitiator() {
		return initiator;
	}

	public void setInitiator(ScheduleUser initiator) {
		this.initiator = initiator;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}

	public ScheduleMember getPart() {
		return part;
	}

	public void setPart(ScheduleMember part) {
		this.part = part;
	}

	public ArrayList<ScheduleUser> getAll_member() {
		return all_member;
	}

	public void setAll_member(ArrayList<ScheduleUser> all_member) {
		this.all_member = all_member;
	}

	public String getIs_together() {
		return is_together;
	}

	public void setIs_together(String is_together) {
		this.is_together = is_together;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getShow_start_time() {
		return show_start_time;
	}

	public void setShow_start_time(String show_start_time) {
		this.show_start_time = show_start_time;
	}

	public String getShow_end_time() {
		return show_end_time;
	}

	public void setShow_end_time(String show_end_time) {
		this.show_end_time = show_end_time;
	}

	public String getShow_time() {
		return show_time;
	}

	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public Files getAttachs() {
		return attachs;
	}

	public void setAttachs(Files attachs) {
		this.attachs = attachs;
	}

	public int getInitiator_id() {
		return initiator_id;
	}

	public void setInitiator_id(int initiator_id) {
		this.initiator_id = initiator_id;
	}

	public String getUkey() {
		return ukey;
	}

	public void setUkey(String ukey) {
		this.ukey = ukey;
	}

	public int getRemind_type() {
		return remind_type;
	}

	public void setRemind_type(int remind_type) {
		this.remind_type = remind_type;
	}

	public String getRepeat_end_time() {
		return repeat_end_time;
	}

	public void setRepeat_end_time(String repeat_end_time) {
		this.repeat_end_time = repeat_end_time;
	}

	public String getRole() {
		return role;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCate() {
		return cate;
	}

	public void setCate(int cate) {
		this.cate = cate;
	}

	public int getObjTypeId() {
		return objTypeId;
	}

	public void setObjTypeId(int objTypeId) {
		this.objTypeId = objTypeId;
	}

	public int getCreate_source() {
		return create_source;
	}

	public void setCreate_source(int create_source) {
		this.create_source = create_source;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDiscussionGroupId() {
		return discussionGroupId;
	}

	public void setDiscussionGroupId(String discussionGroupId) {
		this.discussionGroupId = discussionGroupId;
	}

	public int getIsOtherObjType() {
		return isOtherObjType;
	}

	public void setIsOtherObjType(int isOtherObjType) {
		this.isOtherObjType = isOtherObjType;
	}

	public int getIsShareMe() {
		return isShareMe;
	}

	public void setIsShareMe(int isShareMe) {
		this.isShareMe = isShareMe;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getObjTypeName() {
		return objTypeName;
	}

	public void setObjTypeName(String objTypeName) {
		this.objTypeName = objTypeName;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public int getMemberCurrenStatus() {
		return memberCurrenStatus;
	}

	public void setMemberCurrenStatus(int memberCurrenStatus) {
		this.memberCurrenStatus = memberCurrenStatus;
	}

	public int getAll_day_remind_time() {
		return all_day_remind_time;
	}

	public void setAll_day_remind_time(int all_day_remind_time) {
		this.all_day_remind_time = all_day_remind_time;
	}

	public boolean isFromPhone() {
		return isFromPhone;
	}

	public void setFromPhone(boolean fromPhone) {
		isFromPhone = fromPhone;
	}

	public static final class ScheduleColumns {
		public static final String UID = "uid";

		public static final String UKEY = "ukey";

		public static final String ID = "id";

		public static final String AVATAR = "avatar";

		public static final String URL = "url";

		public static final String ROLE = "role";

		public static final String TITLE = "title";

		public static final String START_TIME = "start_time";

		public static final String END_TIME = "end_time";

		public static final String ADDR = "addr";

		public static final String IS_ALL_DAY = "is_all_day";

		public static final String MEMBER_ID = "member_id";

		public static final String IS_TOGETHER = "is_together";

		public static final String IS_PUBLIC = "is_public";

		public static final String IS_IMPORTANT = "is_important";

		public static final String TYPE = "type";
	}

	/**
	 * Builds a new object and copies only the listed fields. Any field not copied keeps a new
	 * instance's default, e.g. cate 1 and an empty all_member.
	 */
	@Override
	public NewScheduleData clone(){
		NewScheduleData scheduleData = new NewScheduleData();
		scheduleData.setUkey(this.ukey);
		scheduleData.setId(this.id);
        // The key is rebuilt from the copied ukey and id, so the copy's stored uid matches getUid
        // even if the source's field was stale.
        scheduleData.setUid(this.ukey + this.id);
		scheduleData.setAvatar(this.avatar);
		scheduleData.setTitle(this.title);
		scheduleData.setStart_time(this.start_time);
		scheduleData.setEnd_time(this.end_time);
		scheduleData.setAddr(this.addr);
		scheduleData.setIs_all_day(this.is_all_day);
		scheduleData.setMember_id(this.member_id);
        scheduleData.setIs_together(this.is_together);
        scheduleData.setIs_public(this.is_public);
        scheduleData.setIs_important(this.is_important);
        scheduleData.setRemindTime(this.remindTime);
		scheduleData.setContent(this.content);
		scheduleData.setBeforeId(this.beforeId);
		scheduleData.setNextId(this.nextId);
		scheduleData.setKey(this.key);
		// initiator, part and attachs are assigned by reference, so the copy and the source share
		// these objects.
		scheduleData.setInitiator(this.initiator);
		scheduleData.setPart(this.part);
		scheduleData.setInitiator_id(this.initiator_id);
		scheduleData.setAttachs(this.attachs);
		scheduleData.setRole(this.role);
		scheduleData.setUrl(this.url);
		scheduleData.setObjTypeName(this.objTypeName);
		return scheduleData;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public static final String TABLE_NAME = "schedule_table";

	//替换schedule对象
	public static String insertSchedule(NewScheduleData schedule) {
		SQLiteDatabase db = NewScheduleDb.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Writes the live ukey+id rather than the stored uid field, so the row key matches the
		// current id.
		cv.put(ScheduleColumns.UID, schedule.getUid());
		cv.put(ScheduleColumns.UKEY, schedule.getUkey());
		cv.put(ScheduleColumns.ID, schedule.getId());
		cv.put(ScheduleColumns.AVATAR, schedule.getAvatar());
		cv.put(ScheduleColumns.TITLE, schedule.getTitle());
		cv.put(ScheduleColumns.START_TIME, schedule.getStart_time());
		cv.put(ScheduleColumns.END_TIME, schedule.getEnd_time());
		cv.put(ScheduleColumns.ADDR, schedule.getAddr());
		cv.put(ScheduleColumns.IS_ALL_DAY, schedule.getIs_all_day());
		cv.put(ScheduleColumns.MEMBER_ID, schedule.getMember_id());
        cv.put(ScheduleColumns.IS_TOGETHER, schedule.getIs_together());
        cv.put(ScheduleColumns.IS_PUBLIC, schedule.getIs_public());
        cv.put(ScheduleColumns.IS_IMPORTANT, schedule.getIs_important());
		cv.put(ScheduleColumns.ROLE, schedule.getRole());
		cv.put(ScheduleColumns.URL, schedule.getUrl());

		// SQLite REPLACE removes a row whose key conflicts and inserts this one, so columns not
		// put in cv (e.g. initiator_id) fall back to their column defaults.
		db.replace(TABLE_NAME, null, cv);

        // Returns the ukey so the caller can later find this row with updateScheduleId or
        // deleteScheduleByUkey.
        return schedule.getUkey();
	}

	//更新id
	public static void updateScheduleId(final String ukey, final int id) {
		SQLiteDatabase db = NewScheduleDb.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ScheduleColumns.ID, id);

		// Changes only the id column of rows with this ukey; the uid column keeps its earlier
		// value, e.g. "abc0" with id 42.
		db.update(TABLE_NAME, cv, "ukey=?", new String[]{ukey});
	}

	//删除schedule对象
	public static void deleteScheduleByUkey(String ukey){
        // sqlEscapeString quotes and escapes the value. String.valueOf turns a null ukey into the
        // text "null", which then matches only a row whose ukey is that literal string.
        NewScheduleDb.getInstance().delete("delete from " + TABLE_NAME + " where ukey = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(ukey)));
    }

	//批量操作数据库 同时更新schedule对象
	public static void updateSchedule(List<NewScheduleData> infos) {
		// A null or empty list returns without opening the database.
		if (infos == null || infos.size() <= 0) {
			return;
		}
		String className = NewScheduleData.class.getSimpleName();
		Savepoint savepoint = null;
		AndroidDatabaseConnection conn = null;
		try {
			NewScheduleDb helper = NewScheduleDb.getInstance();
			Dao<NewScheduleData, String> tminfoDao = helper.getDao(NewScheduleData.class);
			// Drops cached objects so createOrUpdate reads the current rows instead of stale
			// copies.
			tminfoDao.clearObjectCache();
			SQLiteDatabase writableDatabase = helper.getWritableDatabase();
			// Auto-commit is turned off on both the connection and the Dao, and a savepoint is
			// taken, so every delete and insert of the batch commits or rolls back together.
			conn = new AndroidDatabaseConnection(writableDatabase, true);
			conn.setAutoCommit(false);
			tminfoDao.setAutoCommit(conn, false);
			savepoint = conn.setSavePoint(className);

			if (infos != null && infos.size() > 0) {
				for (int i = 0; i < infos.size(); i++) {
					NewScheduleData object = infos.get(i);

					if (!TextUtils.isEmpty(object.getUkey())) {
						// 删除以 id 为 0 保存的本地记录
						tminfoDao.deleteById(object.getUkey() + 0);
					}
					// Copies the computed ukey+id into the persisted field, since createOrUpdate
					// decides between insert and update by the uid field's value.
					object.setUid(object.getUid());
					tminfoDao.createOrUpdate(object);
				}
			}
			// The Dao commit comes before the savepoint commit, so the whole batch becomes visible
			// only after the loop finishes without an exception.
			tminfoDao.commit(conn);
			conn.commit(savepoint);
		} catch (Exception e) {
			// Any exception, including one from a single element, rolls back the whole batch, and
			// nothing is thrown to the caller.
			e.printStackTrace();
			if (conn != null) {
				try {
					conn.rollback(savepoint);
					if (savepoint != null) {
						// Also end the transaction begun by setAutoCommit(false).
						conn.rollback(null);
					}
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	public static void deleteByMemberAndTime(final int year, final int month, final int day, int memberId){
		// The day window runs from the stamp for the given date to the stamp for day+1, each
		// divided by 1000. Stored start_time and end_time must use the same unit for the
		// comparisons to match.
		String startTime = String.valueOf(DateUtil.getDateStamp(year, month, day)/1000);
		String endTime = String.valueOf(DateUtil.getDateStamp(year, month, day + 1) / 1000);
		// Matches this member's rows that either began at or before the day start and end at or
		// after it, or begin inside [start, end). The extra "id != 0" keeps local records that
		// have no server id yet. memberId is an int, so it needs no quoting.
		NewScheduleDb.getInstance().delete(
				"delete from " + TABLE_NAME + " where " + ScheduleColumns.MEMBER_ID + " = " + memberId + " "
						+ "and (("
						+ ScheduleColumns.START_TIME + " <= " + startTime + " and "
						+ ScheduleColumns.END_TIME + " >= " + startTime + " ) or ( "
						+ ScheduleColumns.START_TIME + " >= "
						+ startTime + " and " + ScheduleColumns.START_TIME + " < " + endTime + " )) and " + ScheduleColumns.ID + " != 0");
	}

	public static List<NewScheduleData> queryByMemberAndTime(final int year, final int month, final int day, int memberId){
		String startTime = String.valueOf(DateUtil.getDateStamp(year, month, day)/1000);
		String endTime = String.valueOf(DateUtil.getDateStamp(year, month, day + 1) / 1000);
		// Uses the same day window as deleteByMemberAndTime but also returns rows with id 0,
		// sorted by start_time ascending.
		return NewScheduleDb.getInstance().queryObjcet(NewScheduleData.class,
				"select * from " + TABLE_NAME + " where " + ScheduleColumns.MEMBER_ID + " = " + memberId + " "
						+ "and ("
						+ "("
						+ ScheduleColumns.START_TIME + " <= " + startTime + " and "
						+ ScheduleColumns.END_TIME + " >= " + startTime + " ) or ( "
						+ ScheduleColumns.START_TIME + " >= "
						+ startTime + " and " + ScheduleColumns.START_TIME + " < " + endTime + " )) " +
						" order by " + ScheduleColumns.START_TIME + " asc");
	}

	public static List<NewScheduleData> queryAll(){
		// Returns every row of the table, with no member or time filter.
		return NewScheduleDb.getInstance().queryForAll(NewScheduleData.class);
	}
}

/*
 * Represents a schedule entry that is both an ORMLite-mapped row in the scheduledata table and a
 * plain object carrying extra, unstored data such as participants and attachments. Each new
 * instance gets a random ukey and a uid primary key made of that ukey followed by its starting id
 * of 0. The static methods reach the same table in two ways. insertSchedule, updateScheduleId, the
 * deletes and the day query use ContentValues or SQL strings through ScheduleDb, while
 * updateSchedule uses the ORMLite DAO. The ScheduleColumns names therefore have to stay equal to
 * the field names ORMLite uses as columns.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galnovex.chaoke.base.esn.db.ScheduleDb;
import com.galnovex.chaoke.base.esn.util.DateUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * With no tableName given, ORMLite names the table after the lowercased class name, scheduledata,
 * which is the same string as TABLE_NAME used in the hand-written SQL.
 */
@DatabaseTable
public class ScheduleData implements Serializable {

    public static final String TABLE_NAME =  "scheduledata";
    /**
     * Each constant must equal the name of the field it stands for, because ORMLite uses field
     * names as column names by default. Renaming a field without changing its constant breaks the
     * raw SQL here.
     */
    public static final class ScheduleColumns{
        public static final String UID = "uid";
        public static final String UKEY = "ukey";
        public static final String ID = "id";
        public static final String AVATAR = "avatar";
        public static final String TITLE = "title";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String ADDR = "addr";
        public static final String IS_ALL_DAY = "is_all_day";
        public static final String MEMBER_ID = "member_id";
        public static final String IS_TOGETHER = "is_together";
        public static final String IS_PUBLIC = "is_public";
        public static final String IS_IMPORTANT = "is_important";
        public static final String ROLE="role";
        public static final String TYPE="type";
        public static final String URL="url";
    }
    /**
     * Each new instance draws a fresh random UUID, including instances ORMLite creates before
     * filling them from a row. The loaded value then replaces it.
     */
    @DatabaseField
    private String ukey = UUID.randomUUID()+"";
    /**
     * Field initializers run in declaration order, so the uid initializer below sees the new ukey
     * and an id of 0. It yields that ukey followed by "0", for example abc0 for ukey abc. Nothing
     * recomputes uid afterwards except clone.
     */
    @DatabaseField
    private int id;
    //数据库的uid主键
    @DatabaseField(id = true)
    private String uid = ukey + id;
    @DatabaseField
    private String avatar;

    @DatabaseField
    private String title;

    /**
     * start_time and end_time are stored as strings. The day queries compare them with whole
     * numbers built from DateUtil stamps.
     */
    @DatabaseField
    private String start_time;

    @DatabaseField
    private String end_time;
    @DatabaseField
    private String  addr;

    private ArrayList<ScheduleUser> share_people;

    @DatabaseField
    private int is_all_day;

    @DatabaseField
    private int member_id;

    /**
     * is_together, is_public and is_important are Strings, while is_all_day is an int, and each
     * keeps that type in its column.
     */
    @DatabaseField
    private String is_together;

    @DatabaseField
    private String is_public;
    @DatabaseField
    private String is_important;

    private int  remindTime;

    private String content;

    private int  beforeId;

    private int  nextId;
    //key是独属于创建者的Key
    private String key;

    private ScheduleUser initiator;

    private ArrayList<ScheduleUser> part;

    private ArrayList<ScheduleUser> knower;

    private Files attachs;

    private int remind_type;

    @DatabaseField
    private String role;
    @DatabaseField
    private int type;

    @DatabaseField
    private int initiator_id;//发起人
    @DatabaseField
    private String url;

    /**
     * isChecked is neither stored nor copied by clone, so a clone always starts unchecked.
     */
    private boolean isChecked;

    public ArrayList<ScheduleUser> getShare_people() {
        return share_people;
    }

    public void setShare_people(ArrayList<ScheduleUser> share_people) {
        this.share_people = share_people;
    }

    public String getIs_important() {
        return is_important;
    }

    public void setIs_important(String is_important) {
        this.is_important = is_important;
    }
    /**
     * Returns the stored uid field, which setUid changes. On a fresh instance with ukey "abc",
     * this stays "abc0" after setId(42). ORMLite and insertSchedule both save this value.
     */
    public String getUid() {
	 	return uid;
    }
    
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

    public ArrayList<ScheduleUser> getKnower() {
        return knower;
    }

    public void setKnower(ArrayList<ScheduleUser> knower) {
        this.knower = knower;
    }

    public ArrayList<ScheduleUser> getPart() {
        return part;
    }

    public void setPart(ArrayList<ScheduleUser> part) {
        this.part = part;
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

	/**
	 * Changing ukey leaves uid as it was, while updateSchedule deletes by the new ukey followed by
	 * 0.
	 */
	public void setUkey(String ukey) {
		this.ukey = ukey;
	}

	public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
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

    /**
     * Builds a new object and copies the fields one by one rather than calling Object.clone, so no
     * Cloneable is needed. uid is set to ukey + id instead of being copied. For example, an object
     * with ukey abc, id 42 and uid abc0 gives a clone with uid abc42, which is a different primary
     * key. The lists, initiator and attachs are shared references, so changing part on the clone
     * changes it on the original too.
     */
    @Override
    public ScheduleData clone(){
        ScheduleData scheduleData = new ScheduleData();
        scheduleData.setUkey(ukey);
        scheduleData.setId(id);
        scheduleData.setUid(ukey+id);
        scheduleData.setAvatar(avatar);
        scheduleData.setTitle(title);
        scheduleData.setStart_time(start_time);
        scheduleData.setEnd_time(end_time);
        scheduleData.setAddr(addr);
        scheduleData.setIs_all_day(is_all_day);
        scheduleData.setMember_id(member_id);
        scheduleData.setIs_together(is_together);
        scheduleData.setIs_public(is_public);
        scheduleData.setIs_important(is_important);
        scheduleData.setRemindTime(remindTime);
        scheduleData.setContent(content);
        scheduleData.setBeforeId(beforeId);
        scheduleData.setNextId(nextId);
        scheduleData.setKey(key);
        scheduleData.setInitiator(initiator);
        scheduleData.setPart(part);
        scheduleData.setKnower(knower);
        scheduleData.setShare_people(share_people);
        scheduleData.setInitiator_id(initiator_id);
        scheduleData.setAttachs(attachs);
        scheduleData.setRole(role);
        scheduleData.setType(type);
        scheduleData.setUrl(url);
        return scheduleData;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * 以replace方式写入一条日程记录
     *
     * @param data
     * @return ukey
     */
    public static String insertSchedule(ScheduleData data){
        // replace() inserts the row. On a primary-key conflict it deletes the old row and inserts
        // this one, so columns not put here fall back to their defaults. The uid column gets
        // getUid(), which is the stored uid field. The return value is the ukey, not the uid.
        SQLiteDatabase db = ScheduleDb.getInstance().getWritableDatabase();
        // Only the columns listed below are written. content, part, knower and the other
        // non-column fields never reach the table.
        ContentValues values = new ContentValues();
        values.put(ScheduleColumns.UID, data.getUid());
        values.put(ScheduleColumns.UKEY,data.getUkey());
        values.put(ScheduleColumns.ID,data.getId());
        values.put(ScheduleColumns.AVATAR, data.getAvatar());
        values.put(ScheduleColumns.TITLE, data.getTitle());
        values.put(ScheduleColumns.START_TIME, data.getStart_time());
        values.put(ScheduleColumns.END_TIME, data.getEnd_time());
        values.put(ScheduleColumns.ADDR, data.getAddr());

        values.put(ScheduleColumns.IS_ALL_DAY, data.getIs_all_day());

        values.put(ScheduleColumns.MEMBER_ID, data.getMember_id());
        values.put(ScheduleColumns.IS_TOGETHER, data.getIs_together());
        values.put(ScheduleColumns.IS_PUBLIC, data.getIs_public());
        values.put(ScheduleColumns.IS_IMPORTANT,data.getIs_important());
        values.put(ScheduleColumns.ROLE,data.getRole());
        values.put(ScheduleColumns.TYPE,data.getType());
        values.put(ScheduleColumns.URL,data.getUrl());
        // SQLiteDatabase.replace returns the new row id, or -1 on failure. That value is dropped,
        // and the ukey is returned either way.
        db.replace(ScheduleData.TABLE_NAME,null,values);

        return data.getUkey();
    }

    /**
     * Sets id on every row whose ukey equals key, passing key as a bound argument. uid is left
     * alone, so a row stored as abc0 keeps that primary key after its id becomes 42. If no row
     * matches, nothing changes.
     */
    public static void updateScheduleId(String key, int id) {
        SQLiteDatabase db = ScheduleDb.getInstance().getWritableDatabase();
        ContentValues values= new ContentValues();
        values.put(ScheduleColumns.ID, id);
        db.update(ScheduleData.TABLE_NAME, values, ScheduleColumns.UKEY+"=?", new String[]{key});
    }
    
    /**
     * 根据ukey删除数据库记录
     * @param ukey
     */
    public static void deleteScheduleByUkey(String ukey){
        // escape single quotes so the value stays a string literal
        String safeUkey = ukey == null ? null : ukey.replace("'", "''");
        // For ukey a'b the statement ends with ukey = 'a''b'. A null ukey puts the text null
        // inside the quotes, so only a row whose ukey is that text would be deleted.
        ScheduleDb.getInstance().delete("delete from " + ScheduleData.TABLE_NAME + " where " + ScheduleColumns.UKEY + " = '" + safeUkey+"'");
    }
    
    /**
     * 根据参数删除数据，主要用于处理历史同步缓存数据问题
     * @param year
     * @param month
     * @param day
     * @param memberId
     * 不删除本方会议
     */
    public static void deleteByMemberAndTime(int year,int month,int day,int memberId){
        // Both bounds come from DateUtil.getDateStamp divided by 1000. The stamp for day+1 serves
        // as the exclusive upper bound.
        long millis1 = DateUtil.getDateStamp(year,month, day)/1000;
        long millis2 = DateUtil.getDateStamp(year,month, day+1)/1000;
        
        // A row matches in two cases. In the first, it starts at or before the lower bound and
        // ends at or after it. In the second, it starts at or after the lower bound and before the
        // upper bound. With bounds 1000 and 87400, a row from 500 to 2000 matches the first test
        // and a row starting at 5000 matches the second. A row from 100 to 900 matches neither.
        // Rows whose id is still 0 are kept.
        String sql= "delete from "+ScheduleData.TABLE_NAME+" where "
            	+ScheduleColumns.MEMBER_ID+" = "+memberId+
            	" and ((" + ScheduleColumns.START_TIME + " <= "+millis1+
                " and " + ScheduleColumns.END_TIME + " >= "+millis1+" ) or ( "+
            	ScheduleColumns.START_TIME + " >= "+millis1+" and "+ScheduleColumns.START_TIME +" < "+millis2+" ))"+
            	" and "+ScheduleColumns.ID+" != 0";//不删除本方会议
        ScheduleDb.getInstance().delete(sql);
    }
    
    /**
     * 根据年月日查询day数据
     * @param year
     * @param month
     * @param day
     * @param memberId
     * @return
     */
    public static List<ScheduleData> queryByMemberAndTime(int year, int month, int day, int memberId){
        // Uses the same overlap test as deleteByMemberAndTime. Deleting a day therefore removes
        // the rows this query returns for it, except those with id 0, which the delete keeps.
        long millis1 = DateUtil.getDateStamp(year,month, day)/1000;
        long millis2 = DateUtil.getDateStamp(year,month, day+1)/1000;
        // Rows come back in ascending start_time order.
        String sql = "select * from scheduledata where member_id = "+memberId+" and ((start_time <= " + millis1
            + " and end_time >= " + millis1 + " ) or ( start_time >= "+millis1+" and start_time < "+millis2+" ))  order by start_time asc";
        return ScheduleDb.getInstance().queryObjcet(ScheduleData.class,sql);
    }

    /**
     * Runs the whole batch inside one transaction with a savepoint. A null or empty list does
     * nothing.
     */
    public static void updateSchedule(List<ScheduleData> datas){
        ScheduleDb helper = null;
        if(datas !=null && datas.size()> 0){
        	AndroidDatabaseConnection conn=null;
        	Savepoint savePoint=null;
	        try {
	            helper = ScheduleDb.getInstance();
	            Dao dao = helper.getDao(ScheduleData.class);
	            dao.clearObjectCache();
	            SQLiteDatabase db = helper.getWritableDatabase();
	            conn = new AndroidDatabaseConnection(db, true);
	            // Both calls switch off auto-commit on conn, so every write below waits for the
	            // commits after the loop.
	            conn.setAutoCommit(false);
	            dao.setAutoCommit(conn, false);
	            String name = ScheduleData.class.getSimpleName();
	            savePoint = conn.setSavePoint(name);
	            if (datas != null && datas.size() > 0) {
	                for (int i = 0; i < datas.size(); i++) {
	                    ScheduleData data = datas.get(i);
	                    if(!TextUtils.isEmpty(data.getUkey())) {
	                        // Removes the row keyed by ukey followed by 0, the uid a fresh
	                        // instance starts with, before createOrUpdate writes this object under
	                        // its own uid. With ukey abc and uid abc42, row abc0 is deleted and
	                        // row abc42 is created or updated. With uid abc0, the same row is
	                        // deleted and written again. An empty ukey skips the delete.
	                        dao.deleteById(data.getUkey() + 0);
	                    }
	                    dao.createOrUpdate(data);
	                }
	            }
	            // The commits come only after every item has been written, so the list is
	            // committed as a whole.
	            dao.commit(conn);
	            conn.commit(savePoint);
	        }catch (Exception e){
	            // The exception is printed and not rethrown, so callers cannot tell from this
	            // method that the batch failed.
	            e.printStackTrace();
	            try {
	            	if(null != conn){
	            		conn.rollback(savePoint);	
	            		if (savePoint != null) {
	            			// Also end the transaction begun by setAutoCommit(false).
	            			conn.rollback(null);
	            		}
	            	}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
	        }
        }
    }

    /**
     * Loads every row of the table through ScheduleDb. The non-column fields of each object stay
     * at their defaults.
     */
    public static List<ScheduleData> queryAll(){
        return ScheduleDb.getInstance().queryForAll(ScheduleData.class);
    }
}

/*
 * Per-user ORMLite database, opened through BaseDb at version 30, holding ten entity tables in a
 * file named from the current user id and qz id. Headline paging uses two methods.
 * createBathHeadline writes a page of Items with one ItemType link each inside a transaction, and
 * marks the page's last row with moreid when older rows below it may not be cached. queryHeadline
 * reads pages back newest first and stops at such a marker. queryMaxId and updateMorid set and
 * clear the markers.
 */
package com.galnovex.chaoke.base.esn.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.ChannelItem;
import com.galnovex.chaoke.base.esn.vo.ItemType;
import com.galnovex.chaoke.base.esn.vo.Items;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.Memail_Type;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.TalkRecord;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件数据库
 *
 */
public class MailDb extends BaseDb {

	public static final int DATABASE_VERSION = 30;
	
	private static MailDb sInstance;
	
	private MailDb(){
		super(ESNBaseApplication.getContext(),getDBName(),DATABASE_VERSION);
	}

	public static MailDb getInstance(){
		if(sInstance != null) {
			return sInstance;
		}
		
		synchronized (MailDb.class) {
			if(sInstance == null)
				sInstance = new MailDb();
			
			return sInstance;
		}
	}
	
	public static void clearInstance() {
		synchronized(MailDb.class) {
			// The next getInstance builds a new MailDb whose getDBName reads the ids again; for
			// example, user 12 in qz 5 opens "12_5_email.db".
			sInstance = null;
		}
	}
	
	public static String getDBName(){
		return UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_email.db";
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Existing tables are left alone; an SQLException is printed, and the tables after the
			// failing one are not created.
			TableUtils.createTableIfNotExists(connectionSource, ScheduleData.class);
			TableUtils.createTableIfNotExists(connectionSource, ScheduleSharedData.class);
			TableUtils.createTableIfNotExists(connectionSource, Items.class);
			TableUtils.createTableIfNotExists(connectionSource, ChannelItem.class);
			TableUtils.createTableIfNotExists(connectionSource, Memail.class);
			TableUtils.createTableIfNotExists(connectionSource, Memail_Type.class);
			TableUtils.createTableIfNotExists(connectionSource, ItemType.class);
			TableUtils.createTableIfNotExists(connectionSource, TalkRecord.class);
			TableUtils.createTableIfNotExists(connectionSource, TalkMember.class);
			TableUtils.createTableIfNotExists(connectionSource, TopicInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database,ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// dropTable with ignoreErrors true tolerates missing tables; all ten are then rebuilt
		// empty.
		if(newVersion > oldVersion) {
			try {
				TableUtils.dropTable(connectionSource, ScheduleData.class, true);
				TableUtils.dropTable(connectionSource, ScheduleSharedData.class, true);
				TableUtils.dropTable(connectionSource, ItemType.class, true);
				TableUtils.dropTable(connectionSource, Items.class, true);
				TableUtils.dropTable(connectionSource, ChannelItem.class, true);
				TableUtils.dropTable(connectionSource, Memail.class, true);
				TableUtils.dropTable(connectionSource, Memail_Type.class, true);
				TableUtils.dropTable(connectionSource, TalkRecord.class, true);
				TableUtils.dropTable(connectionSource, TalkMember.class, true);
				TableUtils.dropTable(connectionSource, TopicInfo.class, true);
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 取模块最大ID
	 * @param column_id
	 * @param class_id
	 * @param itemid
	 * @param db
	 * @return int
	 */

	private int queryMaxId(int column_id, int class_id, int itemid,SQLiteDatabase db) {
		// Yields the highest cached itemid below the given one for this class and column, or 0 if
		// the query throws; Integer.MAX_VALUE asks for the overall maximum.
		Cursor c = null;
		int max_id = 0;
		if (db == null) {
			db = this.getReadableDatabase();
		}
		
		String sql = "SELECT max(itemid) from ItemType  WHERE class_id="+ class_id+ " and column_id = " + column_id+ " AND itemid<" + itemid;
		try {
			c = db.rawQuery(sql, null);
			c.moveToNext();
			max_id = c.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c!=null) {
				c.close();
			}
		}
		return max_id;
	}

	/**
	 * 重置指定条目的moreid标识
	 * @param class_id
	 * @param itemid
	 * @param db
	 */

	private void updateMorid(int class_id, int itemid,SQLiteDatabase db) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		// moreid -1 means no marker, so queryHeadline no longer stops at this row.
		String sql = "UPDATE    ItemType set moreid=-1 WHERE class_id="+ class_id+ "  AND itemid=" + itemid;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * holder supplies the page list, pageSize, the current marker (morid) and the row whose marker
	 * is cleared (itemid); a null or empty list returns at once.
	 */
	public void createBathHeadline(PageHolder holder,int column_id,int class_id,boolean directflag) {
		if (holder.getDataList() == null 
				|| holder.getDataList().size() == 0)
			return;

		AndroidDatabaseConnection connection=null;
		Savepoint savepoint=null;
		String ssname=holder.getDataList().toString();
		try {
			Dao<Items, Integer> itemsDao = getDao(Items.class);
			Dao<ItemType, String> itemTypeDao = getDao(ItemType.class);
			
			SQLiteDatabase db=getWritableDatabase();
			// Turning auto-commit off opens a transaction; the savepoint lets all the page's
			// writes be undone together.
			connection = new AndroidDatabaseConnection(db, true);
			connection.setAutoCommit(false);
			itemsDao.setAutoCommit(connection, false);
			savepoint=connection.setSavePoint(ssname);
			//更新moreId
			if(holder.getItemid()>0 || holder.getMorid()>-1){
				updateMorid(class_id,holder.getItemid(),db);
			}
			//判断是否取下拉最新数据
			if(directflag){
				holder.setMorid(queryMaxId(column_id,class_id,Integer.MAX_VALUE,db));
			}
			
			int itemid=0;
			int max_id=0;
			for (int index = 0; index < holder.getDataList().size(); index++) {

				ItemType itemTypeTmp=new ItemType();
				Items itemsTmp =holder.getDataList().get(index);
				// The id concatenates class_id and the item id as text; for example, class 3 and
				// item 57 give "357".
				itemTypeTmp.setId(class_id+""+itemsTmp.getId());
				itemTypeTmp.setClass_id(class_id);
				itemTypeTmp.setColumn_id(column_id);
				itemTypeTmp.setItemid(Integer.valueOf(itemsTmp.getId()));
				
				// Only a full page's last item is checked. For example, with ids 100 down to 91
				// and morid 80, item 91 is above the marker, so older rows may be missing and it
				// gets moreid set to the highest cached itemid below 91. If the last id is at or
				// below the marker, the loop ends without writing that item.
				if (holder.getDataList().size()>=holder.pageSize&&index==holder.getDataList().size()-1) {
					itemid=Integer.valueOf(itemsTmp.getId());
					if(itemid>holder.getMorid()){
						//表明该类有数据库未缓存，标识在最后一条数据上
						max_id=queryMaxId(column_id,class_id,itemid,db);
						holder.setMorid(max_id);
						itemTypeTmp.setMoreid(max_id);
					}else{
						break;
					}
				}
				itemTypeDao.createOrUpdate(itemTypeTmp);
				itemsDao.createOrUpdate(itemsTmp);
			}
			itemsDao.commit(connection);
			connection.commit(savepoint);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (connection != null) {
					connection.rollback(savepoint);
					if (savepoint != null) {
						// Also end the transaction begun by setAutoCommit(false).
						connection.rollback(null);
					}
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取缓存数据
	 * @param holder
	 * @param class_id
	 * @param column_id
	 * @return PageHolder
	 */
	public PageHolder queryHeadline(PageHolder holder,int class_id,int column_id) {
		// Takes up to 10 rows for this class and column with ids below holder's max_id, newest
		// first; selecting ft.moreid lets each Items carry its link's marker.
		String sql = "select f.*,ft.moreid  from Items f,ItemType ft where "
				+ "f.id=ft.itemid and ft.class_id=" + class_id+" and ft.column_id = " + column_id+" and f.id<" + holder.getMax_id() 
				+ " order by f.id desc limit 0,10";
		List<Items> nl=new ArrayList<Items>();
		List<Items> ntemp=queryObjcet(Items.class,sql);
		if(ntemp!=null&&ntemp.size()>0){
			// Keeps rows up to and including the first marked one; for example, ids 50 to 41 with
			// moreid 30 on 47 give 50, 49, 48, 47.
			for (int index = 0; index < ntemp.size(); index++) {
				Items itemTmp = ntemp.get(index);
				nl.add(itemTmp);
				if(itemTmp.getMoreid()>-1){
					break;
				}
			}
		}
		
		// The last kept row becomes the new upper bound, so the next call continues below it; in
		// the example above max_id becomes 47 and morid becomes 30.
		if(nl.size()>0){
			Items itemsTmp=nl.get(nl.size() -1);
			holder.setMorid(itemsTmp.getMoreid());
			holder.setItemid(itemsTmp.getId());
			holder.setMax_id(itemsTmp.getId());
			holder.setDataList(nl);
		}else{
			// With no rows, the list is emptied while the holder's ids stay as they were.
			holder.getDataList().clear();
		}
		return holder;
		
	}
	
}

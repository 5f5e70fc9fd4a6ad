/*
 * Reads to-do rows for the current session user from the to-do table's content URI and turns them
 * into YYTodoItem objects or a count. getTodoItems chooses one of eight query forms from three
 * switches: whether doneStatus is 1, whether typeName is given, and whether offset is
 * non-negative. getUnReadTodo counts rows that are both undone and unread. Both methods swallow
 * every exception and close the cursor in finally, so a failed query gives an empty list or zero
 * instead of an error.
 */
package com.galnovex.sns.im.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.TodoCenterDBTable;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;

import java.util.ArrayList;
import java.util.List;

public class YYIMDBUtil {
	
	/**
	 * An empty or null typeName drops the type filter, and a negative offset drops paging so every
	 * matching row is returned. Paging is appended to the sort order as "limit offset,limit". For
	 * example, offset 20 and limit 10 give "createTime DESC limit 20,10", which returns the 21st
	 * to 30th newest rows. Every query form filters by the full user id taken from the session at
	 * call time.
	 */
	public static List<YYTodoItem> getTodoItems(String typeName,int doneStatus,int offset,int limit){
		Cursor cursor = null;
		List<YYTodoItem> list = new ArrayList<YYTodoItem>();
		try {
			// done items also include ignored ones (status 11)
			if(doneStatus == 1){
				if(TextUtils.isEmpty(typeName)){
					if(offset>=0){
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and ( doneStatus =? or doneStatus=?)", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(doneStatus),String.valueOf(11) }, "createTime DESC limit "+String.valueOf(offset)+","+String.valueOf(limit));	
					}else{
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and ( doneStatus =? or doneStatus=?)", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(doneStatus),String.valueOf(11) }, "createTime DESC ");
					}
			    	
				}else{
					if(offset>=0){
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and typeName =? and ( doneStatus =? or doneStatus=?)", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(),typeName, String.valueOf(doneStatus),String.valueOf(11) }, "createTime DESC limit "+String.valueOf(offset)+","+String.valueOf(limit));	
					}else{
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and typeName =? and ( doneStatus =? or doneStatus=?)", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(),typeName, String.valueOf(doneStatus),String.valueOf(11) }, "createTime DESC ");	
					}
				}
			}else{
				if(TextUtils.isEmpty(typeName)){
					if(offset>=0){
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and doneStatus =?", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(doneStatus) }, "createTime DESC limit "+String.valueOf(offset)+","+String.valueOf(limit));	
					}else{
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and doneStatus =?", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(doneStatus) }, "createTime DESC ");
					}
				}else{
					if(offset>=0){
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and typeName =? and doneStatus =?", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(), typeName ,String.valueOf(doneStatus) }, "createTime DESC limit "+String.valueOf(offset)+","+String.valueOf(limit));	
					}else{
						cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and typeName =? and doneStatus =?", 
								new String[] { YYIMSessionManager.getInstance().getFullUserId(),typeName ,String.valueOf(doneStatus) }, "createTime DESC ");
					}
				}
			}
			
	        // If the query returned null, this line throws a NullPointerException that the empty
	        // catch absorbs, so the caller gets an empty list. If a row fails partway through, the
	        // items built before it stay in the list.
	        while (cursor.moveToNext()) {  
	        	YYTodoItem item = new YYTodoItem(cursor);
	        	list.add(item);
	        }  
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Counts rows where doneStatus is 0 and readStatus is 0 by stepping through the whole cursor
	 * one row at a time. It returns 0 when the query or the iteration throws.
	 */
	public static int getUnReadTodo(){
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,TodoCenterDBTable.ALL_COLUMNS , "userId =? and doneStatus =? and readStatus =?", 
					new String[] { YYIMSessionManager.getInstance().getFullUserId() , String.valueOf(0) ,String.valueOf(0)}, "createTime DESC ");
			
			 while (cursor.moveToNext()) {  
				 count++;
			 } 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}
		return count;
	}
}

package com.selrivo.youpu.micromail.biz.draftmail;

import android.database.DatabaseUtils;

import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.vo.Memail;

public class MailStatusDao {

	/**
	 * 更新
	 */
	public static void createOrUpdate2(Memail vo) {
		MailDb.getInstance().createOrUpdate(vo);
	}

	/**
	 * A null emailId produces id = null, which SQL matches to no row, so nothing changes.
	 */
	public static void markRead(String emailId) {
		// the id is quoted as an SQL literal so it cannot alter the statement
		String sql = "UPDATE Memail SET has_read=1 "
				+ "WHERE id =" + (emailId == null ? "null" : DatabaseUtils.sqlEscapeString(emailId));
		MailDb.getInstance().execSQL(sql);
	}

	/**
	 * 
	 * @param id
	 *            mailId
	 * @param viewed
	 *            是否已阅的状态
	 */
	public static void updateViewState(int id, boolean viewed) {
		// id is an int, so it goes into the SQL without quoting. The two updates run as separate
		// statements.
		String sql = "UPDATE Memail SET has_view = "
				+ (viewed ? 0 : 1) + " WHERE id = " + id;
		MailDb.getInstance().execSQL(sql);

		int type = viewed ? 4 : 0;
		sql = "UPDATE Memail_Type SET memail_type = " + type
				+ " WHERE email_id = " + id;
		MailDb.getInstance().execSQL(sql);
	}
}

/*
 * Wraps one xUtils DbManager for the local mail database, with helpers for messages (EmailTable),
 * contacts (EmailContact) and account credentials (EmailUsersTable). Most message and contact
 * queries filter on the current account address from MailApp.info. The credential queries filter
 * on the logged-in user from UserInfoManager. Most methods catch database exceptions, print them,
 * and fall back to an empty list, zero, null, false or true, so a failure looks like missing data
 * to the caller. getInstance hands out a shared helper, which dropEmailTable clears so the next
 * call builds a new one.
 */
package com.galnovex.email.db;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MailDBHelper {
    private static final String DB_NAME = "unify.app.mail.db";
    private DbManager dbManager;
    /**
     * Set back to null by dropEmailTable. The constructor is public, so callers can also create
     * separate helpers, each calling x.getDb with the same configuration.
     */
    private static MailDBHelper instance = null;

    public static MailDBHelper getInstance() {
        if (instance == null) {
            instance = new MailDBHelper();
        }
        return instance;
    }

    public MailDBHelper() {
        init();
    }

    private void init() {
        // Version 3. When an older stored version is opened, onUpgrade drops only the email_users
        // table, and the email and contact tables keep their rows.
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(3).setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            db.dropTable(EmailUsersTable.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });

        dbManager = x.getDb(config);
    }


    /**
     * 保存邮件列表
     *
     * @param mList
     */
    public void saveEmailList(List<EmailTable> mList) {
        // Each entry is checked against the database before it is saved. If the list holds two
        // entries with one messageId, the first is inserted and the second is found by isInLocal
        // and skipped. Null entries are skipped, and a null list throws.
        for (EmailTable email : mList) {
            if (email != null && !isInLocal(email.getMessageId())) {
                saveEmail(email);
            }

        }

    }

    /**
     * 保存或更新单封邮件
     *
     * @param email
     */
    public void saveOrUpdateEmail(EmailTable email) {
        try {
            dbManager.saveOrUpdate(email);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新单封邮件
     *
     * @param email
     */
    public void updateEmialTable(EmailTable email) {
        try {
            dbManager.update(email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存单个邮件
     *
     * @param email
     */
    public void saveEmail(EmailTable email) {
        try {
            // Stamps the owning account so the account-filtered queries find the row later. If
            // MailApp.info is null, the exception is caught and nothing is saved.
            email.setEmailUserName(MailApp.info.getFromAddress());
            dbManager.save(email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定类型的邮件
     *
     * @param type
     * @return
     */
    public List<EmailTable> getEmailByType(int type) {
        List<EmailTable> mList = new ArrayList<>();
        try {
            // Matches the type across all accounts, and here isReaded is sorted descending, the
            // reverse of the paged overload. On failure the initial empty list is returned.
            mList = dbManager.selector(EmailTable.class).where("type", "=", type).orderBy("sendDate", true).orderBy("isReaded", true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Pages are 1-based: page 3 with size 20 gives offset 40, which is rows 41 to 60 of the
     * current account's messages of this type. Newer dates come first, and unread rows (false)
     * come before read ones when dates are equal.
     */
    public List<EmailTable> getEmailByType(int type, int page, int size) {
        List<EmailTable> result;
        try {
            result = dbManager.selector(EmailTable.class)
                    .where("type", "=", type)
                    .and("emailUserName", "=", MailApp.info.getFromAddress())
                    .limit(size)
                    .offset((page - 1) * size)
                    .orderBy("sendDate", true)
                    .orderBy("isReaded", false)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        // Never returns null: both a failed query and a null findAll result become an empty list.
        return result == null ? new ArrayList<EmailTable>() : result;
    }

    public void deleteEmailById(String id) {
        try {
            // Matches messageId alone, so the message is removed under every account that stored
            // it.
            dbManager.delete(EmailTable.class, WhereBuilder.b("messageId", "=", id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空邮件表数据时也清空联系人表
     */

    public void dropEmailTable() {
        try {
            // Deletes all rows but keeps the table, then clears contacts. instance is only reset
            // when this first delete does not throw.
            dbManager.delete(EmailTable.class);
            dropEmailContactTable();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isLocalEmpty() {
        try {
            // Looks for any type 1 row across all accounts. A failed query counts as empty.
            return dbManager.selector(EmailTable.class).where("type", "=", 1).findFirst() == null;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isLocalEmptyFromUser() {
        try {

            // A null MailApp.info returns true before any query runs.
            return MailApp.info == null || dbManager.selector(EmailTable.class).where("type", "=", 1).and("emailUserName", "=", MailApp.info.getFromAddress()).findFirst() == null;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 根据邮件的类型获取邮件的数量
     *
     * @param type
     * @return
     */

    public int getEmailCountByType(int type) {
        int count = 0;
        try {
            // Loads every matching row and returns the list size. The result is 0 when the query
            // fails or returns null.
            List<EmailTable> mList = dbManager.selector(EmailTable.class).where("type", "=", type)
                    .and("emailUserName", "=", MailApp.info.getFromAddress()).findAll();
            if (mList != null) {
                count = mList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取未读邮件的数量
     *
     * @return
     */

    public int getUnReadCount() {
        int count = 0;
        try {
            List<EmailTable> mList = dbManager.selector(EmailTable.class).where("type", "=", 1)
                    .and("emailUserName", "=", MailApp.info.getFromAddress()).and("isReaded", "=", false).findAll();
            if (mList != null) {
                count = mList.size();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取已发送邮件的数量
     *
     * @return
     */

    public int getSendEmailCount() {
        int count = 0;
        try {
            // Counts type 4 rows across all accounts.
            List<EmailTable> mList = dbManager.selector(EmailTable.class).where("type", "=", 4).findAll();
            if (mList != null) {
                count = mList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 判断本地是否有该邮件
     *
     * @param messageId
     * @return
     */
    public boolean isInLocal(String messageId) {
        try {
            EmailTable email = dbManager.selector(EmailTable.class).where("messageId", "=", messageId)
                    .and("emailUserName", "=", MailApp.info.getFromAddress()).findFirst();
            // A stored row with an empty messageId counts as absent. A failed query also gives
            // false, so saveEmailList would then insert.
            if (email != null && !StringUtils.isNullOrEmpty(email.getMessageId())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public EmailTable getEmailById(String messageId) {
        EmailTable email = null;
        try {
            email = dbManager.selector(EmailTable.class).where("messageId", "=", messageId)
                    .and("emailUserName", "=", MailApp.info.getFromAddress()).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return email;
    }

    /**
     * 获取所有的EmailTable对象
     *
     * @return
     */
    public List<EmailTable> getAllEmailTable() {
        List<EmailTable> mList = new ArrayList<>();
        try {
            mList = dbManager.selector(EmailTable.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /***
     * 获取数据库中最后一封邮件的id
     * @return
     */
    public int getLastEmailTableId() {
        // Needs at least one row, since an empty list makes get(-1) throw. "Last" is the final row
        // findAll returned, with no ordering requested.
        List<EmailTable> emails = getAllEmailTable();
        return emails.get(emails.size() - 1).getId();

    }


    /********************************************
     * 邮件联系人表数据库操作
     ****************************************************************/
    /**
     * 保存或更新单个联系人
     *
     * @param contact
     */
    public void saveOrUpdateContact(EmailContact contact) {
        try {
            dbManager.saveOrUpdate(contact);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存单个联系人
     *
     * @param contact
     */
    public void saveContact(EmailContact contact) {
        try {
            dbManager.save(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的联系人
     *
     * @return
     */
    public List<EmailContact> getAllContact() {
        List<EmailContact> mList = new ArrayList<>();
        try {
            // Returns only the current account's contacts, or the initial empty list on failure.
            mList = dbManager.selector(EmailContact.class).where("emailUserName", "=", MailApp.info.getFromAddress()).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    public void deleteContact(EmailContact contact) {
        try {
            dbManager.delete(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dropEmailContactTable() {
        try {
            dbManager.delete(EmailContact.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savaEmailContactList(List<EmailContact> contactList) {

        for (EmailContact contact : contactList
                ) {
            // The lookup is limited to the current account. A matching email reuses that row's id,
            // so update overwrites it instead of inserting a duplicate.
            EmailContact c = null;
            // If the lookup throws, c stays null and the contact goes through saveOrUpdateContact.
            try {
                c = dbManager.selector(EmailContact.class).where("email", "=", contact.getEmail())
                        .and("emailUserName", "=", MailApp.info.getFromAddress()).findFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c == null) {
                saveOrUpdateContact(contact);

            } else {
                contact.setId(c.getId());
                MailDBHelper.getInstance().updateContact(contact);
            }
        }

    }

    public EmailContact getEmailContactByEmail(String email) {
        EmailContact contact = null;
        try {
            // Unlike the lookup in savaEmailContactList, this matches the address across all
            // accounts and returns the first match or null.
            contact = dbManager.selector(EmailContact.class).where("email", "=", email).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contact;
    }

    public void updateContact(EmailContact contact) {
        try {
            dbManager.update(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /********************************************
     * 邮件用户表数据库操作
     ****************************************************************/
    /**
     * 保存用户信息
     *
     * @param userInfoTable
     */
    public void saveEmailUserInfo(EmailUsersTable userInfoTable) {
        try {
            dbManager.save(userInfoTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户信息
     *
     * @param userInfoTable
     */
    public void updateUserInfo(EmailUsersTable userInfoTable) {
        try {
            dbManager.update(userInfoTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户信息
     *
     * @param userInfoTable
     */
    public void deleteUserInfo(EmailUsersTable userInfoTable) {
        try {
            dbManager.delete(userInfoTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存或更新用户信息
     *
     * @param userName
     * @param password
     */
    public void saveOrUpdateUserInfo(String userName, String password) {
        // The credentials row is keyed by the login's qz instance id plus the current user id.
        // Both branches write the same fields, and setPassword encodes the password before it is
        // stored.
        String qzId = String.valueOf(UserInfoManager.getInstance().getLoginInfo().getQz_instance_id());
        if (!StringUtils.isNullOrEmpty(qzId)) {
            EmailUsersTable userTable = MailDBHelper.getInstance().getEmailUserInfoByQZ(qzId);
            if (userTable == null) {
                userTable = new EmailUsersTable();
                userTable.setQz_id(qzId);
                userTable.setUserName(userName);
                userTable.setPassword(password);
                userTable.setUserId(UserInfoManager.getInstance().getMuserId());
                saveEmailUserInfo(userTable);

            } else {
                userTable.setQz_id(qzId);
                userTable.setUserName(userName);
                userTable.setPassword(password);
                userTable.setUserId(UserInfoManager.getInstance().getMuserId());
                updateUserInfo(userTable);
            }
        }

    }

    public EmailUsersTable getEmailUserInfo() {

        // Returns null when no credentials are stored for the current login or when the query
        // fails.
        return getEmailUserInfoByQZ(String.valueOf(UserInfoManager.getInstance().getLoginInfo().getQz_instance_id()));
    }

    public EmailUsersTable getEmailUserInfoByQZ(String qzId) {
        EmailUsersTable user = null;
        try {
            user = dbManager.selector(EmailUsersTable.class).where("qz_id", "=", qzId)
                    .and("user_id", "=", UserInfoManager.getInstance().getMuserId()).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public void dropEmailUsersTable() {
        try {
            // Removes every credentials row, for all qz ids and users.
            dbManager.delete(EmailUsersTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

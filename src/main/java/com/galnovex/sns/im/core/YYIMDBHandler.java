/*
 * Routes database work for the IM content providers to per-table handlers. Each table object is
 * registered under a content-provider authority, and insert, update, query and delete pick the
 * handler by the Uri's authority. Schema creation, upgrade and the overall version are computed
 * across all registered tables. Writes are skipped while JUMPManager is not initialised.
 * Transactions run against the writable database of the shared open helper, either on the caller's
 * thread or on a background pool.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galnovex.sns.im.db.BannedBlackListDBTable;
import com.galnovex.sns.im.db.BannedWhiteListDBTable;
import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;
import com.galnovex.sns.im.db.CalendarDBTable;
import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.ChatGroupTagDBTable;
import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.db.CombineMessageDBTable;
import com.galnovex.sns.im.db.FileDBTable;
import com.galnovex.sns.im.db.FileHttpDBTable;
import com.galnovex.sns.im.db.MessageAppExtraDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.MucMessageReadStateDBTable;
import com.galnovex.sns.im.db.NetMeetingRecordDBTable;
import com.galnovex.sns.im.db.OrgStructDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.PubAccountMenuDBTable;
import com.galnovex.sns.im.db.PubAccountTagDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.db.RosterInviteDBTable;
import com.galnovex.sns.im.db.RosterTagDBTable;
import com.galnovex.sns.im.db.TodoCenterDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.db.UserTagDBTable;
import com.galnovex.sns.im.db.YYIMDBTable;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.ThreadPoolManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

public class YYIMDBHandler {

    private static final String TAG = YYIMDBHandler.class.getSimpleName();

    private static YYIMDBHandler instance = new YYIMDBHandler();

    /**
     * Keyed by authority string; put replaces any table already registered under the same
     * authority.
     */
    private Hashtable<String, YYIMDBTable> providers = new Hashtable<String, YYIMDBTable>();

    private ExecutorService pool;

    private YYIMDBHandler() {
        super();
        // Used only by excuteTransaction, to run transactions off the caller's thread.
        pool = ThreadPoolManager.newThreadPool(YYIMDBHandler.class.getSimpleName(), 0, 1);
        // Registration runs in the constructor of the eagerly created instance, so every authority
        // is present by the time getInstance first returns.
        registerProviders();
    }

    public synchronized static YYIMDBHandler getInstance() {
        return instance;
    }

    /**
     * 注册Table
     */
    private void registerProviders() {
        addTable("com.galnovex.sns.im.provider.Chats", new MessageDBTable());
        addTable("com.galnovex.sns.im.provider.File", new FileDBTable());
        addTable("com.galnovex.sns.im.provider.Member", new ChatGroupMemberDBTable());
        addTable("com.galnovex.sns.im.provider.chatgroup", new ChatGroupDBTable());
        addTable("com.galnovex.sns.im.provider.Roster", new RosterDBTable());
        addTable("com.galnovex.sns.im.provider.user", new UserDBTable());
        addTable("com.galnovex.sns.im.provider.RosterInvite", new RosterInviteDBTable());
        addTable("com.galnovex.sns.im.provider.ChatExtra", new ChatExtraDBTable());
        addTable("com.galnovex.sns.im.provider.ChatGroupExtra", new ChatGroupExtraDBTable());
        addTable("com.galnovex.sns.im.provider.PubAccount", new PubAccountDBTable());
        addTable("com.galnovex.sns.im.provider.Struct", new OrgStructDBTable());
        addTable("com.galnovex.sns.im.provider.CloudFile", new CloudFileDBTable());
        addTable("com.galnovex.sns.im.provider.FileHttp", new FileHttpDBTable());
        addTable("com.galnovex.sns.im.provider.recentChats", new RecentMessageDBTable());
        addTable("com.galnovex.sns.im.provider.netmeeting_record", new NetMeetingRecordDBTable());
        addTable("com.galnovex.sns.im.provider.calendar", new CalendarDBTable());
        addTable("com.galnovex.sns.im.provider.user.tag", new UserTagDBTable());
        addTable("com.galnovex.sns.im.provider.roster.tag", new RosterTagDBTable());
        addTable("com.galnovex.sns.im.provider.chatgroup.tag", new ChatGroupTagDBTable());
        addTable("com.galnovex.sns.im.provider.pubaccount.tag", new PubAccountTagDBTable());
        addTable("com.galnovex.sns.im.provider.pubaccount.menu", new PubAccountMenuDBTable());
        addTable("com.galnovex.sns.im.provider.muc.readstate", new MucMessageReadStateDBTable());
        addTable("com.galnovex.sns.im.provider.combinemessage", new CombineMessageDBTable());
        addTable("com.galnovex.sns.im.provider.todocenter", new TodoCenterDBTable());
        addTable("com.galnovex.sns.im.provider.message_app_extra", new MessageAppExtraDBTable());
        addTable("com.galnovex.sns.im.provider.bannedblacklist", new BannedBlackListDBTable());
        addTable("com.galnovex.sns.im.provider.bannedwhitelist", new BannedWhiteListDBTable());
    }

    /**
     * onCreate, onUpgrade and getMaxDbVersion only reach tables that are registered at the moment
     * they run.
     */
    public void addTable(String authority, YYIMDBTable provider) {
        providers.put(authority, provider);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table receives the same old and new versions and decides for itself what to
        // change; Hashtable enumeration order is unspecified, so no table may rely on another
        // having upgraded first.
        Enumeration<YYIMDBTable> dps = providers.elements();
        while (dps.hasMoreElements()) {
            YYIMDBTable tb = dps.nextElement();
            tb.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void onCreate(SQLiteDatabase db) {
        Enumeration<YYIMDBTable> dps = providers.elements();
        while (dps.hasMoreElements()) {
            YYIMDBTable tb = dps.nextElement();
            tb.onCreate(db);
        }
    }

    public int getMaxDbVersion() {
        int dbVersion = 0;
        Enumeration<YYIMDBTable> dps = providers.elements();
        while (dps.hasMoreElements()) {
            YYIMDBTable tb = dps.nextElement();
            // Keeps the largest version seen; tables at 3, 5 and 2 give 5, and an empty registry
            // gives 0.
            dbVersion = tb.getDbVersion() > dbVersion ? tb.getDbVersion() : dbVersion;
        }
        return dbVersion;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri fileUri = null;
        try {
            // The authority must be registered: for an unknown one providers.get returns null and
            // the call throws, which here is caught and logged like any other insert failure.
            if (JUMPManager.isInited()) {
                fileUri = providers.get(uri.getAuthority()).insert(uri, values);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, uri.getAuthority(), e);
        }
        // Null when JUMPManager is not initialised or the insert threw.
        return fileUri;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (JUMPManager.isInited()) {
            return providers.get(uri.getAuthority()).update(uri, values, selection, selectionArgs);
        } else {
            // -1 means nothing was attempted because JUMPManager is not initialised; unlike
            // insert, exceptions from the table reach the caller.
            return -1;
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads are neither gated on JUMPManager nor wrapped in try/catch, so an unregistered
        // authority throws here.
        return providers.get(uri.getAuthority()).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (JUMPManager.isInited()) {
            return providers.get(uri.getAuthority()).delete(uri, selection, selectionArgs);
        } else {
            return -1;
        }
    }

    /**
     * 开启事务
     */
    public void excuteTransaction(final Runnable runnable) {
        // Returns at once and the work runs later on the pool, so the caller learns neither of
        // failures nor of when the commit happened.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    excuteTransactionSync(runnable);
                } catch (Exception e) {
                    // Already logged by excuteTransactionSync before it rethrew.
                }
            }
        });
    }

    public void excuteTransactionSync(Runnable runnable) {
        final SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance().getAppContext()).getWritableDatabase();
        // Non-exclusive mode starts the transaction in IMMEDIATE mode, taking the write lock at
        // once while, with write-ahead logging, other connections can still read.
        db.beginTransactionNonExclusive();
        try {
            // When JUMPManager is not initialised the runnable is skipped, but the empty
            // transaction is still marked successful and committed.
            if (JUMPManager.isInited()) {
                runnable.run();
            }
            // Reached only when the runnable returns normally; if it throws, this line is skipped
            // and endTransaction rolls the work back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            // Rethrown after logging so a synchronous caller sees the failure; the runnable can
            // throw only unchecked exceptions, so no throws clause is needed.
            throw e;
        } finally {
            try {
                // The finally block closes the transaction begun above; a failure here is logged
                // instead of thrown, so it cannot replace an exception coming from the runnable.
                db.endTransaction();
            } catch (Exception e) {
                YYIMLogger.d(TAG, e);
            }
        }
    }
}

package com.galnovex.sns.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYCloudFile;

/**
 * The IM database of the logged-in user: one file per account, its tables made by YYIMDBHandler.
 */
public class BaseSqLiteOpenHelper extends SQLiteOpenHelper {

    /** Schema of the cloud file table. */
    public static final String TABLE_CREATE_CLOUD_FILE = "CREATE TABLE IF NOT EXISTS cloud_file (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + YYCloudFile.UUID + " TEXT"
            + ", " + YYCloudFile.ISDIR + " TEXT"
            + ", " + YYCloudFile.CREATOR + " TEXT"
            + ", " + YYCloudFile.NAME + " TEXT"
            + ", " + YYCloudFile.ID + " TEXT"
            + ", " + YYCloudFile.PARENTDIRID + " TEXT"
            + ", " + YYCloudFile.DOWNLOADCOUNTS + " TEXT"
            + ", " + YYCloudFile.SIZE + " TEXT"
            + ", " + YYCloudFile.MODIFY_DATE + " TEXT"
            + ", " + YYCloudFile.PARENT_OWNER + " TEXT"
            + ", " + YYCloudFile.CREATORDATE + " TEXT"
            + ", " + YYCloudFile.LOCAL_PATH + " TEXT"
            + ");";

    private static BaseSqLiteOpenHelper instance;

    private final String account;

    private BaseSqLiteOpenHelper(Context context, String account) {
        super(context.getApplicationContext(), "yyim_" + account + ".db", null,
                Math.max(1, YYIMDBHandler.getInstance().getMaxDbVersion()));
        this.account = account;
    }

    public static synchronized BaseSqLiteOpenHelper getInstance(Context context) {
        String account = YYIMSessionManager.getInstance().getAccount();
        if (account == null) {
            account = "";
        }
        if (instance == null || !instance.account.equals(account)) {
            if (instance != null) {
                instance.close();
            }
            instance = new BaseSqLiteOpenHelper(context, account);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        YYIMDBHandler.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        YYIMDBHandler.getInstance().onUpgrade(db, oldVersion, newVersion);
    }
}

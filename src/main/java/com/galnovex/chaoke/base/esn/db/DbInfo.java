package com.galnovex.chaoke.base.esn.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local database of replies (reply_table), their files (file_table) and the drafts of
 * unsent posts (job_state_draft); DbSQLiteOpenHelper makes the tables. A reply belongs to the
 * item given by relative_id and relative_type (16 for a feed).
 */
public class DbInfo {

    private static DbSQLiteOpenHelper sHelper;

    public interface ESNBaseColumns extends BaseColumns {
    }

    public interface UploadColumns {
    }

    /** One file per user and space, like the feed database. */
    public static String getDBName() {
        return UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_esn_db";
    }

    /** Drops the open helper: the next use opens the database of the current user and space. */
    public static synchronized void clear() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
    }

    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new DbSQLiteOpenHelper(ESNBaseApplication.getContext());
        }
        return sHelper.getWritableDatabase();
    }

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    public static class Reply {

        private static final String TABLE = "reply_table";
        private static final String OF_ITEM = "relative_id = ? and relative_type = ?";

        /** The largest stored reply id below maxId, or 0. */
        public static int getMaxId(int relativeId, int relativeType, int maxId) {
            Cursor c = db().rawQuery("select max(rid) from " + TABLE + " where " + OF_ITEM + " and rid < ?",
                    args(relativeId, relativeType, maxId));
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }

        /** Up to count replies below maxId and not newer than startTime, newest first. */
        public static List<ReplyData> queryReplyList(int relativeId, int relativeType, int maxId, long startTime, int count) {
            List<ReplyData> list = new ArrayList<ReplyData>();
            Cursor c = db().rawQuery("select * from " + TABLE + " where " + OF_ITEM
                            + " and rid < ? and created <= ? order by created desc, rid desc limit ?",
                    args(relativeId, relativeType, maxId, startTime, count));
            try {
                while (c.moveToNext()) {
                    ReplyData r = new ReplyData();
                    r.setId(c.getInt(c.getColumnIndex("rid")));
                    r.setuKey(c.getString(c.getColumnIndex("ukey")));
                    r.setMuid(c.getInt(c.getColumnIndex("muid")));
                    r.setUid(c.getInt(c.getColumnIndex("uid")));
                    r.setUname(c.getString(c.getColumnIndex("uname")));
                    r.setAvatar(c.getString(c.getColumnIndex("avatar")));
                    r.setClientType(c.getInt(c.getColumnIndex("client_type")));
                    r.setContent(c.getString(c.getColumnIndex("content")));
                    r.setPraise(c.getInt(c.getColumnIndex("praise")));
                    r.setPraiseNum(c.getInt(c.getColumnIndex("praisenum")));
                    r.setCreated(c.getLong(c.getColumnIndex("created")));
                    r.setPrid(c.getInt(c.getColumnIndex("parent_id")));
                    r.setIsLocal(c.getInt(c.getColumnIndex("is_local")));
                    r.setStatus(c.getInt(c.getColumnIndex("send_status")));
                    r.setMoreId(c.getInt(c.getColumnIndex("more_id")));
                    r.setFiles(File.queryFiles(r.getId(), r.getuKey()));
                    list.add(r);
                }
            } finally {
                c.close();
            }
            return list;
        }

        /** A reply written here (before the server has it), with its files. */
        public static void insertReply(int relativeId, int relativeType, ReplyData reply) {
            db().insertWithOnConflict(TABLE, null, values(relativeId, relativeType, reply), SQLiteDatabase.CONFLICT_REPLACE);
            File.insertFiles(relativeId, relativeType, reply);
        }

        public static void batchInsertReply(int relativeId, int relativeType, List<ReplyData> replies) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (ReplyData reply : replies) {
                    db.insertWithOnConflict(TABLE, null, values(relativeId, relativeType, reply), SQLiteDatabase.CONFLICT_REPLACE);
                    db.delete(File.TABLE, "rid = ? and ukey = ?", args(reply.getId(), reply.getuKey() == null ? "" : reply.getuKey()));
                    File.insertFiles(relativeId, relativeType, reply);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** Stores the praise state of the given replies. */
        public static void batchUpdateReplyState(int relativeId, int relativeType, List<ReplyData> replies) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (ReplyData reply : replies) {
                    ContentValues v = new ContentValues();
                    v.put("praise", reply.getPraise());
                    v.put("praisenum", reply.getPraiseNum());
                    db.update(TABLE, v, OF_ITEM + " and rid = ?", args(relativeId, relativeType, reply.getId()));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public static void updateReplyPraise(int rid, int praise, int praiseNum) {
            ContentValues v = new ContentValues();
            v.put("praise", praise);
            v.put("praisenum", praiseNum);
            db().update(TABLE, v, "rid = ?", args(rid));
        }

        /** The replies older than the one with id rid have been loaded: it no longer marks a gap. */
        public static void updateReply(int relativeId, int relativeType, int rid) {
            ContentValues v = new ContentValues();
            v.put("more_id", -1);
            db().update(TABLE, v, OF_ITEM + " and rid = ?", args(relativeId, relativeType, rid));
        }

        /** The local reply ukey was sent: it takes the server's id and the given send status. */
        public static void updateReplySendStatus(String ukey, int rid, int sendStatus) {
            ContentValues v = new ContentValues();
            v.put("rid", rid);
            v.put("send_status", sendStatus);
            v.put("is_local", 0);
            db().update(TABLE, v, "ukey = ?", args(ukey));
        }

        /** As updateReplySendStatus(ukey, rid, sendStatus), for the item's reply; its files follow. */
        public static void updateReplySendStatus(int relativeId, int relativeType, String ukey, int rid, int sendStatus, int fileId) {
            ContentValues v = new ContentValues();
            v.put("rid", rid);
            v.put("send_status", sendStatus);
            v.put("is_local", 0);
            db().update(TABLE, v, OF_ITEM + " and ukey = ?", args(relativeId, relativeType, ukey));
            File.updateFiles(fileId, rid, ukey);
        }

        public static void deleteReply(String ukey) {
            db().delete(TABLE, "ukey = ?", args(ukey));
            db().delete(File.TABLE, "ukey = ?", args(ukey));
        }

        public static void deleteReply(int relativeId, int relativeType, int rid, String ukey) {
            if (ukey == null) {
                db().delete(TABLE, OF_ITEM + " and rid = ?", args(relativeId, relativeType, rid));
            } else {
                db().delete(TABLE, OF_ITEM + " and rid = ? and ukey = ?", args(relativeId, relativeType, rid, ukey));
            }
        }

        private static ContentValues values(int relativeId, int relativeType, ReplyData reply) {
            ContentValues v = new ContentValues();
            v.put("rid", reply.getId());
            v.put("ukey", reply.getuKey() == null ? "" : reply.getuKey());
            v.put("muid", reply.getMuid());
            v.put("uid", reply.getUid());
            v.put("uname", reply.getUname());
            v.put("avatar", reply.getAvatar());
            v.put("client_type", reply.getClientType());
            v.put("content", reply.getContent());
            v.put("praise", reply.getPraise());
            v.put("praisenum", reply.getPraiseNum());
            v.put("created", reply.getCreated());
            v.put("relative_id", relativeId);
            v.put("relative_type", relativeType);
            v.put("parent_id", reply.getPrid());
            v.put("is_local", reply.getIsLocal());
            v.put("send_status", reply.getStatus());
            v.put("more_id", reply.getMoreId());
            return v;
        }
    }

    public static class File {

        private static final String TABLE = "file_table";

        /** The id of the last stored file, or 0. */
        public static int getMaxId() {
            Cursor c = db().rawQuery("select max(" + BaseColumns._ID + ") from " + TABLE, null);
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }

        /** The files stored for the reply ukey (those after file fileId) now belong to reply rid. */
        public static void updateFiles(int fileId, int rid, String ukey) {
            ContentValues v = new ContentValues();
            v.put("rid", rid);
            db().update(TABLE, v, "ukey = ? and " + BaseColumns._ID + " > ?", args(ukey, fileId));
        }

        static void insertFiles(int relativeId, int relativeType, BaseJob job) {
            Files files = job.getFiles();
            if (files == null) {
                return;
            }
            insert(relativeId, relativeType, job, files.getImage(), true);
            insert(relativeId, relativeType, job, files.getFile(), false);
        }

        private static void insert(int relativeId, int relativeType, BaseJob job, List<MemailFile> list, boolean img) {
            if (list == null) {
                return;
            }
            for (MemailFile f : list) {
                ContentValues v = new ContentValues();
                v.put("fid", f.getId());
                v.put("rid", job.getId());
                v.put("ukey", job.getuKey() == null ? "" : job.getuKey());
                v.put("name", f.getName());
                v.put("file_ext", f.getFileext());
                v.put("ext", f.getExt());
                v.put("is_img", img ? 1 : 0);
                v.put("file_path", f.getFilepath());
                v.put("files_ize", f.getFilesize());
                v.put("fv_ext_data", f.getFvExtData() == null ? null : GsonUtils.toJson(f.getFvExtData()));
                v.put("relative_id", relativeId);
                v.put("relative_type", relativeType);
                db().insert(TABLE, null, v);
            }
        }

        static Files queryFiles(int rid, String ukey) {
            Cursor c = db().rawQuery("select * from " + TABLE + " where rid = ? and ukey = ? order by " + BaseColumns._ID,
                    args(rid, ukey == null ? "" : ukey));
            List<MemailFile> images = new ArrayList<MemailFile>();
            List<MemailFile> others = new ArrayList<MemailFile>();
            try {
                while (c.moveToNext()) {
                    MemailFile f = new MemailFile(c.getString(c.getColumnIndex("fid")), c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("file_path")), c.getLong(c.getColumnIndex("files_ize")),
                            c.getString(c.getColumnIndex("file_ext")));
                    boolean img = c.getInt(c.getColumnIndex("is_img")) == 1;
                    f.setIsImg(img);
                    (img ? images : others).add(f);
                }
            } finally {
                c.close();
            }
            if (images.isEmpty() && others.isEmpty()) {
                return null;
            }
            Files files = new Files();
            files.setImage(images);
            files.setFile(others);
            return files;
        }
    }

    /** Drafts of unsent posts: one per (space, type, relative id), the post kept as JSON. */
    public static class JobStateDraft {

        private static final String TABLE = "job_state_draft";
        private static final String KEY = "qz_id = ? and type = ? and relative_id = ?";

        public static void insertJob(int type, int relativeId, BaseJob job) {
            ContentValues v = new ContentValues();
            v.put("content", job.getContent());
            v.put("files", job.getFiles() == null ? null : GsonUtils.toJson(job.getFiles()));
            v.put("extra", GsonUtils.toJson(job));
            v.put("qz_id", UserInfoManager.getInstance().getQzId());
            v.put("type", type);
            v.put("relative_id", relativeId);
            db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** The draft, read back as cls, or null. */
        public static BaseJob queryJob(int type, int relativeId, Class<?> cls) {
            Cursor c = db().rawQuery("select extra from " + TABLE + " where " + KEY,
                    args(UserInfoManager.getInstance().getQzId(), type, relativeId));
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    return (BaseJob) GsonUtils.toObject(c.getString(0), cls);
                }
                return null;
            } finally {
                c.close();
            }
        }

        /** Returns the number of drafts deleted. */
        public static int deleteJob(int type, int relativeId) {
            return db().delete(TABLE, KEY, args(UserInfoManager.getInstance().getQzId(), type, relativeId));
        }
    }
}

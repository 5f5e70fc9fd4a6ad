/*
 * Caches a social feed in SQLite: the feed, vote and log tables hold item content, feed_type holds
 * listing rows linking a list (type, datatype) to an item by fid and ukey, and an attachment table
 * holds each item's files. Writes go through the batch inserts, which pick the content table by
 * the job's class, store attachments and the author in ESNContactsInfo, then write the listing row
 * with its paging fields. Reads page over feed_type (or feed_type joined to feed) by creation time
 * and fid, load each item from its own table by ukey or fid, and overlay name and avatar from the
 * contacts store when the user is found. The moreid column is a paging marker: a listing row with
 * moreid of 0 or more ends the page after it, updateMorid sets -1 so reads run past it, and
 * FEED_CACHE_MOREID (-100) marks rows the max-id queries skip. Every method fetches the writable
 * database from the FeedDbHelper singleton, and the nested classes hold the table and column names
 * the raw SQL is built from.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.data.DiaryContentInfo;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.GPSData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.FeedInfo.FeedAttachmentInfo.FeedAttachmentColumns;
import com.galnovex.chaoke.base.esn.db.FeedInfo.FeedDbInfo.FeedDbColumns;
import com.galnovex.chaoke.base.esn.db.FeedInfo.FeedLogInfo.LogColumns;
import com.galnovex.chaoke.base.esn.db.FeedInfo.FeedTypeInfo.FeedTypeColumns;
import com.galnovex.chaoke.base.esn.db.FeedInfo.VoteInfo.VoteColumns;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.BaseFeedStatus;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.FeedShareData;
import com.galnovex.chaoke.base.esn.vo.FeedSrl;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.chaoke.base.esn.vo.VoteOption;
import com.galnovex.chaoke.base.esn.vo.VoteStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedInfo {
    
    private static final String TAG = FeedInfo.class.getSimpleName();
    
    public static final int FEED_DB_VERSION = 35;
    
    /**
     * Moreid value excluded by queryFeedShareByTime, queryMaxId and queryShareMaxId. Because it is
     * below zero it never trips the page loops in queryJobList, queryFeedList or
     * queryFeedShareList, which only stop on a moreid of 0 or more.
     */
    public static final int FEED_CACHE_MOREID = -100;
    
    /**
     * Asks the FeedDbHelper singleton for its writable database on every call; nothing is held in
     * this class, so each method works on whatever database the helper has open at that moment.
     */
    private static SQLiteDatabase getFeedDatabase() {
        return FeedDbHelper.getInstance().getWritableDatabase();
    }
    
    public static void clear() {
        FeedDbHelper.clear();
    }
    
    /**
     * Joins the current user id and qz id, e.g. user 12 in qz 3 gives "12_3_feed_db", so each user
     * and qz pair gets its own name.
     */
    public static String getDBName() {
        return UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_feed_db";
    }
    
    /**
     * Writes a page of mixed jobs inside one transaction, so content rows, attachments and listing
     * rows of the page are committed together. A null or empty list returns before any transaction
     * is opened. Each job goes through insertJob with the given type.
     */
    public static void batchInsert(List<BaseJob> feedList, int type, int datatype, int extraId) {
        
        if (feedList == null || feedList.size() == 0)
            return;
        
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.beginTransaction();
        
        for (int i = 0; i < feedList.size(); i++) {
            
            BaseJob simpleFeed = feedList.get(i);
            // Callers pass the listing's datatype last, as extraId; queryJobList, deleteFeeds and
            // updateMorid match it against the datatype column.
            insertJob(db, simpleFeed, type, extraId, 0);
            
        }
        
        // Marking the transaction successful before endTransaction is what commits it; without
        // this call endTransaction rolls back every row written for the page.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Stores one job's content in its own table, then writes its listing row in feed_type. The fid
     * on the listing comes from getId for feeds and logs but from getFid for votes, matching the
     * column each content row is looked up by; a job of any other class keeps fid 0 and only gets
     * a listing row.
     */
    private static void insertJob(SQLiteDatabase db, BaseJob job, int type, int dataType, int extraId) {
        
        int fid = 0;
        if (job instanceof FeedData) {
            fid = job.getId();
            insertFeed(db, (FeedData) job, type, dataType, false);
            // For a feed carrying a ukey, listing rows with that ukey that still hold fid 0 are
            // given the real fid, so later joins on fid and ukey find the feed row.
            if (!TextUtils.isEmpty(job.getuKey())) {
                ContentValues values = new ContentValues();
                values.put(FeedTypeColumns.FID, fid);
                db.update(FeedTypeInfo.TABLE_NAME, values, "ukey = ? AND " + FeedTypeColumns.FID + " = 0", new String[] { job.getuKey() });
            }
            
        }
        
        else if (job instanceof Vote) {
            Vote vote = (Vote) job;
            fid = vote.getFid();
            insertVote(db, vote);
        }
        
        else if (job instanceof FeedLog) {
            fid = job.getId();
            insertLog(db, (FeedLog) job);
        }
        
        // The earlier listing row for the same ukey, type and datatype is removed before the new
        // one is written, so a job delivered again with a different fid does not leave two listing
        // rows in the same list.
        if(!TextUtils.isEmpty(job.getuKey())){
            db.delete(FeedTypeInfo.TABLE_NAME, "ukey =? AND "+FeedTypeColumns.TYPE +"= ? AND "+FeedTypeColumns.DATA_TYPE+"=?", new String[] {String.valueOf(job.getuKey()),String.valueOf(type),String.valueOf(dataType)});
        }
        
        
        // Listing row: job_type decides which table queryJobList loads the item from, create_time
        // and fid give the paging order, and moreid decides whether a page read stops after this
        // row.
        ContentValues values = new ContentValues();
        values.put(FeedTypeColumns.FID, fid);
        values.put("ukey", job.getuKey());
        
        values.put(FeedTypeColumns.TYPE, type);
        values.put(FeedTypeColumns.DATA_TYPE, dataType);
        values.put(FeedTypeColumns.EXTRA_ID, extraId);
        
        values.put(FeedTypeColumns.JOB_TYPE, job.getType());
        values.put(FeedTypeColumns.CREATE_TIME, job.getCreated());
        values.put(FeedTypeColumns.GID, job.getGid());
        values.put(FeedTypeColumns.MORE_ID, job.getMoreId());
        
        db.replace(FeedTypeInfo.TABLE_NAME, null, values);
        
    }
    
    /**
     * Shortcut used by insertJob and by the nested shared-feed path, with extraId fixed at 0.
     */
    private static void insertFeed(SQLiteDatabase db, FeedData feedData, int type, int datatype, boolean isShare) {
        insertFeed(db, feedData, type, datatype, isShare, 0);
    }

    /**
     * Stores one feed outside any transaction and writes its listing row directly, without the
     * ukey clean-up insertJob performs. job_type is fixed at 15, the value queryJobList maps to
     * queryFeedById, so a feed written here is read back as a FeedData.
     */
    public static void insertFeed(FeedData feed, int type, int datatype, int extraId) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();

        insertFeed(db, feed, type, datatype, false, extraId);

        ContentValues values = new ContentValues();
        values.put(FeedTypeColumns.FID, feed.getId());
        values.put("ukey", feed.getuKey());

        values.put(FeedTypeColumns.TYPE, type);
        values.put(FeedTypeColumns.DATA_TYPE, datatype);
        values.put(FeedTypeColumns.EXTRA_ID, extraId);

        values.put(FeedTypeColumns.JOB_TYPE, 15);
        values.put(FeedTypeColumns.CREATE_TIME, feed.getCreated());
        values.put(FeedTypeColumns.GID, feed.getGid());
        values.put(FeedTypeColumns.MORE_ID, feed.getMoreId());

        db.replace(FeedTypeInfo.TABLE_NAME, null, values);
    }
    
    /**
     * Writes one FeedData row plus its attachments and author. Booleans become 1 or 0, and the GPS
     * sign is stored as JSON that createFeed2 parses back into GPSData. The author's name and
     * avatar are not written to this row; they go to the contacts store at the end. isShare marks
     * the recursive call for an embedded shared feed, which uses a different delete and insert
     * path.
     */
    private static void insertFeed(SQLiteDatabase db, FeedData feed, int type, int datatype, boolean isShare, int extraId) {
        
        ContentValues values = new ContentValues();
        
        values.put(FeedDbColumns.FID, feed.getId());
        values.put(FeedDbColumns.TYPE, feed.getType());
        values.put(FeedDbColumns.RESOURCE_ID, feed.getResourceId());
        values.put("ukey", feed.getuKey());
        values.put(FeedDbColumns.STATUS, feed.getStatus());
        values.put(FeedDbColumns.GID, feed.getGid());
        values.put(FeedDbColumns.CREATE, feed.getCreated());
        values.put(FeedDbColumns.MUID, feed.getMuid());
        values.put(FeedDbColumns.CONTENT, feed.getContent());
        values.put(FeedDbColumns.SNUM, feed.getSNum());
        values.put(FeedDbColumns.RNUM, feed.getReplyNum());
        values.put(FeedDbColumns.LNUM, feed.getLikeNum());
        values.put(FeedDbColumns.FEED_MARKER, feed.getFeedMarker());
        
        if (feed.getGpub())
            values.put(FeedDbColumns.GROUP_PUB, 1);
        else
            values.put(FeedDbColumns.GROUP_PUB, 0);
        
        if (feed.isLike())
            values.put(FeedDbColumns.LIKE, 1);
        else
            values.put(FeedDbColumns.LIKE, 0);
        
        if (feed.getSignGps() != null) {
            values.put(FeedDbColumns.SIGN, GsonUtils.toJson(feed.getSignGps()));
        }
        
        // An embedded shared feed with an id above 0 is stored as its own feed row first, through
        // the isShare path, and the outer row keeps only its id in shareId; without such an id the
        // outer feed's own shareId is stored. Readers rebuild the embedded feed from shareId with
        // queryById.
        if (feed.getSFeed() != null) {
            if (feed.getSFeed().getId() > 0) {
                values.put(FeedDbColumns.SHARE_ID, feed.getSFeed().getId());
                insertFeed(db, feed.getSFeed(), type, datatype, true);
            }
            else {
                values.put(FeedDbColumns.SHARE_ID, feed.getShareId());
            }
        }
        
        values.put(FeedDbColumns.SOURCE_ID, feed.getSourceId());
        values.put(FeedDbColumns.GNAME, feed.getGname());
        
        values.put(FeedDbColumns.CLIENT_TYPE, feed.getClientType());
        values.put(FeedDbColumns.IS_TOP, (feed.isTop() ? 1 : 0));
        
        values.put(FeedDbColumns.HEAD_LINE_CONTENT, feed.getHeadLineContent());
        values.put(FeedDbColumns.HEAD_LINE_TITLE, feed.getHeadLineTitle());
        values.put(FeedDbColumns.HEAD_LINE_IMAGE, feed.getHeadLineImage());
        values.put(FeedDbColumns.HEAD_LINE_URL, feed.getHeadLineUrl());
        
        values.put(FeedDbColumns.QZ_ID, feed.getQz_id());
        values.put(FeedDbColumns.QZNAME, feed.getQzName());
        values.put(FeedDbColumns.QZSHORTNAME, feed.getQzShortName());
        
        // A top-level feed first drops any row with the same ukey and then replaces, so a feed
        // whose cached row carries an older fid ends up as a single row.
        if (!isShare) {
            if (!TextUtils.isEmpty(feed.getuKey())) {
                db.delete(FeedDbInfo.TABLE_NAME, "ukey =? ", new String[] { String.valueOf(feed.getuKey()) });
            }
            
            db.replace(FeedDbInfo.TABLE_NAME, null, values);
            insertFiles(db, feed.getId(), feed.getuKey(), feed.getFiles());
        }
        
        else {
            // An embedded feed is deleted only where both fid and ukey match, then inserted
            // plainly; if the insert fails it returns -1 and the method stops before attachments
            // and contacts are touched.
            deleteFeed(db, feed.getId(), feed.getuKey());
            long count = db.insert(FeedDbInfo.TABLE_NAME, null, values);
            if (count == -1)
                return;
            insertFiles(db, feed.getId(), feed.getuKey(), feed.getFiles());
        }
        
        // Keeps the author's name and avatar in the contacts store; read paths take them from
        // ESNContactsInfo.queryUserById when the user is found there.
        ESNContactsInfo.addOrUpdateUser(feed.getMuid(), feed.getUname(), feed.getAvatar());
    }
    
    /**
     * Writes a vote row keyed by the vote's own id in _id, while fid holds the id that listings,
     * updateSrl and updateTop match on. The option list is stored as JSON and parsed back with a
     * TypeToken in queryVoteById. Attachments are stored under the vote's fid, the id
     * queryVoteById later passes to queryFiles.
     */
    private static void insertVote(SQLiteDatabase db, Vote vote) {
        ContentValues values = new ContentValues();
        values.put("_id", vote.getId());
        values.put(LogColumns.FID, vote.getFid());
        values.put("ukey", vote.getuKey());
        values.put(VoteColumns.TYPE, vote.getType());
        values.put(VoteColumns.RESOURCE_ID, vote.getResourceId());
        values.put(VoteColumns.CREATE, vote.getCreated());
        values.put(VoteColumns.CLIENT_TYPE, vote.getClientType());
        values.put(VoteColumns.MUID, vote.getMuid());
        values.put(VoteColumns.GID, vote.getGid());
        values.put(VoteColumns.GNAME, vote.getGname());
        values.put(VoteColumns.GROUP_PUB, vote.getGpub());
        values.put(VoteColumns.TITLE, vote.getTitle());
        values.put(VoteColumns.VOTE_TOTAL, vote.getVote_total());
        values.put(VoteColumns.IS_CHECKBOX, vote.getIs_checkbox());
        values.put(VoteColumns.START_TIME, vote.getStart_time());
        values.put(VoteColumns.END_TIME, vote.getEnd_time());
        values.put(VoteColumns.VOTE_DES, vote.getVote_des());
        values.put(VoteColumns.USER_TOTAL, vote.getUser_total());
        values.put(VoteColumns.VOTE_TYPE, vote.getVote_type());
        values.put(VoteColumns.IS_CREATOR, vote.getIscreator());
        values.put(VoteColumns.IS_JOINED, vote.getIsjoined());
        values.put(VoteColumns.OPTION_LIST, GsonUtils.toJson(vote.getOptionlist()));
        values.put(VoteColumns.SHARE_NUM, vote.getShareNum());
        values.put(VoteColumns.REPLY_NUM, vote.getReplyNum());
        values.put(VoteColumns.IS_TOP, vote.getIsTop());
        values.put(VoteColumns.JOIN_NUM, vote.getJoinNum());
        
        values.put(VoteColumns.QZ_ID, vote.getQz_id());
        values.put(VoteColumns.QZNAME, vote.getQzName());
        values.put(VoteColumns.QZSHORTNAME, vote.getQzShortName());
        
        // Rows with the same ukey are removed before replace, so a vote sent again with a
        // different _id does not leave its older copy in the table.
        if (!TextUtils.isEmpty(vote.getuKey())) {
            db.delete(VoteInfo.TABLE_NAME, "ukey =? ", new String[] { String.valueOf(vote.getuKey()) });
        }
        
        db.replace(VoteInfo.TABLE_NAME, null, values);
        insertFiles(db, vote.getFid(), vote.getuKey(), vote.getFiles());
        
        ESNContactsInfo.addOrUpdateUser(vote.getMuid(), vote.getUname(), vote.getAvatar());
        
    }
    
    /**
     * Writes a log row keyed by the job id in fid. The content list and GPS sign are stored as
     * JSON and the like and top flags as 1 or 0; the like, unlike and reply columns are the ones
     * updateSrl and the log update helpers rewrite later.
     */
    private static void insertLog(SQLiteDatabase db, FeedLog feedLog) {
        ContentValues values = new ContentValues();
        values.put(LogColumns.FID, feedLog.getId());
        values.put("ukey", feedLog.getuKey());
        values.put(LogColumns.TYPE, feedLog.getType());
        values.put(LogColumns.RESOURCE_ID, feedLog.getResourceId());
        values.put(LogColumns.CLIENT_TYPE, feedLog.getClientType());
        values.put(LogColumns.MUID, feedLog.getMuid());
        values.put(LogColumns.GID, feedLog.getGid());
        values.put(LogColumns.GNAME, feedLog.getGname());
        if (feedLog.getGpub())
            values.put(LogColumns.GROUP_PUB, 1);
        else
            values.put(LogColumns.GROUP_PUB, 0);
        values.put(LogColumns.CREATE, feedLog.getCreated());
        values.put(LogColumns.TITLE, feedLog.getTitle());
        values.put(LogColumns.CONTENT_LIST, GsonUtils.toJson(feedLog.getContentList()));
        values.put(LogColumns.SOURCE_ID, feedLog.getSourceId());
        values.put(LogColumns.SIGN, GsonUtils.toJson(feedLog.getSign()));
        values.put(LogColumns.RNUM, feedLog.getReplyNum());
        values.put(LogColumns.LNUM, feedLog.getLikeNum());
        if (feedLog.isLike())
            values.put(LogColumns.LIKE, 1);
        else
            values.put(LogColumns.LIKE, 0);
        values.put(LogColumns.UNLIKE_NUM, feedLog.getUnlikeNum());
        values.put(LogColumns.HAS_UNLIKE, feedLog.getHasUnLike());
        values.put(LogColumns.IS_TOP, feedLog.isTop() ? 1 : 0);
        
        // Same ukey clean-up as for feeds and votes, keeping one log row per ukey.
        if (!TextUtils.isEmpty(feedLog.getuKey())) {
            db.delete(FeedLogInfo.TABLE_NAME, "ukey =? ", new String[] { String.valueOf(feedLog.getuKey()) });
        }
        
        db.replace(FeedLogInfo.TABLE_NAME, null, values);
        insertFiles(db, feedLog.getId(), feedLog.getuKey(), feedLog.getFiles());
        
        ESNContactsInfo.addOrUpdateUser(feedLog.getMuid(), feedLog.getUname(), feedLog.getAvatar());
    }
    
    /**
     * Caches the shares of one feed: fid becomes the shareId of every stored share and the type of
     * its listing row, whose datatype is SHARE. The share's own id goes into extra_id, which
     * queryFeedShareList pages on and createFeedShare reads back as the share id. For fid 50 and a
     * share with id 9 the listing row is type 50, datatype 7, extra_id 9. All rows go in one
     * transaction, and a null or empty list returns first.
     */
    public static void batchInsert(int fid, List<FeedShareData> list) {
        if (list == null || list.size() == 0)
            return;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            
            FeedShareData share = list.get(i);
            
            ContentValues values = new ContentValues();
            values.put("ukey", share.getuKey());
            values.put(FeedDbColumns.CREATE, share.getCreated());
            values.put(FeedDbColumns.MUID, share.getMuid());
            values.put(FeedDbColumns.CONTENT, share.getContent());
            values.put(FeedDbColumns.SHARE_ID, fid);
            values.put(FeedDbColumns.SOURCE_ID, share.getFromid());
            values.put(FeedDbColumns.CLIENT_TYPE, share.getClientType());
            values.put(FeedDbColumns.FID, share.getFid());
            values.put(FeedDbColumns.STATUS, share.getStatus());
            
            db.replace(FeedDbInfo.TABLE_NAME, null, values);
            
            ContentValues values2 = new ContentValues();
            values2.put(FeedTypeColumns.FID, share.getFid());
            values2.put("ukey", share.getuKey());
            values2.put(FeedTypeColumns.TYPE, fid);
            values2.put(FeedTypeColumns.DATA_TYPE, FeedType.SHARE);
            values2.put(FeedTypeColumns.EXTRA_ID, share.getId());
            values2.put(FeedTypeColumns.MORE_ID, share.getMoreId());
            
            db.replace(FeedTypeInfo.TABLE_NAME, null, values2);
            
            ESNContactsInfo.addOrUpdateUser(share.getMuid(), share.getUname(), share.getAvatar());
            
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    public static void banchUpdateFeedNum(List<BaseJob> feedList, int type, int datatype, int extraId) {
        
        if (feedList == null || feedList.size() == 0)
            return;
        
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.beginTransaction();
        
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Values of the feed status column; updateFeedId writes FEED_STATUS_SENDED once a fid is
     * recorded, and updateFeedStatus writes any of them.
     */
    public static final class FeedStatus {
        
        public static final int FEED_STATUS_SENDED = 0; // 发送已经成功
        
        public static final int FEED_STATUS_SENDING = 1; // 正在发送中
        
        public static final int FEED_STATUS_SENDFAIL = 2; // 发送失败
    }
    
    /**
     * fids is spliced into the IN list as given, so it has to be a comma-separated list of numbers
     * such as "12,15". Only feed_type listing rows are removed; the content rows remain.
     */
    public static void deleteFeed(String fids) {
        String sql = "delete from   " + FeedTypeInfo.TABLE_NAME + "  WHERE    "
        + FeedTypeColumns.FID + " in(" + fids + ")";
        
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.execSQL(sql);
    }
    
    /**
     * Deletes the feed row matching both fid and ukey, with both bound as string arguments; the
     * shared-feed insert path calls it to clear the one row it is about to insert again.
     */
    public static void deleteFeed(SQLiteDatabase db, int fid, String key) {
        String sql = "delete from   " + FeedDbInfo.TABLE_NAME + "  WHERE    "
        + FeedDbColumns.FID + " =? and ukey=?";
        db.execSQL(sql, new Object[] { String.valueOf(fid), String.valueOf(key) });
    }
    
    /**
     * One page of a listing without local rows; see the six-argument form for paging rules.
     */
    public static List<BaseJob> queryJobList(int type, int times, long max, int fid) {
        return queryJobList(type, times, max, fid, null , false);
    }
    
    /**
     * Same page read, with showUnsend deciding whether local rows of type -1 and datatype 8 are
     * admitted.
     */
    public static List<BaseJob> queryJobList(int type, int times, long max, int fid, boolean showUnsend) {
        return queryJobList(type, times, max, fid, null , showUnsend);
    }
    
    /**
     * Group page with local rows, narrowed to one gid by the extra where clause, e.g. gid 7 adds
     * "gid = 7" against the listing row.
     */
    public static List<BaseJob> queryGroupJobListWithLocal(int type, int times, long max, int fid, int gid) {
        return queryJobList(type, times, max, fid, FeedTypeColumns.GID + " = " + gid, true);
    }
    
    /**
     * 查询job列表
     * @param type
     * @param times
     * @param max
     * @param fid
     * @param where 特殊where信息
     * @return List
     */
    public static List<BaseJob> queryJobList(int type, int times, long max, int fid, String where, boolean showUnsend) {

        // Reads listing rows first and then loads each item from its own table. type and times are
        // matched against the type and datatype columns; with showUnsend the filter widens to type
        // in (type, -1) and datatype in (times, 8), 8 being FeedType.LOCAL. max and fid are the
        // paging position taken from the last item the caller already shows.
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        List<BaseJob> list = new ArrayList<BaseJob>();
        Cursor cursor = null;
        // With fid above 0 the page continues below the last item: create_time <= max and fid <
        // fid, so max 1000 and fid 40 admit a row at time 1000 with fid 39 but not the row with
        // fid 40; with fid 0 only rows strictly older than max qualify. The inner query keeps up
        // to 100 newest rows, the outer one keeps one row per fid and ukey and returns at most 10,
        // newest first.
        String sql = "select * from ("
                   + "select * from "
                   + FeedTypeInfo.TABLE_NAME
                   + " where "
                        + (showUnsend ? (FeedTypeColumns.TYPE + " in (" + type + ", -1)") :
                         ( FeedTypeColumns.TYPE + " = " + type))
                        + " AND "
                        + (showUnsend ? (FeedTypeColumns.DATA_TYPE + " in (" + times + ", " + 8 + ")") :
                        ( FeedTypeColumns.DATA_TYPE + " = " + times))
                   + " AND "
                   + (fid > 0 ? FeedTypeColumns.CREATE_TIME + " <= " + max + " AND " + FeedTypeColumns.FID + " < " + fid : FeedTypeColumns.CREATE_TIME
                   + " < " + max)
                   + (TextUtils.isEmpty(where)? "" : " AND " + where)
                   + " order by "
                   + FeedTypeColumns.CREATE_TIME + " desc, " + FeedTypeColumns.FID + " desc, " + FeedTypeColumns.MORE_ID
                   + " limit " + 100 + ")"
                   + " as s group by s.fid, s.ukey"
                   + " order by s.create_time desc, s.fid desc limit " + 10;
        try {
            cursor = db.rawQuery(sql, null);
            
            if (cursor != null) {
                // The item is loaded from the table job_type names: 15 from feed, 65 from vote,
                // 190 from log. Any other job_type, or an item whose content row is missing,
                // yields null and is not added.
                while (cursor.moveToNext()) {
                    int fs_fid = cursor.getInt(cursor.getColumnIndexOrThrow(FeedTypeColumns.FID));
                    String uKey = cursor.getString(cursor.getColumnIndexOrThrow("ukey"));
                    int jobType = cursor.getInt(cursor.getColumnIndexOrThrow(FeedTypeColumns.JOB_TYPE));
                    int moreId = cursor.getInt(cursor.getColumnIndexOrThrow(FeedTypeColumns.MORE_ID));

                    BaseJob job = null;
                    
                    if (jobType == 15) {
                        job = queryFeedById(fs_fid, uKey, moreId);
                    }
                    else if (jobType == 65) {
                        job = queryVoteById(fs_fid, uKey, moreId);
                    }
                    else if (jobType == 190) {
                        job = queryFeedLogById(fs_fid, uKey, moreId);
                    }
                    
                    if(job!=null){
                        list.add(job);
                    }
                    
                    // A listing row with moreid of 0 or more ends the page right after it, so the
                    // list can be shorter than 10 and nothing past that row is read from the
                    // cache; rows at -1 or -100 let the loop go on.
                    if (moreId > -1)
                        break;
                }
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        
        return list;
        
    }
    
    /**
     * Joins listing rows to feed rows on fid and ukey, so only feeds come back, never votes or
     * logs. rows is matched against ft.datatype, and the page size is fixed at 10. Paging follows
     * queryJobList but on the feed row's createtime; results sort by is_top ascending, then newest
     * createtime and highest fid.
     */
    public static List<BaseJob> queryFeedListWithCache(int type, long max, int fid, int rows) {
        
        String sql = "select ft.fid, ft.ukey, ft.moreid,"
                   + " f.status, f.gid, f.createtime, f.muid, f.uname, f.avatar, f.content,"
                   + " f.snum, f.rnum, f.lnum, f.sign, f.shareId, f.source_id,"
                   + " f.gname, f.client_type, f.group_pub, f.like, f.is_top,"
                   + " f.scontent, f.stitle, f.simg, f.surl,ft.type ,f.resource_id, f.qz_id, f.qzName, f.qzShortName, f.feedMarker"
                   + " from " + FeedTypeInfo.TABLE_NAME + " as ft inner join " + FeedDbInfo.TABLE_NAME + " as f"
                   + " on ft.fid=f.fid and ft.ukey=f.ukey"
                   + " where ft.type=" + type
                   + " and ft.datatype=" + rows
                   + (fid == 0 ? " and f.createtime<" + max : " and f.createtime<=" + max + " and f.fid<" + fid)
                   + " order by " + FeedDbColumns.IS_TOP + ", f.createtime desc, f.fid desc limit " + 10;

        return queryFeedList(sql);
    }

    /**
     * Feed-only page that also admits local rows, ten rows at most.
     */
    public static List<BaseJob> queryFeedListWithLocal(int type, int times, long max, int fid) {
        return queryFeedListWithLocal(type, times, max, fid, null , 10);
    }
    
    /**
     * Feed-only local page for one group, filtered on the feed row's gid, e.g. gid 7 adds "f.gid =
     * 7".
     */
    public static List<BaseJob> queryGroupFeedListWithLocal(int type, int times, long max, int fid, int gid) {
        return queryFeedListWithLocal(type, times, max, fid, "f." + FeedDbColumns.GID + " = " + gid, 10);
    }

    /**
     * Feed-only counterpart of queryJobList with local rows: the listing filter admits type in
     * (type, -1) and datatype in (times, 8), the inner query keeps up to rows newest candidates,
     * and the outer query keeps one row per fid and ukey, newest first. Paging compares the feed's
     * createtime with max and the listing's fid with fid, as in queryJobList.
     */
    private static List<BaseJob> queryFeedListWithLocal(int type, int times, long max, int fid, String where, int rows) {
        StringBuffer buf = new StringBuffer();

        buf.append("select * from (");
        buf.append("select ft.fid, ft.ukey,ft.moreid, f.type, f.resource_id, f.qz_id, f.qzName, f.qzShortName, f.feedMarker, f.status, f.gid, f.createtime, f.muid, f.uname, f.avatar, f.content,");
        buf.append(" f.snum, f.rnum, f.lnum, f.sign, f.shareId, f.source_id,");
        buf.append(" f.gname, f.client_type, f.group_pub, f.like, f.is_top,");
        buf.append(" f.scontent, f.stitle, f.simg, f.surl"); 
        buf.append(" from " + FeedTypeInfo.TABLE_NAME + " as ft inner join " + FeedDbInfo.TABLE_NAME + " as f");
        buf.append(" on ft.fid = f.fid and ft.ukey=f.ukey");
        buf.append(" where ft.type in (" + type + ", -1)");
        buf.append(" and ft.datatype in (" + times + "," + 8 + ")");
        buf.append(" and ")
              .append(fid > 0 ? "f.createtime <= " + max + " and ft." + FeedTypeColumns.FID + " < " + fid
                      : "f.createtime < " + max)
              .append(TextUtils.isEmpty(where) ? "" : " and " + where);
        buf.append(" order by f.createtime desc, ft.fid desc, ft."
                + FeedTypeColumns.MORE_ID + " limit " + rows);
        buf.append(")");
        buf.append("as s group by s.fid, s.ukey order by s.createtime desc, s.fid desc");

        return queryFeedList(buf.toString());
    }
    
    /**
     * Page of feeds below fid in one listing, ordered by fid only, at most 10 rows and with no
     * time bound.
     */
    public static List<BaseJob> queryFeedList(int userId, int fid, int times) {
        
        StringBuffer buf = new StringBuffer();
        buf.append("select f.fid,f.ukey, status,gid, createtime, muid, uname, avatar,"
                   + " content, snum, rnum, lnum, sign, shareId, source_id, gname,");
        buf.append(" client_type, moreid, group_pub, like, is_top,"
                   + " scontent, stitle, simg, surl from feed f, feed_type ft where"
                   + " f.fid=ft.fid and f.ukey=ft.ukey and ft.type=" + userId
                   + " and ft.datatype=" + times + " and f.fid<"
                   + fid + " order by f.fid desc limit 0," + 10);
        
        return queryFeedList(buf.toString());
        
    }
    
    
    
    /**
     * Runs a feed-only query and maps each row with createFeed2. Any exception is printed and the
     * rows mapped before it are returned; the cursor is closed in every case.
     */
    private static List<BaseJob> queryFeedList(String sql) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        List<BaseJob> list = new ArrayList<BaseJob>();
        Cursor cursor = null;
        
        try {
            cursor = db.rawQuery(sql, null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MLog.i(TAG, "----query feed list fid:" + cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbColumns.FID)) 
                            + " ukey:" + cursor.getString(cursor.getColumnIndexOrThrow("ukey"))
                            + " moreId:" + cursor.getInt(cursor.getColumnIndexOrThrow(FeedTypeColumns.MORE_ID))
                            + " create:" + cursor.getLong(cursor.getColumnIndexOrThrow(FeedDbColumns.CREATE))
                            + " gid" + cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbColumns.GID)));
                    FeedData feed = createFeed2(cursor,0);
                    list.add(feed);
                    
                    if (feed.getMoreId() > -1)
                        break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        
        return list;
        
    }
    
    /**
     * Returns the newest feed of a listing created after create, or null when there is none,
     * reading one row at most. createFeed copies whatever columns the select returns into JSON, so
     * the subset of feed columns selected here is what the result carries.
     */
    public static BaseJob queryBiggerFeed(int type, int times, long create) {
        FeedData feed = null;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        
        StringBuffer sql = new StringBuffer();
        sql.append("select ft.fid, ft.ukey, ft.moreid, ft.extra_id, f.status, f.createtime, f.muid, f.uname, ");
        sql.append("f.avatar, f.content, f.shareId, f.source_id, f.client_type ");
        sql.append("FROM feed_type as ft inner join feed as f on ft.fid = f.fid and ft.ukey = f.ukey ");
        sql.append("WHERE ft.type = " + type);
        sql.append(" AND ft.datatype = " + times);
        sql.append(" and f.createtime > " + create);
        sql.append(" order by f.createtime desc, f.fid desc limit " + 1);
        
        Cursor cursor = null;
        
        try {
            
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor == null)
                return feed;
            if (!cursor.moveToNext())
                return feed;
            feed = createFeed(cursor);
            
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        
        return feed;
    }
    
    /**
     * Loads a feed by fid alone from the feed table, with no listing row involved. Each column is
     * copied into a JSON object as a string, except sign, which is parsed into a nested object;
     * Gson then builds the FeedData. Attachments are looked up by feed id only, and contacts
     * override name, avatar and department when found. Returns null when there is no row or
     * anything throws.
     */
    public static FeedData queryById(int fid) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;
        JSONObject json_object;
        try {
            StringBuffer buf = null;
            buf = new StringBuffer();
            buf.append("select f.fid,f.ukey,status, gid, createtime, muid, uname, avatar, ");
            buf.append("content, snum, rnum, lnum, sign, shareId, source_id, gname,");
            buf.append(" group_pub, client_type, like, is_top, scontent, stitle, simg, surl ");
            buf.append("from feed f ");
            buf.append("where f.fid=" + fid);
            
            cursor = db.rawQuery(buf.toString(), null);
            boolean hasFeed = cursor.moveToFirst();
            
            if (cursor != null && hasFeed) {
                json_object = new JSONObject();
                if (cursor.getColumnCount() > 0) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (!FeedDbColumns.SIGN.equals(cursor.getColumnName(i))) {
                            json_object.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        else {
                            if (cursor.getString(i) != null) {
                                json_object.put(cursor.getColumnName(i), new JSONObject(cursor.getString(i)));
                            }
                        }
                    }
                }
                int fd_fid = cursor.getColumnIndex(FeedDbColumns.FID);
                JSONObject fileJson = new JSONObject();
                fileJson.put(FILE_IMAGE, queryFiles(cursor.getInt(fd_fid), FeedAttachmentInfo.AttachmentType.TYPE_IMG));
                fileJson.put(FILE_VIDEO, queryFiles(cursor.getInt(fd_fid), FeedAttachmentInfo.AttachmentType.TYPE_VIDEO));
                fileJson.put(FILE_AUDIO, queryFiles(cursor.getInt(fd_fid), FeedAttachmentInfo.AttachmentType.TYPE_VOICE));
                fileJson.put(FILE_FILE, queryFiles(cursor.getInt(fd_fid), FeedAttachmentInfo.AttachmentType.TYPE_OTHER));
                json_object.put("files", fileJson);
                FeedData f = GsonUtils.toObject(json_object.toString(), FeedData.class);
                // createtime went through JSON as a string, so it is set again as a long taken
                // straight from the cursor.
                f.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow(FeedDbColumns.CREATE)));
                UserData user = ESNContactsInfo.queryUserById(f.getMuid());
                if (user != null) {
                    f.setUname(user.getName());
                    f.setAvatar(user.getAvatar());
                    f.setDeptname(user.getDeptName());
                }
                return f;
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Looks the feed up by ukey, falling back to fid only when the ukey is empty, and maps the
     * first matching row. moreId comes from the listing row and is copied onto the result, which
     * is what queryJobList tests to end its page.
     */
    private static FeedData queryFeedById(int fid, String uKey, int moreId) {
        
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(uKey)) {
                cursor = db.query(FeedDbInfo.TABLE_NAME, null, "ukey = ?", new String[] { uKey }, null, null, null);
            }
            else {
                cursor = db.query(FeedDbInfo.TABLE_NAME, null, FeedDbColumns.FID + " = ?", new String[] { String.valueOf(fid) }, null, null, null);
            }

            if (cursor == null || !cursor.moveToFirst())
                return null;
            else {
                return createFeed2(cursor, moreId);
            }
            
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * JSON-based mapper: copies every selected column into a JSON object, parses sign as a nested
     * object, adds attachments found by fid and ukey, and lets Gson build the FeedData. A gid of 0
     * or less takes the current qz name from UserInfoManager as gname. On a JSONException the
     * error is printed and the feed built so far is returned, which is null if Gson was not
     * reached.
     */
    private static FeedData createFeed(Cursor cursor) {
        FeedData feed = null;
        JSONObject json_object;
        try {
            
            json_object = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (!FeedDbColumns.SIGN.equals(cursor.getColumnName(i))) {
                    json_object.put(cursor.getColumnName(i), cursor.getString(i));
                }
                else {
                    if (cursor.getString(i) != null) {
                        MLog.i("sqlite","name :" + cursor.getColumnName(i) + " value :" + cursor.getString(i));
                        json_object.put(cursor.getColumnName(i), new JSONObject(cursor.getString(i)));
                    }
                }
            }
            int fd_fid = cursor.getInt(cursor.getColumnIndex(FeedDbColumns.FID));
            String uKey = cursor.getString(cursor.getColumnIndex("ukey"));
            JSONObject fileJson = new JSONObject();
            fileJson.put(FILE_IMAGE, queryFiles(fd_fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_IMG));
            fileJson.put(FILE_VIDEO, queryFiles(fd_fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VIDEO));
            fileJson.put(FILE_AUDIO, queryFiles(fd_fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VOICE));
            fileJson.put(FILE_FILE, queryFiles(fd_fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_OTHER));
            json_object.put("files", fileJson);
            
            feed = GsonUtils.toObject(json_object.toString(), FeedData.class);
            
            UserData user = ESNContactsInfo.queryUserById(feed.getMuid());
            if (user != null) {
                feed.setUname(user.getName());
                feed.setAvatar(user.getAvatar());
                feed.setDeptname(user.getDeptName());
            }
            
            if (feed.getGid() <= 0) {
                feed.setGname(UserInfoManager.getInstance().getQzName());
            }
            
            // A positive shareId pulls the shared feed through queryById; when that feed is not
            // cached, a blank FeedData with id -1 is attached so the result still carries an
            // embedded feed.
            int shareId = cursor.getColumnIndex(FeedDbColumns.SHARE_ID);
            if(cursor.getInt(shareId)>0){
                FeedData f = queryById(cursor.getInt(shareId));
                if(f==null){
                    f = new FeedData();
                    f.setId(-1);
                }
                feed.setSFeed(f);
            }
            
        }
        catch (JSONException e) {
            e.printStackTrace();
            MLog.i("json_object",e.getMessage());
        }
        return feed;
    }
    
    /**
     * Keys under which each mapper groups attachment rows by AttachmentType before Gson turns the
     * JSON into Files or into the files field of a FeedData.
     */
    private static final String FILE_IMAGE = "image";
    private static final String FILE_VIDEO = "video";
    private static final String FILE_AUDIO = "audio";
    private static final String FILE_FILE = "file";

    /**
     * Column-by-column mapper for a full feed row; getColumnIndexOrThrow makes a column missing
     * from the select throw IllegalArgumentException. moreId comes from the argument, not the
     * cursor. Attachments are rebuilt from the attachment table by fid and ukey, and a
     * JSONException there leaves files unset. A found contact overrides name, avatar and
     * department and adds the user's update time.
     */
    private static FeedData createFeed2(Cursor cursor, int moreId) {
        FeedData feed = new FeedData();

        int fid = cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.FID));
        String uKey = cursor.getString(cursor.getColumnIndexOrThrow("ukey"));
        int shareId = cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.SHARE_ID));

        feed.setId(fid);
        feed.setuKey(uKey);
        feed.setType(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.TYPE)));
        feed.setResourceId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.RESOURCE_ID)));
        feed.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.STATUS)));

        feed.setMuid(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.MUID)));
        feed.setUname(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.UNAME)));
        feed.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.AVATAR)));
        feed.setClientType(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.CLIENT_TYPE)));
        feed.setGid(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.GID)));
        feed.setGname(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.GNAME)));
        feed.setGpub(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.GROUP_PUB)));

        feed.setContent(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.CONTENT)));
        feed.setShareId(shareId);
        feed.setSourceId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.SOURCE_ID)));

        feed.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow(FeedDbColumns.CREATE)));

        feed.setRNum(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.RNUM)));
        feed.setLikeNum(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.LNUM)));
        feed.setLike(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.LIKE)));
        feed.setSNum(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.SNUM)));
        feed.setSignGps(GsonUtils.toObject(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.SIGN)), GPSData.class));
        feed.setTop(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.IS_TOP)));
        feed.setHeadLineContent(cursor.getString(cursor
                .getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.HEAD_LINE_CONTENT)));
        feed.setHeadLineTitle(cursor.getString(cursor
                .getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.HEAD_LINE_TITLE)));
        feed.setHeadLineImage(cursor.getString(cursor
                .getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.HEAD_LINE_IMAGE)));
        feed.setHeadLineUrl(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.HEAD_LINE_URL)));

        feed.setQz_id(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.QZ_ID)));
        feed.setQzName(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.QZNAME)));
        feed.setQzShortName(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.QZSHORTNAME)));

        feed.setFeedMarker(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.FEED_MARKER)));
        feed.setMoreId(moreId);
        try {
            JSONObject fileJson = new JSONObject();
            fileJson.put(FILE_IMAGE, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_IMG));
            fileJson.put(FILE_VIDEO, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VIDEO));
            fileJson.put(FILE_AUDIO, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VOICE));
            fileJson.put(FILE_FILE, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_OTHER));
            feed.setFiles(GsonUtils.toObject(fileJson.toString(), Files.class));
        } catch (JSONException e) {

        }

        UserData user = ESNContactsInfo.queryUserById(feed.getMuid());
        if (user != null) {
            feed.setUname(user.getName());
            feed.setAvatar(user.getAvatar());
            feed.setDeptname(user.getDeptName());
            feed.setUserUpdateTime(user.getUpdateTime());
        }

        // A gid of 0 or less uses the feed's own qz short name as gname, unlike createFeed, which
        // uses the current user's qz name.
        if (feed.getGid() <= 0) { // 圈子动态
            feed.setGname(feed.getQzShortName());
        }

        // A cached shared feed is given the outer feed's qz id and names; an uncached one is
        // replaced by a blank FeedData with id -1.
        if (shareId > 0) {
            FeedData shareFeed = queryById(shareId);
            if (shareFeed == null) {
                shareFeed = new FeedData();
                shareFeed.setId(-1);
            } else {
                shareFeed.setQz_id(feed.getQz_id());
                shareFeed.setQzShortName(feed.getQzShortName());
                shareFeed.setQzName(feed.getQzName());
            }
            feed.setSFeed(shareFeed);
        }
        return feed;
    }

    /**
     * Loads a vote by ukey, or by fid when the ukey is empty, from the first matching row. The
     * ukey on the result is the argument, not the stored column. Numeric counters are turned into
     * strings for the Vote setters, and gname comes from the row only when gid is above 0,
     * otherwise from the qz short name. Attachments are looked up with the fid argument, the id
     * insertVote stored them under.
     */
    private static Vote queryVoteById(int fid, String uKey, int moreId) {
        Vote vote;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(uKey)) {
                cursor = db.query(VoteInfo.TABLE_NAME, null, "ukey = ?", new String[] { uKey }, null, null,
                        null);
            }
            else {
                cursor = db.query(VoteInfo.TABLE_NAME, null, VoteColumns.FID + " = ?", new String[] { String.valueOf(fid) },
                        null, null, null);
            }

            if (cursor == null || !cursor.moveToFirst())
                return null;

            vote = new Vote();
            vote.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            vote.setFid(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.FID)));
            vote.setuKey(uKey);
            vote.setType(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.TYPE)));
            vote.setResourceId(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.RESOURCE_ID)));
            vote.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow(VoteColumns.CREATE)));
            vote.setClientType(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.CLIENT_TYPE)));
            vote.setMuid((cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.MUID))));
            vote.setUname(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.UNAME)));
            vote.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.AVATAR)));

            vote.setQz_id(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.QZ_ID)));
            vote.setQzName(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.QZNAME)));
            vote.setQzShortName(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.QZSHORTNAME)));

            int gid = cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.GID));
            vote.setGid(gid);

            if (gid > 0) {
                vote.setGname(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.GNAME)));
            }
            else {
                vote.setGname(vote.getQzShortName());
            }

            vote.setGpub(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.GROUP_PUB)));
            vote.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.TITLE)));

            vote.setVote_total(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.VOTE_TOTAL))));
            vote.setIs_checkbox(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.IS_CHECKBOX))));
            vote.setStart_time(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.START_TIME)));
            vote.setEnd_time(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.END_TIME)));
            vote.setVote_des(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.VOTE_DES)));
            vote.setUser_total(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.USER_TOTAL)));
            vote.setVote_type(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.VOTE_TYPE)));
            vote.setIscreator(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.IS_CREATOR)));
            vote.setIsjoined(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.IS_JOINED)));
            // The stored option list JSON is parsed into List<VoteOption> through a TypeToken,
            // since Gson needs the generic element type, which a plain class literal cannot carry.
            vote.setOptionlist(GsonUtils.toObject(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.OPTION_LIST)),
                    new TypeToken<List<VoteOption>>() {
                    }.getType()));
            vote.setShareNum(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.SHARE_NUM)));
            vote.setReplyNum(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.REPLY_NUM)));
            vote.setTop(cursor.getInt(cursor.getColumnIndexOrThrow(VoteColumns.IS_TOP)));
            vote.setJoinNum(cursor.getString(cursor.getColumnIndexOrThrow(VoteColumns.JOIN_NUM)));
            vote.setMoreId(moreId);
            try {
                JSONObject fileJson = new JSONObject();
                fileJson.put(FILE_IMAGE, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_IMG));
                fileJson.put(FILE_VIDEO, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VIDEO));
                fileJson.put(FILE_AUDIO, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VOICE));
                fileJson.put(FILE_FILE,queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_OTHER));
                vote.setFiles(GsonUtils.toObject(fileJson.toString(), Files.class));
            } catch (JSONException e) {

            }

            UserData user = ESNContactsInfo.queryUserById(vote.getMuid());
            if (user != null) {
                vote.setUname(user.getName());
                vote.setAvatar(user.getAvatar());
                vote.setDeptname(user.getDeptName());
                vote.setUserUpdateTime(user.getUpdateTime());
            }

        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return vote;
    }

    /**
     * Same lookup as queryVoteById for the log table: id and ukey on the result come from the
     * arguments and moreId from the listing row. The content list is parsed into
     * List<DiaryContentInfo> and the sign back into GPSData; counters and flags are read as stored
     * integers.
     */
    private static FeedLog queryFeedLogById(int fid, String uKey, int moreId) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;

        FeedLog log;
        try {

            if (!TextUtils.isEmpty(uKey)) {
                cursor = db.query(FeedLogInfo.TABLE_NAME, null, "ukey = ?", new String[] { uKey }, null,
                        null, null);
            }
            else {
                cursor = db.query(FeedLogInfo.TABLE_NAME, null,LogColumns.FID + " = ?",
                        new String[] { String.valueOf(fid) }, null, null, null);
            }

            if (cursor == null || !cursor.moveToFirst())
                return null;

            log = new FeedLog();
            log.setId(fid);
            log.setuKey(uKey);
            log.setType(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.TYPE)));
            log.setResourceId(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.RESOURCE_ID)));
            log.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow(LogColumns.CREATE)));
            log.setClientType(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.CLIENT_TYPE)));
            log.setMuid((cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.MUID))));
            log.setUname(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.UNAME)));
            log.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.AVATAR)));

            log.setQz_id(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.QZ_ID)));
            log.setQzName(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.QZNAME)));
            log.setQzShortName(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.QZSHORTNAME)));

            int gid = cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.GID));
            log.setGid(gid);

            if (gid > 0) {
                log.setGname(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.GNAME)));
            }
            else {
                log.setGname(log.getQzShortName());
            }

            log.setGpub(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.GROUP_PUB)));
            log.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.TITLE)));
            log.setContentList(GsonUtils.toObject(
                    cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.CONTENT_LIST)),
                    new TypeToken<List<DiaryContentInfo>>() {
                    }.getType()));
            log.setSourceId(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.SOURCE_ID)));
            log.setSign(GsonUtils.toObject(cursor.getString(cursor.getColumnIndexOrThrow(LogColumns.SIGN)), GPSData.class));
            log.setRNum(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.RNUM)));
            log.setLikeNum(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.LNUM)));
            log.setLike(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.LIKE)));
            log.setUnlikeNum(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.UNLIKE_NUM)));
            log.setHasUnLike(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.HAS_UNLIKE)));
            log.setTop(cursor.getInt(cursor.getColumnIndexOrThrow(LogColumns.IS_TOP)));
            log.setMoreId(moreId);
            try {
                JSONObject fileJson = new JSONObject();
                fileJson.put(FILE_IMAGE, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_IMG));
                fileJson.put(FILE_VIDEO, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VIDEO));
                fileJson.put(FILE_AUDIO, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_VOICE));
                fileJson.put(FILE_FILE, queryFiles(fid, uKey, FeedAttachmentInfo.AttachmentType.TYPE_OTHER));
                log.setFiles(GsonUtils.toObject(fileJson.toString(), Files.class));
            } catch (JSONException e) {

            }

            UserData user = ESNContactsInfo.queryUserById(log.getMuid());
            if (user != null) {
                log.setUname(user.getName());
                log.setAvatar(user.getAvatar());
                log.setDeptname(user.getDeptName());
                log.setUserUpdateTime(user.getUpdateTime());
            }

        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return log;
    }

    /**
     * Pages the shares of feed fid: listing rows of type fid with datatype SHARE, written by the
     * share batchInsert, plus LOCAL rows matching source_id = type when type is non-zero, or
     * extra_id = fid when type is 0. The shared feed itself is excluded. With extraId above 0,
     * paging takes createtime <= create and extra_id below extraId, e.g. extraId 9 admits extra_id
     * 8. Returns null only when the query yields no cursor.
     */
    public static List<FeedShareData> queryFeedShareList(int fid, int type, long create, int extraId) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        List<FeedShareData> list = null;
        Cursor cursor = null;

        StringBuffer sql = new StringBuffer();
        sql.append("select * from (");
        sql.append("select ft.fid, ft.ukey, ft.moreid, ft.extra_id,");
        sql.append(" f.status, f.createtime, f.muid, f.uname, f.avatar,");
        sql.append(" f.content, f.shareId, f.source_id, f.client_type");
        sql.append(" from feed_type as ft inner join feed as f");
        sql.append(" on ft.fid = f.fid and ft.ukey = f.ukey");
        sql.append(" where ((ft.type = " + fid + " and ft.datatype = " + FeedType.SHARE + ")");
        sql.append(" OR (ft.datatype = " + FeedType.LOCAL);
        sql.append((type != 0 ? " and f."+FeedDbColumns.SOURCE_ID +" = " + type : " and ft."+FeedTypeColumns.EXTRA_ID +" = "+fid));
        sql.append("))");
        sql.append(" AND f.fid != " + fid);
        sql.append(" AND " + (extraId > 0 ?  "f.createtime <= " + create + " and ft.extra_id < " + extraId
                : "f.createtime <" + create));

        sql.append(" order by f.createtime desc, ft.moreid");
        sql.append(" limit " + 10);
        sql.append(")");
        sql.append(" as s group by s.fid, s.ukey");
        sql.append(" order by s.createtime desc, s.fid desc");
        
        try {
            cursor = db.rawQuery(sql.toString(), null);
            
            if (cursor != null) {
                list = new ArrayList<FeedShareData>();
                while (cursor.moveToNext()) {
                    FeedShareData data = createFeedShare(cursor);
                    list.add(data);
                    // Ends the list after a row whose moreid is 0 or more, the same stop rule as
                    // queryJobList.
                    if (data.getMoreId() > -1)
                        break;
                }
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        
        return list;
    }

    /**
     * Newest cached share of listing type created after time, or null; rows marked with
     * FEED_CACHE_MOREID are skipped. The conditions on ft columns in the WHERE clause drop feed
     * rows without a matching listing row, even though the join is a left join.
     */
    public static FeedShareData queryFeedShareByTime(int type, long time) {
        FeedShareData data = null;

        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;

        String sql = "select f.fid, f.ukey, status,"
                     + " createtime, muid, uname, avatar, content,"
                     + " shareId, source_id, client_type, moreid, ft.extra_id"
                     + " from feed f left join feed_type ft on f.fid=ft.fid"
                     + " and f.ukey=ft.ukey where ft.type= "
                     + type + " and ft.datatype=" + FeedType.SHARE + " and f.createtime> " + time
                     + " AND ft.moreid!=" + FEED_CACHE_MOREID
                     + " order by f.createtime desc, f.fid desc limit 1";
        try {
            cursor = db.rawQuery(sql, null);
            
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    data = createFeedShare(cursor);
                }
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        
        return data;
    }
    
    /**
     * Maps a share row: the share's id comes from the listing's extra_id, where the share
     * batchInsert stored it, and fromid from source_id. A found contact replaces name and avatar
     * and adds the update time.
     */
    private static FeedShareData createFeedShare(Cursor cursor) {

        FeedShareData data = new FeedShareData();
        data.setId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedTypeInfo.FeedTypeColumns.EXTRA_ID)));
        data.setuKey(cursor.getString(cursor.getColumnIndexOrThrow("ukey")));
        data.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.CREATE)));
        data.setMuid(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.MUID)));
        data.setUname(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.UNAME)));
        data.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.AVATAR)));
        data.setContent(cursor.getString(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.CONTENT)));
        data.setClientType(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.CLIENT_TYPE)));
        data.setShareId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.SHARE_ID)));
        data.setFromid(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.SOURCE_ID)));
        data.setFid(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.FID)));
        data.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(FeedDbInfo.FeedDbColumns.STATUS)));
        data.setMoreId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedTypeInfo.FeedTypeColumns.MORE_ID)));
        
        UserData user = ESNContactsInfo.queryUserById(data.getMuid());
        if (user != null) {
            data.setUname(user.getName());
            data.setAvatar(user.getAvatar());
            data.setUserUpdateTime(user.getUpdateTime());
        }
        
        return data;
    }

    /**
     * Largest cached fid below fid in one listing, ignoring rows marked FEED_CACHE_MOREID; with
     * cached fids 30, 35 and 42 and fid 40 it returns 35. Returns 0 when the query throws.
     */
    public static int queryMaxId(int userId, int times, int fid) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;

        String sql = "SELECT max(" + FeedTypeColumns.FID + ")"
                     + " FROM " + FeedTypeInfo.TABLE_NAME
                     + " WHERE " + FeedTypeColumns.TYPE + "=" + userId
                     + " AND " + FeedTypeColumns.DATA_TYPE + "=" + times
                     + " AND " + FeedTypeColumns.FID + "<" + fid
                     + " AND " + FeedTypeColumns.MORE_ID + "!=" + FEED_CACHE_MOREID;
        int max = 0;

        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToNext();

            if (cursor != null)
                max = cursor.getInt(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return max;
    }

    /**
     * Same as queryMaxId but over extra_id, which holds the share id in share listings.
     */
    public static int queryShareMaxId(int userId, int times, int extraId) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        Cursor cursor = null;

        String sql = "SELECT max(" + FeedTypeColumns.EXTRA_ID + ")"
                     + " FROM " + FeedTypeInfo.TABLE_NAME
                     + " WHERE " + FeedTypeColumns.TYPE + "=" + userId
                     + " AND " + FeedTypeColumns.DATA_TYPE + "=" + times
                     + " AND " + FeedTypeColumns.EXTRA_ID + "<" + extraId
                     + " AND " + FeedTypeColumns.MORE_ID + "!=" + FEED_CACHE_MOREID;
        int max = 0;

        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToNext();

            if (cursor != null)
                max = cursor.getInt(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return max;
    }

    /**
     * Clears the paging marker of one listing row by setting moreid to -1, after which
     * queryJobList and the other page readers no longer stop at that row. Errors are printed, not
     * thrown.
     */
    public static void updateMorid(int userId, int times, int fid) {
        MLog.i(TAG, "--updateMorid fid:" + fid + " type:" + userId + " datatype:" + times);
        String sql = "UPDATE " + FeedTypeInfo.TABLE_NAME
                     + " set " + FeedTypeColumns.MORE_ID + "=-1"
                     + " WHERE " + FeedTypeColumns.TYPE + "=" + userId
                     + " AND " + FeedTypeColumns.DATA_TYPE + "=" + times
                     + " AND " + FeedTypeColumns.FID + "=" + fid;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        try {
            db.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Share-listing counterpart of updateMorid: the row is found by extra_id, and the value
     * matched there is the one passed as time.
     */
    public static void updateShareMorid(int userId, int time) {
        String sql = "UPDATE " + FeedTypeInfo.TABLE_NAME
                     + " set " + FeedTypeColumns.MORE_ID + "=-1"
                     + " WHERE " + FeedTypeColumns.TYPE + "=" + userId
                     + " AND " + FeedTypeColumns.DATA_TYPE + "=" + FeedType.SHARE
                     + " AND " + FeedTypeColumns.EXTRA_ID + "=" + time;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        try {
            db.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Applies server counters to one cached item. A zero id or a non-zero delete flag is ignored;
     * type 15 updates likes, shares and replies on the feed row, type 190 updates likes, unlikes,
     * their flags and replies on the log row, and any other type changes nothing.
     */
    public static void updateSrl(FeedSrl srl) {

        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        if (srl.getId() == 0 || srl.getDelete() != 0) {
            return;
        }
        else if (srl.getType() == 15) {
            ContentValues vs = new ContentValues();
            vs.put(FeedDbInfo.FeedDbColumns.LNUM, srl.getLike());
            vs.put(FeedDbInfo.FeedDbColumns.SNUM, srl.getShare());
            vs.put(FeedDbInfo.FeedDbColumns.RNUM, srl.getReply());
            db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbInfo.FeedDbColumns.FID + " = ?",
                    new String[] { String.valueOf(srl.getId()) });
        }
        else if (srl.getType() == 190) {
            ContentValues vs = new ContentValues();
            vs.put(LogColumns.LNUM, srl.getLike());
            vs.put(LogColumns.LIKE, srl.getHasLiked());
            vs.put(LogColumns.UNLIKE_NUM, srl.getUnlikeNum());
            vs.put(LogColumns.HAS_UNLIKE, srl.getHasUnLike());
            vs.put(LogColumns.RNUM, srl.getReply());
            db.update(FeedLogInfo.TABLE_NAME, vs, LogColumns.FID + " = ?", new String[] { String.valueOf(srl.getId()) });
        }

    }

    /**
     * Applies a batch of statuses in one transaction. Entries with id 0 are skipped, and deleted
     * entries go through the private deleteFeed, which also moves the paging marker. A type 65
     * entry has to be a VoteStatus and every other non-deleted entry a FeedSrl, or its cast
     * throws.
     */
    public static void updateSrl(List<BaseFeedStatus> feed) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.beginTransaction();
        for (int i = 0; i < feed.size(); i++) {
            BaseFeedStatus srl = feed.get(i);
            if (srl.getId() == 0) {
            }
            else if (srl.getDelete() != 0) {
                deleteFeed(db, srl.getId());
            }
            else if (srl.getType() == 65) {
                VoteStatus vsrl = (VoteStatus) srl;
                ContentValues vs = new ContentValues();
                vs.put(VoteColumns.VOTE_TOTAL, vsrl.getVoteTotal());
                vs.put(VoteColumns.IS_JOINED, vsrl.getIsJoined());
                vs.put(VoteColumns.JOIN_NUM, vsrl.getJoinNum());
                vs.put(VoteColumns.OPTION_LIST, GsonUtils.toJson(vsrl.getOptionList()));
                db.update(VoteInfo.TABLE_NAME, vs, VoteColumns.FID + " = ?",
                        new String[] { String.valueOf(vsrl.getId()) });
            }

            else if (srl.getType() == 190) {
                FeedSrl fsrl = (FeedSrl) srl;
                ContentValues vs = new ContentValues();
                vs.put(LogColumns.LNUM, fsrl.getLike());
                vs.put(LogColumns.LIKE, fsrl.getHasLiked());
                vs.put(LogColumns.UNLIKE_NUM, fsrl.getUnlikeNum());
                vs.put(LogColumns.HAS_UNLIKE, fsrl.getHasUnLike());
                vs.put(LogColumns.RNUM, fsrl.getReply());
                db.update(FeedLogInfo.TABLE_NAME, vs, LogColumns.FID + " = ?",
                        new String[] { String.valueOf(fsrl.getId()) });

            }

            else {
                ContentValues vs = new ContentValues();
                FeedSrl fsrl = (FeedSrl) srl;
                vs.put(FeedDbInfo.FeedDbColumns.LNUM, fsrl.getLike());
                vs.put(FeedDbInfo.FeedDbColumns.LIKE, fsrl.getHasLiked());
                vs.put(FeedDbInfo.FeedDbColumns.SNUM, fsrl.getShare());
                vs.put(FeedDbInfo.FeedDbColumns.RNUM, fsrl.getReply());
                vs.put(FeedDbColumns.FEED_MARKER, fsrl.getFeedMarker());
                db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbInfo.FeedDbColumns.FID + " = ?",
                        new String[] { String.valueOf(fsrl.getId()) });
            }
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes a group's new name and public flag into every cached feed, log and vote with that
     * gid. The three tables share the gid column name through FeedBaseColumns, so
     * FeedDbColumns.GID matches all of them.
     */
    public static void updateJobGInfo(int gid, String gname, boolean groupPub) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.GNAME, gname);
        vs.put(FeedDbColumns.GROUP_PUB, groupPub ? 1 : 0);
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.GID + " =?", new String[] { String.valueOf(gid) });
        
        ContentValues vs1 = new ContentValues();
        vs1.put(LogColumns.GNAME, gname);
        vs1.put(LogColumns.GROUP_PUB, groupPub ? 1 : 0);
        db.update(FeedLogInfo.TABLE_NAME, vs1, FeedDbColumns.GID + " =?", new String[] { String.valueOf(gid) });

        ContentValues vs2 = new ContentValues();
        vs2.put(VoteColumns.GNAME, gname);
        vs2.put(VoteColumns.GROUP_PUB, groupPub ? 1 : 0);
        db.update(VoteInfo.TABLE_NAME, vs2, FeedDbColumns.GID + " =?", new String[] { String.valueOf(gid) });
    }

    /**
     * Copies the feed's like, share and reply counts onto every feed row with its fid.
     */
    public static void updateFeedNum(FeedData feed) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.LNUM, feed.getLikeNum());
        vs.put(FeedDbColumns.SNUM, feed.getSNum());
        vs.put(FeedDbColumns.RNUM, feed.getReplyNum());
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.FID + " =?", new String[] { String.valueOf(feed.getId()) });
    }

    /**
     * Builds one UPDATE setting only the counters given as non-zero, then closes the list with fid
     * set to its own value, so the comma left after the last counter is always followed by a
     * column. For id 12, like 3, share 0 and reply 5 it runs "UPDATE feed set lnum=3,rnum=5,
     * fid=12 WHERE fid=12". A zero id returns early, and errors are printed.
     */
    public static void updateNum(int id, int like, int share, int reply) {

        try {
            SQLiteDatabase db = FeedInfo.getFeedDatabase();
            if (id == 0)
                return;
            String sql = "UPDATE " + FeedDbInfo.TABLE_NAME + " set ";

            if (like != 0) {
                sql = "UPDATE " + FeedDbInfo.TABLE_NAME + " set " + FeedDbColumns.LNUM + "=" + like + ",";
            }

            if (share != 0)
                sql += FeedDbColumns.SNUM + "=" + share + ",";
            if (reply != 0)
                sql += FeedDbColumns.RNUM + "=" + reply + ", ";

            sql += FeedDbColumns.FID + "=" + id + " WHERE " + FeedDbColumns.FID + "=" + id;
            db.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative counts leave the row unchanged; otherwise the like count is written to every feed
     * row with that fid.
     */
    public static void updateLikeNum(int fid, int num) {
        if (num < 0)
            return;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.LNUM, num);
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.FID + " =?", new String[] { String.valueOf(fid) });
    }
    
    /**
     * Same negative-count guard, writing the liked flag together with the count.
     */
    public static void updateLikeNum(int fid, int islike, int num) {
        if (num < 0)
            return;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.LIKE, islike);
        vs.put(FeedDbColumns.LNUM, num);
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.FID + " =?", new String[] { String.valueOf(fid) });
    }

    /**
     * Negative counts leave the reply count unchanged.
     */
    public static void updateReplyNum(int fid, int num) {
        if (num < 0)
            return;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.RNUM, num);
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.FID + " =?", new String[] { String.valueOf(fid) });
    }

    /**
     * Negative counts leave the share count unchanged.
     */
    public static void updateShareNum(int fid, int num) {
        if (num < 0)
            return;
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.SNUM, num);
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.FID + " =?", new String[] { String.valueOf(fid) });
    }
    
    /**
     * Sets the send status on every feed row with this ukey.
     */
    public static void updateFeedStatus(String ukey, int status) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.STATUS, status);
        db.update(FeedDbInfo.TABLE_NAME, vs, "ukey=?", new String[] { ukey });
    }
    
    /**
     * Sets the send status on the feed rows picked by the caller's where clause and its bound
     * values.
     */
    public static void updateFeedStatus(int status,String where ,String[] values) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.STATUS, status);
        db.update(FeedDbInfo.TABLE_NAME, vs, where, values);
    }
    
    public static void updateFeedMarker(int fid, String feedMarker) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.FEED_MARKER, feedMarker);
        db.update(FeedDbInfo.TABLE_NAME, vs, FeedDbColumns.FID + " =?", new String[] { String.valueOf(fid) });
    }

    /**
     * Records a fid for the feed found by ukey: the feed row gets the fid, source_id set from
     * type, and status FEED_STATUS_SENDED, and every listing row with that ukey gets the same fid,
     * so joins on fid and ukey keep matching.
     */
    public static void updateFeedId(String ukey, int fid, int type) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(FeedDbColumns.FID, fid);
        vs.put(FeedDbColumns.SOURCE_ID, type);
        vs.put(FeedDbColumns.STATUS, FeedStatus.FEED_STATUS_SENDED);
        db.update(FeedDbInfo.TABLE_NAME, vs, "ukey=?", new String[] { ukey });

        ContentValues vs1 = new ContentValues();
        vs1.put(FeedTypeColumns.FID, fid);
        db.update(FeedTypeInfo.TABLE_NAME, vs1, "ukey=?", new String[] { ukey });
    }

    /**
     * Rewrites a feed's attachments: insertFiles clears the rows for its ukey and fid, then stores
     * the feed's current files. A null feed does nothing.
     */
    public static void updateAttachmentInfo(FeedData feed) {
        if (feed != null) {
            SQLiteDatabase db = FeedInfo.getFeedDatabase();
            insertFiles(db, feed.getId(), feed.getuKey(), feed.getFiles());
        }
    }

    /**
     * Sets the like count and liked flag on the log row with this fid.
     */
    public static void updateLogLikeNum(int fid, int isLike, int num) {

        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(LogColumns.LNUM, num);
        vs.put(LogColumns.LIKE, isLike);
        db.update(FeedLogInfo.TABLE_NAME, vs, FeedLogInfo.LogColumns.FID + " = ?", new String[] { String.valueOf(fid) });
    }

    /**
     * Sets the unlike count and flag on the log row with this fid.
     */
    public static void updateLogUnLikeNum(int fid, int isUnLike, int num) {

        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(LogColumns.UNLIKE_NUM, num);
        vs.put(LogColumns.HAS_UNLIKE, isUnLike);
        db.update(FeedLogInfo.TABLE_NAME, vs, FeedLogInfo.LogColumns.FID + " = ?", new String[] { String.valueOf(fid) });
    }

    /**
     * Matches on _id, the vote's own id, whereas updateSrl and updateTop match votes on their fid.
     */
    public static void updateVote(Vote vote) {

        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        ContentValues vs = new ContentValues();
        vs.put(VoteColumns.IS_JOINED, vote.getIsjoined());
        vs.put(VoteColumns.JOIN_NUM, vote.getJoinNum());
        vs.put(VoteColumns.OPTION_LIST, GsonUtils.toJson(vote.getOptionlist()));
        vs.put(VoteColumns.IS_JOINED, vote.getIsjoined());
        db.update(VoteInfo.TABLE_NAME, vs, "_id=?",
                new String[] { String.valueOf(vote.getId()) });
    }

    /**
     * Makes the given jobs the only pinned items: is_top is reset to 0 in the feed, log and vote
     * tables, then set to 1 for each job, found by getId for feeds and logs and by getFid for
     * votes. A null list only clears the pins. The same ContentValues is reused, so putting 1
     * replaces the 0 before the per-job updates.
     */
    public static void updateTop(List<BaseJob> jobs) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();

        ContentValues values = new ContentValues();
        values.put(FeedDbColumns.IS_TOP, 0);
        db.update(FeedDbInfo.TABLE_NAME, values, FeedDbColumns.IS_TOP + " == 1", null);
        db.update(FeedLogInfo.TABLE_NAME, values, FeedDbColumns.IS_TOP + " == 1", null);
        db.update(VoteInfo.TABLE_NAME, values, FeedDbColumns.IS_TOP + " == 1", null);

        values.put(FeedDbColumns.IS_TOP, 1);

        if (jobs != null) {
            for (BaseJob job : jobs) {
                if (job instanceof FeedData) {
                    db.update(FeedDbInfo.TABLE_NAME, values, FeedDbColumns.FID + "=?",
                            new String[] { String.valueOf(((FeedData) job).getId()) });
                }
                else if (job instanceof FeedLog) {
                    db.update(FeedLogInfo.TABLE_NAME, values, LogColumns.FID + " = ?",
                            new String[] { String.valueOf(((FeedLog) job).getId()) });
                }
                else if (job instanceof Vote) {
                    db.update(VoteInfo.TABLE_NAME, values, VoteColumns.FID + "=?",
                            new String[] { String.valueOf(((Vote) job).getFid()) });
                }
            }
        }

    }

    /**
     * Writes the job's own is_top value to its row without touching other rows; a job of any other
     * class changes nothing.
     */
    public static void updateTop(BaseJob job) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();

        ContentValues values = new ContentValues();
        values.put(FeedDbColumns.IS_TOP, job.getIsTop());

        if (job instanceof FeedData) {
            db.update(FeedDbInfo.TABLE_NAME, values, FeedDbColumns.FID + "=?",
                    new String[] { String.valueOf(((FeedData) job).getId()) });
        }
        else if (job instanceof FeedLog) {
            db.update(FeedLogInfo.TABLE_NAME, values, LogColumns.FID + " = ?",
                    new String[] { String.valueOf(((FeedLog) job).getId()) });
        }
        else if (job instanceof Vote) {
            db.update(VoteInfo.TABLE_NAME, values, VoteColumns.FID + "=?",
                    new String[] { String.valueOf(((Vote) job).getFid()) });
        }

    }

    /**
     * Deletes an item everywhere by fid, moving its paging marker as the private form does.
     */
    public static void deleteFeed(int fid) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        deleteFeed(db, fid);
    }

    /**
     * Example: if fid 40 has moreid 0 in listing type 4, datatype 1 (key "41"), the smallest fid
     * above 40 in a listing with the same key gets moreid 0, so a page read still stops there. The
     * fid's rows are then removed from feed_type, feed, log and vote.
     */
    private static void deleteFeed(SQLiteDatabase db, int fid) {
        // Hand the moreid=0 marker to the next fid of the same type/datatype, then delete the rows.
        db.execSQL("update " + FeedTypeInfo.TABLE_NAME + " set " + FeedTypeColumns.MORE_ID + "=0" + " where" + " " + FeedTypeColumns.FID + " in"  
                 +"(select min("+FeedTypeColumns.FID +") from " + FeedTypeInfo.TABLE_NAME 
                                  +" where "+ FeedTypeColumns.FID + ">" + fid
                                    + " and "+FeedTypeColumns.TYPE+"||"+FeedTypeColumns.DATA_TYPE +" in"
                                  +"("+"select "+FeedTypeColumns.TYPE+"||"+FeedTypeColumns.DATA_TYPE+" from "+FeedTypeInfo.TABLE_NAME+" where " + FeedTypeColumns.FID + "=" + fid +" and " +FeedTypeColumns.MORE_ID +" = 0"
                                  +")"
                               +")");
        
        db.execSQL("delete FROM " + FeedTypeInfo.TABLE_NAME + " WHERE " + FeedTypeColumns.FID + "=" + fid);
        db.execSQL("delete FROM " + FeedDbInfo.TABLE_NAME + " WHERE " + FeedDbInfo.FeedDbColumns.FID + "=" + fid);
        db.delete(FeedLogInfo.TABLE_NAME, FeedLogInfo.LogColumns.FID + " =?", new String[] { String.valueOf(fid) });
        db.delete(VoteInfo.TABLE_NAME, VoteInfo.VoteColumns.FID + " =?", new String[] { String.valueOf(fid) });
    }
    
    /**
     * Deletes the feed row and every listing row for this ukey.
     */
    public static void deleteFeedLocal(String uKey) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.delete(FeedDbInfo.TABLE_NAME, "ukey = ?", new String[] { uKey });
        db.delete(FeedTypeInfo.TABLE_NAME, "ukey = ?", new String[] { uKey });
    }

    /**
     * Drops a whole listing from feed_type; the content rows stay, so other listings joining to
     * them keep their items.
     */
    public static void deleteFeeds(int type, int times) {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.delete(
                FeedTypeInfo.TABLE_NAME,
                FeedTypeInfo.FeedTypeColumns.TYPE + " = ? AND " + FeedTypeInfo.FeedTypeColumns.DATA_TYPE
                        + " =?", new String[] { String.valueOf(type), String.valueOf(times) });
    }

    /**
     * Empties the listing, feed, vote and log tables.
     */
    public static void clearDb() {
        SQLiteDatabase db = FeedInfo.getFeedDatabase();
        db.delete(FeedTypeInfo.TABLE_NAME, null, null);
        db.delete(FeedDbInfo.TABLE_NAME, null, null);
        db.delete(VoteInfo.TABLE_NAME, null, null);
        db.delete(FeedLogInfo.TABLE_NAME, null, null);
    }

    /**
     * Replaces the attachments of one item. Rows are cleared by ukey when it is non-empty and by
     * feed id when it is non-zero, so a null files argument leaves the item with no attachments.
     * Each of the four lists is stored with its AttachmentType; images take title and name from
     * getTitle, the others from getName, and only audio and other files record filesize.
     */
    private static void insertFiles(SQLiteDatabase db, int feedId, String uKey, Files files) {
        if (!TextUtils.isEmpty(uKey)) {
            db.delete(FeedAttachmentInfo.TABLE_NAME, "ukey=?", new String[] { uKey });
        }
        if (feedId != 0) {
            db.delete(FeedAttachmentInfo.TABLE_NAME, FeedAttachmentColumns.FEED_ID + "=?",
                    new String[] { String.valueOf(feedId) });
        }
        if (files == null)
            return;

        List<MemailFile> images = files.getImage();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ContentValues values = new ContentValues();
                MemailFile file = images.get(i);
                values.put(FeedAttachmentColumns.FEED_ID, feedId);
                values.put("ukey", uKey);
                values.put(FeedAttachmentColumns.FID, file.getId());
                // isImg is a Boolean put into ContentValues, which SQLite stores as 1 or 0;
                // createFile turns it back into a JSON boolean.
                values.put(FeedAttachmentColumns.ISIMG, file.isImg());
                values.put(FeedAttachmentColumns.TYPE, FeedAttachmentInfo.AttachmentType.TYPE_IMG);
                values.put(FeedAttachmentColumns.TITLE, file.getTitle());
                values.put(FeedAttachmentColumns.FILEEXT, file.getFileext());
                values.put(FeedAttachmentColumns.PREVIEW, file.getPreview());
                values.put(FeedAttachmentColumns.PATH, file.getFilepath());
                values.put(FeedAttachmentColumns.NAME, file.getTitle());
                db.replace(FeedAttachmentInfo.TABLE_NAME, null, values);
            }
        }

        List<MemailFile> videos = files.getVideo();
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                ContentValues values = new ContentValues();
                MemailFile file = videos.get(i);
                values.put(FeedAttachmentColumns.FEED_ID, feedId);
                values.put("ukey", uKey);
                values.put(FeedAttachmentColumns.FID, file.getId());
                values.put(FeedAttachmentColumns.TYPE, FeedAttachmentInfo.AttachmentType.TYPE_VIDEO);
                values.put(FeedAttachmentColumns.TITLE, file.getName());
                values.put(FeedAttachmentColumns.FILEEXT, file.getFileext());
                values.put(FeedAttachmentColumns.PREVIEW, file.getPreview());
                values.put(FeedAttachmentColumns.PATH, file.getFilepath());
                values.put(FeedAttachmentColumns.NAME, file.getName());
                values.put(FeedAttachmentColumns.DOWNLOADURL, file.getFilepath());
                values.put(FeedAttachmentColumns.EXT, file.getExt());
                // fvExtData is stored as JSON only when present; createFile parses it back into a
                // nested object.
                if (file.getFvExtData() != null) {
                    values.put(FeedAttachmentColumns.FVEXTDATA, GsonUtils.toJson(file.getFvExtData()));
                }
                values.put(FeedAttachmentColumns.FILEPATH, file.getFilepath());
                // Only video rows are written inside a try, so a failing video row is printed and
                // the loop continues; the logged value is the row id replace returns, or -1 when
                // it fails.
                try {
                    Log.i("add", "" + db.replace(FeedAttachmentInfo.TABLE_NAME, null, values));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        List<MemailFile> audios = files.getAudio();
        if (audios != null && audios.size() > 0) {
            for (int i = 0; i < audios.size(); i++) {
                ContentValues values = new ContentValues();
                MemailFile file = audios.get(i);
                values.put(FeedAttachmentColumns.FEED_ID, feedId);
                values.put("ukey", uKey);
                values.put(FeedAttachmentColumns.FID, file.getId());
                values.put(FeedAttachmentColumns.TYPE, FeedAttachmentInfo.AttachmentType.TYPE_VOICE);
                values.put(FeedAttachmentColumns.TITLE, file.getName());
                values.put(FeedAttachmentColumns.FILEEXT, file.getFileext());
                values.put(FeedAttachmentColumns.PREVIEW, file.getPreview());
                values.put(FeedAttachmentColumns.PATH, file.getFilepath());
                values.put(FeedAttachmentColumns.NAME, file.getName());
                values.put(FeedAttachmentColumns.DOWNLOADURL, file.getFilepath());
                values.put(FeedAttachmentColumns.EXT, file.getExt());
                if (file.getFvExtData() != null) {
                    values.put(FeedAttachmentColumns.FVEXTDATA, GsonUtils.toJson(file.getFvExtData()));
                }
                values.put(FeedAttachmentColumns.FILESIZE, file.getFilesize());
                values.put(FeedAttachmentColumns.FILEPATH, file.getFilepath());
                db.replace(FeedAttachmentInfo.TABLE_NAME, null, values);
            }
        }

        List<MemailFile> others = files.getFile();
        if (others != null && others.size() > 0) {
            for (int i = 0; i < others.size(); i++) {
                ContentValues values = new ContentValues();
                MemailFile file = others.get(i);
                values.put(FeedAttachmentColumns.FEED_ID, feedId);
                values.put("ukey", uKey);
                values.put(FeedAttachmentColumns.FID, file.getId());
                values.put(FeedAttachmentColumns.TYPE, FeedAttachmentInfo.AttachmentType.TYPE_OTHER);
                values.put(FeedAttachmentColumns.TITLE, file.getName());
                values.put(FeedAttachmentColumns.FILEEXT, file.getFileext());
                values.put(FeedAttachmentColumns.PREVIEW, file.getPreview());
                values.put(FeedAttachmentColumns.PATH, file.getFilepath());
                values.put(FeedAttachmentColumns.NAME, file.getName());
                values.put(FeedAttachmentColumns.DOWNLOADURL, file.getFilepath());
                values.put(FeedAttachmentColumns.EXT, file.getExt());
                values.put(FeedAttachmentColumns.ISIMG, file.isImg());
                if (file.getFvExtData() != null) {
                    values.put(FeedAttachmentColumns.FVEXTDATA, GsonUtils.toJson(file.getFvExtData()));
                }
                values.put(FeedAttachmentColumns.FILESIZE, file.getFilesize());
                values.put(FeedAttachmentColumns.FILEPATH, file.getFilepath());
                db.replace(FeedAttachmentInfo.TABLE_NAME, null, values);
            }
        }
    }

    /**
     * Looks attachments up by feed id alone.
     */
    public static JSONArray queryFiles(int feedId, int type) {
        return queryFiles(feedId, null, type);
    }

    /**
     * Returns the attachments of one type as a JSON array in insertion order, by _id. A non-empty
     * ukey is used instead of feedId, matching how insertFiles keys its rows. No rows, or any
     * error, give an empty array.
     */
    public static JSONArray queryFiles(int feedId, String uKey, int type) {
        Cursor cursor = null;
        JSONArray files = new JSONArray();

        try {
            if (TextUtils.isEmpty(uKey)) {
                // feedId and type are numbers concatenated into the SQL, while the ukey in the
                // other branch is bound as an argument.
                cursor = FeedInfo.getFeedDatabase().rawQuery("select * from " + FeedAttachmentInfo.TABLE_NAME
                        + " where " + FeedAttachmentColumns.FEED_ID + "=" + feedId
                        + " and " + FeedAttachmentColumns.TYPE + "=" + type + " order by _id", null);
            }
            else {
                cursor = FeedInfo.getFeedDatabase().rawQuery("select * from " + FeedAttachmentInfo.TABLE_NAME
                        + " where ukey=? and " + FeedAttachmentColumns.TYPE + "=" + type + " order by _id",
                        new String[] { uKey });
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    files.put(createFile(cursor));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return files;
    }

    /**
     * Turns one attachment row into a JSON object with every column as a string, except fvExtData,
     * which is parsed into a nested object and left out when null; a JSONException is printed and
     * the object built so far is returned.
     */
    private static JSONObject createFile(Cursor cursor) {
        JSONObject fileJson = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (!FeedAttachmentColumns.FVEXTDATA.equals(cursor.getColumnName(i))) {
                    fileJson.put(cursor.getColumnName(i), cursor.getString(i));
                }
                else if (cursor.getString(i) != null) {
                    fileJson.put(cursor.getColumnName(i), new JSONObject(cursor.getString(i)));
                }
            }

            // isImg is stored as a number in the table
            if (fileJson.optInt(FeedAttachmentColumns.ISIMG, 0) > 0)
                fileJson.put(FeedAttachmentColumns.ISIMG, true);
            else
                fileJson.put(FeedAttachmentColumns.ISIMG, false);
        }
        catch (JSONException e) {
            e.printStackTrace();
            MLog.i("json_object", e.getMessage());
        }
        return fileJson;
    }

    /**
     * Runs any SQL and returns the first column of its first row as a string. When there is no
     * row, getString throws, the error is printed and an empty string comes back.
     */
    public String queryMax(String sql) {
        String max = "";
        SQLiteDatabase db = FeedInfo.getFeedDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToNext();
            max = cursor.getString(0);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return max;
    }

    /**
     * Listing codes stored in feed_type.datatype. SHARE (7) marks the share listing written by the
     * share batchInsert, and LOCAL (8) is the datatype the local-aware queries add through the
     * literal 8.
     */
    public static final class FeedType {

        public static final int ALL = 0;

        public static final int MY_RELATIVE = 1; // 与我相关

        public static final int MY_DEPARTMENT = 2; // 我的群组

        public static final int FOLLOW = 3;

        public static final int ME = 4;

        public static final int TOPIC = 5;

        public static final int GROUP = 6;

        public static final int SHARE = 7;
        
        public static final int LOCAL = 8;

    }

    /**
     * feed 表
     */

    public static final class FeedDbInfo {

        public static final String TABLE_NAME = "feed";

        /**
         * Feed-table columns on top of FeedBaseColumns; the head-line constants map to the short
         * column names scontent, stitle, simg and surl that the raw select lists name directly.
         */
        public static final class FeedDbColumns implements FeedBaseColumns {
            public static final String STATUS = "status"; // 0 -- 已经成功发送出去了
                                                          // 1 -- 正在排队发送
                                                          // 2 -- 发送失败

            public static final String CONTENT = "content";

            public static final String SHARE_ID = "shareId";

            public static final String SIGN = "sign";

            public static final String SNUM = "snum";

            public static final String RNUM = "rnum";

            public static final String LNUM = "lnum";

            public static final String LIKE = "like";

            public static final String SOURCE_ID = "source_id";

            public static final String HEAD_LINE_CONTENT = "scontent";

            public static final String HEAD_LINE_TITLE = "stitle";

            public static final String HEAD_LINE_IMAGE = "simg";

            public static final String HEAD_LINE_URL = "surl";
        }
    }

    /**
     * vote 表
     */

    public static final class VoteInfo {

        public static final String TABLE_NAME = "vote";

        /**
         * Vote-table columns; the table also has _id, which insertVote fills with the vote's own
         * id next to fid.
         */
        public static final class VoteColumns implements FeedBaseColumns {

            public static final String TITLE = "title";

            public static final String VOTE_TOTAL = "vote_total";

            public static final String IS_CHECKBOX = "is_checkbox";

            public static final String START_TIME = "start_time";

            public static final String END_TIME = "end_time";

            public static final String VOTE_DES = "vote_des";

            public static final String USER_TOTAL = "user_total";

            public static final String VOTE_TYPE = "vote_type";

            public static final String IS_CREATOR = "is_creator";

            public static final String IS_JOINED = "is_joined";

            public static final String OPTION_LIST = "option_list";

            public static final String SHARE_NUM = "share_num";

            public static final String REPLY_NUM = "reply_num";

            public static final String JOIN_NUM = "join_num";

            public static final String ISOVER = "isover";

            public static final String TIME_LEFT = "time_left";

            public static final String START_TIME_LEFT_STR = "start_time_left_str";

            public static final String TIME_LEFT_STR = "time_left_str";
            
        }

    }

    /**
     * FeedLog 表
     */

    public static final class FeedLogInfo {

        public static final String TABLE_NAME = "log";

        /**
         * Log-table columns; SIGN, RNUM, LNUM and LIKE use the same names as the feed columns, so
         * the strings work in either table.
         */
        public static final class LogColumns implements FeedBaseColumns {

            public static final String TITLE = "title";

            public static final String CONTENT_LIST = "content_list";

            public static final String SOURCE_ID = "source_id";
            
            public static final String UNLIKE_NUM = "unlike_num";
            
            public static final String HAS_UNLIKE = "has_unlike";

            public static final String SIGN = "sign";

            public static final String RNUM = "rnum";

            public static final String LNUM = "lnum";

            public static final String LIKE = "like";
        }
    }
    

    /**
     * Feed 中包含的文件表
     */

    public static final class FeedAttachmentInfo {

        /**
         * Attachment table, read and cleared by feed_id or by ukey.
         */
        public static final String TABLE_NAME = "table_feed_attacment";

        /**
         * FID here is the attachment's own file id from MemailFile, while FEED_ID holds the owning
         * item's fid.
         */
        public static final class FeedAttachmentColumns implements FeedBaseColumns {

            public static final String FEED_ID = "feed_id";
            public static final String FID = "fid";
            public static final String TYPE = "type";
            public static final String TITLE = "title";
            public static final String FILEEXT = "fileext";
            public static final String PREVIEW = "preview";
            public static final String PATH = "path";
            public static final String NAME = "name";
            public static final String DOWNLOADURL = "downloadurl";
            public static final String EXT = "ext";
            public static final String FVEXTDATA = "fvExtData";
            public static final String FILEPATH = "filepath";
            public static final String FILESIZE = "filesize";
            public static final String ISIMG = "isImg";
        }

        /**
         * Values of the attachment type column: insertFiles writes one per list and queryFiles
         * filters on it.
         */
        public static final class AttachmentType {
            public static final int TYPE_IMG = 1;
            public static final int TYPE_VIDEO = 2;
            public static final int TYPE_OTHER = 3;
            public static final int TYPE_VOICE = 4;
        }

    }

    /**
     * Listing table: one row per item per list, linking a list (type, datatype) to a content row
     * through fid and ukey.
     */
    public static final class FeedTypeInfo {

        public static final String TABLE_NAME = "feed_type";

        /**
         * JOB_TYPE picks the content table on read, MORE_ID is the paging marker, EXTRA_ID holds
         * the share id in share listings, and CREATE_TIME copies the item's creation time for
         * ordering.
         */
        public static final class FeedTypeColumns implements FeedBaseColumns {

            public static final String JOB_TYPE = "job_type";

            public static final String MORE_ID = "moreid";

            public static final String DATA_TYPE = "datatype";

            public static final String TYPE = "type";

            public static final String CREATE_TIME = "create_time";
            
            public static final String EXTRA_ID = "extra_id";

        }

    }

    /**
     * Column names shared by the four column classes, which is why updateTop and updateJobGInfo
     * can use a feed-table constant against the log and vote tables.
     */
    public static interface FeedBaseColumns extends DbInfo.UploadColumns {

        public static final String FID = "fid";

        public static final String TYPE = "type";

        public static final String GID = "gid";

        public static final String GNAME = "gname";

        public static final String GROUP_PUB = "group_pub";

        public static final String AVATAR = "avatar";

        public static final String CREATE = "createtime";

        public static final String MUID = "muid";

        public static final String UNAME = "uname";

        public static final String CLIENT_TYPE = "client_type";

        public static final String RESOURCE_ID = "resource_id";

        public static final String IS_TOP = "is_top";

        public static final String QZ_ID = "qz_id";

        public static final String QZNAME = "qzName";

        public static final String QZSHORTNAME = "qzShortName";

        public static final String FEED_MARKER = "feedMarker";
    }
    

    
}

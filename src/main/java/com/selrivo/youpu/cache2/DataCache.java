/*
 * Holds one process-wide in-memory cache of per-account lists, kept in SparseArrays keyed by
 * account id and, for several kinds, nested by a second int key such as type or group. Put methods
 * replace whatever list is stored under the keys, and get methods return that list or null when
 * none was stored. Banners are also written as JSON to the "app_banners" preferences. The app list
 * falls back to JSON in the "apps" preferences when memory has nothing for the account. The maps
 * have no locking, and the object is reached through getInstance until clearInstance drops it.
 */
package com.selrivo.youpu.cache2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.vo.AppBanner;
import com.selrivo.youpu.vo.AppData;
import com.selrivo.youpu.vo.AppDate;
import com.galnovex.chaoke.base.esn.data.AnnounceData;
import com.galnovex.chaoke.base.esn.data.AppPushData;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;
import com.galnovex.chaoke.base.esn.vo.Vote;

import java.util.ArrayList;
import java.util.List;

public class DataCache {
  /**
   * Volatile so that the double-checked creation in getInstance publishes a fully built object to
   * other threads.
   */
  private static volatile DataCache instance;
  /**
   * Two parallel account-to-type-to-list maps; the isFlag argument of saveTopicFiles and
   * getTopicFiles picks one, so a list saved with one flag value is never returned for the other.
   */
  private SparseArray<SparseArray<List<MemailFile>>> memailFiles = new SparseArray<SparseArray<List<MemailFile>>>();
  private SparseArray<SparseArray<List<MemailFile>>> memailFilesByFlag = new SparseArray<SparseArray<List<MemailFile>>>();
  private SparseArray<List<FollowData>> followList = new SparseArray<List<FollowData>>();
  private SparseArray<AppPushData> appPushDataById = new SparseArray<AppPushData>();
  private SparseArray<SparseArray<List<AnnounceData>>> announceCache = new SparseArray<SparseArray<List<AnnounceData>>>();
  private SparseArray<List<Vote>> voteCache = new SparseArray<List<Vote>>();
  private SparseArray<SparseArray<List<Vote>>> voteGroupCache = new SparseArray<SparseArray<List<Vote>>>();
  private SparseArray<SparseArray<List<TopicInfo>>> topicCache = new SparseArray<SparseArray<List<TopicInfo>>>();
  private SparseArray<List<AppData>> appDataCache = new SparseArray<List<AppData>>();
  private SparseArray<List<AppDate>> appDateCache = new SparseArray<List<AppDate>>();
  private SparseArray<List<AppBanner>> appBannerCache = new SparseArray<List<AppBanner>>();

  /**
   * Stays null until setUserList is called, unlike friendList which starts as an empty list, so
   * callers of getUserList must handle null.
   */
  private List<UserData> userList;
  private List<FriendData> friendList = new ArrayList<FriendData>();


  private DataCache() {

  }

  public static DataCache getInstance() {
    // The first check avoids locking once the instance exists; the second, inside the lock, stops
    // two threads that both saw null from each building a cache.
    if (instance == null) {
      synchronized (DataCache.class) {
        if (instance == null) {
          instance = new DataCache();
        }
      }
    }
    return instance;
  }

  public void saveTopicFiles(int account,int type, List<MemailFile> list, boolean isFlag){
    SparseArray<SparseArray<List<MemailFile>>> mFiles;
    if(isFlag){
      mFiles = memailFilesByFlag;
    }else{
      mFiles = memailFiles;
    }
    // The inner map is created on the first save for an account; a later save under the same
    // account and type replaces the earlier list.
    SparseArray<List<MemailFile>> typeFiles = mFiles.get(account);
    if(typeFiles==null){
      typeFiles = new SparseArray<List<MemailFile>>();
      mFiles.put(account,typeFiles);
    }
    typeFiles.put(type,list);
  }

  public List<MemailFile> getTopicFiles(int account,int type, boolean isFlag){
    SparseArray<SparseArray<List<MemailFile>>> mFiles;
    if(isFlag){
      mFiles = memailFilesByFlag;
    }else{
      mFiles = memailFiles;
    }
    SparseArray<List<MemailFile>> typeFiles = mFiles.get(account);
    // Null when either the account or the type has no entry.
    if(typeFiles!=null){
      return typeFiles.get(type);
    }

    return null;
  }

  public void putFollowList(int account, List<FollowData> list) {
    followList.put(account, list);
  }

  public List<FollowData> getFollowList(int my_id) {
    return followList.get(my_id);
  }

  public void putAppPushData(int id_account, AppPushData appPushData) {
    appPushDataById.put(id_account, appPushData);
  }

  /**
   * 保存应用Banner数据
   *
   * @param account_id
   * @param list
   */
  public void putAppBanners(int account_id, List<AppBanner> list) {
    // Memory is updated even for a null or empty list, but only a non-empty list overwrites the
    // stored JSON, so an earlier saved copy outlives an empty update.
    appBannerCache.put(account_id, list);
    //保存本地
    if (list != null && list.size() > 0) {
      // The key is the account id as decimal text, e.g. account 42 is stored under "42"; apply()
      // writes in the background.
      YouPuApplication.getContext().getSharedPreferences("app_banners", Context.MODE_PRIVATE).edit().putString(String.valueOf(account_id), GsonUtils.toJson(list)).apply();
    }
  }

  /**
   * 查找应用
   * @param id_account
   * @param app_id
   * @return
   */
  public AppData findApp(int id_account, String app_id) {
    // Goes through getAppList, so the search can use the preferences copy when memory is empty;
    // app_id must not be null because equals is called on it.
    List<AppData> list = getAppList(id_account);
    if (list != null) {
      for (AppData app : list) {
        if (app_id.equals(app.getApp_id())) {
          return app;
        }
      }
    }

    return null;
  }

  /**
   * 获取应用列表
   * @param account_id
   * @return
   */
  @SuppressWarnings("unchecked")
  public List<AppData> getAppList(int account_id) {
    if (appDataCache == null) {
      return null;
    } else if (appDataCache.get(account_id) == null || appDataCache.get(account_id).size() <= 0) {
      //内存中没有时从本地读取
      String appList = YouPuApplication.getContext().getSharedPreferences("apps", Context.MODE_PRIVATE).getString(
              "" + account_id, "");
      // An empty in-memory list counts as missing. The parsed list is returned but not put into
      // appDataCache, so each such call parses the JSON again; an absent or empty string gives
      // null.
      return !TextUtils.isEmpty(appList) ? (List<AppData>) GsonUtils.toObject(appList, new TypeToken<List<AppData>>() {
      }.getType()) : null;
    } else {
      return appDataCache.get(account_id);
    }
  }

  /**
   * 获取应用推送数据
   * @param account_id
   * @return
   */
  public AppPushData getAppPushData(int account_id) {
    return appPushDataById.get(account_id);
  }

  public void putAnnounces(int account, int type, List<AnnounceData> list) {
    // Same two-level pattern as the mail files: the per-account map is made on first use, and a
    // later put under the same type replaces the list.
    SparseArray<List<AnnounceData>> listSparseArray = announceCache.get(account);
    if (listSparseArray == null) {
      listSparseArray = new SparseArray<List<AnnounceData>>();
      announceCache.put(account, listSparseArray);
    }
    listSparseArray.put(type, list);
  }

  public List<AnnounceData> getAnnounces(int account, int type) {
    SparseArray<List<AnnounceData>> listSparseArray = announceCache.get(account);
    if (listSparseArray != null) {
      return listSparseArray.get(type);
    }
    return null;
  }

  public void clearInstance() {
    // Only drops the static reference; the next getInstance builds a new empty cache, while code
    // still holding the old object keeps its data.
    instance = null;
  }

  public void putVotes(int account, List<Vote> list) {
    voteCache.put(account, list);
  }

  public List<Vote> getVotes(int category) {
    // The argument is used as the key that putVotes stores under.
    return voteCache.get(category);
  }


  public void setUserList(List<UserData> userList) {
    this.userList = userList;
  }

  public List<UserData> getUserList() {
    return userList;
  }

  public List<FriendData> getFriendList() {
    return friendList;
  }

  public void setFriendList(List<FriendData> friendList) {
    // The given reference is stored as is, so passing null makes getFriendList return null.
    this.friendList = friendList;
  }

  public void putVotesByGroup(int account, int group, List<Vote> list) {
    // Per-account group map, created on first put; a later put under the same group replaces the
    // list.
    SparseArray<List<Vote>> groupVotes = voteGroupCache.get(account);
    if (groupVotes == null) {
      groupVotes = new SparseArray<List<Vote>>();
      voteGroupCache.put(account, groupVotes);
    }
    groupVotes.put(group, list);
  }

  public List<Vote> getVotesByGroup(int account, int group) {
    SparseArray<List<Vote>> groupVotes = voteGroupCache.get(account);
    if (groupVotes != null) {
      return groupVotes.get(group);
    }

    return null;
  }

  public void putTopics(int account, int group, List<TopicInfo> list) {
    // Same per-account, per-group layout as the vote groups.
    SparseArray<List<TopicInfo>> topics = topicCache.get(account);
    if (topics == null) {
      topics = new SparseArray<List<TopicInfo>>();
      topicCache.put(account, topics);
    }
    topics.put(group, list);
  }

  public List<TopicInfo> getTopics(int account, int group) {
    SparseArray<List<TopicInfo>> topics = topicCache.get(account);
    if (topics != null) {
      return topics.get(group);
    }

    return null;
  }
}

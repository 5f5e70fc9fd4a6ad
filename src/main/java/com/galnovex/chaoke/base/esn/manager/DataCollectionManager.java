/*
 * Reports usage events and app-promotion signals to the server. collectionData builds a JSON event
 * record and posts it at once on the shared thread pool. batchCollectionData posts directly only
 * during the first 30 seconds after app creation; after that it appends the record to a per-user
 * JSON array file. That file's creation time is kept in shared preferences. Once the file is at
 * least INTERNAL_TIME old, or when uploadCollectionDataIfNeed finds it non-empty,
 * uploadCollectionData gzips it into a sibling file, deletes the text file and uploads the gzip,
 * which is removed only after a success code.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.os.Build;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util2;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.http.GzipUtils;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpManager2;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.util.MetaReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollectionManager {

  /**
   * Together with the user id these name the two buffer files, e.g. user 42 gives
   * 42_data_collection.txt and 42_data_collection.gzip under the collection directory.
   */
  private static final String FILE_EXT = ".txt";
  private static final String GZIP_FILE_EXT = ".gzip";
  private static final String PREFIX_DATA_COLLECTION = "data_collection";
  /**
   * Action values are sent verbatim in the event's "action" field.
   */
  public static final String ACTION_CLICK = "click";
  public static final String ACTION_VIEW = "view";
  public static final String ACTION_ADD = "add";
  public static final String ACTION_VOTE_ADD = "vote_add";
  /**
   * App id strings are sent verbatim in the event's "app_id" field.
   */
  public static final String APP_ID_FEED = "-110";
  public static final String APP_ID_XIAOYOU = "-112";
  public static final String APP_ID_GRADE_MESSAGE = "-113";
  public static final String APP_ID_REDPACKET_YJS = "-106";
  public static final String APP_ID_MEMAIL = "-2";
  public static final String APP_ID_TOPIC = "-4";
  public static final String APP_ID_VOTE = "-10";
  public static final String APP_ID_APPCENTER = "-109";
  public static final String APP_ID_ME = "-102";
  public static final String APP_ID_DOC = "-11";
  public static final String APP_ID_ESN_LIVE = "+131";
  public static final String APP_ID_SCHEDULE = "-3";
  public static final String APP_ID_IM = "-100";
  public static final String APP_ID_WORK_MAIL = "-52";
  public static final String APP_ID_MEETING_MANAGE = "1002";
  public static final String APP_ID_CONTACT = "-101";
  public static final String APP_ID_ANNOUNCE = "-1";
  public static final String APP_ID_TASK = "1046";
  public static final String APP_ID_MEETING = "+135";
  public static final String APP_ID_HOME_ADVERT = "-111";
  public static final String APP_ID_SPEAK = "-103";
  public static final String APP_ID_REDPACKET = "-107";
  public static final String APP_ID_CLOUD_LIVE = "1040";

  /**
   * Minimum age of the buffer file before a batched event triggers an upload: 6,000 ms when
   * ESNUrlConstants.DEBUG is set, otherwise 600,000 ms (ten minutes).
   */
  private static final long INTERNAL_TIME = ESNUrlConstants.DEBUG ? 6 * 1000 : 10 * 60 * 1000;
  /**
   * Events arriving within 30,000 ms of app creation bypass the file and are posted one by one.
   */
  private static final long SINCE_APP_CREATE = 30 * 1000;

  /**
   * Separator joining element and position in the ContactsElement keys.
   */
  private static final String SPLIT = "|";

  /**
   * Manifest metadata key read for the promotion channel.
   */
  public static final String YS_CHANNEL = "YS_CHANNEL";

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile DataCollectionManager dataCollectionManager;

  private DataCollectionManager() {
  }

  /**
   * Lazily creates the singleton; the second null check inside the lock stops two threads that
   * both passed the first check from creating two instances.
   */
  public static DataCollectionManager getInstance() {
    if (dataCollectionManager == null) {
      synchronized (DataCollectionManager.class) {
        if (dataCollectionManager == null) {
          dataCollectionManager = new DataCollectionManager();
        }
      }
    }
    return dataCollectionManager;
  }

  /**
   * Sends the device IMEI, MAC address and the YS_CHANNEL metadata value as query parameters on a
   * POST with no body; both callbacks are empty, so the outcome is not observed.
   */
  public void promotionOnceOpen(){
    Map<String, String> parms = new HashMap<>();
    parms.put("imei", Util.getIMEI(ESNBaseApplication.getContext()));
    parms.put("mac", DeviceInfoUtils.getMacAddress(ESNBaseApplication.getContext()));
    parms.put("from", MetaReader.readMetaData(ESNBaseApplication.getContext(), YS_CHANNEL));
    String url = HttpManager2.buildGetUrl(UrlConsts.URL_PROMOTION_ONCEOPEN, parms);
    HttpParam httpParam = new HttpParam(url, null, HttpParam.PostParamType.Map, "", null);
    HttpManager.doPostAsync(httpParam, new IHttpCallback() {
      @Override
      public void onSuccess(String data, Object tag) {
      }

      @Override
      public void onError(HttpException httpException, Object tag) {
      }
    });
  }

  /**
   * Like promotionOnceOpen, but tags the device identifiers with the given member id instead of
   * the channel.
   */
  public void promotionRegisted(String memberId){
    Map<String, String> parms = new HashMap<>();
    parms.put("member_id", memberId);
    parms.put("imei", Util.getIMEI(ESNBaseApplication.getContext()));
    parms.put("mac", DeviceInfoUtils.getMacAddress(ESNBaseApplication.getContext()));
    String url = HttpManager2.buildGetUrl(UrlConsts.URL_PROMOTION_REGISTED, parms);
    HttpParam httpParam = new HttpParam(url, null, HttpParam.PostParamType.Map, "", null);
    HttpManager.doPostAsync(httpParam, new IHttpCallback() {
      @Override
      public void onSuccess(String data, Object tag) {
      }

      @Override
      public void onError(HttpException httpException, Object tag) {
      }
    });
  }

  /**
   * Shorthand for the four-argument form with an empty track code.
   */
  public void collectionData(final String appId, final String action, final String objectId) {
      collectionData(appId, action, objectId, "");
  }

  /**
   * Builds and posts one event on the shared pool, so the caller never blocks on device lookups or
   * the network; a JSONException drops the event silently.
   */
  public void collectionData(final String appId, final String action, final String object_id,
                             final String trackCode) {
    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          final JSONObject data = new JSONObject();
          data.put("app_id", appId);
          data.put("action", action);
          data.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
          data.put("ver_code", SystemUtil.getAppVersionName(ESNBaseApplication.getContext()));
          data.put("device_model", Build.MODEL);
          data.put("device_name", PhoneNameUtil.getZHName(Build.MANUFACTURER));
          data.put("client", "android");
          data.put("client_ip", NetWorkUtils.getIpAddress(ESNBaseApplication.getContext()));
          data.put("object_id", object_id);
          data.put("trackCode", trackCode);
          // The whole event travels as one form field holding the JSON text, e.g.
          // json_data={"app_id":"-110","action":"click",...}.
          Map<String, String> param = new HashMap<String, String>();
          param.put("json_data", data.toString());

          Map<String, String> parms = new HashMap<>();
          String token = UserInfoManager.getInstance().getAccessToken();
          long timestamp = System.currentTimeMillis();
          // The signature is the MD5 of "api" + token + timestamp + login sn; for token t,
          // timestamp 1000 and sn s it hashes "apit1000s". The timestamp placed in the query is
          // this same value.
          String sign = MD5Util2.getMd5Str("api" + token + timestamp +
                  UserInfoManager.getInstance()
                          .getLoginInfo().getSn());
          parms.put("type", "api");
          parms.put("token", token);
          parms.put("timestamp", String.valueOf(timestamp));
          parms.put("sign", sign);
          // Authentication values go in the URL query, while the event itself goes in the POST
          // body set below.
          String url = HttpManager2.buildGetUrl(UrlConsts.URL_APP_COLLECTION, parms);
          HttpParam httpParam = new HttpParam(url, null, HttpParam.PostParamType.Map, "", null);
          httpParam.setParams(param);
          HttpManager.doPostAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String data, Object tag) {
            }

            @Override
            public void onError(HttpException httpException, Object tag) {
            }
          });
        } catch (JSONException e) {
        }
      }
    });
  }

  /**
   * Shorthand for the four-argument form with an empty track code.
   */
  public void batchCollectionData(final String appId, final String action, final String objectId) {
    batchCollectionData(appId, action, objectId, "");
  }

  /**
   * If the app has run 30 seconds or less, this falls through to an immediate post. Otherwise it
   * appends on the pool and uploads when the file's recorded age reaches INTERNAL_TIME. Example:
   * in a release build with the file created 11 minutes ago, 660,000 ≥ 600,000, so this append is
   * followed by an upload.
   */
  public void batchCollectionData(final String appId, final String action, final String object_id,
                                  final String trackCode) {
    if (getAppRunningTime() <= SINCE_APP_CREATE) {
      collectionData(appId, action, object_id, trackCode);
      return;
    }

    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        saveCollectionDataToFile(appId, action, object_id, trackCode);
        // If no creation time was ever saved, getInternalTime measures from 0 and this test passes
        // at once.
        if (getInternalTime() >= INTERNAL_TIME) {
          uploadCollectionData();
        }
      }
    });
  }

  /**
   * Milliseconds since Util.getAppCreateTime(), compared against SINCE_APP_CREATE.
   */
  private long getAppRunningTime() {
    long appCreateTime = Util.getAppCreateTime();
    return System.currentTimeMillis() - appCreateTime;
  }

  /**
   * Uploads leftover buffered events regardless of the file's age; a missing or empty file means
   * there is nothing to send.
   */
  public void uploadCollectionDataIfNeed() {
    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        File file = new File(buildFilePath());
        if (!file.exists() || file.length() == 0) {
          return;
        }

        uploadCollectionData();
      }
    });
  }

  /**
   * Runs on a pool thread. It signs the request as collectionData does, then turns the text buffer
   * into the gzip file and deletes the text file before starting the upload. Any exception in this
   * path is swallowed.
   */
  private void uploadCollectionData() {
    Map<String, String> param = new HashMap<>();
    //server校验参数
    String token = UserInfoManager.getInstance().getAccessToken();
    String timestamp = String.valueOf(System.currentTimeMillis());
    String sign = MD5Util2.getMd5Str("api" + token + timestamp + UserInfoManager.getInstance().getLoginInfo().getSn());
    param.put("type", "api");
    param.put("token", token);
    param.put("timestamp", timestamp);
    param.put("sign", sign);

    // The auth values ride in the URL query; the gzip file is sent as the json_data_file part.
    String url = createInvokeUrl(ESNConstants.URL_DATACOLLECTION, ESNConstants.InvokeRequestCategory.DATA, ESNConstants.RequestInterface.INVOKE_COLLECTION, param);
    List<NameValuePair> files = new ArrayList<>();
    try {
      // This block shares the monitor with the synchronized saveCollectionDataToFile, so an append
      // cannot land between reading the text file and deleting it.
      synchronized (this) {
      byte[] buffer = GzipUtils.gzipCompress(FileUtil.getBytesFromFile(new File(buildFilePath())));
      FileUtil.writeFile(new BufferedInputStream(new ByteArrayInputStream(buffer)), buildGzipFilePath());

      NameValuePair file = new BasicNameValuePair("json_data_file", buildGzipFilePath());
      files.add(file);
      // Deleting the text file makes the next save see no file and record a fresh creation time,
      // which restarts the INTERNAL_TIME window.
      FileUtil.deleteFile(new File(buildFilePath()));
      }

      MAsyncTask.mutilsInvokeApi(null, url, null, null, new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg,
                                     ESNConstants.RequestInterface interfaze) {

            }

            @Override
            public void onPostExecute(final MAsyncTask.TaskMessage msg,
                                      ESNConstants.RequestInterface interfaze, final String result) {
              // Response handling moves to the pool; the gzip file is deleted only when ecode is
              // "0", otherwise it stays on disk.
              CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                  try {
                    JSONObject o = new JSONObject(result);
                    String ecode = o.optString("ecode");
                    if ("0".equals(ecode)) {
                      FileUtil.deleteFile(new File(buildGzipFilePath()));
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              });
            }
          }, files);
    } catch (Exception e) {
    }
  }

  /**
   * Appends one event to the JSON array in the user's text file by reading the whole file, adding
   * the record and rewriting it. It is synchronized so concurrent appends do not overwrite each
   * other. It returns the path; a JSONException, including unparseable file content, leaves the
   * file unchanged.
   */
  private synchronized String saveCollectionDataToFile(String appId, String action, String objectId,
                                                     String trackCode) {
    String path = buildFilePath();
    try {
      JSONObject data = new JSONObject();
      data.put("app_id", appId);
      data.put("action", action);
      data.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
      data.put("ver_code", SystemUtil.getAppVersionName(ESNBaseApplication.getContext()));
      data.put("device_model", Build.MODEL);
      data.put("device_name", PhoneNameUtil.getZHName(Build.MANUFACTURER));
      data.put("client", "android");
      data.put("client_ip", NetWorkUtils.getIpAddress(ESNBaseApplication.getContext()));
      data.put("object_id", objectId);
      data.put("trackCode", trackCode);

      // The creation time is stored only when the file does not yet exist, so it marks the first
      // event of the current batch.
      File file = new File(path);
      if (!file.exists()) {
        SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(),
            "data_collection_file_create_time", String.valueOf(System.currentTimeMillis()));
      }

      String content = FileUtil.readFile(path);
      JSONArray array;
      // A missing or empty file starts a new array.
      if (TextUtils.isEmpty(content)) {
        array = new JSONArray();
      } else {
        array = new JSONArray(content);
      }
      array.put(data);
      FileUtil.writeFile(path, false, array.toString());
    } catch (JSONException e) {
    }
    return path;
  }

  /**
   * Path of the per-user text buffer: collection directory + muserId + "_data_collection.txt".
   */
  private String buildFilePath() {
    String dirPath = StorageUtil.COLLECTION_DATA_PATH;
    return new StringBuilder().append(dirPath)
            .append(UserInfoManager.getInstance().getMuserId() + "_")
            .append(PREFIX_DATA_COLLECTION)
            .append(FILE_EXT).toString();
  }

  /**
   * Same base as buildFilePath with the .gzip extension, so a user's two files sit side by side.
   */
  private String buildGzipFilePath() {
    String dirPath = StorageUtil.COLLECTION_DATA_PATH;
    return new StringBuilder().append(dirPath)
            .append(UserInfoManager.getInstance().getMuserId() + "_")
            .append(PREFIX_DATA_COLLECTION)
            .append(GZIP_FILE_EXT).toString();
  }

  /**
   * Builds base + category value + "/" + request value, then appends each map entry URL-encoded in
   * UTF-8 in map iteration order. It uses "?" before the first pair unless one is already present,
   * and "&" after. Example: type=api and token "a b" give ...?type=api&token=a+b. It returns null
   * if encoding fails; a null map gives the bare path.
   */
  private static String createInvokeUrl(String base, ESNConstants.InvokeRequestCategory category, ESNConstants.RequestInterface request, Map<String, String> values) {
    StringBuilder sb = new StringBuilder();
    sb.append(base).append(category.getValue()).append("/").append(request.getValue());
    if (values != null) {
      for (Map.Entry<String, String> entry : values.entrySet()) {
        try {
          if (sb.toString().contains("?")) {
            sb.append("&");
          } else {
            sb.append("?");
          }
          sb.append((URLEncoder.encode(entry.getKey(), "utf-8")))
                  .append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          return null;
        }
      }
    }

    return sb.toString();
  }

  /**
   * Age of the current buffer file from its saved creation time; the default "0" makes an unset
   * value yield the full current epoch time.
   */
  private long getInternalTime() {
    long startTime = Long.parseLong(SharedPreferencesUtil.getString(ESNBaseApplication.getContext(),
            "data_collection_file_create_time", "0"));
    return System.currentTimeMillis() - startTime;
  }

  /**
   * IM element keys shaped as "feature|element", the same shape ContactsElement builds with SPLIT.
   */
  public static class IMElement {
    public static final String CHAT_MESSAGE = "message|chat_message";
    public static final String MEETING_CHAT_MORE = "meeting|chat_more";
    public static final String TASK_CHAT_MORE = "task|chat_more";
    public static final String SCHEDULE_CHAT_MORE = "schedule|chat_more";
    public static final String XIAOYOU_WAKEUP = "xiaoyou|wakeup";
    public static final String XIAOYOU_IM_NAV = "xiaoyou|im_nav";
    public static final String XIAOYOU_IM_MESSAGE = "xiaoyou|im_message";
  }

  /**
   * Keys for the contacts home top area, each "element|contacts_home_top", e.g. HOME_SEARCH_BOX is
   * "search_box|contacts_home_top".
   */
  public static class ContactsElement {
    public static final String HOME_SEARCH_BOX = getHomeTopElement(Element.SEARCH_BOX);
    public static final String HOME_MY_TEAMS = getHomeTopElement(Element.MY_TEAMS);
    public static final String HOME_MY_GROUPS = getHomeTopElement(Element.MY_GROUPS);
    public static final String HOME_MY_FRIENDS = getHomeTopElement(Element.MY_FRIENDS);
    public static final String HOME_ORGANIZATION = getHomeTopElement(Element.ORGANIZATION);
    public static final String HOME_COMMONTEL = getHomeTopElement(Element.COMMON_TEL);
    public static final String HOME_SUBSCRIBE_ACCOUNTS = getHomeTopElement(Element.SUBSCRIBE_ACCOUNTS);
    public static final String HOME_SPECIAL_FOLLOW = getHomeTopElement(Element.SPECIAL_FOLLOW);


    private static String getHomeTopElement(String element) {
      return new StringBuilder(element).append(SPLIT).append(Position.CONTACTS_HOME_TOP).toString();
    }

    private class Element {
      public static final String SEARCH_BOX = "search_box";
      public static final String MY_TEAMS = "my_teams";
      public static final String MY_GROUPS = "my_groups";
      public static final String MY_FRIENDS = "my_friends";
      public static final String ORGANIZATION = "organization";
      public static final String COMMON_TEL = "common_tel";
      public static final String SUBSCRIBE_ACCOUNTS = "subscribe_accounts";
      /**
       * The special-follow value is my_vip, so HOME_SPECIAL_FOLLOW is "my_vip|contacts_home_top".
       */
      public static final String SPECIAL_FOLLOW = "my_vip";
    }

    private static class Position {
      public static final String CONTACTS_HOME_TOP = "contacts_home_top";
    }
  }
}

/*
 * Static helpers for the IM client. They build and parse JIDs and group ids from the app key,
 * enterprise key and server names held in the settings singleton, format timestamps and durations,
 * turn a YYMessage into the protocol packet to send, and keep the last to-do item in a per-user
 * cache. The id helpers read the settings again on every call rather than holding them.
 * combineToMessagePacket chains processUserId, processChatGroupId, processPubAccountId and
 * processAnonyousUser to turn short ids into full JIDs before it builds the packet. The to-do
 * helpers share one cache entry keyed by "last_todo_item" plus the session user id:
 * safeGetTodoCache reads it, and updateLastTodoItem and updateTodoNewCount write it.
 */
package com.galnovex.sns.im.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.jump.util.StringUtils;

/**
 * im客户端帮助类
 */
public class JUMPHelper {

    /**
     * 合并用户名和域名（用户名@域名）
     *
     * @param name
     * @param server
     * @return
     */
    public static String uniteJidAndServer(String name, String server) {
        // Returns null when either part is null or empty, so callers never get a half-formed
        // "name@" or "@server"; e.g. ("bob", "im") gives "bob@im".
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(server)) {
            return null;
        }
        return name + "@" + server;
    }

    /**
     * 根据群Id的域来判断是否为群聊
     *
     * @param groupId
     * @return
     */
    public static boolean isGroupChat(String groupId) {
        String server = StringUtils.parseServer(groupId);
        // A JID counts as a group only when its server part starts with the configured group
        // domain prefix. Ids from produceGroupJidFromCustomer, whose server is
        // "<prefix>.<imServer>", pass this test.
        return !TextUtils.isEmpty(server) && server.startsWith(YYIMChatManager.getInstance().getYmSettings().getChatGroupDomainPrefix());
    }

    /**
     * 判断发送或者接收的消息是否属于当前用户(自己)
     *
     * @param parseMsId
     * @return
     */
    public static boolean isOwn(String parseMsId) {
        if (TextUtils.isEmpty(parseMsId)) {
            return false;
        }
        // The bare name that StringUtils extracts is compared with the session user id, so a
        // resource on the given id does not affect the result.
        String userId = YYIMSessionManager.getInstance().getUserId();
        return StringUtils.parseBareName(parseMsId).equals(userId);
    }

    /**
     * 是否系统会话
     *
     * @param toId
     * @return
     */
    public static boolean isSystemChat(String toId) {
        // The literal "IM" is matched against the whole id, case-insensitively, while "admin" is
        // matched against the bare name only. isMultiPushSystemChat below keeps only the second
        // test.
        return "IM".equalsIgnoreCase(toId) || "admin".equalsIgnoreCase(StringUtils.parseBareName(toId));
    }

    /**
     * 是否admin系统会话
     *
     * @param toId
     * @return
     */
    public static boolean isMultiPushSystemChat(String toId) {
        return "admin".equalsIgnoreCase(StringUtils.parseBareName(toId));
    }

    public static String getFullFilePath(String attachId) {
        if (TextUtils.isEmpty(attachId)) {
            return "";
        }

        // An id that already holds a URL scheme is returned unchanged instead of being wrapped in
        // the download API.
        if (isAbsoluteUrl(attachId)) {
            return attachId;
        }

        String etpKey = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
        String appKey = YYIMChatManager.getInstance().getYmSettings().getAppKey();
        String downloadFileServer = YYIMChatManager.getInstance().getYmSettings().getDownloadFileServer();
        String downloadApi = "download";
        // Yields "<downloadFileServer>/<etpKey>/<appKey>/download?attachId=<attachId>", with the
        // attach id appended as it stands and not URL-encoded.
        String sb = downloadFileServer +
                "/" + etpKey +
                "/" + appKey +
                "/" + downloadApi +
                "?attachId=" + attachId;
        return sb;
    }

    public static boolean isAbsoluteUrl(String url) {
        // The scheme is searched for anywhere in the string, not only at the start. Only these
        // four schemes are recognised.
        if (TextUtils.isEmpty(url) || (!url.contains("http://") && !url.contains("https://") && !url.contains("file://") && !url.contains("ftp://"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * <p>转换时间格式（yy-MM-dd HH:mm）</p>
     *
     * @param time
     * @return
     */
    public static String getTime(long time) {

        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads. The year is two digits and the hour uses the 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String getMonthAndDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String getChatTime(long timesamp) {
        String result;
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // Whole calendar dates are compared, stepping back from today. A stamp two days ago is
        // shown as 前天. Anything older, or in the future, falls to MM-dd.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String otherDayStr = dayFormat.format(otherDay);
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        int temp = -1;
        // i counts days back from today: 0 is today, 1 is yesterday and 2 is the day before that.
        // temp stays -1 when none of the three dates matches.
        for (int i = 0; i <= 2; i++) {
            if (dayFormat.format(cal.getTime()).equals(otherDayStr)) {
                temp = i;
                break;
            }
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // e.g. a stamp from yesterday at 09:05 yields "昨天 09:05", and one from four days ago
        // yields only month and day.
        switch (temp) {
            case 0:
                result = "今天 " + getHourAndMin(timesamp);
                break;
            case 1:
                result = "昨天 " + getHourAndMin(timesamp);
                break;
            case 2:
                result = "前天 " + getHourAndMin(timesamp);
                break;
            default:
                result = getMonthAndDay(timesamp);
                break;
        }

        return result;
    }

    /**
     * <p>获取App运行状态</p>
     *
     * @param context
     * @return
     */
    public static boolean isAppRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isIn holds the inverse of the answer. It starts true, meaning not in foreground, and
        // becomes false only when this package is found on top; the final branch flips it.
        boolean isIn = true;
        if (Build.VERSION.SDK_INT > 20) {
            // Only the first process with foreground importance is inspected, because the loop
            // breaks after it. The app counts as foreground when its package name is in that
            // process's package list, compared case-insensitively. A null list leaves the default
            // of not in foreground.
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            if (tasks != null) {
                for (ActivityManager.RunningAppProcessInfo task : tasks) {
                    if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        boolean isForeground = true;
                        for (String s : task.pkgList) {
                            if (s.equalsIgnoreCase(context.getPackageName())) {
                                isForeground = false;
                            }
                        }
                        isIn = isForeground;
                        break;
                    }
                }
            }

        } else {
            // Below API 21 the top activity of the most recent task decides instead. get(0)
            // assumes at least one task is returned.
            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (currentPackageName.equalsIgnoreCase(context.getPackageName())) {
                isIn = false;
            }
        }
        if (isIn) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isCallBusy(){
        TelephonyManager telephonyManager = (TelephonyManager) YYIMChat.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than idle, that is ringing or off-hook, counts as busy.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the class name of the top activity in the most recent task; get(0) assumes the
        // list is not empty.
        String runningActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    /**
     * 获取本进程对应应用的名称
     *
     * @param context
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        // The running process with this pid is found, and its process name is passed to
        // getApplicationInfo as a package name. When that lookup throws, the loop moves on. With
        // no successful lookup the method ends with null.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcess = mActivityManager.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo appPprocess : runningAppProcess) {
            try {
                if (appPprocess.pid == pid) {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(appPprocess.processName, PackageManager.GET_META_DATA);
                    return (String) pm.getApplicationLabel(applicationInfo);
                }
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * 移动端生成Jid格式
     *
     * @param customerId
     * @return
     */
    public static String produceJidFromCustomer(String customerId) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        StringBuffer sb = new StringBuffer();
        // The local part is "<customerId>.<appKey>.<etpKey>", so "bob" with app key "a" and
        // enterprise key "e" becomes "bob.a.e@<imServer>". StringBuffer writes a null customerId
        // as the text "null".
        sb.append(customerId).append(".").append(ymSettings.getAppKey()).append(".").append(ymSettings.getEtpKey());
        return uniteJidAndServer(sb.toString(), ymSettings.getImServerName());
    }

    /**
     * 移动端生成群聊天Jid格式
     *
     * @param customerId
     * @return
     */
    public static String produceGroupJidFromCustomer(String customerId) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        StringBuffer sb = new StringBuffer();
        sb.append(customerId).append(".").append(ymSettings.getAppKey()).append(".").append(ymSettings.getEtpKey());
        // Uses the same local part as produceJidFromCustomer, but the server becomes
        // "<chatGroupDomainPrefix>.<imServer>", which is the form isGroupChat tests for.
        return uniteJidAndServer(sb.toString(), new StringBuffer().append(ymSettings.getChatGroupDomainPrefix()).append(".").append(ymSettings.getImServerName()).toString());
    }

    /**
     * 解析userId，返回全jid
     *
     * @param userId 全jid 或 用户id
     * @return 当为用户id时返回标准全jid
     */
    public static String processUserId(String userId) {
        // An id that already has both a name and a server is kept. Anything else is treated as a
        // customer id and expanded.
        return isFullJid(userId) ? userId : produceJidFromCustomer(userId);
    }

    /**
     * 处理聊天群id
     *
     * @param chatGroupId 全jid或者群id
     * @return
     */
    public static String processChatGroupId(String chatGroupId) {
        return isFullJid(chatGroupId) ? chatGroupId : produceGroupJidFromCustomer(chatGroupId);
    }

    /**
     * 判断用户id是否是全jid
     *
     * @param userId
     * @return
     */
    public static boolean isFullJid(String userId) {
        // True only when StringUtils yields both a non-empty name and a non-empty server part.
        return StringUtils.parseName(userId).length() > 0 && StringUtils.parseServer(userId).length() > 0;
    }

    public static String parseName(String jidStr) {
        String s;
        if (jidStr == null) {
            s = null;
        } else {
            // The last "@" splits the name from the server. With no "@", or with "@" as the first
            // character, the whole string is returned; e.g. "a@b@c" gives "a@b" and "@x" stays
            // "@x".
            int atIdx = jidStr.lastIndexOf("@");
            if (atIdx <= 0) {
                s = jidStr;
            } else {
                s = jidStr.substring(0, atIdx);
            }
        }
        return s;
    }

    /**
     * 获取完全id
     *
     * @param us
     * @return
     */
    public static String getFullId(String us) {
        String result = us;
        if (null == result) {
            return null;
        }

        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        String enterKey = ymSettings.getAppKey() + "." + ymSettings.getEtpKey();
        // Ids already holding "<appKey>.<etpKey>" are cut at the last "@" and lowercased. Others
        // get that suffix appended: "Bob" becomes "bob.<appKey>.<etpKey>" when there is no
        // resource. An id with a resource becomes its lowercased bare address plus the suffix,
        // then "/" and the resource with its case kept. An anonymous id with a resource is
        // returned unchanged.
        if (result.contains(enterKey)) {
            result = parseName(result).toLowerCase(Locale.getDefault());
        } else {
            String res = StringUtils.parseResource(us);
            if (TextUtils.isEmpty(res)) {
                result = (result + "." + enterKey).toLowerCase(Locale.getDefault());
            } else {
                if (!isAnonymousId(us)) {
                    result = (StringUtils.parseBareAddress(us) + "." + enterKey).toLowerCase(Locale.getDefault()) + "/" + res;
                }
            }
        }
        return result;
    }

    /**
     * 获取用户id
     *
     * @param sender
     * @return
     */
    public static String getBareId(String sender) {
        if (!TextUtils.isEmpty(sender)) {
            // Everything before the first dot is kept and lowercased, so "alice.app.etp@server"
            // gives "alice". With no dot, or a dot at index 0, the whole id is lowercased. Null
            // and empty input come back unchanged.
            int position = sender.indexOf(".");
            if (position > 0) {
                sender = sender.substring(0, position).toLowerCase(Locale.getDefault());
            } else {
                sender = sender.toLowerCase(Locale.getDefault());
            }
        }

        return sender;
    }

    /**
     * 判断是否是匿名用户id
     *
     * @param jid
     * @return 结果
     */
    public static boolean isAnonymousId(String jid) {
        boolean anonymous = false;
        String res = StringUtils.parseResource(jid);
        // The comparison is case-sensitive, so only the resource "ANONYMOUS" in capitals marks an
        // anonymous user.
        if ("ANONYMOUS".equals(res)) {
            anonymous = true;
        }
        return anonymous;
    }

    /**
     * 处理匿名用户，获取系统匿名id
     *
     * @param jid
     * @return 系统匿名id
     */
    public static String processAnonyousUser(String jid) {
        if (isAnonymousId(jid)) {
            // The text before the first slash gets the configured IM server appended, so
            // "abc/ANONYMOUS" becomes "abc@<imServer>/ANONYMOUS". A slash at index 0 leaves the id
            // as it was.
            int atIdx = jid.indexOf("/");
            if (atIdx > 0) {
                String anonymousUser = uniteJidAndServer(jid.subSequence(0, atIdx).toString(), YYIMChatManager.getInstance().getYmSettings().getImServerName());
                jid = anonymousUser + "/ANONYMOUS";
            }
        }
        return jid;
    }

    /**
     * 根据资源名解析客户端类型
     *
     * @param resource
     * @return 0 android，1 ios，2 web，3 pc
     */
    public static int parseClient(String resource) {
        // Checks run in order and the first match wins: anything containing "android" gives 0 even
        // if it also contains "ios", and an unmatched resource also gives 0. "pc" is matched
        // anywhere in the resource, but "desktop" only as the whole string. A null resource
        // throws, because contains is called on it.
        int client = 0;
        if (!resource.contains("android")) {
            if (resource.contains("ios")) {
                client = 1;
            } else if (resource.contains("web")) {
                client = 2;
            } else if (resource.contains("pc") || resource.equals("desktop")) {
                client = 3;
            }
        }
        return client;
    }

    /**
     * 处理公众号id
     *
     * @param pubAccountId 全jid或者公众号id
     * @return
     */
    public static String processPubAccountId(String pubAccountId) {
        return isFullJid(pubAccountId) ? pubAccountId : producePubAccountJidFromCustomer(pubAccountId);
    }

    /**
     * 移动端生成公众号Jid格式
     *
     * @param customerId
     * @return
     */
    public static String producePubAccountJidFromCustomer(String customerId) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        StringBuffer sb = new StringBuffer();
        sb.append(customerId).append(".").append(ymSettings.getAppKey()).append(".").append(ymSettings.getEtpKey());
        // Pub account JIDs use the server "pubaccount.<imServer>", which isPubAccountJid detects
        // by looking for "pubaccount" in the server part.
        return uniteJidAndServer(sb.toString(), "pubaccount." + ymSettings.getImServerName());
    }

    /**
     * 根据会话类型生成Jid
     *
     * @param id
     * @param chatType
     * @return
     */
    public static String produceJid(String id, String chatType) {
        // chatType must be non-null, since equals is called on it. "chat" and any unknown type
        // both go through processUserId, which keeps full JIDs. Pub account and group types always
        // build a new JID, even from an id that is already full.
        if (chatType.equals("pubaccountchat")) {
            return producePubAccountJidFromCustomer(id);
        } else if (chatType.equals("groupchat")) {
            return produceGroupJidFromCustomer(id);
        } else if (chatType.equals("chat")) {
            return processUserId(id);
        }
        return processUserId(id);
    }

    public static boolean isPubAccountJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        // Tests the server part of a JID, whereas isPubaccountId below tests the prefix of a short
        // id, so the two accept different forms.
        return StringUtils.parseServer(jid).contains("pubaccount");
    }

    public static boolean isPubaccountId(String id) {
        return !TextUtils.isEmpty(id) && (id.startsWith("msgaccount") || id.startsWith("appaccount") || id.startsWith("pubaccount"));
    }

    /**
     * 将秒数转换为 mm:ss 或 HH:mm:ss
     *
     * @param seconds
     * @return
     */
    public static String getTimeFromSec(long seconds) {
        // Under an hour gives "mm:ss", otherwise "HH:mm:ss", with each field padded to two digits.
        // e.g. 125 gives "02:05"; 3725 is 62 minutes, so 1 hour, 2 minutes and 5 seconds, giving
        // "01:02:05".
        long minutes = seconds / 60;
        String result;
        if (minutes < 60) {
            long secs = seconds % 60;
            result = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":"
                    + (secs < 10 ? "0" + secs : String.valueOf(secs));
        } else {
            long hours = minutes / 60;
            long mins = minutes % 60;
            long secs = seconds % 60;
            result = (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":"
                    + (mins < 10 ? "0" + mins : String.valueOf(mins)) + ":"
                    + (secs < 10 ? "0" + secs : String.valueOf(secs));
        }
        return result;
    }

    public static String getCloudDiskOwner(String owner) {
        String result;
        // The two cloud-disk constants map to the shared "<appKey>.<etpKey>" owner and to an empty
        // owner. Any other value is taken as a group id and expanded to a group JID.
        // getOwnerConstant maps these back.
        if ("cloud_disk_pub_owner".equals(owner)) {
            YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
            result = ymSettings.getAppKey() + "." + ymSettings.getEtpKey();
        } else if ("cloud_disk_person_owner".equals(owner)) {
            result = "";
        } else {
            result = processChatGroupId(owner);
        }
        return result;
    }

    public static String getOwnerConstant(String owner) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        // owner must be non-null, because equals is called on it before the empty check. An owner
        // that matches neither case is reduced by getBareId to the text before its first dot.
        if (owner.equals(ymSettings.getAppKey() + "." + ymSettings.getEtpKey())) {
            return "cloud_disk_pub_owner";
        } else if (TextUtils.isEmpty(owner)) {
            return "cloud_disk_person_owner";
        }
        return getBareId(owner);
    }

    public static String getPreTag() {
        // Gives "<etpKey>_<appKey>_<packageName>_", with an empty package segment when no
        // application context is set.
        return YYIMSettings.getInstance().getEtpKey() + "_" + YYIMSettings.getInstance().getAppKey() + "_" + getPacketId() + "_";
    }

    public static String getPacketId() {
        Context context = YYIMChat.getInstance().getAppContext();
        if (context == null || context.getApplicationInfo() == null) {
            return "";
        }
        return context.getApplicationInfo().packageName;
    }

    public static int getTimeFromNowInHour(long time) {
        Date d1 = new Date(time);
        Date d2 = new Date(System.currentTimeMillis());
        double diff = d2.getTime() - d1.getTime();
        // Elapsed milliseconds are divided by 3,600,000 and truncated toward zero, so a time
        // 5,400,000 ms ago gives 1. A future time gives zero or a negative count.
        double days = 1.0 * diff / (3600 * 1000);
        return (int) (days);
    }

    public static AbstractMessagePacket combineToMessagePacket(YYMessage msg) {
        String toId;
        // The target JID is chosen by case. Group chats always get a group JID. For one-to-one
        // targets, anonymous ids keep their ANONYMOUS resource, the user's own id is rebuilt from
        // its bare name with any resource re-attached, pub account chats get a pub account JID,
        // and all others get a user JID.
        if (msg.isGroupChat()) {
            toId = JUMPHelper.processChatGroupId(msg.getToId());
        } else {
            if (JUMPHelper.isAnonymousId(msg.getToId())) {
                toId = JUMPHelper.processAnonyousUser(msg.getToId());
            } else if (JUMPHelper.isOwn(msg.getToId())) {
                String bareId = JUMPHelper.processUserId(StringUtils.parseBareName(msg.getToId()));
                String resPart = StringUtils.parseResource(msg.getToId());
                if (!TextUtils.isEmpty(resPart)) {
                    toId = bareId + "/" + resPart;
                } else {
                    toId = bareId;
                }
            } else if ("pubaccountchat".equals(msg.getChat_type())) {
                toId = JUMPHelper.processPubAccountId(msg.getToId());
            } else {
                toId = JUMPHelper.processUserId(msg.getToId());
            }
        }
        String fromId;
        // The sender is normalised too, and anonymous senders keep their resource.
        if (JUMPHelper.isAnonymousId(msg.getFromId())) {
            fromId = JUMPHelper.processAnonyousUser(msg.getFromId());
        } else {
            fromId = JUMPHelper.processUserId(msg.getFromId());
        }

        AbstractMessagePacket message;
        String chatType = msg.getChat_type();
        // chatType must be non-null, since a switch on a null String throws NullPointerException.
        switch (chatType) {
            case "groupchat": {
                message = new MUCMessagePacket(toId, AbstractMessagePacket.ContentType.valueOf(msg.getType().intValue()), msg.getMessage());
                List<String> atUsers = msg.getChatContent().getAtUser();
                Set<String> atUserSet = new HashSet<>();
                // statRead ends as 0 when nobody is mentioned and 2 when only named users are. It
                // becomes 1 as soon as "im_atall" appears, and the loop stops there, so ids after
                // it are not collected; e.g. ["u1","im_atall","u2"] gives the set {u1} and 1.
                int statRead = 0;
                if (atUsers != null && atUsers.size() > 0) {
                    for (String atUserId : msg.getChatContent().getAtUser()) {
                        if (atUserId.equals("im_atall")) {
                            statRead = 1;
                            break;
                        } else {
                            atUserSet.add(atUserId);
                            statRead = 2;
                        }
                    }
                }
                ((MUCMessagePacket) message).setStatMem(atUserSet);
                ((MUCMessagePacket) message).setStatRead(statRead);
                break;
            }
            case "chat":
                // The last argument is the negation of isGroupChat.
                message = new MessagePacket(fromId, toId, AbstractMessagePacket.ContentType.valueOf(msg.getType().intValue()), msg.getMessage(), msg.isGroupChat() ? false : true);
                break;
            case "pubaccountchat":
                // Pub account packets always pass true in this position.
                message = new PubAccountMessagePacket(fromId, toId, AbstractMessagePacket.ContentType.valueOf(msg.getType().intValue()), msg.getMessage(), true);
                break;
            default:
                message = new MessagePacket(fromId, toId, AbstractMessagePacket.ContentType.valueOf(msg.getType().intValue()), msg.getMessage(), msg.isGroupChat() ? false : true);
                break;
        }

        // Without a stored pid, the packet keeps the id its constructor gave it.
        if (!TextUtils.isEmpty(msg.getPid())) {
            message.setId(msg.getPid());
        }
        // A positive custom content type takes priority over the base type when the type id is
        // looked up in settings.
        int typeID = msg.getCusContentType() > 0 ? msg.getCusContentType() : msg.getType();
        message.setTypeId(YYIMSettings.getInstance().getMessageTypeId(typeID));
        return message;

    }

    public static void setMessageAppKey(YYMessage msg) {
        // The key is cleared first, so any message outside the notify_app pub account case ends
        // with an empty app key.
        msg.setAppKey("");
        // The peer is the recipient for sent messages and the sender otherwise.
        String userId = msg.getDirection().intValue() == YYMessage.DIRECTION_SEND ? msg.getToId() : msg.getFromId();
        if (msg.getChat_type().equals("pubaccountchat") && userId.equals("notify_app")) {
            ESNSrcData esnSrcData = msg.getChatContent().getEsnSrcData();
            if (esnSrcData != null) {
                // Dynamic-detail types take -110, the listed other types take -100, and the rest
                // take the mapped source type, each paired with the qz id; e.g. qz id 42 with a
                // dynamic type gives "-110_42".
                if (isDynamicDetailType(msg)) {
                    msg.setAppKey(buildAppKey(esnSrcData.getQz_id(), -110));
                } else if (isOtherType(msg)) {
                    msg.setAppKey(buildAppKey(esnSrcData.getQz_id(), -100));
                } else {
                    msg.setAppKey(buildAppKey(esnSrcData.getQz_id(), getAppType(esnSrcData.getType())));
                }
            }
        }
    }

    public static String buildAppKey(int appID, int appType) {
        // The type comes first, then the id: buildAppKey(42, 50) gives "50_42".
        return appType + "_" + appID;
    }

    public static int getAppId(String appkey) {
        int id = -1;
        try {
            // The segment before the first underscore is parsed, which in a buildAppKey result is
            // the type segment. A null key is caught, and a non-numeric segment is rejected by
            // safeParseInt; both give -1.
            id = safeParseInt(appkey.split("_")[0]);
        } catch (Exception e) {
        }
        return id;
    }

    public static int getAppType(int appType) {
        if (appType == 135) {
            return 20067;
        } else if (appType == 51) {
            return 50;
        }
        return appType;
    }

    public static boolean isDynamicDetailType(YYMessage msg) {
        ESNSrcData esnSrcData = msg.getChatContent().getEsnSrcData();
        if (esnSrcData != null) {
            // Matches exact, case-sensitive type_detail values. A message without ESN source data
            // never matches, and getChatContent() must be non-null.
            if ("speech_add".equals(esnSrcData.getType_detail())
                    || "share_speech".equals(esnSrcData.getType_detail())
                    || "speech_reply_quan".equals(esnSrcData.getType_detail())
                    || "reply_reply_quan".equals(esnSrcData.getType_detail())
                    || "speech_like".equals(esnSrcData.getType_detail())
                    || "speech_save".equals(esnSrcData.getType_detail())
                    || "vote_add".equals(esnSrcData.getType_detail())
                    || "vote_join".equals(esnSrcData.getType_detail())
                    || "reply_praise".equals(esnSrcData.getType_detail())
                    || "speech_reply".equals(esnSrcData.getType_detail())
                    || "reply_reply".equals(esnSrcData.getType_detail())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isOtherType(YYMessage msg) {
        ESNSrcData esnSrcData = msg.getChatContent().getEsnSrcData();
        if (esnSrcData != null) {
            // A source type of 0 counts as other whatever its detail string. Otherwise the detail
            // must equal one of the listed values.
            if (esnSrcData.getType() == 0) {
                return true;
            } else if ("group_apply".equals(esnSrcData.getType_detail())
                    || "group_join".equals(esnSrcData.getType_detail())
                    || "group_invite".equals(esnSrcData.getType_detail())
                    || "group_admin_join".equals(esnSrcData.getType_detail())
                    || "group_person_accept".equals(esnSrcData.getType_detail())
                    || "group_person_refuse".equals(esnSrcData.getType_detail())
                    || "group_owner_trans".equals(esnSrcData.getType_detail())
                    || "group_exit".equals(esnSrcData.getType_detail())
                    || "group_invite_apply".equals(esnSrcData.getType_detail())
                    || "group_invite_apply_noop".equals(esnSrcData.getType_detail())
                    || "group_invite_refuse".equals(esnSrcData.getType_detail())
                    || "diary_group".equals(esnSrcData.getType_detail())
                    || "group_new_apply".equals(esnSrcData.getType_detail())
                    || "group_invited_wait".equals(esnSrcData.getType_detail())
                    || "member_follow".equals(esnSrcData.getType_detail())
                    || "group_person_accept".equals(esnSrcData.getType_detail())
                    || "group_person_refuse".equals(esnSrcData.getType_detail())
                    || "qz_apply".equals(esnSrcData.getType_detail())
                    || "qz_apply_new".equals(esnSrcData.getType_detail())
                    || "qz_apply_del".equals(esnSrcData.getType_detail())
                    || "qz_join".equals(esnSrcData.getType_detail())
                    || "qz_invite".equals(esnSrcData.getType_detail())
                    || "tag_request_approve_notice".equals(esnSrcData.getType_detail())
                    || "qz_role_join".equals(esnSrcData.getType_detail())
                    || "group_person_delete".equals(esnSrcData.getType_detail())
                    || "group_delete".equals(esnSrcData.getType_detail())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 生成由组织id和圈子id组成的群id
     *
     * @param qzId
     * @return
     */
    public static String buildImGroupIdWithQz(int teamId, int qzId) {
        // Produces group_<qzId>_<teamId>, e.g. teamId 7 and qzId 42 give "group_42_7", the order
        // getQzid and getTeamId read.
        StringBuilder builder = new StringBuilder("group");
        builder.append("_").append(qzId).append("_").append(String.valueOf(teamId));
        return builder.toString();
    }

    public static int getTeamId(String imGroupId) {
        int teamId = -1;
        try {
            // The team id is the third underscore-separated segment. Ids with fewer than three
            // segments, or with a non-numeric segment, give -1.
            if (!TextUtils.isEmpty(imGroupId) && imGroupId.split("_").length >= 3) {
                teamId = safeParseInt(imGroupId.split("_")[2]);
            }
        } catch (Exception e) {
        }
        return teamId;
    }

    public static int getQzid(String teamGroupId) {
        int qzid = -1;
        try {
            // The qz id is the second segment. A null or single-segment id throws inside the try
            // and gives -1.
            qzid = safeParseInt(teamGroupId.split("_")[1]);
        } catch (Exception e) {
        }
        return qzid;
    }

    public static int safeParseInt(String param) {
        int value = -1;
        try {
            // Any parse failure, including null or out-of-range text, leaves the -1 default.
            value = Integer.parseInt(param);
        } catch (Exception e) {
        }
        return value;
    }

    public static long safeParseLong(String param) {
        long value = -1;
        try {
            // Null, non-numeric or out-of-range text leaves the -1 default.
            value = Long.parseLong(param);
        } catch (Exception e) {
        }
        return value;
    }

    public static boolean safeParseBoolean(Object param) {
        boolean value = false;
        try {
            // Boolean.parseBoolean ignores case, so "TRUE" gives true. A null param throws inside
            // the try and gives false, as does any text other than "true".
            value = Boolean.parseBoolean(param.toString());
        } catch (Exception e) {
        }
        return value;
    }

    public static String safeParseString(Object param) {
        if (null == param) {
            return "";
        }
        return param.toString();
    }

    public static List<String> safeParseList(Object param) {
        List<String> value = new ArrayList<>();
        try {
            // The generic cast is unchecked, so element types are not verified here. A non-List
            // value throws ClassCastException and leaves the empty list, while a null param is
            // returned as null.
            value = (List<String>) param;
        } catch (Exception e) {
        }
        return value;
    }

    public static int safeGetListSize(Collection param) {
        return null == param ? 0 : param.size();
    }

    public static String buildIMDGroupId(String qzId, String fromId) {
        StringBuilder builder = new StringBuilder("dgroup");
        // Gives "dgroup_<qzId>_<fromId>"; a null qzId is written as "null".
        builder.append("_").append(String.valueOf(qzId)).append("_").append(fromId);
        return builder.toString();
    }

    public static String getDGroupFromType(String dgroupId) {
        // Reads the third underscore-separated segment without a bounds check, so an id with fewer
        // than three segments throws ArrayIndexOutOfBoundsException. getDGroupFromId below
        // likewise needs four segments.
        return dgroupId.split("_")[2];
    }

    public static String getDGroupFromId(String dgroupId) {
        return dgroupId.split("_")[3];
    }

    /**
     * 获取场景群的场景类型
     *
     * @param sgroupId
     * @return
     */
    public static String getSgroupSence(String sgroupId) {
        String result = "";
        // The team test runs first, so any id starting with "group" is reported as "team".
        // Otherwise, for "sgroup_a_meeting_99" the scene is "meeting", and getSgroupApplyId
        // returns "99".
        if (isTeamChatGroup(sgroupId)) {
            result = "team";
        } else if (isSenceGroup(sgroupId)) {
            String[] split = sgroupId.split("_");
            if (split.length > 2) {
                result = split[2];
            }
        }
        return result;
    }

    /**
     * 获取场景群的场景业务id
     *
     * @param sgroupId
     * @return
     */
    public static String getSgroupApplyId(String sgroupId) {

        String result = "";
        if (isSenceGroup(sgroupId)) {
            String[] split = sgroupId.split("_");
            if (split.length > 3) {
                result = split[3];
            }
        }
        return result;
    }

    /**
     * 此群id是否属于场景群
     *
     * @param sgroupId
     * @return true属于场景群
     */
    public static boolean isSenceGroup(String sgroupId) {
        // A scene group needs the "sgroup" prefix and at least four segments, so once this is true
        // the length checks in the two getters above always pass.
        return !TextUtils.isEmpty(sgroupId) && sgroupId.startsWith("sgroup") && sgroupId.split("_").length > 3;

    }

    /**
     * 此群id是否属于团队群
     *
     * @param groupId
     * @return true属于团队群
     */
    public static boolean isTeamChatGroup(String groupId) {
        // This is a prefix test only: "group_x" and "groupchat" both count, while "sgroup" and
        // "jgroup" ids do not.
        return !TextUtils.isEmpty(groupId) && groupId.startsWith("group");
    }

    /**
     * 此群id是否属于事务群
     *
     * @param groupId 群id
     * @return true属于事务群
     */
    public static boolean isDealChatGroup(String groupId) {
        return !TextUtils.isEmpty(groupId) && groupId.startsWith("jgroup");
    }

    public static boolean isDateInOneDay(long time) {
        Date d1 = new Date(time);
        Date d2 = new Date(System.currentTimeMillis());
        double diff = d2.getTime() - d1.getTime();
        // The difference is counted in minutes, so the result is true only when time lies between
        // 0 and 60 minutes in the past, inclusive. A future time gives a negative count and false.
        double days = 1.0 * diff / (60 * 1000);//分钟为单位

        return days >= 0 && days <= 60;
    }

    public static boolean isIntelligentMessage(YYMessageContent chatContent) {
        String extend = chatContent.getExtend();
        boolean isIntelligentMessage = false;
        try {
            // Only the presence of the key matters, not its value. Extend text that is not a JSON
            // object is caught and gives false.
            JSONObject jsonObject = new JSONObject(extend);
            isIntelligentMessage = jsonObject.has("intelligentAnalysisResult");
        } catch (JSONException e) {

        }
        return isIntelligentMessage;
    }

    public static boolean isBotChatMessage(YYMessage message) {
        // Compared on getBareId, which is the lowercased text before the first dot of the sender
        // id.
        return message != null && "xiaoyou_ai_bot_pre".equals(JUMPHelper.getBareId(message.getFromId()));
    }

    public static String toString(List<String> types) {
        if (types == null) {
            return "null";
        } else {
            int iMax = types.size() - 1;
            if (iMax == -1) {
                return "[]";
            } else {
                StringBuilder result = new StringBuilder();
                result.append('[');

                // Elements are wrapped in single quotes and joined with ", ", so ["a","b"] gives
                // "['a', 'b']". Null gives "null" and an empty list gives "[]".
                result.append("'").append(types.get(0)).append("'");
                for (int i = 1; i < types.size(); i++) {
                    result.append(", ").append("'");
                    result.append(types.get(i)).append("'");
                }

                return result.append(']').toString();
            }
        }
    }

    /**
     * 是否下载公众号消息
     *
     * @param fromId
     * @return
     */
    public static boolean shouldLoadPubAccount(String fromId) {
        String fromBareId = JUMPHelper.getBareId(fromId);
        // Only the two notify accounts are excluded, compared on their bare id. fromId must be
        // non-null, because getBareId passes null through and equals is then called on it.
        return !(fromBareId.equals("notify_app") || fromBareId.equals("notify_vmail"));
    }

    public static String getExceptionMsg(Throwable throwable, String reason) {
        // Falls back to reason when the throwable's message is null or empty; throwable itself
        // must be non-null.
        return !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : reason;
    }

    /**
     * 根据用户区分获取唯一标签
     * @param tag
     * @return
     */
    public static String getTagByUserMark(String tag){
        // Gives "<tag>_<userId>", so the same tag yields a separate key for each signed-in user.
        return tag+"_"+YYIMSessionManager.getInstance().getUserId();
    }

    public static String getLocalPathByAttachId(String attachId, String fileId, int fileType, String fileExt, int download_mark) {
        File file = YMStorageUtil.getCachePath(fileType, attachId);

        // The file name comes from the MD5 of fileId, while attachId only selects the cache
        // directory. Original and thumbnail marks add a suffix through FileUtils.appendFileName. A
        // video thumbnail always uses ".jpg" whatever fileExt is, and any other mark leaves the
        // plain name.
        String fileName = MD5Util.encodeByMD5(fileId) + "." + fileExt;

        if (download_mark == MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal()) {
            fileName = FileUtils.appendFileName(fileName, "_original");
        } else if (download_mark == MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal()) {
            fileName = FileUtils.appendFileName(fileName, "_thrumb");
        } else if (download_mark == MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
            fileName = FileUtils.appendFileName(MD5Util.encodeByMD5(fileId) + ".jpg", "_video_thrumb");
        }
        return new File(file, fileName).getPath();
    }

    public static String copyChatFile(String attachId, int fileType, String localPath) {
        String cachePath = "";
        try {
            // A missing source gives "", and so does any exception during the copy.
            if (!YMStorageUtil.isFileExist(localPath)) {
                return cachePath;
            }
            File originFile = new File(localPath);
            File destDir = YMStorageUtil.getCachePath(fileType, attachId);
            File destFile = new File(destDir, originFile.getName());
            // When the source already sits at the destination path, no copy is made but the path
            // is still returned. The copy keeps the source's file name.
            if (!originFile.getPath().equals(destFile.getPath())) {
                FileUtils.copyFile(localPath, destFile.getPath());
            }
            cachePath = destFile.getPath();
        } catch (Exception e) {
        }
        return cachePath;
    }

    public static boolean isGif(String path){
        // Only an all-lowercase or all-uppercase suffix matches, and no dot is required, so
        // "x.Gif" is not treated as a GIF.
        return !TextUtils.isEmpty(path)&&(path.endsWith("gif")||path.endsWith("GIF"));
    }

    public static YYTodoItem safeGetTodoCache(int todoCount, int newCount) {
        YYTodoItem item = null;
        if (!YYIMSettings.getInstance().getEvenInitLastTodo() && todoCount > 0) {
            item = ToDoCenterHandler.getInstance().getLastTodoItemFromDb(todoCount, newCount);
        } else {
            Object todoItem = CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).getAsObject("last_todo_item" + YYIMSessionManager.getInstance().getUserId());
            if (todoItem != null) {
                item = (YYTodoItem) todoItem;
            } else if (todoCount > 0) {
                item = ToDoCenterHandler.getInstance().getLastTodoItemFromDb(todoCount, newCount);
            }
        }
        return item;
    }

    public static YYTodoItem updateLastTodoItem(YYTodoItem item, int todoCount, int newCount) {
        // The cached or stored item is fetched before item is examined, since the branches below
        // fall back to it.
        YYTodoItem oldItem = JUMPHelper.safeGetTodoCache(todoCount, newCount);

        // A null item keeps the old one, and a finished item (non-zero done status) is replaced by
        // a fresh database read. A pending item is merged into the old one through setTodo when it
        // is newer, and otherwise the old one is kept, so the old instance is returned whenever
        // one exists. A pending item with no old one is used as is.
        if (item == null || item.getDoneStatus() != 0) {
            if (item != null) {
                item = ToDoCenterHandler.getInstance().getLastTodoItemFromDb(todoCount, newCount);
            } else {
                item = oldItem;
            }
        } else if (oldItem != null) {
            if (oldItem.getCreateTime() < item.getCreateTime()) {
                oldItem.setTodo(item);
                item = oldItem;
            } else {
                item = oldItem;
            }
        }

        if (item == null) {
            return null;
        }

        // A caller can pass a negative count to leave that stored count unchanged.
        if (todoCount >= 0) {
            item.setExtendValue("todoCount", todoCount);
        }

        if (newCount >= 0) {
            item.setExtendValue("newCount", newCount);
        }

        // The result is written back under the per-user key that safeGetTodoCache and
        // updateTodoNewCount read.
        CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).put("last_todo_item" + YYIMSessionManager.getInstance().getUserId(), item);
        return item;
    }

    public static void updateTodoNewCount(int newCount) {
        String key = "last_todo_item" + YYIMSessionManager.getInstance().getUserId();
        Object todoItem = CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).getAsObject(key);
        // Only an existing cache entry is updated. With nothing cached, the new count is dropped
        // and no entry is created.
        if (todoItem != null) {
            YYTodoItem item = (YYTodoItem) todoItem;
            item.setExtendValue("newCount", newCount);
            CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).put(key, item);
        }
    }
}

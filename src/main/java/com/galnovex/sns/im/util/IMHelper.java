package com.galnovex.sns.im.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.GroupTodoDetailActivity;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.BaseEntity;
import com.galnovex.sns.im.entity.TabData;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYInnerGroupMember;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.todo.TodoSpaceEntity;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jump.util.StringUtils;

/**
 * 平台提供一些帮助类
 */
public class IMHelper {
	//缓存key
    public static final String TODO_CENTER_TAB = "TODO_CENTER_TAB";
    //缓存key
    public static final String APP_NOTIFY_TAB = "APP_NOTIFY_TAB";
    /**
     * Default tab order used by sortTabs when no cached order is stored under APP_NOTIFY_TAB;
     * splitting the comma list yields eleven names, with 全部 first.
     */
    public static final String[] appTabs = "全部,审批,公告,任务,动态,考勤,文库,会议,日志,日程,投票".split(",");
    public static final String[] todoTabs = "全部,审批,任务".split(",");
	// AI消息
    public static final String AI_XIAOYOU_MESSAGE = "AI_XIAOYOU_MESSAGE";
    //消息是否为专注消息
	public static final String MESSAGE_IS_SPECIAL = "isSpecial";
	
	public static final String AI_XIAOYOU_ID = "xiaoyou_ai_bot_pre";
	
	public static final String PROMIT_MESSAGE = "promitMessage";
	
	/**
	 * 最近会话专注消息标志
	 */
	public static final String RECENT_SPECIAL_MESSAGE = "recent_special_message";
	/**
	 * 消息详情
	 */
	public static final String TODO_CENTER_MESSAGE_ID = "todo_center_message_id";
    /**
     * 判定是否为简单账号
     * @param value
     * @return
     */
	public static boolean isSimpleAccount(String value) {
		// An empty or null value is rejected before matching, so matches() is never called on
		// null.
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return value.matches("[\\w]+");
	}

	/**
	 * 判定是否为多租户账号
	 * @param value
	 * @return 是多租户账号
	 */
	public static boolean isMultiTenantAccount(String value) {
		// Null and empty input return false rather than reaching matches().
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return value.matches("[\\w]+@[\\w]+\\.[\\w]+");
	}

	/**
	 * 非中文转换小写
	 * @param value
	 * @return
	 */
	public static String toLowerCaseNotChinese(String value) {
		// The class covers one CJK character and matches() tests the whole string, so only a
		// one-character string in that range skips lowercasing; "Ab中" is lowercased to "ab中".
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		boolean n = p.matcher(value).matches();
		if (!n) {
			// Lowercasing uses the device's default locale, so results can differ between locales
			// for letters such as the dotted and dotless i.
			value = value.toLowerCase(Locale.getDefault());
		}
		return value;
	}
    /**
     * 是否为全路径
     * @param url
     * @return
     */
	public static boolean isAbsoluteUrl(String url) {
		boolean is = false;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("http://")) {
				is = true;
			} else if (url.contains("https://")) {
				is = true;
			} else if (url.contains("ftp://")) {
				is = true;
			}
		}
		return is;
	}

	/**
	 * 获取文件全路径
	 * 
	 * @param attachId
	 * @return
	 */
	public static String getFullFilePath(String attachId) {
		// Null or empty ids return null instead of building a download URL.
		if (TextUtils.isEmpty(attachId)) {
			return null;
		} else if (!isAbsoluteUrl(attachId)) {
			// A bare attachment id is turned into a download URL from the configured file server
			// plus enterprise and app keys, e.g. "abc" becomes
			// server/etp/app/download?attachId=abc.
			String etpKey = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
			String appKey = YYIMChatManager.getInstance().getYmSettings().getAppKey();
			String base = YYIMChatManager.getInstance().getYmSettings().getDownloadFileServer() + "/" + etpKey + "/" + appKey + "/download";
			attachId = base + "?attachId=" + attachId;
		}
		return attachId;
	}
    /**
     * 判断是否为当前用户
     * @param jid
     * @return
     */
	public static boolean isOwn(String jid) {
		// Empty jids are never treated as the current user, which also keeps parseBareName from
		// seeing null.
		if (TextUtils.isEmpty(jid)) {
			return false;
		} else {
			String userId = YYIMSessionManager.getInstance().getUserId();
			String parseBareName = StringUtils.parseBareName(jid);
			// Only the bare name of the jid is compared with the session user id, so two jids that
			// differ only outside the bare name count as the same user.
			return parseBareName.equals(userId);
		}
	}
    /**
     * 判断是否为YYIM的系统会话ID
     * @param jid
     * @return
     */
	public static boolean isSystemChat(String jid) {
		// A chat is a system chat when its id is "IM" in any case, or when its bare name is
		// "admin" in any case.
		return "IM".equalsIgnoreCase(jid)
				|| "admin".equalsIgnoreCase(StringUtils.parseBareName(jid));
	}
	
	// 全角转换为半角  
	public static String ToDBC(String input) {
		// Works on a copy of the characters, so the input string is left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The full-width space U+3000 (12288) has no fixed offset to ASCII, so it is mapped to
			// a plain space on its own.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E sit 65248 above ASCII; for example 'Ａ' (65313)
			// becomes 'A' (65). The bounds are exclusive, so only 65281 to 65374 are shifted.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

    /**
     * 复制到剪切板
     * @param str
     * @param context
     */
    public static void copy(String str, Context context) {
        // The caller must pass a non-null string; it is trimmed before being placed on the
        // clipboard as plain text.
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("Label", str.trim());

        clip.setPrimaryClip(clipData);
    }

    /**
     * Returns the text of the last item of the primary clip, or null when the clipboard is empty
     * or that item carries no text (for example a URI-only item).
     */
    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        // Guarding the item count avoids getItemAt(-1) when a clip exists but holds no items.
        if (clipData == null || clipData.getItemCount() == 0) {
            return null;
        }
        int clipCount = clipData.getItemCount();
        CharSequence text = clipData.getItemAt(clipCount - 1).getText();
        String pasteText = text == null ? null : text.toString();
        return pasteText;
    }

    /**
     * Both times are read in the default time zone, and the year is compared as well as the day of
     * year, so 1 March in two different years is not the same day.
     */
    public static boolean isSameDayOfMillis(long mille1, long mille2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(mille1);
        calendar2.setTimeInMillis(mille2);
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
        return day1 == day2 && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    /**
     * Maps two app type codes onto other codes (20067 to "135", 50 to "51") and passes every other
     * value through as its decimal string.
     */
    public static String reverseAppType(int type){
        String ret = "";
        if(type == 20067){
            ret = String.valueOf(135);
        }else if(type == 50){
            ret = String.valueOf(51);
        }else{
            ret = String.valueOf(type);
        }
        return ret;
    }

    /**
     * Builds a red-packet claim notice, e.g. "您领取了Bob的红包" when `from` is the current user. Returns
     * an empty string if either user is missing from the local user store.
     */
    public static String getRedpacketMessage(String from, String to){
        String ret = "";
        YYUser fromUser = YYIMChatManager.getInstance().queryUser(from);
        YYUser toUser = YYIMChatManager.getInstance().queryUser(to);
        if(fromUser == null  || toUser == null){
           return ret;
        }
        // The current user's id from UserInfoManager is turned into a string for the comparison,
        // so `from` must be non-null and in the same numeric string form.
        ret += (from.equals(UserInfoManager.getInstance().getMuserId()+"") ? "您" : fromUser.getName());
        ret += "领取了";
        ret += (to.equals(UserInfoManager.getInstance().getMuserId()+"") ? "您" : toUser.getName());
        ret += "的红包";
        return ret;
    }
    /**
     * 搜索公众号（支持展示系统应用）
     */
    public static List<YYPubAccount> searchPubAccounts(String key, Context context) {
        // A limit of -1 is passed to the search; the list is changed in place below, so the call
        // must return a modifiable list.
        List<YYPubAccount> pubAccounts = YYIMChatManager.getInstance().searchPubAccountByKey(key, -1);
        //过滤不需要加载的公众号
        for (int i = 0; i < pubAccounts.size(); ) {
            if (!JUMPHelper.shouldLoadPubAccount(pubAccounts.get(i).getId())) {
                pubAccounts.remove(i);
            } else {
                i++;
            }
        }
        //应用通知公众号
        if (context.getResources().getString(R.string.im_app_pubaccount_name).contains(key)
                || context.getResources().getString(R.string.im_app_pubaccount_name_py).contains(key)) {
            // The pseudo account ids "notify_app" and "notify_vmail" are fixed strings that other
            // code can use to recognise these entries.
            YYPubAccount pubAccount = new YYPubAccount("notify_app", context.getResources().getString(R.string.im_app_pubaccount_name));
            pubAccounts.add(pubAccount);
        }
        //邮件
        if (context.getResources().getString(R.string.im_vmail_pubaccount_name).contains(key)
                || context.getResources().getString(R.string.im_vmail_pubaccount_name_py).contains(key)) {
            YYPubAccount pubAccount = new YYPubAccount("notify_vmail", context.getResources().getString(R.string.im_vmail_pubaccount_name));
            pubAccounts.add(pubAccount);
        }
        return pubAccounts;
    }


    /**
     * 获取视频文件播放的intent
     * */
    public static Intent getVideoFileIntent(String param ) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = null;

        // An existing local path is wrapped as a file URI; anything else, such as a remote URL, is
        // parsed as a URI string.
        if(FileUtils.isFileExist(param)){
        	uri = Uri.fromFile(new File(param));
        }else{
        	uri = Uri.parse(param);
        }
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    /**
     * 草稿箱
     * @param chatId
     * @return
     */
    public static String genDraftKey(String chatId) {
        // The key joins a tag prefix, the chat id and the session user id, so each account keeps
        // its own draft for the same chat; an empty chat id gives "".
        if (!TextUtils.isEmpty(chatId)) {
            return JUMPHelper.getPreTag() + chatId + YYIMSessionManager.getInstance().getUserId();
        } else {
            return "";
        }
    }

    /**
     * 保存到草稿箱 format contentTxt_timestamp_json(atUserMap)
     * @param chatId
     * @param text
     * @param timestamp
     * @param map
     */
    public static void saveToDraft(String chatId, String text, long timestamp, Map<String, String> map) {
        // Nothing is stored for an empty chat id or a non-positive timestamp, so an existing draft
        // is kept in that case.
        if (!TextUtils.isEmpty(chatId) && timestamp > 0) {
            // The local timestamp is shifted by the stored server-to-local difference so it can be
            // compared with server message times.
            timestamp += YYIMSettings.getInstance().getServerDiffLoacalTime();
            String ret = "";
            // With empty text ret stays "", the map is then skipped as well, and saving "" clears
            // the draft.
            if (!TextUtils.isEmpty(text)) {
                ret = text + "_" + timestamp;
            }
            // At-user data is only kept with non-empty text, giving e.g. "hi
            // @Ann_1700000000000_{"u1":"Ann"}".
            if (map != null && map.size() > 0 && !TextUtils.isEmpty(ret)) {
                JSONObject jsonObject = new JSONObject(map);
                ret += "_" + jsonObject.toString();
            }
            YYIMPreferenceConfig.getInstance().setString(genDraftKey(chatId), ret);
        }
    }

    public static void delDraft(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            // Deletion writes an empty string under the same key, which getDraft then returns as
            // "no draft".
            YYIMPreferenceConfig.getInstance().setString(genDraftKey(chatId), "");
        }
    }

    public static String getDraft(String chatId) {
        String ret = "";
        if (!TextUtils.isEmpty(chatId)) {
            // Returns "" when the chat id is empty or no draft has been saved.
            ret = YYIMPreferenceConfig.getInstance().getString(genDraftKey(chatId), "");
        }
        return ret;
    }

    /**
     * Returns the text part of a stored draft; a parsing failure yields "" instead of throwing.
     */
    public static String safeGetDraftContent(String draft) {
        String ret = "";
        if(TextUtils.isEmpty(draft)){
            return ret;
        }
        try {
            // splitDraft keeps underscores inside the text, so "a_b_123" yields "a_b".
            ret = splitDraft(draft)[0];
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the stored timestamp, or 0 when the draft is empty or has no second part.
     */
    public static long safeGetDraftTime(String draft) {
        long ret = 0;
        if(TextUtils.isEmpty(draft)){
            return ret;
        }
        try {
            // For the fallback split of a draft with no "_", index 1 is out of range; the
            // exception is caught and 0 is returned.
            ret = JUMPHelper.safeParseLong(splitDraft(draft)[1]);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Rebuilds the at-user map from the JSON third part of a draft; an empty map means no at-users
     * or an unreadable draft.
     */
    public static Map<String, String> getDraftAtuser(String draft) {
        Map<String, String> ret = new HashMap<String, String>();
        if(TextUtils.isEmpty(draft)){
            return ret;
        }
        try {
            String[] array = splitDraft(draft);
            // When the draft has no JSON part, group 3 is null and this parse fails; the catch
            // below leaves the map empty.
            JSONObject obj = new JSONObject(array[2]);
            Iterator<String> keys =  obj.keys();
            // Each JSON key becomes a map key and its value is read with optString, so any value
            // type ends up as a string.
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                ret.put(key, obj.optString(key));
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The saveToDraft format, text_timestamp or text_timestamp_json, where the text may itself
     * contain "_". Compiled once, as the recent list splits a draft per chat.
     */
    private static final Pattern DRAFT_PATTERN = Pattern.compile("(.*?)_(-?\\d+)(?:_(\\{.*\\}))?", Pattern.DOTALL);

    /**
     * Splits a saved draft into text, timestamp and optional JSON. "a_b_123_{"x":"y"}" gives
     * ["a_b", "123", "{"x":"y"}"].
     */
    private static String[] splitDraft(String draft) {
        Matcher m = DRAFT_PATTERN.matcher(draft);
        // matches() needs the whole draft to fit, and the lazy text group lets the first "_digits"
        // that allows a full match be taken as the timestamp.
        if (m.matches()) {
            return new String[]{m.group(1), m.group(2), m.group(3)};
        }
        // Strings without the expected shape fall back to a plain split on "_", which may give
        // fewer than three parts; callers catch the resulting index errors.
        return draft.split("_");
    }

    /**
     * 用于替换头像
     * @param content
     * @param name
     * @return
     */
    public static String getPreText(String content, String name) {
        // Picks the short text drawn in place of a missing avatar: the last four characters of
        // content, or otherwise of the name part before "@".
        String ret = "";
        try {
            if (!TextUtils.isEmpty(content)) {
                ret = IMHelper.getLastFourSubString(content);
            } else if (!TextUtils.isEmpty(name)) {
                int index = name.indexOf("@");
                // "@" must be after the first character, so "zhangsan@corp" gives "gsan", while
                // "@corp" is cut from the whole name and gives "corp".
                if (index > 0) {
                    ret = IMHelper.getLastFourSubString(name.substring(0, index));
                } else {
                    ret = IMHelper.getLastFourSubString(name);
                }
            }
        }  catch (Exception e){

        }
        return ret;
    }

    /**
     * Returns the last four characters, e.g. "abcdef" becomes "cdef"; strings of four or fewer
     * characters, and null or empty ones, are returned unchanged.
     */
    public static String getLastFourSubString(String str) {
        if (!TextUtils.isEmpty(str)) {
            int length = str.length();
            if (length > 4) {
                return str.substring(length - 4, length);
            }
        }
        return str;
    }

    /**
     * 先按affiliation排序，然后是成员拼音排序
     * @param list
     */
    public static void sort(List<YYChatGroupMember> list) {
        // Null or empty lists are left alone; the list is sorted in place and must be modifiable.
        if (list == null || list.size() <= 0) {
            return;
        }
        Collections.sort(list, new Comparator<YYChatGroupMember>() {
            @Override
            public int compare(YYChatGroupMember lhs, YYChatGroupMember rhs) {
                // Lower affiliation values sort first; only members with equal affiliation fall
                // through to the letter and pinyin checks.
                if (lhs.getAffiliation() < rhs.getAffiliation()) {
                    return -1;
                } else if (lhs.getAffiliation() > rhs.getAffiliation()) {
                    return 1;
                } else if (lhs.getExtendValue("firstLetter").equals("#") && !rhs.getExtendValue("firstLetter").equals("#")) {
                    return 1;
                } else if (!lhs.getExtendValue("firstLetter").equals("#") && rhs.getExtendValue("firstLetter").equals("#")) {
                    return -1;
                }
                // Remaining ties are ordered by plain string comparison of the "pinyin" extend
                // values.
                return String.valueOf(lhs.getExtendValue("pinyin")).compareTo(String.valueOf(rhs.getExtendValue("pinyin")));
            }
        });
    }
    /**
     * 成员拼音排序
     * @param list
     */
    public static void sortUser(List<IUser> list) {
        // Null or empty lists return at once; other lists are sorted in place.
        if (list == null || list.size() <= 0) {
            return;
        }
        Collections.sort(list, new Comparator<IUser>() {
            @Override
            public int compare(IUser u1, IUser u2) {
                // Only pairs where both users are BaseEntity are compared by "#" group and pinyin;
                // any other pair returns -1.
                if ((u1 instanceof BaseEntity) && (u2 instanceof BaseEntity)) {
                    BaseEntity lhs = (BaseEntity)u1;
                    BaseEntity rhs = (BaseEntity)u2;
                    if (lhs.getExtendValue("firstLetter").equals("#") && !rhs.getExtendValue("firstLetter").equals("#")) {
                        return 1;
                    } else if (!lhs.getExtendValue("firstLetter").equals("#") && rhs.getExtendValue("firstLetter").equals("#")) {
                        return -1;
                    }
                    return String.valueOf(lhs.getExtendValue("pinyin")).compareTo(String.valueOf(rhs.getExtendValue("pinyin")));
                }
                return -1;
            }
        });
    }

    /**
     * 内部群成员拼音排序
     * @param list
     */
    public static void sortInnerGroupMember(List<YYInnerGroupMember> list) {
        // Same ordering as sortUser but typed to inner group members, with no affiliation step.
        if (list == null || list.size() <= 0) {
            return;
        }
        Collections.sort(list, new Comparator<YYInnerGroupMember>() {
            @Override
            public int compare(YYInnerGroupMember lhs, YYInnerGroupMember rhs) {
                // First letter "#" sorts after letters, then pinyin strings decide.
                if (lhs.getExtendValue("firstLetter").equals("#") && !rhs.getExtendValue("firstLetter").equals("#")) {
                    return 1;
                } else if (!lhs.getExtendValue("firstLetter").equals("#") && rhs.getExtendValue("firstLetter").equals("#")) {
                    return -1;
                }
                return String.valueOf(lhs.getExtendValue("pinyin")).compareTo(String.valueOf(rhs.getExtendValue("pinyin")));
            }
        });
    }

    /**
     * 宽高比不小于2时按长图显示
     */
    public static boolean isShowLargeHeightImage(Context context, int width, int height) {
        // Float division keeps the fraction, so 1200 x 500 (2.4) counts as a long image and 900 x
        // 500 (1.8) does not.
        return (float) width / height >= 2.0F;
    }

    /**
     * 测试用：向多个群批量发送消息
     * @param activity
     * @param targets
     * @param base 第index个群发送 base^index - 1 条消息
     */
    public static void send(final Activity activity, String[] targets, final int base) {
        // Each target is handed to the shared thread pool as its own task, so groups are filled in
        // parallel.
        for (int index = 0; index < targets.length; index++) {
            final String target = targets[index];
            // A copy of the loop index is kept because the anonymous Runnable can only use
            // effectively final locals.
            final int power = index;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For base 3 the group at index 2 gets count 9 and the loop sends messages
                        // "1" to "8"; the group at index 0 has count 1 and gets none.
                        int count = (int) Math.pow(base, power);
                        for (int n = 1; n < count; n++) {
                            JSONObject object = new JSONObject("{\"from\": \"153437\",\"to\": \"" + target
                                    + "\",\"content\": \"" + n + "\",\"extend\": \"\",\"contentType\": 2}");
                            // Each post runs synchronously on the pool thread through execute(),
                            // so the messages for one group go out in order.
                            Response response = YYHttpClient.postString().content(object.toString())
                                    .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                                    .url("https://im.example/sysadmin/rest/app/test/message/muc?token=YOUR_TOKEN")
                                    .build().execute();
                            StringCallback callback = new StringCallback() {
                                @Override
                                public void onError(Request request, Throwable e) {
                                    System.out.println(e);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    System.out.println(s);
                                }
                            };
                            // The callback is not registered with the client; it is called
                            // directly with the parsed body of the already-finished response.
                            callback.onSuccess(callback.parseNetworkResponse(response));
                        }
                        // The toast is posted back to the UI thread, once per group, when its loop
                        // ends; an exception skips it silently.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(activity, "发送完毕");
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 保存图片到指定路径，完成后在主线程回调
     */
    public static void saveToSdcard(final Activity activity, final Bitmap bitmap, final String path, final Runnable callBack) {
        // The write runs on the shared pool, so the caller returns at once and must keep the
        // bitmap valid until the task runs.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With a null activity nothing is written, since the callback could not be posted
                // to the UI thread anyway.
                if (activity != null) {
                    try {
                        File file = new File(path);
                        // Any old file at the path is deleted before the new stream is opened.
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            // Quality 100 is passed to the JPEG encoder whatever extension the
                            // path has.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                        } finally {
                            // The stream is closed in finally, so a failed compress or flush still
                            // releases the file handle.
                            stream.close();
                        }
                        // The callback runs on the UI thread only after a successful write;
                        // failures are logged and no callback follows.
                        activity.runOnUiThread(callBack);
                    } catch (Exception e) {
                        YYIMLogger.d("saveToSdcard", e);
                    }
                }
            }
        });
    }

    /**
     * True when the URL's host equals the host of the configured ESN public-account URL and its
     * path is exactly "/summer".
     */
    public static boolean isSummerUrl(String url) {
        boolean is = false;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            // A null host or path, or an unparsable URL, throws inside the try, and the method
            // then returns false.
            if (Uri.parse(YYIMSettings.getInstance().getESNPubaccountUrl()).getHost().equals(host)
                    && path.equals("/summer")) {
                is = true;
            }
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * Same host test as isSummerUrl, but the path must be exactly "/rn".
     */
    public static boolean isRNUrl(String url) {
        boolean is = false;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            if (Uri.parse(YYIMSettings.getInstance().getESNPubaccountUrl()).getHost().equals(host)
                    && path.equals("/rn")) {
                is = true;
            }
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * Compares the parsed host with one fixed host name; subdomains and other ports' hosts do not
     * match.
     */
    public static boolean isCloudLive(String url) {
        boolean is = false;
        try {
            is = "vzan.com".equals(Uri.parse(url).getHost());
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * Exact host comparison against a fixed host name; any parsing failure returns false.
     */
    public static boolean isEsnLive(String url) {
        boolean is = false;
        try {
            is = "live.zhumu.me".equals(Uri.parse(url).getHost());
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * 是否允许合并转发
     * @param message
     * @return
     */
    public static boolean isAllowCombineShare(YYMessage message) {
        // Messages with status 1 are never allowed in a combined forward.
        if (message.getStatus().intValue() == 1) {
            return false;
        }
        switch (message.getType()) {
            case YYMessage.CONTENT_TEXT:
                // Text messages that carry a business entity are only allowed when its extend type
                // is "shareMessage"; plain text is allowed.
                if (message.getChatContent() != null && message.getChatContent().getYyAppBusinessEntity() != null
                        && message.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("shareMessage")) {
                    return true;
                }
                if (message.getChatContent() != null && message.getChatContent().getYyAppBusinessEntity() != null) {
                    return false;
                }
                return true;
            // File, image and short-video messages are always allowed; every other type falls to
            // default and is refused.
            case YYMessage.CONTENT_FILE:
            case YYMessage.CONTENT_IMAGE:
            case YYMessage.CONTENT_MICROVIDEO:
                return true;
            default:
                return false;
        }
    }

    public static int getFontSize(Context context){
        // Reads the cached font level as an int; levels 0 to 5 map to 12, 15, 20, 24, 26 and 30,
        // e.g. level 2 gives 20.
        int fontSize = JUMPHelper.safeParseInt(com.galnovex.chaoke.base.esn.http.CacheUtil.newInstance(context).get("esn_font_size"));

        switch (fontSize) {
            case 0:
                fontSize = 12;
                break;
            case 1:
                fontSize = 15;
                break;
            case 2:
                fontSize = 20;
                break;
            case 3:
                fontSize = 24;
                break;
            case 4:
                fontSize = 26;
                break;
            case 5:
                fontSize = 30;
                break;
            // Any other level uses 15, the same size as level 1.
            default:
                fontSize = 15;
        }
        return fontSize;
    }
    /**
     * 群组名称
     * @param qzId
     * @return
     */
    public static String getQZname(String qzId) {
        String name = "";
        try {
            // A lookup only happens when the cached circle list has more than one entry;
            // otherwise, or on error, "" is returned.
            List<Quanzi> list = QzCacheManager.getInstance().getCacheQzList();
            if(list != null && list.size() > 1){
                // The id goes through safeParseInt before the name lookup in the cache.
                name = QzCacheManager.getInstance().getQzName(JUMPHelper.safeParseInt(qzId));
            }else{
                name = "";
            }
        }catch(Exception e){
            Log.d("yyim",e.toString());
        }
        return name;
    }
    /**
     * 自定义排序
     * isAppNotify 审批（待办）
     * @param context
     * @param datas
     * @return
     */
    public static List<TabData> sortTabs(Context context, List<TabData> datas,boolean isAppNotify) {
        // Any exception leaves `datas` as passed in, so callers get the unsorted list rather than
        // an error.
        try {
            Object object = null;
            if(isAppNotify){
                 object = com.galnovex.chaoke.base.esn.http.CacheUtil.newInstance(context).getAsObject(APP_NOTIFY_TAB);
            }else{
                 object = com.galnovex.chaoke.base.esn.http.CacheUtil.newInstance(context).getAsObject(TODO_CENTER_TAB);
            }
            String[] sortTabs;
            if (object != null) {
                sortTabs = (String[]) object;
            } else {
                if(isAppNotify){
                    sortTabs = appTabs;
                }else{
                    sortTabs = todoTabs;
                }
            }
            //排序
            List<TabData> result = new ArrayList<TabData>();
            List<TabData> caches = new ArrayList<TabData>();
            // A working copy is used so the caller's list is not changed while matched tabs are
            // removed.
            caches.addAll(datas);
            // For each name in the order, the first tab with that exact name is moved to the
            // result; the break keeps one tab per name.
            for (String name : sortTabs) {
                for (int i = 0; i < caches.size(); i++) {
                    TabData cache = caches.get(i);
                    if (cache.getName().equals(name)) {
                        result.add(cache);
                        caches.remove(i);
                        break;
                    }
                }
            }
            //name排序放在末尾
            Collections.sort(caches, new Comparator<TabData>() {
                @Override
                public int compare(TabData data1, TabData data2) {
                    return data1.getName().compareTo(data2.getName());
                }
            });
            result.addAll(caches);
            datas = result;
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * Despite the name, only a type name equal to "系统" returns true; null items and empty type
     * names return false.
     */
    public static boolean isTeamOrSystemTodoItem(YYTodoItem item){
        if(item == null){
            return false;
        }
        if(TextUtils.isEmpty(item.getTypeName())){
            return false;
        }
        if(item.getTypeName().equals("系统")){
            return true;
        }
        return false;
    }

    /**
     * An empty circle id is replaced by the current user's circle id from UserInfoManager.
     */
    public static String getQzid(String qzId){
        if(TextUtils.isEmpty(qzId)){
            qzId = String.valueOf(UserInfoManager.getInstance().getQzId());
        }
        return qzId;
    }

    /**
     * Returns true when one of the branches handled the item; the item must be non-null.
     */
    public static boolean jumpToTodoDetail(final Context context,YYTodoItem item){
        TodoSpaceEntity entity;
        boolean ret = false;
        if(item.getInnerType() != null  && item.getInnerType().equals("joinGroup") ){
            GroupTodoDetailActivity.start(context, item);
            ret = true;
        }else if(item.getInnerType() != null  && item.getInnerType().equals("joinSpace") ){
            // "joinSpace" items carry JSON business data whose apply and member ids are parsed to
            // ints for the apply detail page.
            entity = JSON.parseObject(item.getBusinessData(), TodoSpaceEntity.class);
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewQzApplyDetailPage(context, JUMPHelper.safeParseInt(entity.getApplyId()), JUMPHelper.safeParseInt(entity.getMemberId()));
            ret = true;
        }else if(!TextUtils.isEmpty(item.getMUrl())){
            // The item counts as handled at once, while the web page opens later in the callback
            // after the third-party URL is resolved.
            ret = true;
            ESNUIRouter.getInstance().getThridAppUrl(item.getQzId(), item.getMUrl(), new YYIMSimpleCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, s, -1, -1);
                }
            });
        }
        return ret;
    }


    /**
     * 生成 feed 显示信息
     * @return
     */
    public static String getFeedContent(BaseJob job) {
        // The result is null when the job's own content is null and no attachment is found below.
        String content = null;
        if (job instanceof FeedData) {
            FeedData feedData = (FeedData) job;
            // A forwarded feed shows the job text plus "//@name:source", or the delete tip when
            // the source content is empty.
            if (feedData.getSFeed() != null) {
                String scontent = feedData.getSFeed().getContent();
                if (TextUtils.isEmpty(scontent)) {
                    content = job.getContent() + "//" + ESNBaseApplication.getInstance().getString(R.string.feed_delete_tip);
                } else {
                    content = job.getContent() + "//@" + feedData.getSFeed().getUname() + ":" + scontent;
                }
            } else {
                content = job.getContent();
            }
        } else if (job instanceof Vote) {
            // Votes show a "[投票]" label followed by the title instead of the content.
            content = "[投票] " + ((Vote) job).getTitle();
        } else {
            content = job.getContent();
        }

        // For empty text, the first non-empty attachment list decides the label, checked in the
        // order image, file, video, audio.
        if ( TextUtils.isEmpty(content)) {
            if (job.getFiles() != null && job.getFiles().getImage() != null && job.getFiles().getImage().size() > 0) {
                content = "图片";
            } else if (job.getFiles() != null && job.getFiles().getFile() != null && job.getFiles().getFile().size() > 0) {
                content = "附件";
            } else if (job.getFiles() != null && job.getFiles().getVideo() != null && job.getFiles().getVideo().size() > 0) {
                content = "视频";
            } else if (job.getFiles() != null && job.getFiles().getAudio() != null && job.getFiles().getAudio().size() > 0) {
                content = "语音";
            }
        }
        return content;
    }

    /**
     * 保存图片
     *
     * @param file
     */
    public static void saveImage(Activity activity, File file, boolean isKey, boolean isToast) {
        // The image folder must exist or be creatable before any copy is tried; a missing source
        // file also stops the method.
        final String saveFolder = YMStorageUtil.getExternalImagePath();
        if (file != null && file.exists() &&
                YMStorageUtil.checkDirPath(saveFolder)) {
            final String bufferDirectory = saveFolder;
            final String newFileName = file.getName();
            String origin = file.getPath();
            String dist;
            // With isKey the file keeps its name; otherwise png, jpg and webp names (lower or
            // upper case) are kept as well.
            if (isKey) {
                dist = bufferDirectory + File.separator + newFileName;
            } else if (file.getName().endsWith("png") || file.getName().endsWith("PNG")
                    || file.getName().endsWith("jpg") || file.getName().endsWith("JPG")
                    || file.getName().endsWith("webp") || file.getName().endsWith("WEBP")) {
                dist = bufferDirectory + File.separator + newFileName;
            } else {
                //保存扩展名为jpg
                String[] arr = newFileName.split("\\.");
                // Splitting a name made only of dots gives an empty array, and then the original
                // name is kept.
                if (arr.length > 0) {
                    String newName = arr[0] + ".jpg";
                    dist = bufferDirectory + File.separator + newName;
                } else {
                    dist = bufferDirectory + File.separator + newFileName;
                }
            }
            // The copy runs on the caller's thread; the toast and media-scan broadcast happen only
            // if it succeeds and an activity is present.
            if (FileUtils.copyFile(origin, dist) && activity != null) {
                final String finalDist = dist;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isToast){
                            ToastUtil.showShort(activity, activity.getString(R.string.im_image_save_path) + finalDist);
                        }
                        // The broadcast asks the media scanner to index the copy so it shows in
                        // the gallery.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + finalDist)));
                    }
                });
            }

        }
    }

    /**
     * Builds a local image message for the attachment key and adds it to favourites through the
     * ESN API provider; the result comes back through callBack.
     */
    public static void collectImage(String key, YYIMCallBack<BaseRespBean> callBack) {

        YYMessage message = new YYMessage();
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_IMAGE);
        content.setAttachId(key);
        content.setFileExtension("");
        content.setFileName("");
        message.setType(YYMessage.CONTENT_IMAGE);
        // The content is serialised into the message body, so the provider reads the attach id
        // from the message itself.
        message.setMessage(YYMessageContent.parseContent(content));
        message.setChat_type("chat");
        message.setFromId(YYIMSessionManager.getInstance().getUserId());
        // The message is marked as received from the current user so that the favourite type and
        // extra text are worked out as for an incoming image.
        message.setDirection(YYMessage.DIRECTION_RECEIVE);
        message.setFromId(YYIMSessionManager.getInstance().getUserId());
        int sourceType = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(message);
        String textContent = YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(message);
        // No chat group id is set on this message, so the circle id passed on comes from whatever
        // getChatGroupId returns for a fresh message.
        int qzlId = JUMPHelper.safeParseInt(message.getChatGroupId());
        YYIMUIProviderHandler.getInstance().getEsnApieProvider().addFavorite(qzlId, message.buildKeyInfo(), 170,
                message.getPid(), sourceType, textContent, callBack);
    }

    /**
     * 获取完整的url
     *
     * @param template
     * @return
     */
    public static String getFullUrl(String template) {
        // The template's %s slots are filled in order with enterprise key, app key and user id,
        // e.g. "/%s/%s/users/%s" becomes "/etp/app/users/uid".
        String appKey = YYIMSettings.getInstance().getAppKey();
        String url = String.format(template, YYIMSettings.getInstance().getEtpKey(), appKey, YYIMSessionManager.getInstance().getUserId());
        if (!JUMPHelper.isAbsoluteUrl(url)) {
            url = YYIMSettings.getInstance().getIMShortScheme() + "://" + YYIMSettings.getInstance().getIMShortServer() + url;
        }
        return url;
    }

    /**
     * 获取gif本地路径
     *
     * @param message
     * @return
     */
    public static String getGifLocalPath(YYMessage message) {
        // The original local file is preferred, and the normal local resource is used only when no
        // original path is stored.
        if (!TextUtils.isEmpty(message.getRes_original_local())) {
            return message.getRes_original_local();
        } else {
            return message.getRes_local();
        }
    }
    /**
     * 获取当前列表最大SessionVerion
     *
     * @param msgList
     * @return
     */
    public static long safeGetLastSessionVersion(List<YYMessage> msgList) {
        // Returns the highest session version in the list, skipping null entries; a null or empty
        // list gives 0.
        long last = 0;
        if (msgList != null) {
            for (int i = 0; i < msgList.size(); i++) {
                YYMessage message = msgList.get(i);
                if (message != null) {
                    if (message.getSessionVersion() > last) {
                        last = message.getSessionVersion();
                    }
                }
            }
        }
        return last;
    }

    /**
     * 是否为业务消息
     *
     * @param bean
     * @return
     */
    public static boolean isBusinessMessage(YYMessage bean) {
    	// The message must have parsed chat content, since it is used without a null check.
    	YYMessageContent chatContent = bean.getChatContent();
        YYAppBusinessEntity appBusinessEntity = chatContent.getYyAppBusinessEntity();
        ESNSrcData esnSrcData = chatContent.getEsnSrcData();
        // A message counts as business when its business entity has a non-empty extend type, or
        // when it carries ESN source data.
        return (appBusinessEntity != null && !TextUtils.isEmpty(appBusinessEntity.getExtend_type())) || esnSrcData != null;
    }
    /**
     * 增加 智能 建议消息
     *
     * @param jid          会话ID
     * @param chatGroupId  会话组
     * @param title
     * @param content
     * @param yyMsgContent 被建议的原消息
     */
    public static void addIntelligentMessage(String jid, String chatGroupId, String title, String content, YYMessageContent yyMsgContent) {
		// The suggestion is a text message whose at-users are copied from the original content, so
		// it keeps the same mentions.
		YYMessageContent yyMessageContent = new YYMessageContent(content, YYMessage.CONTENT_TEXT);
		yyMessageContent.setAtUser(yyMsgContent.getAtUser());
    	YYAppBusinessEntity appBusinessEntity = new YYAppBusinessEntity();
    	appBusinessEntity.setTitle(title);
    	appBusinessEntity.setContent(content);
    	// The extend type "intelligentScheduleMessage" makes isBusinessMessage true for this
    	// message.
    	appBusinessEntity.setExtend_type("intelligentScheduleMessage");
    	appBusinessEntity.setFrom_id("0");
    	appBusinessEntity.setFrom_type("0");
    	appBusinessEntity.setUserid(YYIMSessionManager.getInstance().getUserId());
		yyMessageContent.setYyAppBusinessEntity(appBusinessEntity);
		YYMessage message = YYMessage.buildSendMessage(jid, yyMessageContent, chatGroupId);
		// Status is set to 2 before the message is written straight into the local database.
		message.setStatus(2);
		YYIMChatDBUtil.addMessageToDB(message);
	}


    /**
     * True when any at-user entry contains "im_atall"; null content or a null at-user list give
     * false.
     */
    public static boolean isAtAll(YYMessageContent messageContent){
        if(messageContent == null || messageContent.getAtUser() == null){
            return false;
        }
        for(String at : messageContent.getAtUser()){
            if(at.contains("im_atall")){
                return true;
            }
        }
        return false;
    }

    /**
     * 查询所有消息 一周内@的消息 chat_type=chat/groupchat
     *
     * @return
     */
    public static List<YYMessage> getAtMeChatGroupMessageInWeek() {
        List<YYMessage> list = new ArrayList<YYMessage>();

        String fullUserId = YYIMSessionManager.getInstance().getFullUserId();
        // The cutoff is now minus 604,800,000 ms, seven days.
        long currentTime = System.currentTimeMillis() - 7l * 24 * 60 * 60 * 1000;
        Cursor cursor = null;
        try {
            // Rows with status 0 are kept at any age, while rows with status above 1 must fall
            // within the week; status 1 rows never match.
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "(status=? or (status >? and date >=?)) and ISAT =? and type !=? and type !=? and direction !=? and self_id =? "
                    ,
                    new String[]{
                            String.valueOf(0), String.valueOf(1), String.valueOf(currentTime),
                            String.valueOf(1), String.valueOf(13),
                            String.valueOf(1001), String.valueOf(1), fullUserId}, "date desc");
            // Rows arrive newest first from the "date desc" order, and each becomes a YYMessage.
            while (cursor.moveToNext()) {
                final YYMessage msg = new YYMessage(cursor);
                list.add(msg);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询消息 评多个人专注消息chat_type=chat
     *
     * @return
     */
    public static List<YYMessage> getSpecialChatMessageInWeek(List<String> stringList) {
        // Returns one recent one-to-one message per followed contact; an empty or null id list
        // gives an empty result without a query.
        List<YYMessage> list = new ArrayList<YYMessage>();
        if (stringList == null || stringList.size() <= 0) {
            return list;
        }
        String fullUserId = YYIMSessionManager.getInstance().getFullUserId();
        long currentTime = System.currentTimeMillis() - 7l * 24 * 60 * 60 * 1000;
        String ids = "";
        for (String id : stringList) {
            // Each id is turned into a full id and quoted with sqlEscapeString before being joined
            // with commas into the IN list.
            ids = TextUtils.isEmpty(ids) ? (ids + DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(id))) : (ids + "," + DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(id)));
        }
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
            // The inner select applies the week window, the single-chat filter and the contact
            // list and orders by date ascending; the outer query reads from it as a table.
            sb.setTables("(select * from chats"
                    + " where (status =0 or (status >1"
                    + " and date >='" + currentTime + "' )) and self_id ='" + fullUserId
                    + "' and chat_type ='chat' and type !='1001' and direction !='1' and opposite_id"
                    + " in ("
                    + ids + ")"
                    + " order by date asc)");
            BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance().getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();
            // Grouping by group_chat_id reduces the rows to one per conversation, and the groups
            // are returned newest first.
            cursor = sb.query(db, MessageDBTable.ALL_COLUMNS, null, null, "group_chat_id", null, "date DESC");
            while (cursor.moveToNext()) {
                final YYMessage msg = new YYMessage(cursor);
                // Revoke messages are first given status 2; the unread check below may set them
                // back to 0.
                if (msg.getType() == YYMessage.CONTENT_REVOKE) {
                    msg.setStatus(2);
                }
                list.add(msg);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The unread lookups run only after the cursor is closed, so one query is open at a time.
        for (YYMessage msg : list) {
            if (msg.getType() == YYMessage.CONTENT_REVOKE) {
                // A revoke message counts as unread (status 0) when its chat still has unread
                // messages.
                if (getChatUnreadCount(msg.getChatGroupId()) > 0) {
                    msg.setStatus(0);
                }
            }
        }
        return list;
    }

    /**
     * 查询未读个数
     *
     * @param fromId
     * @return
     */
    private static int getChatUnreadCount(String fromId) {
        // Counts status-0 single-chat messages in the conversation for the current account,
        // leaving out type 13.
        String fullUserId = YYIMSessionManager.getInstance().getFullUserId();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, new String[]{"count(*) as c"},
                    "status=? and self_id =? and chat_type =? and type !=? and group_chat_id=? ",
                    new String[]{String.valueOf(0), fullUserId,
                            "chat", String.valueOf(13), JUMPHelper.getFullId(fromId)}, "date desc");
            // The count comes from the "c" alias; 0 is returned if no row is read.
            if (cursor.moveToNext()) {
                return YMDbUtil.getInt(cursor, "c");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 查询消息 评多个群专注 消息
     *
     * @return
     */
    public static List<YYMessage> getSpecialChatGroupMessageInWeek(List<String> idlist) {
        // Returns group-chat messages from the listed members within the week window; an empty or
        // null list skips the query.
        List<YYMessage> list = new ArrayList<YYMessage>();

        if (idlist == null || idlist.size() <= 0) {
            return list;
        }
        String fullUserId = YYIMSessionManager.getInstance().getFullUserId();
        long currentTime = System.currentTimeMillis() - 7l * 24 * 60 * 60 * 1000;
        Cursor cursor = null;
        String userIds = "";
        for (String id : idlist) {
            // Ids are turned into full ids and escaped before being joined into the opposite_id IN
            // list.
            userIds = TextUtils.isEmpty(userIds) ? (userIds + DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(id))) : (userIds + "," + DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(id)));
        }
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "(status=? or (status >? and date >=?)) and self_id =? and type !=? and type !=? and direction !=? and chat_type =? and opposite_id"
                            + " in ("
                            + userIds + ")",
                    new String[]{
                            String.valueOf(0), String.valueOf(1), String.valueOf(currentTime),
                            fullUserId, String.valueOf(13),
                            String.valueOf(1001), String.valueOf(1), "groupchat"}, "date desc");
            while (cursor.moveToNext()) {
                final YYMessage msg = new YYMessage(cursor);
                list.add(msg);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询专注未读消息个数
     *
     * @return
     */
    public static int getNewGradeMessageCount(List<String> idlist) {
        // 0 is returned for a null or empty list, or when the count query gives no row.
        int count = 0;
        if (idlist != null && idlist.size() > 0) {
            String fullUserId = YYIMSessionManager.getInstance().getFullUserId();

            Cursor cursor = null;
            String userIds = "";
            for (String id : idlist) {
                userIds = TextUtils.isEmpty(userIds) ? (userIds + DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(id))) : (userIds + "," + DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(id)));
            }
            try {
                cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                        new String[]{"count(*) as c"},
                        "status=? and self_id =? and type !=? and direction !=? and ((chat_type =? and type !=? and (ISAT =? or opposite_id in ("
                                + userIds + "))) or (chat_type =? and type !=? and opposite_id in ("
                                + userIds
                                + ")))",
                        new String[]{
                                String.valueOf(0), fullUserId, String.valueOf(YYMessage.CONTENT_PROMPT),
                                String.valueOf(1), "groupchat", String.valueOf(YYMessage.CONTENT_REVOKE),
                                String.valueOf(1), "chat", String.valueOf(YYMessage.CONTENT_REVOKE)}, "date desc");
                if (cursor.moveToNext()) {
                    return YMDbUtil.getInt(cursor, "c");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * 获取所有专注人员
     *
     * @return
     */
    public static List<String> getSpecialMembers() {
        // The list of followed members comes from the ESN API provider.
        return YYIMUIProviderHandler.getInstance().getEsnApieProvider().getAllSpecialFollow();
    }

    /**
     * 获取专注消息中第一条消息
     *
     * @param gourpId
     * @param sessionVersion
     * @return
     */
    public static YYMessage getFirstSpecialMessage(String gourpId, long sessionVersion, List<String> specialList) {
        // Returns the first message in the conversation after sessionVersion whose sender is in
        // specialList, or null.
        YYMessage msg = null;
        Cursor cursor = null;
        String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        try {
            // Rows are ordered by date and then _id, both ascending, so among messages with equal
            // dates the earlier-inserted one is checked first.
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and SESSION_VERSION>?",
                    new String[]{self_id, JUMPHelper.getFullId(gourpId), String.valueOf(sessionVersion)},
                    MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));
            while (cursor.moveToNext()) {
                msg = new YYMessage(cursor, false);
                boolean b = false;
                // Each row is checked against the whole list, and the first match ends the scan;
                // specialList must be non-null.
                for (String s : specialList) {
                    if (s.equals(msg.getOppoId())) {
                        b = true;
                        break;
                    }
                }
                if (b) {
                    return msg;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 消息专注标志
     *
     * @param message
     * @param specialList
     */
    public static void appendMessageSpecial(YYMessage message, List<String> specialList) {
        // Null list or message means no change; the flag is only ever set to true and never
        // cleared here.
        if (specialList == null || message == null) {
            return;
        }
        // When the sender matches any followed id, the message gets the special flag and the loop
        // stops.
        for (String s : specialList) {
            if (s.equals(message.getOppoId())) {
                message.setExtendValue(MESSAGE_IS_SPECIAL, true);
                break;
            }
        }
    }

    /**
     * 最近会话专注标志
     *
     * @param recentChat
     * @param specialList
     */
    public static void appendRecentSpecial(YYRecentChat recentChat, List<String> specialList) {
        // An empty or null follow list leaves the chat unmarked.
        if (specialList == null || specialList.size() <= 0) {
            return;
        }
        // If the last session version is not above the last-read one, nothing is unread, so no
        // flag is set.
        if (recentChat.getSessionVersion() <= recentChat.getLastReadedSessionVersion()) {
            return;
        }
        // Single chats are flagged when the chat id itself is followed.
        if (recentChat.getChat_type().equals("chat")) {
            for (String s : specialList) {
                if (s.equals(recentChat.getChatGroupId())) {
                    recentChat.setExtendValue(RECENT_SPECIAL_MESSAGE, true);
                    break;
                }
            }
        } else if (recentChat.getChat_type().equals("groupchat")) {
            // Group chats are flagged when any message after the last-read version comes from a
            // followed member; this runs a database query per call.
            YYMessage msg = getFirstSpecialMessage(recentChat.getChatGroupId(), recentChat.getLastReadedSessionVersion(), specialList);
            if (msg != null) {
                recentChat.setExtendValue(RECENT_SPECIAL_MESSAGE, true);
            }
        }
    }

}

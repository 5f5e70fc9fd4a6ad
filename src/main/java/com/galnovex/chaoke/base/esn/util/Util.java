package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers of the app: screen sizes, input method, text checks and formatting.
 */
public class Util {

    private static final String DEFAULT_AVATAR_MARK = "default";

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern URL = Pattern.compile(
            "(https?://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][^\\s\\u4e00-\\u9fa5]*)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern VALID_NAME = Pattern.compile("^[^\\\\/:*?\"<>|]+$");

    /**
     * Two clicks closer together than this count as one.
     */
    private static final long FAST_CLICK_MS = 800;

    private static long lastClickTime;

    private static long appCreateTime;

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getMWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getMHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getMColor(Resources resources, int colorId) {
        return resources.getColor(colorId);
    }

    public static Drawable getMDrawable(Resources resources, Integer drawableId) {
        return resources.getDrawable(drawableId);
    }

    public static void setMBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setMBackground(View view, Resources resources, int drawableId) {
        view.setBackground(resources.getDrawable(drawableId));
    }

    public static void setMAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }

    public static void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard that the given view (e.g. a search field) brought up.
     */
    public static void hideInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodUtil.showInputMethod(activity);
    }

    public static void openInputMethod(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Scrolls so that the bottom of inner shows in scrollView, once layout is done.
     */
    public static void scrollToBottom(final View scrollView, final View inner) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int offset = inner.getMeasuredHeight() - scrollView.getHeight();
                scrollView.scrollTo(0, Math.max(offset, 0));
            }
        });
    }

    /**
     * Makes a list inside a scroll view as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * A grid as tall as its rows: the first item of each row of numColumns gives the row height.
     */
    public static void setListViewHeightBasedOnChildren(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i += numColumns) {
            View item = adapter.getView(i, null, gridView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = total;
        gridView.setLayoutParams(params);
    }

    /**
     * As for a ListView, counting the groups and the children of expanded groups.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        int rows = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View group = adapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
            group.measure(width, unspecified);
            total += group.getMeasuredHeight();
            rows++;
            if (listView.isGroupExpanded(i)) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    View child = adapter.getChildView(i, j, j == adapter.getChildrenCount(i) - 1, null, listView);
                    child.measure(width, unspecified);
                    total += child.getMeasuredHeight();
                    rows++;
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * For lists whose rows all have the height of the first row.
     */
    public static void setLVHeightWithCommonChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, listView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = item.getMeasuredHeight() * adapter.getCount()
                + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * A random name of length letters and digits, for temporary files.
     */
    public static String createFileName(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(length, 3); i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static boolean isMobileNum(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isTelNum(String text) {
        return text != null && TEL.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text == null ? null : text.trim());
    }

    /**
     * A file or folder name: not empty and without \ / : * ? " < > |.
     */
    public static boolean isValidName(String name) {
        return name != null && name.trim().length() > 0 && VALID_NAME.matcher(name).matches();
    }

    /**
     * A matcher over the web addresses in text; call find() to walk them.
     */
    public static Matcher isContaintUrl(CharSequence text) {
        return URL.matcher(text == null ? "" : text);
    }

    public static boolean isAvaliableUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isContainsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * True for a Chinese character or a letter.
     */
    public static boolean isChineseOrCharacter(String text) {
        return text != null && text.length() > 0
                && (CHINESE.matcher(text.substring(0, 1)).matches() || Character.isLetter(text.charAt(0))
                && text.charAt(0) < 128);
    }

    /**
     * Length counting a Chinese character as two.
     */
    public static int getZH_CN_UnicodeCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) > 127 ? 2 : 1;
        }
        return count;
    }

    /**
     * The name cut to 20 counted characters (see getZH_CN_UnicodeCount).
     */
    public static String nameLimit(String name) {
        int max = 20;
        if (name == null || getZH_CN_UnicodeCount(name) <= max) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < name.length(); i++) {
            count += name.charAt(i) > 127 ? 2 : 1;
            if (count > max) {
                break;
            }
            sb.append(name.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Colours every occurrence of searchStr in text (case ignored) and shows it in textView.
     */
    public static void setSearchStr(Context context, TextView textView, String text, String searchStr) {
        if (text == null) {
            textView.setText("");
            return;
        }
        if (TextUtils.isEmpty(searchStr)) {
            textView.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase(Locale.getDefault());
        String key = searchStr.toLowerCase(Locale.getDefault());
        int color = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
        int index = lower.indexOf(key);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(color), index, index + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(key, index + key.length());
        }
        textView.setText(span);
    }

    /**
     * An amount with two decimals, e.g. 12.5f gives "12.50".
     */
    public static String formatAmount(float amount) {
        return new DecimalFormat("0.00").format(amount);
    }

    public static String formatString(String number) {
        return new DecimalFormat("0.00").format(getDouble2(number));
    }

    /**
     * The number in text rounded to two decimals; 0 when it is not a number.
     */
    public static double getDouble2(String text) {
        try {
            return Math.round(Double.parseDouble(text) * 100) / 100.0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A message count for a badge: "99+" above 99.
     */
    public static String converseCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * A duration in seconds as m:ss, e.g. 75 gives "1:15".
     */
    public static String convertMilliSecondToMinute2(int seconds) {
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A time span in milliseconds as whole minutes of text, e.g. 600000 gives "10分钟".
     */
    public static String getAlertTime(long millis) {
        long minutes = millis / 60000;
        if (minutes >= 60) {
            return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
        }
        return minutes + "分钟";
    }

    public static String getExpiredDay(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Creation time of a feed as it is shown in lists.
     */
    public static String getFeedCreatedTime(long time) {
        return RelativeDateFormat.format(time);
    }

    /**
     * Heading of a day group of talk records, e.g. "2016-03-01".
     */
    public static String getTalkGroupTime(Long day) {
        return day == null ? "" : formatTime(day, "yyyy-MM-dd");
    }

    /**
     * Sign of the zodiac for a time: 0 aquarius, 1 pisces, ... 11 capricorn.
     */
    public static int date2Zodiac(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int[] edgeDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // Signs from aquarius (index 0) ... capricorn (11); month index 0 is January.
        int sign = day < edgeDays[month] ? month - 1 : month;
        return sign < 0 ? 11 : sign;
    }

    public static String avatarsToString(String[] avatars) {
        if (avatars == null) {
            return "";
        }
        return TextUtils.join(",", avatars);
    }

    public static boolean isDefaultAvatar(String avatar) {
        return TextUtils.isEmpty(avatar) || avatar.contains(DEFAULT_AVATAR_MARK);
    }

    public static boolean isDefaultGroupAvatar(String avatar) {
        return isDefaultAvatar(avatar);
    }

    /**
     * The query parameters of a URL, e.g. "a?x=1&y=2" gives {x=1, y=2}.
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int index = url.indexOf('?');
        String query = index >= 0 ? url.substring(index + 1) : url;
        for (String pair : query.split("[&]")) {
            String[] kv = pair.split("[=]", 2);
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            } else if (kv.length == 1 && kv[0].length() > 0 && index >= 0) {
                params.put(kv[0], "");
            }
        }
        return params;
    }

    /**
     * True for a second click within FAST_CLICK_MS of the previous one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWXInstall(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isWXAvilible(Context context) {
        return isWXInstall(context);
    }

    public static boolean isQQAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Length of an audio file in milliseconds, 0 when it cannot be read.
     */
    public static int getMusicLength(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    /**
     * The app's own folder of the given type, on external storage when there is one.
     */
    public static File getCacheDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static Fragment getTopFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Drops the red packet choices kept while the contact picker was open.
     */
    public static void clearPacketPreference(Context context) {
        context.getSharedPreferences("packet", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static void setAppCreateTime() {
        appCreateTime = System.currentTimeMillis();
    }

    public static long getAppCreateTime() {
        return appCreateTime;
    }

    /**
     * text with every occurrence of keyword (case ignored) in the given colour.
     */
    public static CharSequence setGreenTitle(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            String lower = text.toLowerCase(Locale.getDefault());
            String key = keyword.toLowerCase(Locale.getDefault());
            int index = lower.indexOf(key);
            while (index >= 0) {
                span.setSpan(new ForegroundColorSpan(color), index, index + key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lower.indexOf(key, index + key.length());
            }
        }
        return span;
    }

    /**
     * text with keyword in red.
     */
    public static CharSequence setRedTitle(String text, String keyword) {
        return setGreenTitle(text, keyword, 0xFFFF5E5E);
    }

    public static void setDrawableLeft(Context context, TextView view, int drawableId) {
        view.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawableId), null, null, null);
    }

    /**
     * The text of an HTML fragment, without tags or entities.
     */
    public static String htmlToText(String html) {
        return html == null ? "" : android.text.Html.fromHtml(html).toString();
    }

    /**
     * A count for people: above 9999 in units of ten thousand, e.g. 12500 gives "1.3万".
     */
    public static String formatCount(int count) {
        if (count > 9999) {
            return new DecimalFormat("0.#").format(count / 10000.0) + "万";
        }
        return String.valueOf(count);
    }

    /**
     * Makes a grid as tall as its rows, numColumns to a row.
     */
    public static void setGridViewHeightBasedOnChildren(android.widget.GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows;
        gridView.setLayoutParams(params);
    }

    /**
     * A creation time in seconds as it is shown in lists.
     */
    public static String getCreatedTime(long seconds) {
        return RelativeDateFormat.format(seconds * 1000);
    }

    /**
     * Midnight (in milliseconds) of the day of time, to group talk records by day.
     */
    public static long getTalkDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Clock time of a talk record, e.g. "14:05".
     */
    public static String getTalkRecordInfoCreatedTime(long time) {
        return formatTime(time, "HH:mm");
    }

    /**
     * Date and time of a talk, e.g. "03-01 14:05".
     */
    public static String getTalkCreatedTime(long time) {
        return formatTime(time, "MM-dd HH:mm");
    }

    /**
     * Length of a talk, e.g. 75000 ms gives "01:15", an hour or more "1:02:03".
     */
    public static String getTalkTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A creation time in seconds as a date, e.g. "2016-03-01".
     */
    public static String formatTime2(long seconds) {
        return formatTime(seconds * 1000, "yyyy-MM-dd");
    }

    /**
     * A creation time in seconds as date and time, e.g. "2016-03-01 14:05".
     */
    public static String formatTime3(long seconds) {
        return formatTime(seconds * 1000, "yyyy-MM-dd HH:mm");
    }
}

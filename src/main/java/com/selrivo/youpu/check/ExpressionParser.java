/*
 * Turns emoji codes in a message into inline images. getExpressionString compiles the regex
 * case-insensitively and calls replaceEmojis. replaceEmojis resolves each match through a
 * same-named static field of AppResources.Emojis and covers the matched text with an ImageSpan.
 * Any failure is logged and the partly styled text is still returned.
 */
package com.selrivo.youpu.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.selrivo.youpu.AppResources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {
    /**
     * Each call styles the first match at or after start and then recurses from that match's end
     * with a fresh matcher, so every emoji adds one stack frame and earlier matches are skipped by
     * the start check.
     */
    public static void replaceEmojis(Context context, SpannableString s, Pattern pattern, int start) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            String key = m.group();
            if (m.start() < start) {
                continue;
            }
            // The matched text must equal a field name exactly: the regex ignores case but
            // getDeclaredField does not, and a missing field throws and ends all further
            // replacement.
            int resId = Integer.parseInt(AppResources.Emojis.class.getDeclaredField(key).get(null).toString());
            if (resId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            ImageSpan imageSpan = new ImageSpan(bitmap);
            int startInt = m.start();
            int lengthInt = key.length();
            int endInt = startInt + lengthInt;
            s.setSpan(imageSpan, m.start(), endInt, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (endInt < s.length()) {
                // 从当前表情之后继续递归匹配
                replaceEmojis(context, s, pattern, endInt);
            }
            return;
        }
    }

    /**
     * 表情处理
     */
    public static SpannableString getExpressionString(Context ctx, String receivedMessage, String regex) {
        SpannableString spannableString = new SpannableString(receivedMessage);
        Pattern sinaPatten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        try {
            replaceEmojis(ctx, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            // Spans set before the exception stay in place, so the message is returned with only
            // its earlier emojis shown as images.
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }
}

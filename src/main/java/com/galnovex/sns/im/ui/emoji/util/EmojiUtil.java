/*
 * Maps bracketed emoticon tokens such as "[哈哈]" to drawable resource names and turns them into
 * image spans for chat text. A lazily created singleton holds two maps: the panel map lists what
 * the emoticon panel offers, and the show map holds extra display-only tokens plus every panel
 * entry. The static helpers resolve a token through the show map and look up the drawable by name.
 * They then size it and wrap it in a static ImageSpan, an animated span, or, for whole messages,
 * one EmojiSpan per matched token.
 */
package com.galnovex.sns.im.ui.emoji.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static EmojiUtil instance;
    /**
     * Token-to-resource-id cache shared by every convertNormalStringToSpannableString call, so
     * repeated tokens skip the name lookup.
     */
    private static Map<String, Integer> map = new HashMap<String, Integer>();
    public final static String DYNAMIC_FACE_PREFIX = "";
    public final static String STATIC_FACE_PREFIX = "";
    /**
     * 面板上的表情串到图标ID的映射
     */
    private Map<String, String> emojiPanelMap;

    /**
     * 界面显示的表情串到图标ID的映射
     */
    private Map<String, String> emojiShowMap;

    /**
     * Matches a bracketed run of non-whitespace, shortest first: "[哈哈][赞]" yields two matches,
     * while "[a b]" yields none.
     */
    private static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * The show map copies the panel map's entries, so the panel map must be built first.
     */
    private EmojiUtil() {
        this.initEmojiPanelMap();
        this.initEmojiShowMap();
    }

    public static EmojiUtil getInstance() {
        if (instance == null) {
            instance = new EmojiUtil();
        }
        return instance;
    }

    /**
     * 根据传入的字符串，解析表情串，找到相匹配的Emoji对应的Drawable，用于在界面上显示
     */
    public static ImageSpan getImageSpan(Context context, String emojiStr, float orical) {
        String faceId = EmojiUtil.getInstance().getFaceId(emojiStr);
        // A name that matches no drawable makes getIdentifier return 0, which falls through to the
        // null return.
        int packageId = context.getResources().getIdentifier(STATIC_FACE_PREFIX + faceId, "drawable", context.getPackageName());
        if (packageId > 0) {
            try {
                // The drawable is a square 10 pixels larger than the rounded text size, shifted
                // right by 6; 20.4 gives size 30 and bounds (6, 0, 36, 30).
                int size = Math.round(orical) + 10;
                Drawable drawable = context.getResources().getDrawable(packageId);
                drawable.setBounds(6, 0, size + 6, size);
                return new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            } catch (Exception e) {
                // Loading failures are logged and the method returns null, so callers must handle
                // a missing span.
                YYIMLogger.d(e);
            }
        }
        return null;
    }

    /**
     * 根据传入的字符串，解析表情串，找到相匹配的Emoji对应的动态图，生成会刷新所在View的Span
     */
    public static DynamicDrawableSpan getDynamicImageSpan(final View view, String emojiStr, float orical) {
        String faceId = EmojiUtil.getInstance().getFaceId(emojiStr);
        int packageId = view.getContext().getResources().getIdentifier(STATIC_FACE_PREFIX + faceId, "drawable", view.getContext().getPackageName());
        if (packageId > 0) {
            try {
                // Same sizing as getImageSpan, but the resource is read as a raw stream and
                // decoded as a GIF.
                int size = Math.round(orical) + 10;
                return new AnimatedImageSpan(new AnimatedGifDrawable(view.getContext().getResources(), size, view.getContext().getResources().openRawResource(packageId), new AnimatedGifDrawable.UpdateListener() {
                    @Override
                    public void update() {
                        // Each frame advance redraws the host view; postInvalidate may be called
                        // from any thread.
                        view.postInvalidate();
                    }
                }));
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return null;
    }

    /**
     * 用正则找到字符串中的表情串，并替换为对应表情图片的Span
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String message, int size) {
        // A message that is entirely bracketed, such as "[赞]", gets a trailing space, so the text
        // does not end where the last span ends.
        if (message.startsWith("[") && message.endsWith("]")) {
            message += " ";
        }
        SpannableString value = SpannableString.valueOf(message);

        // The matcher runs on the SpannableString itself, so match offsets are the span offsets in
        // the returned text.
        Matcher matcher = EMOTION_URL.matcher(value);
        while (matcher.find()) {
            Drawable drawable = null;
            String token = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only tokens shorter than 8 characters, brackets included, are replaced; "[玫瑰花]" (5)
            // passes, while a 10-character token stays as text.
            if (end - start < 8) {
                Integer integer = map.get(token);
                int resId;
                // On a cache miss the show map is consulted; a resolved id is cached, while a
                // token missing from the map is skipped and looked up again next time.
                if (integer == null) {
                    String faceId = EmojiUtil.getInstance().getShowFacecMap().get(token);
                    if (faceId != null) {
                        resId = context.getResources().getIdentifier(STATIC_FACE_PREFIX + faceId, "drawable", context.getPackageName());
                        map.put(token, resId);
                    } else {
                        continue;
                    }
                } else {
                    resId = integer;
                }
                drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    // The icon is a square 1.2 times the text size; size 40 gives 48 by 48.
                    drawable.setBounds(0, 0, (int) (size * 1.2), (int) (size * 1.2));
                    EmojiSpan span = new EmojiSpan(drawable, 0);
                    // INCLUSIVE_EXCLUSIVE lets text inserted at the token's start join the span,
                    // but not text inserted at its end.
                    value.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return value;
    }

    private void initEmojiPanelMap() {
        // LinkedHashMap keeps insertion order, so iterating the panel map yields emoticons in the
        // order listed here.
        emojiPanelMap = new LinkedHashMap<String, String>();
        emojiPanelMap.put("[龇牙]", "expression_ciya");
        emojiPanelMap.put("[哈哈]", "expression_haha");
        emojiPanelMap.put("[晕]", "expression_yun");
        emojiPanelMap.put("[汗]", "expression_hanb");

        emojiPanelMap.put("[害羞]", "expression_haix");
        emojiPanelMap.put("[调皮]", "expression_tiaop");
        emojiPanelMap.put("[疑问]", "expression_yiw");
        emojiPanelMap.put("[捂脸]", "expression_wulian");

        emojiPanelMap.put("[奸笑]", "expression_jianxiao");
        emojiPanelMap.put("[机智]", "expression_smart");
        emojiPanelMap.put("[得意]", "expression_deyi");
        emojiPanelMap.put("[笑cry]", "expression_laughing_tears");

        emojiPanelMap.put("[流泪]", "expression_crying");
        emojiPanelMap.put("[奋斗]", "expression_fendou");
        emojiPanelMap.put("[抱抱]", "expression_hug");
        emojiPanelMap.put("[生病]", "expression_ill");

        emojiPanelMap.put("[尴尬]", "expression_ganga");
        emojiPanelMap.put("[偷笑]", "expression_toux");
        emojiPanelMap.put("[赞]", "expression_zan");

        emojiPanelMap.put("[握手]", "expression_wos");
        emojiPanelMap.put("[OK]", "expression_ok");
        emojiPanelMap.put("[yeak]", "expression_yeak");
        emojiPanelMap.put("[鼓掌]", "expression_guz");
        emojiPanelMap.put("[拳头]", "expression_quantou");
        emojiPanelMap.put("[肌肉]", "expression_jirou");
        emojiPanelMap.put("[握拳]", "expression_woq");
        emojiPanelMap.put("[拜托]", "expression_bait");
        emojiPanelMap.put("[愉快]", "expression_yuk");
        emojiPanelMap.put("[难过]", "expression_nanguo");
        emojiPanelMap.put("[闭嘴]", "expression_bizui");
        emojiPanelMap.put("[困]", "expression_kun");
        emojiPanelMap.put("[猪头]", "expression_pig");
        emojiPanelMap.put("[爱心]", "expression_heart");
        emojiPanelMap.put("[心碎]", "expression_xinsui");
        emojiPanelMap.put("[礼盒]", "expression_box");
        emojiPanelMap.put("[吻]", "expression_kissa");
        emojiPanelMap.put("[玫瑰花]", "expression_rose");
        emojiPanelMap.put("[棒棒糖]", "expression_candy");
        emojiPanelMap.put("[晚安]", "expression_night");
        emojiPanelMap.put("[祈祷]", "expression_pray");
        emojiPanelMap.put("[给力]", "expression_geili");
        emojiPanelMap.put("[踩]", "expression_cai");

        emojiPanelMap.put("[亲亲]", "expression_kissb");
        emojiPanelMap.put("[嘘]", "expression_xu");
        emojiPanelMap.put("[色]", "expression_se");
        emojiPanelMap.put("[可怜]", "expression_kelian");
        emojiPanelMap.put("[发呆]", "expression_fadai");
        emojiPanelMap.put("[大哭]", "expression_crya");
        emojiPanelMap.put("[困Zzz]", "expression_zzz");

        emojiPanelMap.put("[思考]", "expression_sikao");
        emojiPanelMap.put("[白眼]", "expression_baiy");
        emojiPanelMap.put("[傲慢]", "expression_aoman");
        emojiPanelMap.put("[酷]", "expression_ku");
        emojiPanelMap.put("[囧]", "expression_jiong");
        emojiPanelMap.put("[鄙视]", "expression_bis");
        emojiPanelMap.put("[饥饿]", "expression_jie");
        emojiPanelMap.put("[吓]", "expression_xia");
        emojiPanelMap.put("[抠鼻]", "expression_koubi");
        emojiPanelMap.put("[惊讶]", "expression_jingy");
        emojiPanelMap.put("[发怒]", "expression_angry");
        emojiPanelMap.put("[惊恐]", "expression_jingk");
        emojiPanelMap.put("[吐]", "expression_tu");
        emojiPanelMap.put("[拜拜]", "expression_bye");
        emojiPanelMap.put("[咖啡]", "expression_coffee");
        emojiPanelMap.put("[啤酒]", "expression_beer");

        emojiPanelMap.put("[下雨]", "expression_rain");
        emojiPanelMap.put("[闪电]", "expression_shand");
        emojiPanelMap.put("[下雪]", "expression_snow");
        emojiPanelMap.put("[足球]", "expression_ball");
        emojiPanelMap.put("[篮球]", "expression_basket");
        emojiPanelMap.put("[飞机]", "expression_plane");
        emojiPanelMap.put("[邮件]", "expression_mail");
        emojiPanelMap.put("[雨伞]", "expression_yusan");
        emojiPanelMap.put("[奖杯]", "expression_jiangb");
        emojiPanelMap.put("[怪物]", "expression_guaiwu");
        emojiPanelMap.put("[药]", "expression_med");
        emojiPanelMap.put("[炸弹]", "expression_zhad");
        emojiPanelMap.put("[蛋糕]", "expression_cake");
    }

    private void initEmojiShowMap() {
        emojiShowMap = new LinkedHashMap<String, String>();
        // Display-only tokens, including lower-case "[ok]" beside the panel's "[OK]", so both
        // spellings render.
        emojiShowMap.put("[ok]", "expression_ok");
        emojiShowMap.put("[鼻涕]", "expression_bit");
        emojiShowMap.put("[彩虹]", "expression_rainb");
        emojiShowMap.put("[茶]", "expression_tea");
        emojiShowMap.put("[打闪]", "expression_shand");

        emojiShowMap.put("[大巴]", "expression_bus");
        emojiShowMap.put("[多云]", "expression_cloudy");
        emojiShowMap.put("[汉堡]", "expression_hanbao");
        emojiShowMap.put("[汗死]", "expression_hana");
        emojiShowMap.put("[火车]", "expression_train");
        emojiShowMap.put("[米饭]", "expression_rice");
        emojiShowMap.put("[气球]", "expression_qiq");
        emojiShowMap.put("[晴天]", "expression_sunny");
        emojiShowMap.put("[拳]", "expression_quan");
        emojiShowMap.put("[弱]", "expression_ruo");
        emojiShowMap.put("[私家车]", "expression_car");
        emojiShowMap.put("[台球]", "expression_taiq");
        emojiShowMap.put("[吓到]", "expression_xia");
        emojiShowMap.put("[心碎]", "expression_xins");
        emojiShowMap.put("[羽毛球]", "expression_yum");
        emojiShowMap.put("[钻石]", "expression_zuan");
        emojiShowMap.put("[关注]", "special_mark");
        // Added last, so panel entries replace duplicates above: "[心碎]" ends up as
        // "expression_xinsui", not "expression_xins".
        emojiShowMap.putAll(this.emojiPanelMap);
    }

    /**
     * Returns the live map rather than a copy, so changes through it affect every later lookup.
     */
    public Map<String, String> getShowFacecMap() {
        return emojiShowMap;
    }

    public Map<String, String> getPanelFacecMap() {
        return emojiPanelMap;
    }

    /**
     * Unknown keys yield an empty string rather than null, so callers can concatenate the result
     * without a null check.
     */
    public String getFaceId(String emojiKey) {
        if (emojiShowMap.containsKey(emojiKey)) {
            return emojiShowMap.get(emojiKey);
        }
        return "";
    }

    /**
     * ImageSpan that centers its icon on the text line instead of sitting on the baseline, with
     * lineSpace lifting it further.
     */
    public static class EmojiSpan extends ImageSpan {
        private int lineSpace;

        public EmojiSpan(Drawable drawable, int lineSpace) {
            super(drawable);
            this.lineSpace = lineSpace;
        }

        public EmojiSpan(Context context, int resourceId) {
            // This constructor leaves lineSpace at 0.
            super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            Rect bounds = getDrawable().getBounds();
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt fmt = paint.getFontMetricsInt();
                int fontSize = fmt.bottom - fmt.top;
                int imgSize = bounds.bottom - bounds.top;
                // Splits the image height around a point a quarter of the font height above the
                // baseline; font height 40 and image height 48 give descent 14 and ascent -34.
                fontMetricsInt.bottom = imgSize / 2 - fontSize / 4;
                fontMetricsInt.descent = imgSize / 2 - fontSize / 4;
                fontMetricsInt.top = -(imgSize / 2 + fontSize / 4);
                fontMetricsInt.ascent = -(imgSize / 2 + fontSize / 4);
            }
            return bounds.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Centers the image in the line box, then moves it up by lineSpace; top 0, bottom 60
            // and image bottom 48 give an offset of 6.
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top - lineSpace;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();

        }
    }
}

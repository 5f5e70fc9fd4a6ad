package com.ralnebex.redpacketui.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.adapter.MemberAdapter;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.List;

/**
 * Pinyin of member names, and the letter headers drawn above each letter group of the member list.
 */
public class PinyinHelper extends RecyclerView.ItemDecoration {
    private static final int HEADER_HEIGHT = 60;
    private final MemberAdapter adapter;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint();

    public PinyinHelper(MemberAdapter adapter) {
        this.adapter = adapter;
        backgroundPaint.setColor(0xFFF2F2F2);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(36);
        textPaint.setAntiAlias(true);
    }

    /**
     * Lower-case pinyin of the name's Chinese characters, other characters as they are;
     * "张三" gives "zhangsan".
     */
    public static String getPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                builder.append(pinyin[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Headers are read from the adapter's letters when drawn, so a data change only needs a redraw.
     */
    public void invalidateHeaders() {
    }

    private boolean startsGroup(int position) {
        List<RPUserBean> data = adapter.getData();
        if (position < 0 || position >= data.size()) {
            return false;
        }
        return position == 0 || !data.get(position).sortLetters.equals(data.get(position - 1).sortLetters);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, startsGroup(position) ? HEADER_HEIGHT : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position)) {
                int bottom = child.getTop();
                c.drawRect(parent.getPaddingLeft(), bottom - HEADER_HEIGHT, parent.getWidth() - parent.getPaddingRight(), bottom, backgroundPaint);
                String letter = adapter.getData().get(position).sortLetters;
                c.drawText("$".equals(letter) ? "" : letter, parent.getPaddingLeft() + 30, bottom - HEADER_HEIGHT / 3f, textPaint);
            }
        }
    }
}

/*
 * Holds the single content text view of a text row, looked up once so that binding can reuse it.
 */
package com.galnovex.sns.im.adapter.combine.text;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

/**
 * 合并消息-->文本消息的ViewHolder
 */
public class TextCombineHolder extends BaseCombineRowHolder {
    public TextView content;

    public TextCombineHolder(View view) {
        super(view);

        this.content = (TextView) view.findViewById(R.id.content);
    }
}

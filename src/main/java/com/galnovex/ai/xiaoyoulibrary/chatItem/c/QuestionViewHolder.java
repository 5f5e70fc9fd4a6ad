/*
 * Looks up the question row's views once per inflated item so QuestionChatItemBase can show the
 * answers list, the more link and the leave-a-note hint through package-private fields; each id
 * must resolve to the type it is cast to.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.c;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder;

/**
 * 问题 view holder
 */

public class QuestionViewHolder extends ChatItemViewHolder {
    /**
     * leaveLayout wraps the hint text and link, and moreLayout is the more link; bind toggles the
     * visibility of both.
     */
    LinearLayout container, leaveLayout, moreLayout;
    ListView questionList;
    /**
     * leaveText takes the hint text before the first [ and leaveWordsText the clickable link text.
     */
    TextView leaveWordsText, leaveText, titleText;


    public QuestionViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(ResourceIds.ChatIds.xy_chat_ll);
        leaveLayout = (LinearLayout) itemView.findViewById(ResourceIds.ChatIds.leave_layout);
        questionList = (ListView) itemView.findViewById(ResourceIds.ChatIds.xy_chat_question_lv);
        leaveWordsText = (TextView) itemView.findViewById(ResourceIds.ChatIds.xy_chat_question_leave_words);
        leaveText = (TextView) itemView.findViewById(ResourceIds.ChatIds.xy_chat_question_leave);
        titleText = (TextView) itemView.findViewById(ResourceIds.ChatIds.question_title);
        moreLayout = (LinearLayout) itemView.findViewById(ResourceIds.ChatIds.more_question);
    }
}

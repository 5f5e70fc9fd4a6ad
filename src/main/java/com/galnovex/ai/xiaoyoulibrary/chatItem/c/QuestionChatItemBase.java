/*
 * Binds a QuestionViewHolder from a chat message whose parsed payload has code 110000. The answers
 * array fills a ListView through QuestionSelectAdapter, and a more link opens YrcQuestionActivity
 * with the whole array. The hints string becomes either plain text or text plus a clickable link
 * that calls the static activityResultListener. setListViewHeight sizes the ListView to the summed
 * height of its rows. There is no pid tag check here, so every bind rebuilds the adapter and
 * listeners.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.c;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.activity.YrcQuestionActivity;
import com.galnovex.ai.xiaoyoulibrary.adapter.QuestionSelectAdapter;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能问答 base
 */

public abstract class QuestionChatItemBase extends ChatItemBase {
    /**
     * Constructor context for the adapter and the leave-link listener call.
     */
    private Context context4;

    public QuestionChatItemBase(Context context) {
        super(context);
        this.context4 = context;
    }

    private int selectedIndex = -1;

    @Override
    public void bind(RecyclerView.ViewHolder holder, YYMessage xyChat) {
        if(holder instanceof QuestionViewHolder) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            JSONObject jsonObject = ChatMessageUtils.parseIntelligentResponse(xyChat.getChatContent().getExtend());
            // 查找到问答 code=110000
            if (jsonObject != null) {
                // Any other code, or a null parse, leaves the holder as the previous bind left it.
                if (jsonObject.optInt("code") == 110000) {
                    final JSONArray answers = jsonObject.optJSONArray("answers");
                    if (answers != null && answers.length() > 0) {
                        QuestionSelectAdapter adapter = new QuestionSelectAdapter(context4, answers);
                        viewHolder.questionList.setVisibility(View.VISIBLE);
                        viewHolder.questionList.setAdapter(adapter);
                        // More than three answers shows the more link: four answers show it, three
                        // hide it.
                        if (answers.length() > 3) {
                            viewHolder.moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.moreLayout.setVisibility(View.GONE);
                        }
                        // Set on every bind so a click carries this message's answers, sent as the
                        // array's JSON string under the extra data.
                        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), YrcQuestionActivity.class);
                                String answerStr = answers.toString();
                                intent.putExtra("data", answerStr);
                                v.getContext().startActivity(intent);
                            }
                        });
                        // Called after setAdapter so the height reflects the new adapter's rows.
                        setListViewHeight(adapter, viewHolder.questionList);
                    } else {
                        // With no answers the adapter is cleared so a recycled holder does not
                        // keep an old list.
                        viewHolder.questionList.setAdapter(null);
                        viewHolder.questionList.setVisibility(View.GONE);
                        viewHolder.moreLayout.setVisibility(View.GONE);
                    }
                    // 留言框
                    final String hints = jsonObject.optString("hints");
                    // optString gives an empty string for a missing hints key, which hides the
                    // note area.
                    if (TextUtils.isEmpty(hints)) {
                        viewHolder.leaveLayout.setVisibility(View.GONE);
                    } else if (isPlainHint(hints)) {
                        viewHolder.leaveLayout.setVisibility(View.VISIBLE);
                        viewHolder.leaveText.setText(hints);
                        viewHolder.leaveWordsText.setText("");
                        // Plain hints clear link text and a click listener left from an earlier
                        // bind.
                        viewHolder.leaveWordsText.setOnClickListener(null);
                    } else {
                        viewHolder.leaveLayout.setVisibility(View.VISIBLE);
                        // hints must contain "[", "]", "(" and ")". For example, "Ask us[Leave a
                        // note](go)" gives text "Ask us", link "Leave a note" and intent "go". Hints
                        // without them are shown as plain text.
                        String leaveContent = hints.substring(0, hints.indexOf("["));
                        // Each indexOf finds the first occurrence, so the link text runs from the
                        // first [ to the first ].
                        final String leaveWords = hints.substring(hints.indexOf("[") + 1, hints.indexOf("]"));
                        final String leaveIntent = hints.substring(hints.indexOf("(") + 1, hints.indexOf(")"));
                        viewHolder.leaveText.setText(leaveContent);
                        viewHolder.leaveWordsText.setText(leaveWords);
                        viewHolder.leaveWordsText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The static listener is read when the link is clicked, not when
                                // the row is bound.
                                XYAIChatActivityNew.activityResultListener.execute(context4, "yrc_leave", leaveIntent, null);
                            }
                        });
                    }
                }
            }
        }
    }



    /**
     * 动态计算ListView高度
     */
    public void setListViewHeight(QuestionSelectAdapter adapter, ListView listView) {
        // A null adapter leaves the height unchanged.
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // getView gets no convertView, so a fresh row is built each time; measure(0, 0)
                // passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows: three rows of 40 px with a 2 px divider give 120 + 2
            // × 2 = 124 px.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }
}

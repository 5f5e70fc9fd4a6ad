/*
 * Shows every element of a JSONArray as a plain text row, reading each element's "question" field.
 * Unlike QuestionSelectAdapter, it has no row limit and attaches no click handling, so a row's
 * view only displays text.
 */
package com.galnovex.ai.xiaoyoulibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreQuestionAdapter extends BaseAdapter {
    private JSONArray questions;
    private LayoutInflater inflater;

    public MoreQuestionAdapter(Context context, JSONArray questions) {
        this.questions = questions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return questions.length();
    }

    @Override
    public Object getItem(int position) {
        return questions.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from the more-question layout.
        View view = inflater.inflate(ResourceIds.layout.yrc_more_question_select_item, null);
        TextView questionText = (TextView) view.findViewById(ResourceIds.id.question_select_content);

        // Each element must be a JSON object; a missing "question" field shows as empty text,
        // since optString returns "" for it.
        JSONObject jsonObject = this.questions.optJSONObject(position);
        String question = jsonObject.optString("question");
        questionText.setText(question);
        return view;
    }
}

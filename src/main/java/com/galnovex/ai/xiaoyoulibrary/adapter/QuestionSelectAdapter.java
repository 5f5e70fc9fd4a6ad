/*
 * Shows up to three suggested questions from a JSONArray, each as a clickable text row whose width
 * is fitted to the screen. Tapping a row opens XYWebViewActivity with the item's url when it has
 * one. Otherwise it sends the question text as a chat message through XYAIChatActivityNew, so the
 * rows' context must be that activity for this second path.
 */
package com.galnovex.ai.xiaoyoulibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.activity.XYWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class QuestionSelectAdapter extends BaseAdapter {
    private JSONArray questions;
    private LayoutInflater inflater;

    public QuestionSelectAdapter(Context context, JSONArray questions) {
        this.questions = questions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Caps the row count at 3: 5 questions give 3 rows, and 2 give 2.
        return questions.length() <= 3 ? questions.length() : 3;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = this.inflater.inflate(ResourceIds.layout.xy_question_select_item, null);
        final TextView questionText = (TextView) view.findViewById(ResourceIds.id.question_select_content);
        setTextWidth(questionText);
        JSONObject jsonObject = this.questions.optJSONObject(position);
        // Missing fields read as "", so an item without a url takes the send-message branch.
        final String question = jsonObject.optString("question");
        final String url = jsonObject.optString("url");
        questionText.setText(question);
        questionText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) { //跳转到指定的网页
                    Intent intent = new Intent(v.getContext(), XYWebViewActivity.class);
                    intent.putExtra("url",url);
                    v.getContext().startActivity(intent);
                } else {
                    ((XYAIChatActivityNew)v.getContext()).sendMessage(question);
                }
            }
        });
        return view;
    }

    /**
     * 设置TextView的宽度
     */
    private void setTextWidth(TextView questionText){
        // The width is the screen width minus 149dp converted to pixels. On a 1080px screen at
        // density 3, 149dp is about 447px, leaving 633px. The inflated TextView must already have
        // LayoutParams.
        DisplayMetrics dm = questionText.getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int w = w_screen - DensityUtil.dip2px(149);
        ViewGroup.LayoutParams params = questionText.getLayoutParams();
        params.width = w;
        questionText.setLayoutParams(params);
        questionText.invalidate();
    }
}

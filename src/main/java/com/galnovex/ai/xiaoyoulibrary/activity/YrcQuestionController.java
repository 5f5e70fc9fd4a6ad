/*
 * Shows a list of questions parsed from the "data" extra, a JSON array string, through a
 * MoreQuestionAdapter. Tapping an entry reads its "url" field and, if that is not empty, opens it
 * in XYWebViewActivity under the same "url" extra that screen reads. The back row finishes the
 * activity.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.adapter.MoreQuestionAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class YrcQuestionController {

    private final YrcQuestionActivity activity;
    private ListView questionList;
    private RelativeLayout backLayout;
    private JSONArray questions;
    private MoreQuestionAdapter questionAdapter;

    public YrcQuestionController(YrcQuestionActivity activity) {
        this.activity = activity;
    }

    public void start() {
        initViews();
    }

    private void initViews() {
        questionList = (ListView) activity.findViewById(ResourceIds.ChatIds.xy_chat_more_question_list);
        backLayout = (RelativeLayout) activity.findViewById(ResourceIds.ChatIds.rl_back);
        backLayout.setOnClickListener(activity); //监听返回按钮
        String data = activity.getIntent().getStringExtra("data");
        try {
            // A parse error is printed and not thrown, and questions keeps its previous value.
            questions = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questionAdapter = new MoreQuestionAdapter(activity, questions);
        questionList.setAdapter(questionAdapter);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the same array the adapter was given, so rows must map
                // one-to-one to array entries; a missing "url" field gives an empty string, which
                // the check below skips.
                String url = questions.optJSONObject(position).optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // The tapped view's context starts the activity; the value may be a URL or an
                    // HTML snippet, and XYWebViewActivity tells the two apart itself.
                    Intent intent = new Intent(view.getContext(), XYWebViewActivity.class);
                    intent.putExtra("url", url);
                    view.getContext().startActivity(intent);
                }
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == ResourceIds.ChatIds.rl_back) {
            activity.finish();
        }
    }

    public void release() {

    }

}

/*
 * Shows a list of questions with the dark status bar; a YrcQuestionController, built after the
 * layout is set, fills the list from the intent, handles the back row, and is released on destroy.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class YrcQuestionActivity extends XYBaseActivity implements View.OnClickListener {

    private YrcQuestionController questionHelper;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#424753"));
        setContentView(ResourceIds.ChatLayouts.xy_yrc_chat_question_layout);
        questionHelper = new YrcQuestionController(this);
        questionHelper.start();
    }

    @Override
    public void onDestroy() {
        questionHelper.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back row uses this activity as its click listener; list item taps are handled
        // inside the controller.
        questionHelper.onClick(v);
    }
}

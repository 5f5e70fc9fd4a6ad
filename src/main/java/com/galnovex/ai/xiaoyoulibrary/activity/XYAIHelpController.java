/*
 * Wires the help screen's back row: its clicks go to the activity, come back here through onClick,
 * and finish the activity. It holds no other state, and release does nothing.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class XYAIHelpController {

    private final XYAIHelpActivity activity;
    private RelativeLayout backLayout;

    public XYAIHelpController(XYAIHelpActivity activity) {
        this.activity = activity;
    }

    public void start() {
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) activity.findViewById(ResourceIds.ChatIds.rl_back);
        // The activity, not this controller, is the listener, so a click reaches onClick only
        // through the activity's forwarding.
        backLayout.setOnClickListener(activity); //监听返回按钮
    }

    public void onClick(View view) {
        if (view.getId() == ResourceIds.ChatIds.rl_back) {
            activity.finish();
        }
    }

    public void release() {

    }

}

package com.galnovex.sns.im.adapter.todo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * 待办中心viewHolder
 *
 */
public class TodoCenterViewHolder {
    public ImageView avatar;
    public TextView title;
    public TextView content;
    public TextView time;
    public TextView refuse;
    public TextView qzName;
    public TextView accept;
    public TextView state;
    public View stateContainer;
    public View headView;
    public View unreadView;
    /**
     * Shown instead of avatar for team or system items; the adapter makes exactly one of the two
     * visible.
     */
    public ImageView avatar2;

    public TodoCenterViewHolder(View view) {
        avatar = (ImageView) view.findViewById(R.id.avatar);
        title = (TextView) view.findViewById(R.id.tv_title);
        content = (TextView) view.findViewById(R.id.tv_content);
        time = (TextView) view.findViewById(R.id.tv_time);
        refuse = (TextView) view.findViewById(R.id.tv_operate_cancel);
        qzName = (TextView) view.findViewById(R.id.qz_name);
        accept = (TextView) view.findViewById(R.id.tv_operate_confirm);
        state = (TextView) view.findViewById(R.id.tv_operate_state);
        stateContainer = view.findViewById(R.id.state_container);
        headView = view.findViewById(R.id.head_view);
        unreadView = view.findViewById(R.id.unread);
        avatar2 = (ImageView) view.findViewById(R.id.avatar2);
    }
}

/*
 * Caches the child views of a notification row so binding skips repeated lookups; the constructor
 * calls findViewById once per id, and renderers store the holder as the row's tag.
 */
package com.galnovex.sns.im.adapter.notify;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class NotifyViewHolder {
    public ImageView avatar;
    public TextView title;
    public TextView content;
    public TextView time;
    public TextView refuse;
    public TextView qzName;
    public TextView accept;
    public TextView state;
    /**
     * AppNotifyRow shows or hides this together with accept, refuse and state.
     */
    public View stateContainer;
    /**
     * Only the adapter toggles this, based on the row's position; the row renderers leave it
     * alone.
     */
    public View headView;

    public NotifyViewHolder(View itemView) {
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        content = (TextView) itemView.findViewById(R.id.tv_content);
        time = (TextView) itemView.findViewById(R.id.tv_time);
        refuse = (TextView) itemView.findViewById(R.id.tv_operate_cancel);
        qzName = (TextView) itemView.findViewById(R.id.qz_name);
        accept = (TextView) itemView.findViewById(R.id.tv_operate_confirm);
        state = (TextView) itemView.findViewById(R.id.tv_operate_state);
        stateContainer = itemView.findViewById(R.id.state_container);
        headView = itemView.findViewById(R.id.head_view);
    }
}

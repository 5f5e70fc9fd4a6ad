/*
 * Holds the four views the honour rows bind, looked up once by id when a row layout is first
 * inflated.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class HonourRedPacketViewHold extends BaseRowViewHolder {

    public TextView content; // 消息内容
    public TextView tip; // 消息提示
    public ImageView icon;
    public View vTop;

    public HonourRedPacketViewHold(View v) {
        super(v);
        // The bindView methods use these fields without null checks, so each id they touch must
        // exist in the inflated layout.
        content = (TextView) v.findViewById(R.id.content);
        tip=(TextView)v.findViewById(R.id.tip);
        icon=(ImageView)v.findViewById(R.id.icon);
        vTop = v.findViewById(R.id.ll_redpacket_top);
    }
}

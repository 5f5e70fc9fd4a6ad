/*
 * Reuses the honour public binding for share messages and then recolors the row. After
 * super.bindView has set text, tip, icon and click handling, the background and content text
 * colors are overwritten with share defaults. The entity and holder are read before the super
 * call, and the recoloring runs only when both are present.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 荣誉分享
 */
public abstract class HonourShareMessageRow extends HonourPublicMessageRow {

    public HonourShareMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View bindView(View convertView, YYMessage yyMessage) {
        YYAppBusinessEntity appBusinessEntity=yyMessage.getChatContent().getYyAppBusinessEntity();
        HonourRedPacketViewHold undoViewHold = (HonourRedPacketViewHold)convertView.getTag();
        // The parent also sets both colors with its own defaults; those are overwritten below, so
        // the values set here win.
        super.bindView(convertView,yyMessage);
        if(appBusinessEntity!=null && undoViewHold!= null) {
            //设置背景颜色
            if(!TextUtils.isEmpty(appBusinessEntity.getBackgroundColor())) {
                // The background defaults to white here instead of the parent's
                // honor_public_bg_color, so an empty field gives white.
                int parseColor = StringUtil.parseColor("#" + appBusinessEntity.getBackgroundColor(), getContext().getResources().getColor(R.color.white));
                undoViewHold.vTop.setBackgroundColor( parseColor);
            }else{
                undoViewHold.vTop.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            }
            //字体颜色
            if(!TextUtils.isEmpty(appBusinessEntity.getTextColor())) {
                // Text defaults to color_33 here, where the parent uses white.
                int parseColor = StringUtil.parseColor("#"+appBusinessEntity.getTextColor(), getContext().getResources().getColor(R.color.color_33));
                undoViewHold.content.setTextColor(parseColor);
            }else{
                undoViewHold.content.setTextColor(getContext().getResources().getColor(R.color.color_33));
            }
        }
        return convertView;
    }

}

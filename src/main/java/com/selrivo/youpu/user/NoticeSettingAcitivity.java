/*
 * Builds the message notification settings screen from the notice_setting layout. It gives each of
 * its twelve image views, covering speech, document, group, vote and other notices, the same
 * AntiFastClickListener.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

/**
 * 消息通知设置页面
 */

public class NoticeSettingAcitivity extends MFragmentActivity2 {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.notice_setting);
        // Each image is looked up by id and given the listener. Every id must exist in
        // notice_setting, or findViewById returns null and the setOnClickListener call throws.
        ImageView speech_reply_iv = (ImageView)findViewById(R.id.speech_reply_iv);
        speech_reply_iv.setOnClickListener(clickListener);
        ImageView speech_at_iv = (ImageView)findViewById(R.id.speech_at_iv);
        speech_at_iv.setOnClickListener(clickListener);
        ImageView speech_like_iv = (ImageView)findViewById(R.id.speech_like_iv);
        speech_like_iv.setOnClickListener(clickListener);
        ImageView speech_favorite_iv = (ImageView)findViewById(R.id.speech_favorite_iv);
        speech_favorite_iv.setOnClickListener(clickListener);
        ImageView doc_version_iv = (ImageView)findViewById(R.id.doc_version_iv);
        doc_version_iv.setOnClickListener(clickListener);
        ImageView group_invite_iv = (ImageView)findViewById(R.id.group_invite_iv);
        group_invite_iv.setOnClickListener(clickListener);
        ImageView group_audit_iv = (ImageView)findViewById(R.id.group_audit_iv);
        group_audit_iv.setOnClickListener(clickListener);
        ImageView group_other_iv = (ImageView)findViewById(R.id.group_other_iv);
        group_other_iv.setOnClickListener(clickListener);
        ImageView vote_reply_iv = (ImageView)findViewById(R.id.vote_reply_iv);
        vote_reply_iv.setOnClickListener(clickListener);
        ImageView vote_at_iv = (ImageView)findViewById(R.id.vote_at_iv);
        vote_at_iv.setOnClickListener(clickListener);
        ImageView other_attention_iv = (ImageView)findViewById(R.id.other_attention_iv);
        other_attention_iv.setOnClickListener(clickListener);
        ImageView other_honour_iv = (ImageView)findViewById(R.id.other_honour_iv);
        other_honour_iv.setOnClickListener(clickListener);
    }

    /**
     * A single listener instance serves all twelve images, so any handling has to tell them apart
     * by v.getId() inside onValidClick.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()){}
        }
    };
}

/*
 * Shows each voice attachment as a VoicePlayView with its delete button made visible. The button's
 * click goes to the adapter itself, and the superclass, built with the given deletable mode,
 * handles it.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.view.View;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * VoiceDeletableAdapter.java 可删除的语音附件列表<BR>
 */

public class VoiceDeletableAdapter extends AttachmentDeletableAdapter {
    
    /**
     * VoiceDeletableAdapter 构造函数<BR>
     * 
     * @param context 上下文
     * @param deletableMode 删除模式
     */
    public VoiceDeletableAdapter(Context context, int deletableMode) {
        super(context, R.layout.ckp_attachment_voice_deletable_item, deletableMode);
    }
    
    @Override
    public void convert(final ViewHolder holder, MemailFile t, int position) {
        VoicePlayView vpv = (VoicePlayView) holder.getView(R.id.attachment_voice);
        // The duration comes from the extension data, or is 0 when that data is absent.
        vpv.setUrl(t.getFilepath(), t.getFvExtData() != null ? t.getFvExtData().getTimeLong() : 0);
        vpv.getDeleteView().setVisibility(View.VISIBLE);
        // The tag carries the row position to the click handler. It is reset on every bind so that
        // a reused view reports its current row.
        vpv.getDeleteView().setTag(position);
        vpv.getDeleteView().setOnClickListener(this);
        
    }
    
}

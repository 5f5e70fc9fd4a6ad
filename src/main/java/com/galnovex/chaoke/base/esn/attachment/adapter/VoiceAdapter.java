/*
 * Binds each MemailFile in the list to a VoicePlayView, giving it the file path and a duration
 * taken from the file's extension data, or 0 when there is none. Playback events from every row go
 * to one adapter-wide PlayStatusCallback, and a user selection also carries that row's position. A
 * flag controls row clicks: while the play control is shown, every row reports itself disabled.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.view.View;

import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * VoiceAdapter 语音附件列表
 * 
 */
public class VoiceAdapter extends CommonAdapter<MemailFile> {
    
    /**
     * Starts as true, so every row is disabled until setShowVoicePlayView(false) is called.
     */
    private boolean showVoicePlayView = true;
    
    /**
     * Shared by the listeners of all rows and read only when an event fires, so setting it after
     * rows are bound still takes effect. While it is null, events are dropped.
     */
    private PlayStatusCallback mPlayStatusCallback;
    
    /*
     * 控制是否显示语音播放控件
     */
    public void setShowVoicePlayView(boolean showVoicePlayView) {
        this.showVoicePlayView = showVoicePlayView;
    }
    
    public VoiceAdapter(Context context, int layoutId) {
        super(context, layoutId);
        
    }
    
    /**
     * VoiceAdapter 构造函数<BR>
     * 根据参数选择子条目布局或普通布局
     * 
     * @param context 上下文
     * @param hasExpandItem 是否使用子条目布局
     */
    public VoiceAdapter(Context context, boolean hasExpandItem) {
        // true selects the child item layout and false the plain item layout. Both must contain an
        // attachment_voice view, because convert casts it and playVoice looks it up.
        this(context,
                hasExpandItem ? R.layout.ckp_child_attachment_voice_item : R.layout.ckp_attachment_voice_item);
    }
    
    /*
     * 显示语音播放控件时条目不可点击
     */
    @Override
    public boolean isEnabled(int position) {
        return !showVoicePlayView;
    }
    
    @Override
    public void convert(ViewHolder holder, final MemailFile t, final int position) {
        VoicePlayView vpv = (VoicePlayView) holder.getView(R.id.attachment_voice);
        
        // Without extension data the duration stays 0; a file whose getFvExtData() is null ends up
        // as setUrl(path, 0).
        long totalLenghth = 0;
        if (t.getFvExtData() != null) {
            totalLenghth = t.getFvExtData().getTimeLong();
        }
        vpv.setUrl(t.getFilepath(), totalLenghth);
        // The listener is replaced on every bind, so the captured position always matches the item
        // this view currently shows.
        vpv.setPlayCallback(new VoicePlayView.PlayCallback() {
            
            @Override
            public void onUserSelect(String id) {
                if (null != mPlayStatusCallback) {
                    // Only a selection reports the position; start and end pass on the id alone.
                    mPlayStatusCallback.onUserSelect(position, id);
                }
                
            }
            
            @Override
            public void onStart(String id) {
                if (null != mPlayStatusCallback) {
                    mPlayStatusCallback.onStart(id);
                }
            }
            
            @Override
            public void onEnd(String id) {
                if (null != mPlayStatusCallback) {
                    mPlayStatusCallback.onEnd(id);
                }
            }
        });
        vpv.refreshIndicator();
    }
    
    /**
     * 播放条目中的语音<BR>
     * 
     * @param view 列表条目视图
     * @param uuid 要播放的语音标识
     */
    public void playVoice(View view, String uuid) {
        // A null view, or one without attachment_voice, is ignored without error.
        if (view != null) {
            VoicePlayView vpv = (VoicePlayView) view.findViewById(R.id.attachment_voice);
            if (vpv != null) {
                vpv.playVoice(uuid);
            }
        }
    }
    
    public void setPlayStatusCallback(PlayStatusCallback mPlayStatusCallback) {
        this.mPlayStatusCallback = mPlayStatusCallback;
    }
    
    /**
     * Builds on the view's play status callback, which supplies onStart and onEnd, and adds a
     * selection method that carries the list position. One implementation therefore receives all
     * three events.
     */
    public interface PlayStatusCallback extends VoicePlayView.VoiceControl.PlayStatusCallback {
        
        void onUserSelect(int position, String treasureId);
        
    }
    
}

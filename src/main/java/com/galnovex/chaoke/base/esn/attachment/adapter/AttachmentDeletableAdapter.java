/*
 * Base for attachment adapters whose rows carry a delete control. Subclasses tag each row's delete
 * view with its row position and set this adapter as its click listener. Clicks are then forwarded
 * to the registered listener along with the group index fixed at construction.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 可删除的相关控件的抽象类，包含删除的对应点击事件处理<br><br>
 *
 */
public abstract class AttachmentDeletableAdapter extends CommonAdapter<MemailFile> implements View.OnClickListener {

    private OnAttachmentDeleteListener mOnDeleteListener;
    /**
     * Group index given by the creator and passed back unchanged with every delete, so a shared
     * listener can tell which adapter the click came from.
     */
    private int mIndex;

    public AttachmentDeletableAdapter(Context context, int layoutId, int index) {
        super(context, layoutId);
        this.mIndex = index;
    }

    public void setOnAttachmentDeleteListener(OnAttachmentDeleteListener l) {
        this.mOnDeleteListener = l;
    }

    @Override
    public void onClick(View v) {
        String tag = String.valueOf(v.getTag());
        if (!TextUtils.isEmpty(tag)) {
            // The tag holds the row position written by a subclass's convert. Nothing is reported
            // when no listener has been set.
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            if (mOnDeleteListener != null) {
                mOnDeleteListener.onAttachmentDelete(mIndex, pos, v);
            }
        }
    }
}

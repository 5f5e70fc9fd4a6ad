package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.view.View;

/**
 * Told when the user deletes an attachment of a given type at a position.
 */
public interface OnAttachmentDeleteListener {
    void onAttachmentDelete(int type, int position, View view);
}

package com.galnovex.chaoke.base.esn;

import android.os.Bundle;

import com.galnovex.chaoke.base.esn.attachment.CustomGalleryActivity;

/**
 * Picture picker opened by the editors for a result (the tools pager's album button with
 * "action_multiple_pick", the attachment view's "+" with "selectnum"): the attachment gallery,
 * which hands the chosen pictures back as "all_path".
 */
public class BucketImageActivity extends CustomGalleryActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        // EditWithAttachmentView asks for pictures without an action: several may be chosen there too.
        if (getIntent().getAction() == null) {
            getIntent().setAction(ACTION_MULTIPLE_PICK);
        }
        super.init(savedInstanceState);
    }
}

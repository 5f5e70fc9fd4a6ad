package com.galnovex.sns.im.ui.widget.quickaction;

import android.content.Context;

/**
 * The chat's "new messages" hint: one entry whose tap takes the list to the first new message.
 */
public class NewMessageNavigateAction extends QuickAction {

    public NewMessageNavigateAction(Context context) {
        super(context, VERTICAL);
    }
}

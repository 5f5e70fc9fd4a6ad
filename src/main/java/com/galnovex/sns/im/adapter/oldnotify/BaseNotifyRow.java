/*
 * Base for the row builders used by the old notification list. Each builder keeps the Context and
 * an avatar loader, created once in the constructor with the default user icon and a corner radius
 * from the avatar-width dimension. A caller first calls getView to inflate or reuse a row, then
 * bindView to fill it from one message.
 */
package com.galnovex.sns.im.adapter.oldnotify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYMessage;

public abstract class BaseNotifyRow {
    private Context context;
    private AvatarManager avatarManager;

    public BaseNotifyRow(Context context) {
        this.context = context;
        AvatarBuild build = new AvatarBuild(context);
        build.setDefaultUserIcon()
                .setAvatarRadius((int)context.getResources().getDimension(R.dimen.notify_item_avatar_width));
        avatarManager = build.build();
    }
    
    public Context getContext() {
        return context;
    }
    
    public AvatarManager getAvatarManager() {
        return avatarManager;
    }

    public abstract View getView(View view, ViewGroup viewGroup);

    public abstract View bindView(View view, YYMessage yyMessage);
}

/*
 * Base for the row renderers. The constructor builds one AvatarManager with the default user icon
 * and a radius taken from the notify_item_avatar_width dimension, and every row the renderer binds
 * shares it. Subclasses supply getView, which inflates or reuses a row, and bindView, which fills
 * it from a message.
 */
package com.galnovex.sns.im.adapter.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYMessage;

public abstract class BaseNotifyRow {
    protected Context context;
    private AvatarManager avatarManager;

    public BaseNotifyRow(Context context){
        this.context = context;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarBuild.setDefaultUserIcon().setAvatarRadius((int)context.getResources().getDimension(R.dimen.notify_item_avatar_width));
        avatarManager = avatarBuild.build();
    }

    public Context getContext() {
        return context;
    }

    public AvatarManager getAvatarManager() {
        return avatarManager;
    }

    public abstract View bindView(View view,YYMessage yyMessage);

    public abstract View getView(View view,ViewGroup viewGroup);

}

package com.galnovex.sns.im.util.message;

import android.content.Intent;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;

/**
 * What the app shows in the notification of a new message or to-do.
 */
public interface YYMessageNotifyListener {

    String getNotificationTotal(YYMessage msg, int curMsgNum, int totalMsgNum);

    String getNotificationMessage(YYMessage msg);

    int getNotificationIcon();

    int getNotificationIconLevel();

    String getNotificationTitle(YYMessage msg);

    Intent getNotificationResponse(YYMessage msg);

    Intent getNotificationResponse(YYTodoItem item);
}

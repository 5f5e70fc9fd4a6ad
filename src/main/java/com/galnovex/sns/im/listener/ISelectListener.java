/*
 * Declares callbacks for checking chat group media items while a select mode is active.
 */
package com.galnovex.sns.im.listener;

import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;

/**
 * 媒体多选监听器
 */
public interface ISelectListener {

    boolean onSelect(YYChatGroupMedias.Media media, boolean isChecked);

    boolean isSelectMode();

    boolean isSelected(YYChatGroupMedias.Media media);
}

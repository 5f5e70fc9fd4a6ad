/*
 * Declares the callbacks a chat message adapter calls on its host: multi-select state, audio
 * playback, replying and jumping to a replied message, resending, re-editing text, member mentions
 * and reaching the chat presenter.
 */
package com.galnovex.sns.im.listener;

import android.widget.ImageView;

import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYReplyMessage;

/**
 * 会话列表操作监听器
 */
public interface ChatAdapterOpertionListener {

    /**
     * 开启消息操作模式，具备多选条件
     */
    void startMoreOp();
    /**
     * 获取会话列表多选模式
     * @return
     */
    boolean isShowMoreOp();
    /**
     * Tells whether a message is checked in multi-select mode, alongside onMoreSelected.
     */
    boolean isMoreSelected( YYMessage message);
    /**
     * 多选条件下的点击多选框事件
     * @param message
     */
    void onMoreSelected(final YYMessage message, boolean checked );
    /**
     * Playback is keyed by a message thread id string, the same id isPlaying takes.
     */
    void onPlayAudio(final String msgThreadId );

    boolean isPlaying(final String msgThreadId );

    /**
     * 消息回复事件
     * @param message 消息对象
     */
    void onReply(YYMessage message );
    void onReEditRovoke(final String text );
    /**
     * 消息导航事件，跳转至回复消息
     * @param message
     */
    void onNavReply(YYReplyMessage message);

    /**
     * 消息异常重发
     * @param position
     */
    void onResendMessage(int position);
    /**
     * Passes the view, a resource id and the playing flag together.
     */
    void onDrawablePlayChange(ImageView view, int playResId, boolean isPlay);

    void onAtMember(IUser user);

    /**
     * 获取Presenter
     */
    ChatContract.IPresenter getChatPresenter();
}

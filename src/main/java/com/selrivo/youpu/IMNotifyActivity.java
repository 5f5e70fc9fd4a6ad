/*
 * Routes a tapped IM notification to the right screen and then finishes, without showing any
 * content of its own. A serialized to-do item under "EXTRA_DATA_TODO" takes priority and opens the
 * to-do center. Otherwise the serialized message under "EXTRA_DATA_MESSAGE" selects one of four
 * targets: the old notice list, the app notice list, a chat screen, or a public account's web
 * page. Every path in both open methods ends in finish().
 */
package com.selrivo.youpu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.BaseActivity;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.sns.im.activity.AppNotifyActivity;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.OldNotifyActivity;
import com.galnovex.sns.im.activity.TodoCenterActivity;
import com.galnovex.sns.im.adapter.oldnotify.ESNNotifyEnum;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;

/**
 * 点击通知打开到指定的群活聊
 */
public class IMNotifyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIncomingTodo() != null) {
            openTodoCenter();
        } else {
            openMessageTarget();
        }
    }

    private void openTodoCenter() {
        final YYTodoItem todo = getIncomingTodo();
        if(todo == null) {
            finish();
        } else {
            // Only the presence of the to-do item matters here; the item itself is not passed on,
            // and the to-do center is opened with argument 0.
            TodoCenterActivity.start(this, 0);
            finish();
        }
    }

    private void openMessageTarget() {
        Intent intent = null;
        YYMessage message = getIncomingMessage();
        if (message == null) {
            finish();
        } else {
            String chatGroupId = message.getChatGroupId();
            //根据消息找到公众号信息
            final String id = chatGroupId;
            YYPubAccount account = null;
            // Only public-account chats are looked up as accounts. Because equals is called on
            // getChat_type(), a message with a null chat type throws NullPointerException here.
            if (message.getChat_type().equals("pubaccountchat")){
                account = YYIMChatManager.getInstance().queryPubAccount(chatGroupId);
            }
            // With no account, or an account without a business id, routing falls back on the chat
            // group id. "notify_vmail" opens the old notice list, "notify_app" opens the app
            // notice list, and any other id opens a chat. For example, a message from group "g1"
            // opens ChatActivity with id "g1" and the message's own chat type.
            if (account == null || TextUtils.isEmpty(account.getBusinessId())) {
                if (chatGroupId.equals("notify_vmail")){
                    intent = new Intent(this, OldNotifyActivity.class);
                    intent.putExtra("UN_READ_MESSAGE_COUNT", 0);
                    intent.putExtra("CHAT_GROUP", chatGroupId);
                    // The notice type travels as the enum's ordinal, so the receiver must decode
                    // it against the same ESNNotifyEnum ordering.
                    intent.putExtra("ESN_NOTIFY_TYPE", ESNNotifyEnum.micropost.ordinal());
                } else if (chatGroupId.equals("notify_app")){
                    intent = new Intent(this, AppNotifyActivity.class);
                	intent.putExtra("CHAT_GROUP", chatGroupId);
                } else {
                    intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("EXTRA_CHAT_GROUP_ID", chatGroupId);
                    intent.putExtra("EXTRA_CHAT_GROUP_TYPE", message.getChat_type());
                }
            } else {
                // Runs off the main thread while the web page opens. It sets every message of this
                // account to state value 2 and preloads the first 15 messages.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // 批量更新当前公众号所有消息状态
                        YYIMChatManager.getInstance().batchUpdateMessageState(id, 2);
                        // 预加载15条数据
                        YYIMChatManager.getInstance().getMessage(id, "pubaccountchat", 0, 15);
                    }
                });

                //跳转到公众号的WEB应用或者WEB页面
                YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewAppPage(this, account.getBusinessId(), String.valueOf(JUMPHelper
                        .getQzid(account.getId())));
                // 记录打点统计事件
                DataCollectionManager.getInstance()
                        .collectionData(account.getBusinessId(),
                                "click", "0");
                DataCollectionManager.getInstance()
                        .collectionData(account.getBusinessId(),
                                "view", "0");
            }
            // The public-account branch leaves intent null because its page is opened by the
            // provider, so only the three fallback branches start an activity here.
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target
            // rather than stacking another copy.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Returns null when the extra is absent; a Serializable of another type under this key throws
     * ClassCastException on the cast.
     */
    private YYMessage getIncomingMessage() {
        return (YYMessage) getIntent().getSerializableExtra("EXTRA_DATA_MESSAGE");
    }

    private YYTodoItem getIncomingTodo() {
        return (YYTodoItem) getIntent().getSerializableExtra("EXTRA_DATA_TODO");
    }
}

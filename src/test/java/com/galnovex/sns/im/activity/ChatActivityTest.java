package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void sendsTextToTheOtherUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002");
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        System.out.println("DBG auth=" + JUMPManager.getInstance().isAuthenticated());
        EditText edit = (EditText) chat.findViewById(R.id.chat_edit_text);
        edit.setText("Meet at three?");
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return false;
            }
        });
    }
}

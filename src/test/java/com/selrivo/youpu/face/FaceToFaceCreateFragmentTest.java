package com.selrivo.youpu.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.core.JUMPManager;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.FrontToFrontActivity;
import com.selrivo.youpu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import esnserver.Store;

/** 面对面建群: two colleagues type the same digits at one place and join one group. */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceCreateFragmentTest extends ImSessionTest {

    @Test
    public void twoColleaguesWithTheSameDigitsNearbyJoinOneGroup() throws Exception {
        System.setProperty("amap.location", "31.2304,121.4737");
        try {
            joinNearby();
        } finally {
            System.clearProperty("amap.location");
        }
    }

    private void joinNearby() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        assertEquals(1, wang.faceToFace("4702", 121.4741, 31.2301).getMembers().size()); // a few dozen metres away

        final FrontToFrontActivity screen = Robolectric.buildActivity(FrontToFrontActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrontToFrontActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        final View root = screen.getWindow().getDecorView();
        for (String digit : new String[] {"4", "7", "0", "2"}) { // the number pad's buttons
            AppSession.find(root, digit).performClick();
        }
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                GridView members = (GridView) root.findViewById(R.id.members_gridview);
                return members != null && members.getAdapter() != null && members.getAdapter().getCount() == 2;
            }
        });
        GridView members = (GridView) root.findViewById(R.id.members_gridview);
        assertEquals(2, members.getAdapter().getCount());

        root.findViewById(R.id.join_discuss).performClick();
        Intent chat = AppSession.waitForStart(screen, ChatActivity.class);
        Store.Group group = session.server.getStore().groups.get(chat.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));
        assertEquals(Arrays.asList(2001), group.members);
        assertTrue(screen.isFinishing());
        wang.close();
    }
}

package com.selrivo.youpu.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.muc.AbstactMUCFacePacket.OperationType;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceOperatePacket;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.FrontToFrontActivity;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** 面对面建群: two colleagues who type the same four digits close by end up in one group. */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceCreateFragmentTest extends ImSessionTest {

    @After
    public void forgetPlace() {
        System.clearProperty("amap.location");
    }

    @Test
    public void dismissingTheLocationRequestClosesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrontToFrontActivity.class);
        intent.putExtra(FrontToFrontActivity.showTypeKey, 0);
        FrontToFrontActivity screen = Robolectric.buildActivity(FrontToFrontActivity.class, intent).setup().get();
        Intent ask = AppSession.waitForStart(screen, PermissionsActivity.class);
        PermissionsActivity request = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // the system's dialog is dismissed without an answer: it reports no results
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(request.isFinishing());
        shadowOf(screen).receiveResult(ask, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sameDigitsNearbyMakeOneGroup() throws Exception {
        System.setProperty("amap.location", "31.2304,121.4737,Harbor Light office");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrontToFrontActivity.class);
        intent.putExtra(FrontToFrontActivity.showTypeKey, 0);
        FrontToFrontActivity screen = Robolectric.buildActivity(FrontToFrontActivity.class, intent).setup().get();
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
        View content = screen.findViewById(R.id.content_frame);
        for (String digit : new String[] {"4", "7", "0", "2"}) {
            AppSession.find(content, digit).performClick();
        }
        final GridView members = waitForMembers(content, 1);

        // Wang Fang types the same digits 70 m away; Zhao Lei far across town
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        MUCFaceNotifyPacket hers = wang.request(participation(31.2310, 121.4740));
        assertEquals(2, hers.getMembers().size());
        ImPeer zhao = new ImPeer(session.server, "13800000003", "secret03", "2003");
        MUCFaceNotifyPacket his = zhao.request(participation(31.3304, 121.4737));
        assertEquals(1, his.getMembers().size());
        zhao.close();
        waitForMembers(content, 2);
        assertEquals(Arrays.asList("Li Ming", "Wang Fang"), Arrays.asList(name(members, 0), name(members, 1)));

        content.findViewById(R.id.join_discuss).performClick();
        Intent chat = AppSession.waitForStart(screen, ChatActivity.class);
        String group = chat.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID);
        assertEquals(JUMPHelper.getBareId(hers.getFrom()), group);
        assertEquals("groupchat", chat.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE));
        AppSession.waitFor(() -> YYIMChatManager.getInstance().getChatGroupById(group) != null);
        assertNotNull(YYIMChatManager.getInstance().getChatGroupById(group));

        MUCFaceOperatePacket join = new MUCFaceOperatePacket();
        join.setCipher("4702");
        join.setTo(hers.getFrom());
        join.setOperationType(OperationType.join);
        MUCDetailInfoResultPacket joined = wang.request(join);
        wang.close();
        assertEquals(2, joined.getMembers().size());
        assertEquals(Arrays.asList(2001, 2002), session.server.getStore().groups.get(group).members);
    }

    private static MUCFaceOperatePacket participation(double latitude, double longitude) {
        MUCFaceOperatePacket packet = new MUCFaceOperatePacket();
        packet.setCipher("4702");
        packet.setLatitude(latitude);
        packet.setLongitude(longitude);
        packet.setOperationType(OperationType.participation);
        return packet;
    }

    private static GridView waitForMembers(final View content, final int count) {
        AppSession.waitFor(() -> {
            GridView grid = (GridView) content.findViewById(R.id.members_gridview);
            return grid != null && grid.getAdapter().getCount() == count;
        });
        GridView grid = (GridView) content.findViewById(R.id.members_gridview);
        assertNotNull("no members shown", grid);
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    private static String name(GridView grid, int position) {
        ListAdapter members = grid.getAdapter();
        return ((TextView) members.getView(position, null, grid).findViewById(R.id.name)).getText().toString();
    }
}

package com.selrivo.youpu.contacts.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.google.gson.JsonObject;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.ImIntegrationManager;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.view.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Friends (the IM roster): asking, the other side's acceptance, the friends list. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends ImSessionTest {

    private static void waitForIm() {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
    }

    private JsonObject rosterItem(int owner, int other) {
        synchronized (session.server.getStore()) {
            Map<Integer, JsonObject> items = session.server.getStore().rosters.get(owner);
            return items == null || items.get(other) == null ? null : items.get(other).deepCopy();
        }
    }

    private static ListView list(final View root, final int rows) {
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list[0] = ((PullRefreshIndexableListView) root.findViewById(R.id.list)).getRefreshableView();
                return list[0].getAdapter() != null
                        && list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() == rows;
            }
        });
        return list[0];
    }

    @Test
    public void aPersonFoundByPhoneIsAskedToBeAFriend() {
        // My friends -> add -> by phone or email: the found person's add button opens the verify screen.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), QueryMyFriendsActivity.class)
                .putExtra(QueryMyFriendsActivity.ADD_FRIEND_TYPE, QueryMyFriendsActivity.TYPE_ADD_CONTACT_FRIEND);
        QueryMyFriendsActivity query = Robolectric.buildActivity(QueryMyFriendsActivity.class, search).setup().get();
        EditText box = ((SearchView) query.findViewById(R.id.ll_contacts_search)).getEditText();
        box.setText("13800000002");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list(query.getWindow().getDecorView(), 1);
        found.getAdapter().getView(found.getHeaderViewsCount(), null, found).findViewById(R.id.btn_invite).performClick();

        Intent verify = shadowOf(query).getNextStartedActivity();
        final FriendVerifyActivity activity = Robolectric.buildActivity(FriendVerifyActivity.class, verify).setup().get();
        assertEquals("Wang Fang", ((TextView) activity.findViewById(R.id.friend_name)).getText().toString());
        waitForIm();
        activity.findViewById(R.id.btn_send_friend).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return activity.isFinishing() && rosterItem(2002, 2001) != null;
            }
        });
        // the server keeps the request: asked on this side, to be answered on the other
        assertEquals(1, rosterItem(2001, 2002).get("ask").getAsInt());
        assertEquals(1, rosterItem(2002, 2001).get("recv").getAsInt());
        assertEquals("none", rosterItem(2002, 2001).get("subscription").getAsString());
    }

    @Test
    public void aRequestAcceptedOnNewFriendsMakesAFriendOfTheList() throws Exception {
        ImIntegrationManager.getInstance().loginIm();
        waitForIm();
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        wang.presence("2001", PresencePacket.Type.subscribe, "I am Wang Fang");

        // contacts tab -> my friends: the new friends row counts the request
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class).putExtra("model", 0);
        final MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class, intent).setup().get();
        final View root = friends.getWindow().getDecorView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                View row = root.findViewById(R.id.v_new_friend);
                return row != null && "1".equals(((com.galnovex.chaoke.base.esn.view.InfoRowView) row).getRightButton().getText().toString());
            }
        });
        root.findViewById(R.id.v_new_friend).performClick();
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(NewFriendsActivity.class.getName(), next.getComponent().getClassName());

        NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class, next).setup().get();
        final ListView requests = list(newFriends.getWindow().getDecorView(), 1);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((FriendData) requests.getAdapter().getItem(requests.getHeaderViewsCount())).getCompany() != null;
            }
        });
        View row = requests.getAdapter().getView(requests.getHeaderViewsCount(), null, requests);
        assertEquals("Harbor Light Trading Co.", ((TextView) row.findViewById(R.id.phone_num)).getText().toString());
        assertEquals("I am Wang Fang", ((TextView) row.findViewById(R.id.tv_produce)).getText().toString());
        Button agree = (Button) row.findViewById(R.id.btn_invite);
        assertEquals(newFriends.getString(R.string.agree_apply), agree.getText().toString());
        agree.performClick();

        final ListView list = ((PullRefreshIndexableListView) root.findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        assertEquals("Wang Fang", ((UserData) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
        assertEquals("both", rosterItem(2002, 2001).get("subscription").getAsString());
        // accepting opens the new friend's card
        assertEquals(UserInfoActivity.class.getName(), shadowOf(newFriends).getNextStartedActivity().getComponent().getClassName());
        wang.close();
    }

    @Test
    public void aFriendIsLoadedAtSignInAndEndedFromHisCard() throws Exception {
        // friends made by both people's own sessions before the app signs in
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        ImPeer me = new ImPeer(session.server, "13800000001", "secret01", "2001");
        wang.presence("2001", PresencePacket.Type.subscribe, "hello");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rosterItem(2001, 2002) != null;
            }
        });
        me.presence("2002", PresencePacket.Type.subscribed, null);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rosterItem(2001, 2002) != null && "both".equals(rosterItem(2001, 2002).get("subscription").getAsString());
            }
        });
        me.close();
        wang.close();

        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return FriendManager.getInstance().isFriend("2002");
            }
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("member_id", 2002);
        final UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the server's card: a friend is not offered to be added
                return ((TextView) card.findViewById(R.id.tv_name)).getText().length() > 0
                        && card.findViewById(R.id.iv_friend).getVisibility() == View.GONE;
            }
        });
        final Dialog before = ShadowDialog.getLatestDialog();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                card.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt).performClick();
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        TextView relieve = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dudu_phone);
        assertEquals(card.getString(R.string.relieve_friend), relieve.getText().toString());
        relieve.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !FriendManager.getInstance().isFriend("2002");
            }
        });
        assertEquals(null, rosterItem(2001, 2002));
        assertEquals(null, rosterItem(2002, 2001));
        assertEquals(card.getString(R.string.relieve_friend_success), ShadowToast.getTextOfLatestToast());
    }
}

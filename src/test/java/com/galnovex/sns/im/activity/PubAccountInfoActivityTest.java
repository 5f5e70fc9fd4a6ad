package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.cache2.ImIntegrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A public account's card (PubAccountInfoActivity.start, as the chat's info button opens it): follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class PubAccountInfoActivityTest extends ImSessionTest {

    private static final String HELPDESK = "appaccount_1001_helpdesk";

    private static boolean followed() {
        List<YYPubAccount> list = YYIMChatManager.getInstance().queryPubAccounts();
        for (YYPubAccount a : list) {
            if (HELPDESK.equals(a.getAccountId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAccountFollowedOnItsCardJoinsTheListAndLeavesItOnUnfollow() {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        PubAccountInfoActivity.start(RuntimeEnvironment.getApplication(), HELPDESK);
        final PubAccountInfoActivity card = Robolectric.buildActivity(PubAccountInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final TextView enter = (TextView) card.findViewById(R.id.enter_pubaccount);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return enter.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("IT Helpdesk", ((TextView) card.findViewById(R.id.pubaccount_name)).getText().toString());
        assertEquals(card.getString(R.string.im_follow), enter.getText().toString());

        enter.performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return card.getString(R.string.enter_pubaccount_btn).equals(enter.getText().toString());
            }
        });
        assertTrue(followed());
        assertEquals(View.VISIBLE, card.findViewById(R.id.unfollow_pubaccount).getVisibility());

        card.findViewById(R.id.unfollow_pubaccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !followed();
            }
        });
        assertTrue(!followed());
    }

    /** The empty account list's search button opens the server search (MultiSearchActivity, intent 2), which finds the server's accounts by name. */
    @Test
    public void theServerSearchFindsAccountsByName() {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.galnovex.sns.im.activity.fragment.PubAccountFragment accounts = new com.galnovex.sns.im.activity.fragment.PubAccountFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, accounts).commitNow();
        accounts.getView().findViewById(R.id.empty_search_btn).performClick();
        final MultiSearchActivity search = Robolectric.buildActivity(MultiSearchActivity.class,
                AppSession.started(host, MultiSearchActivity.class)).setup().get();
        android.widget.EditText key = (android.widget.EditText) search.findViewById(R.id.search_edit);
        key.setText("HELPDESK");
        key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final android.widget.ListView found = (android.widget.ListView) search.findViewById(R.id.search_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return found.getAdapter().getCount() > 0;
            }
        });
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("IT Helpdesk", ((YYPubAccount) found.getAdapter().getItem(0)).getName());
        assertEquals("Harbor Light Helpdesk", ((YYPubAccount) found.getAdapter().getItem(1)).getName());
    }
}

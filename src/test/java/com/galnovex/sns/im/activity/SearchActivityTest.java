package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.SearchValue;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.cache2.ImIntegrationManager;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages tab's search (RecentchatFragment opens SearchActivity): messages and contacts. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ImSessionTest {

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean has(ListAdapter adapter, SearchResultTypeEnum type, String text) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SearchValue && ((SearchValue) item).getSearchResultType() == type
                    && String.valueOf(((SearchValue) item).getName()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aKeyFindsTheMessageThatHoldsItAndTheColleagueNamedByIt() throws Exception {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        ImPeer wang = new ImPeer(session.server, "13800000002", "secret02", "2002");
        wang.sendText("2001", "the budget report is due Friday");
        wang.close();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the message, and the sender's card that names it
                return YYIMChatManager.getInstance().getUnreadMsgsCount("2002") == 1
                        && YYIMChatManager.getInstance().queryUser("2002") != null
                        && "Wang Fang".equals(YYIMChatManager.getInstance().queryUser("2002").getName());
            }
        });

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        final ListView results = (ListView) search.findViewById(R.id.search_result);
        // messages are searched in the local database
        EditText box = editText(search.getWindow().getDecorView());
        box.setText("budget");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return has(results.getAdapter(), SearchResultTypeEnum.MESSAGE, "Wang Fang");
            }
        });
        // the rows the screen lays out (the list had no height)
        AppSession.waitFor(() -> AppSession.texts(results).contains("Wang Fang"));
        assertTrue(AppSession.texts(results), AppSession.texts(results).contains("Wang Fang"));

        // colleagues are searched in the local contacts, which the company switch downloads
        ContactsLocalHelper.getInstance().init();
        session.waitForContactsChecked(1);
        box.setText("Wang");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return has(results.getAdapter(), SearchResultTypeEnum.RECENT_CONTACTS_CHAT, "Wang Fang");
            }
        });
        // under the contacts section's title
        int title = -1;
        int row = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            SearchValue item = (SearchValue) results.getAdapter().getItem(i);
            if (title < 0 && search.getString(R.string.search_user_text).equals(item.getModule())) {
                title = i;
            }
            if (row < 0 && item.getSearchResultType() == SearchResultTypeEnum.RECENT_CONTACTS_CHAT
                    && String.valueOf(item.getName()).contains("Wang Fang")) {
                row = i;
            }
        }
        assertTrue(title + " " + row, title >= 0 && title <= row);
    }
}

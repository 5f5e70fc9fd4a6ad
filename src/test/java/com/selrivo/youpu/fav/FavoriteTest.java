package com.selrivo.youpu.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.selrivo.youpu.feed.FeedDetailActivity;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.galnovex.chaoke.base.esn.data.FileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Favourites from the app's start: chat messages of each kind collected, the favourites list, a text and a file favourite opened. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private void collect(String text) {
        collect(2, "{\"message\":\"" + text + "\"}");
    }

    /** The chat row's "collect" action: type and extra from the app's provider, then its addFavorite. */
    private void collect(int type0, String body) {
        YYMessage message = new YYMessage();
        message.setType(type0);
        message.setChat_type("chat");
        message.setDirection(YYMessage.DIRECTION_RECEIVE);
        message.setFromId("2002");
        message.setOppoId("2002");
        message.setPid("pid-" + body.hashCode());
        message.setMessage(body);
        final List<Object> result = new ArrayList<>();
        int type = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(message);
        String extra = YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(message);
        YYIMUIProviderHandler.getInstance().getEsnApieProvider().addFavorite(2002, message.buildKeyInfo(), 170,
                message.getPid(), type, extra, new YYIMSimpleCallBack<BaseRespBean>() {
                    @Override
                    public void onSuccess(BaseRespBean respBean) {
                        result.add(respBean);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        result.add(code);
                    }
                });
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !result.isEmpty();
            }
        });
        assertTrue("collect failed: " + result, !result.isEmpty() && result.get(0) instanceof BaseRespBean);
    }

    private ListView openList() {
        // The me tab's favourites row opens FavoriteActivity.
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.favorite_list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
        return list;
    }

    @Test
    public void collectedMessageIsListedAndOpens() {
        collect("Contract signed");

        ListView list = openList();
        int row = list.getHeaderViewsCount();
        android.view.View view = list.getAdapter().getView(row, null, list);
        TextView content = (TextView) view.findViewById(R.id.content);
        assertEquals("Contract signed", content.getText().toString());

        content.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FavoriteTextDetailActivity.class.getName(), detail.getComponent().getClassName());
        FavoriteTextDetailActivity opened = Robolectric.buildActivity(FavoriteTextDetailActivity.class, detail).setup().get();
        assertEquals("Contract signed", ((TextView) opened.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void theSearchHeaderOpensTheSearchWhichFindsAFavourite() {
        collect("Contract signed");
        collect("Lunch at noon");

        ListView list = openList();
        // the search entry is one of the list's headers
        android.view.View header = null;
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            android.view.View v = list.getAdapter().getView(i, null, list);
            if (AppSession.texts(v).contains("搜索")) {
                header = v;
            }
        }
        header.performClick();
        Intent search = AppSession.started((android.app.Activity) list.getContext(), FavoriteSearchActivity.class);
        assertTrue("the header started nothing", search != null);
        final FavoriteSearchActivity searching = Robolectric.buildActivity(FavoriteSearchActivity.class, search).setup().get();
        android.widget.EditText box = (android.widget.EditText) searching.findViewById(R.id.chat_search_et);
        box.setText("Contract");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView found = ((PullToRefreshListView) searching.findViewById(R.id.refresh_list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return found.getAdapter() != null
                        && found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount();
            }
        });
        String shown = AppSession.texts(found.getAdapter().getView(found.getHeaderViewsCount(), null, found));
        assertTrue(shown, shown.contains("Contract signed"));
        assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
    }

    @Test
    public void pullingUpAfterTypingAKeywordShowsNoResult() {
        // A keyword typed but not yet searched, then a pull-up: page 2 comes back empty.
        FavoriteSearchActivity searching = Robolectric.buildActivity(FavoriteSearchActivity.class).setup().get();
        ((android.widget.EditText) searching.findViewById(R.id.chat_search_et)).setText("Contract");
        searching.onPullUpToRefresh((PullToRefreshListView) searching.findViewById(R.id.refresh_list));
        final android.view.View noResult = searching.findViewById(R.id.tv_empty_result_container);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return noResult.getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertEquals(android.view.View.VISIBLE, noResult.getVisibility());
    }

    @Test
    public void eachKindOfChatFavouriteIsListedAndTheFileOpens() {
        collect(8, "{\"attachId\":\"att-img\",\"fileExtension\":\"png\",\"fileSize\":2048}");
        collect(4, "{\"attachId\":\"att-file\",\"fileName\":\"Budget.xlsx\",\"fileExtension\":\"xlsx\",\"fileSize\":20480}");
        collect(64, "{\"attachId\":\"att-voice\",\"fileExtension\":\"amr\",\"duration\":12}");
        collect(10, "{\"attachId\":\"att-video\",\"fileExtension\":\"mp4\",\"fileSize\":1048576,\"duration\":75}");
        collect(2, "{\"message\":\"Quarterly report\",\"extend\":\"share\",\"yyAppBusinessEntity\":"
                + "{\"extend_type\":\"shareMessage\",\"title\":\"Quarterly report\",\"url\":\"http://127.0.0.1/r\"}}");
        collect(15, "{\"messages\":[{\"from\":\"2002\",\"contentType\":2,\"content\":\"{\\\"message\\\":\\\"See you at ten\\\"}\"}]}");

        ListView list = openList();
        java.util.Map<String, android.view.View> rows = new java.util.HashMap<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            YYFavoriteList.Favorite favorite = (YYFavoriteList.Favorite) list.getAdapter().getItem(i);
            rows.put(favorite.getFavType(), list.getAdapter().getView(i, null, list));
        }
        assertEquals(6, rows.size());
        assertTrue(rows.get("2").findViewById(R.id.image).hasOnClickListeners());
        assertEquals("Budget.xlsx", text(rows.get("7"), R.id.file_name));
        assertEquals("12\"", text(rows.get("3"), R.id.audio_durition));
        assertEquals("1:15", text(rows.get("4"), R.id.video_durition));
        assertEquals("Quarterly report", text(rows.get("5"), R.id.share_name));
        assertTrue(text(rows.get("8"), R.id.txt1).endsWith("See you at ten"));

        rows.get("7").findViewById(R.id.container).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Budget.xlsx", ((FileModel) open.getSerializableExtra("model")).getFilename());
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postFavouritedFromItsScreenIsListedAndOpensThePost() {
        // A post's "more" sheet -> favourite (feed/favorite).
        Intent post = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class).putExtra("feed_id", 4001);
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, post).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) detail.findViewById(R.id.like_button)).getText().length() > 0;
            }
        });
        detail.findViewById(R.id.more_operation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fav).performClick();

        final ListView list = openList();
        int row = list.getHeaderViewsCount();
        android.view.View view = list.getAdapter().getView(row, null, list);
        assertEquals("Quarterly sales review on Friday at 10:00, room 3.",
                ((TextView) view.findViewById(R.id.feed_name)).getText().toString());
        view.findViewById(R.id.container).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (open != null && !FeedDetailActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(4001, open.getIntExtra("feed_id", 0));
    }

    @Test
    public void aFailedFavouritesRequestClosesTheProgressAndTheRefresh() {
        java.util.Map<String, esnserver.EsnServer.Handler> routes =
                org.robolectric.util.ReflectionHelpers.getField(session.server, "routes");
        routes.put("favorite/list", r -> {
            r.status = 503;
            return new com.google.gson.JsonObject();
        });
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        final android.app.Dialog progress = ShadowDialog.getLatestDialog();
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.favorite_list);
        list.setRefreshing();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !progress.isShowing() && !list.isRefreshing();
            }
        });
        assertTrue(!progress.isShowing() && !list.isRefreshing());
    }
}

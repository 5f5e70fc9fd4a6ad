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
import com.selrivo.youpu.feed.FeedDetailActivity;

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

/** Favourites from the app's start: a chat message collected, the favourites list, a text favourite opened. */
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

    /** The chat row's "collect" action: type and extra from the app's provider, then its addFavorite. */
    private void collect(String text) {
        YYMessage message = new YYMessage();
        message.setType(2);
        message.setChat_type("chat");
        message.setDirection(YYMessage.DIRECTION_RECEIVE);
        message.setFromId("2002");
        message.setOppoId("2002");
        message.setPid("pid-" + text.hashCode());
        message.setMessage("{\"message\":\"" + text + "\"}");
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
}

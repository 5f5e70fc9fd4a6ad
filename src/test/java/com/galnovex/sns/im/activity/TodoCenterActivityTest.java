package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.cache2.ImIntegrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The todo centre (TodoCenterActivity.start, as a todo's notification opens it): the user's todos. */
@RunWith(RobolectricTestRunner.class)
public class TodoCenterActivityTest extends ImSessionTest {

    private static ListView list(View v) {
        if (v instanceof ListView && v.getId() != View.NO_ID) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTodosLoadedAtSignInAreListed() {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoCenterActivity.class).putExtra(TodoCenterActivity.DONE_STATUS, 0);
        final TodoCenterActivity activity = Robolectric.buildActivity(TodoCenterActivity.class, intent).setup().get();
        final ListView[] todos = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                todos[0] = list(activity.getWindow().getDecorView());
                return todos[0] != null && todos[0].getAdapter() != null
                        && todos[0].getAdapter().getCount() - todos[0].getHeaderViewsCount() - todos[0].getFooterViewsCount() == 1;
            }
        });
        ListView l = todos[0];
        int row = l.getHeaderViewsCount();
        assertEquals("Approve a leave request", ((YYTodoItem) l.getAdapter().getItem(row)).getTitle());
        View view = l.getAdapter().getView(row, null, l);
        assertEquals("Approve a leave request", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }
}

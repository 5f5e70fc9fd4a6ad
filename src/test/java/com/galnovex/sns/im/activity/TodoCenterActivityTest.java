package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.cache2.ImIntegrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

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

    /** Signs in to IM (which syncs the todos and their types), opens the todo centre and waits for its one todo. */
    private ListView openTodos() {
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                List<String> types = ToDoCenterHandler.getInstance().getTodoTypes();
                return JUMPManager.getInstance().isAuthenticated() && types != null && !types.isEmpty();
            }
        });
        return todoList(1);
    }

    private static ListView todoList(final int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoCenterActivity.class).putExtra(TodoCenterActivity.DONE_STATUS, 0);
        final TodoCenterActivity activity = Robolectric.buildActivity(TodoCenterActivity.class, intent).setup().get();
        final ListView[] todos = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                todos[0] = list(activity.getWindow().getDecorView());
                return todos[0] != null && rows(todos[0]) == count;
            }
        });
        return todos[0];
    }

    private static int rows(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void theTodosLoadedAtSignInAreListed() {
        ListView l = openTodos();
        int row = l.getHeaderViewsCount();
        assertEquals("Approve a leave request", ((YYTodoItem) l.getAdapter().getItem(row)).getTitle());
        View view = l.getAdapter().getView(row, null, l);
        assertEquals("Approve a leave request", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // The tabs: all, then the todos' types.
        assertNotNull(AppSession.find(l.getRootView(), "Approval"));
    }

    @Test
    public void aTappedTodoIsReadAndStaysReadWhenTheCentreOpensAgain() {
        ListView l = openTodos();
        int row = l.getHeaderViewsCount();
        View view = l.getAdapter().getView(row, null, l);
        assertEquals(View.VISIBLE, view.findViewById(R.id.unread).getVisibility());
        l.performItemClick(view, row, row);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                List<YYTodoItem> held = ToDoCenterHandler.getInstance().getTodoItems("", 0, -1, 0); // the undone todos held
                return !held.isEmpty() && held.get(0).getReadState() == 1;
            }
        });
        ListView again = todoList(1);
        View shown = again.getAdapter().getView(again.getHeaderViewsCount(), null, again);
        assertEquals(View.GONE, shown.findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void aLongPressCancelsTheTodo() {
        final ListView l = openTodos();
        int row = l.getHeaderViewsCount();
        assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(row, null, l), row, row));
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        View cancel = options.getAdapter().getView(0, null, options);
        assertEquals("\n  [取消待办]", AppSession.texts(cancel));
        options.performItemClick(cancel, 0, 0);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(l) == 0;
            }
        });
        assertEquals(0, rows(l));
    }
}

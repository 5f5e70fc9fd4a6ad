package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

    /** Zhao Lei, on the card of Li Ming's team (as the contacts' 加入团队 list opens it), asks to join. */
    private GroupCardActivity zhaoLeisCard() {
        session.login("13800000003", "secret03");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupCardActivity.class).putExtra("gid", "6001").putExtra("qz_id", 1001);
        final GroupCardActivity card = Robolectric.buildActivity(GroupCardActivity.class, open).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) card.findViewById(R.id.tv_group_card_member_count)).getText().length() > 0;
            }
        });
        return card;
    }

    @Test
    public void aRequestToJoinATeamIsTheOwnersTodoAndHisAcceptMakesAMember() {
        GroupCardActivity card = zhaoLeisCard();
        final Button join = (Button) card.findViewById(R.id.btn_apply_join);
        assertEquals("申请加入", join.getText().toString());
        AppSession.tap(join);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !join.isEnabled();
            }
        });
        assertEquals("等待验证", join.getText().toString());

        // Li Ming, the team's owner, signs in on this device (the login screen ends Zhao Lei's IM) and finds the request among his todos
        com.galnovex.sns.im.core.YYIMChatManager.getInstance().logout();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !JUMPManager.getInstance().isAuthenticated();
            }
        });
        session.login("13800000001", "secret01");
        ImIntegrationManager.getInstance().loginIm();
        final ListView l = todoList(2);
        final int[] row = {-1};
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                for (int i = 0; i < l.getAdapter().getCount(); i++) {
                    Object item = l.getAdapter().getItem(i);
                    if (item instanceof YYTodoItem && YYTodoItem.INNER_JOIN_GROUP.equals(((YYTodoItem) item).getInnerType())) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        l.performItemClick(l.getAdapter().getView(row[0], null, l), row[0], row[0]);
        Intent started = AppSession.waitForStart((Activity) l.getContext(), GroupTodoDetailActivity.class);
        final GroupTodoDetailActivity request = Robolectric.buildActivity(GroupTodoDetailActivity.class, started).setup().get();
        final Button ok = (Button) request.findViewById(R.id.btn_ok);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ok.getVisibility() == View.VISIBLE && "同意".equals(ok.getText().toString());
            }
        });
        String shown = AppSession.texts(request.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Zhao Lei asks to join the team Launch team]"));
        AppSession.tap(ok);
        final TextView result = (TextView) request.findViewById(R.id.tv_result);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return result.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("已同意", result.getText().toString());
        assertEquals(View.GONE, ok.getVisibility());

        // Zhao Lei is a member: his card counts three and opens the team's chat
        card = zhaoLeisCard();
        assertEquals("3", ((TextView) card.findViewById(R.id.tv_group_card_member_count)).getText().toString());
        assertEquals("进入群聊", ((Button) card.findViewById(R.id.btn_apply_join)).getText().toString());
    }
}

package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.sns.im.R;
import com.selrivo.youpu.AppSession;

import org.robolectric.Robolectric;

/** Steps on the group creation screen that the group and team tests share. */
final class CreateGroupSteps {

    private CreateGroupSteps() {
    }

    /** The next screen of the class (null: any) that "from" starts (the login's own start of the main screen comes first). */
    static Intent started(final Activity from, final Class<?> screen) {
        final Intent[] next = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && (screen == null || screen.getName().equals(next[0].getComponent().getClassName()));
            }
        });
        return next[0];
    }

    /** Waits for the type the server finds for the members; shows its type row and company. */
    static String typeShown(final CreateGroupActivity create, final int type) {
        final TextView shown = (TextView) create.findViewById(R.id.tv_innergroup_type_name);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return create.getString(type).equals(shown.getText().toString());
            }
        });
        assertEquals(create.getString(type), shown.getText().toString());
        return ((TextView) create.findViewById(R.id.tv_innergroup_company_name)).getText().toString();
    }

    /** Colleagues of one company get a team proposed; the type row's page turns it into a plain group. */
    static void chooseCommonGroup(CreateGroupActivity create) throws InterruptedException {
        typeShown(create, R.string.search_team_text);
        create.findViewById(R.id.ll_innergroup_type).performClick();
        Intent pick = started(create, GroupTypeActivity.class);
        GroupTypeActivity type = Robolectric.buildActivity(GroupTypeActivity.class, pick).setup().get();
        type.findViewById(R.id.ll_commongroup).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        typeShown(create, R.string.search_group_text);
        // the screen's own guard against fast clicks (one listener for the type row and the next button)
        Thread.sleep(AntiFastClickListener.INTERVAL);
    }
}

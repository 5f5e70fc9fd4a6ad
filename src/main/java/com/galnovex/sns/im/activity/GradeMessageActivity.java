/*
 * Shows the grade messages screen as a tab host with three fragment tabs, each labelled through
 * the same grade_title_item layout with its own string, and records a view event once the tabs are
 * built. The tag constants name the tabs inside the tab host.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.EsnFragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.grade.GradeMessageAllFragment;
import com.galnovex.sns.im.activity.fragment.grade.GradeMessageAtMeFragment;
import com.galnovex.sns.im.activity.fragment.grade.GradeMessageSpecialFragment;

public class GradeMessageActivity extends SimpleTopbarActivity {

    /**
     * Tab tags, one per fragment class; each equals the simple name of the fragment it hosts.
     */
    public static final String TAB_TAG_ALL     = "GradeMessageAllFragment";
    public static final String TAB_TAG_AT      = "GradeMessageAtMeFragment";
    public static final String TAB_TAG_SPECIAL = "GradeMessageSpecialFragment";

    public static void start(Context context) {
        context.startActivity(new Intent(context, GradeMessageActivity.class));
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im_grade_message_title);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_grade_message);
        
        // setupTabs hands the host this activity, its fragment manager and the tabcontent
        // container before any tab is added.
        EsnFragmentTabHost tabHost = (EsnFragmentTabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setupTabs(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Each tab gets its own freshly inflated indicator view, since one view cannot have two
        // parents and so cannot serve as the indicator of two tabs.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.grade_title_item, null);
        TextView txt1 = (TextView) view1.findViewById(R.id.chat_tab);
        txt1.setText(R.string.grade_title1);
        View view2 = inflater.inflate(R.layout.grade_title_item, null);
        TextView txt2 = (TextView) view2.findViewById(R.id.chat_tab);
        txt2.setText(R.string.grade_title2);
        View view3 = inflater.inflate(R.layout.grade_title_item, null);
        TextView txt3 = (TextView) view3.findViewById(R.id.chat_tab);
        txt3.setText(R.string.grade_title3);

        // Tabs are added in the order All, At me, Special; savedInstanceState is passed to each
        // add call together with the fragment class.
        tabHost.addFragmentTab(tabHost.newTabSpec(TAB_TAG_ALL).setIndicator(view1), GradeMessageAllFragment.class, savedInstanceState);
        tabHost.addFragmentTab(tabHost.newTabSpec(TAB_TAG_AT).setIndicator(view2), GradeMessageAtMeFragment.class, savedInstanceState);
        tabHost.addFragmentTab(tabHost.newTabSpec(TAB_TAG_SPECIAL).setIndicator(view3), GradeMessageSpecialFragment.class, savedInstanceState);
        
        //评分消息数据采集
        DataCollectionManager.getInstance().batchCollectionData("-113", "view", "");
    }
}

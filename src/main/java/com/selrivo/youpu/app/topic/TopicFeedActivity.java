/*
 * Shows the feed of one topic: a nav bar titled from the "topic_name" extra, with a
 * TopicDetailFragment that gets all of this activity's extras as its arguments and fills
 * content_frame.
 */
package com.selrivo.youpu.app.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class TopicFeedActivity extends MFragmentActivity2 {
	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.activity_topic_feed);
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.nav_bg));
		navBar.setAllTextColor(Util.getMColor(getResources(), R.color.main_text_color));
		// The intent must carry extras; the same bundle also becomes the fragment's arguments.
		Bundle b = getIntent().getExtras();
		String topicName = b.getString("topic_name");
		navBar.setTitle(String.format(getString(R.string.topic_name), topicName));
		FragmentManager fragment = getSupportFragmentManager();
		TopicDetailFragment f = new TopicDetailFragment();
		f.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = fragment.beginTransaction();
		// Replace rather than add, so content_frame holds only this fragment.
		transaction.replace(R.id.content_frame, f);
		transaction.commit();
	}
}

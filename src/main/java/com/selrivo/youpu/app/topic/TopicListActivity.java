/*
 * Shows a topic list screen whose content fragment is chosen by the "topic_type" intent extra,
 * swapped when a tab changes, and refreshed when a child screen returns a result. init and
 * onNewIntent both run setupContent, which reads the intent, shows the matching tab group and
 * calls loadFragment. loadFragment tags each fragment "subject" or "topic", and onActivityResult
 * and the click listener find the fragment again by that tag. toggleHeader, hideView and
 * showHeadBar share the animating flag, so a new header animation is not started while one is
 * running.
 */
package com.selrivo.youpu.app.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.util.List;

/**
 * 频道列表界面
 */
public class TopicListActivity extends MFragmentActivity2 implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Set in init before setupContent runs, because loadFragment needs it.
	 */
	protected FragmentManager fragmentManager;
	protected NavBar navBar;
	protected RadioGroup topicTabs;
	/**
	 * Looked up only in the topicType 7 branch of setupContent.
	 */
	protected RadioButton tab1, tab2, tab3;
	private RadioGroup homeTabs;
	private LinearLayout headerLayout;
	private TextView topicAddView;
	/**
	 * Value of the "topic_type" extra, or -1 when the extra is absent; it also decides which view
	 * toggleHeader animates.
	 */
	private int topicType;
	/**
	 * True from an animation's start until its end; toggleHeader ignores calls while it is true.
	 */
	private boolean animating = false;
	private List<TopicInfo> topicList;
	/**
	 * 0 while the subject list is in normal mode and 1 while it is in edit mode; the nav_right_tv
	 * click flips it.
	 */
	private int editMode;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The views and fragmentManager must be assigned before setupContent, which uses both.
		setContentView(R.layout.activity_topic_list);
		topicTabs = (RadioGroup) findViewById(R.id.topic_tabs);
		homeTabs = (RadioGroup)findViewById(R.id.topic_tabs_home);
		topicAddView = (TextView)findViewById(R.id.tv_topic_to);
		headerLayout = (LinearLayout)findViewById(R.id.topic_list_header);
		topicAddView.setOnClickListener(clickListener);
		fragmentManager = getSupportFragmentManager();
		navBar = (NavBar) findViewById(R.id.nav_bar);
		setupContent();
	}

	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replaces the stored intent so that setupContent's getIntent reads the new extras rather
		// than the ones from the first launch.
		setIntent(intent);
		setupContent();
	}
	
	private void setupContent() {
		topicType = getIntent().getIntExtra("topic_type", -1);
		// Type 7 shows the three-tab group and starts on tab1, which loads fragment type 3, the
		// same type onCheckedChanged maps tab1 to.
		if(topicType == 7) {
			topicTabs.setVisibility(View.VISIBLE);
			tab1 = (RadioButton) findViewById(R.id.topic_tab1);
			tab2 = (RadioButton) findViewById(R.id.topic_tab2);
			tab3 = (RadioButton) findViewById(R.id.topic_tab3);
			tab1.setChecked(true);
			// On the first call the listener is attached after tab1 is checked, so that check does
			// not also run onCheckedChanged and load a second fragment.
			topicTabs.setOnCheckedChangeListener(this);
			loadFragment(3);
		}else if(topicType == 1) {
			((RadioButton) findViewById(R.id.topic_tab4)).setChecked(true);
			homeTabs.setVisibility(View.VISIBLE);
			homeTabs.setOnCheckedChangeListener(this);
			// Type 1 checks topic_tab4 and loads type 1, which matches the tab4 mapping in
			// onCheckedChanged.
			loadFragment(1);
		}else {
			// Any other type, including -1, hides only topicTabs and passes the type straight to
			// the fragment.
			topicTabs.setVisibility(View.GONE);
			loadFragment(topicType);
		}

		navBar.setTitle(getIntent().getStringExtra("title"));
		// navBar shares clickListener, which tells the bar's buttons apart by view id.
		navBar.setOnClickListener(clickListener);
	}

	/**
	 * Uses replace, so content_frame holds one fragment at a time. The commit is queued, so
	 * findFragmentByTag may not see the new fragment until the transaction has run.
	 */
	protected void loadFragment(int fragmentType) {
		Bundle args = new Bundle();
		args.putInt("topic_type", fragmentType);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Only type 6 gets a SubjectListFragment tagged "subject"; every other value, for example
		// 3 from tab1, gets a TopicListFragment tagged "topic".
		if (fragmentType == 6) {
			ft.replace(R.id.content_frame, SubjectListFragment.newInstance(args), "subject");
		}else {
			ft.replace(R.id.content_frame, TopicListFragment.newInstance(args), "topic");
		}
		ft.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stays -1 for an id the switch does not list, and is still passed to loadFragment.
		int newFragmentType = -1;
		boolean isMine = false;
		switch (checkedId) {
			case R.id.topic_tab1:
				newFragmentType = 3;
				break;
			case R.id.topic_tab2:
				newFragmentType = 4;
				break;
			case R.id.topic_tab3:
				newFragmentType = 5;
				break;
			case R.id.topic_tab4:
				newFragmentType = 1;
				break;
			case R.id.topic_tab5:
				newFragmentType = 2;
				isMine = true;
				break;
		}


		// The add-topic link is shown only on tab5, the one that sets isMine.
		if(isMine) {
			topicAddView.setVisibility(View.VISIBLE);
		}else {
			topicAddView.setVisibility(View.GONE);
		}

		loadFragment(newFragmentType);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 always refreshes the subject list. Request 2 refreshes it when resultCode is
		// 2, and otherwise updates one topic. Request 3 reloads the topic list when the returned
		// topic was modified. Request 17 reloads after adding a topic.
		switch (requestCode) {
			case 1:
				// Needs a fragment with the "subject" tag, which loadFragment creates only for
				// type 6.
				SubjectListFragment f = (SubjectListFragment) fragmentManager.findFragmentByTag("subject");
				f.refresh();
				break;
			case 2:
				f = (SubjectListFragment) fragmentManager.findFragmentByTag("subject");
				// 判断频道是否变化，初始化界面
				if(resultCode == 2) {
					f.refresh();
				} else {
					// 频道信息更新
					if (data != null && data.getBooleanExtra("isModified", false)) {
						f.updateTopic((TopicInfo) data.getSerializableExtra("topic"));
					}
				}
				break;
			case 3:
				if (data != null && data.getBooleanExtra("isModified", false)) {
					TopicInfo info = (TopicInfo) data.getSerializableExtra("topic");
					TopicListFragment topicFragment = (TopicListFragment) fragmentManager.findFragmentByTag("topic");
					topicFragment.reload();
				}
				break;
			// Request 17 is the one the nav_right_bt2 click uses to start TopicAddActivity; the
			// list reloads only on RESULT_OK.
			case 17:
				if(resultCode == RESULT_OK) {
					TopicListFragment topicFragment = (TopicListFragment) fragmentManager.findFragmentByTag("topic");
					topicFragment.loadTopics(0, true);
				}
				break;
		}
	}

	/**
	 * Handles clicks from both topicAddView and navBar, branching on the id of the clicked view.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
				case R.id.tv_topic_to:
					// Opens this same activity in type 7, the three-tab mode, with the
					// app_topic_mine string as its title.
					Intent intent = new Intent(TopicListActivity.this, TopicListActivity.class);
					intent.putExtra("topic_type", 7);
					intent.putExtra("title", getString(R.string.app_topic_mine));
					startActivity(intent);
					break;
				case R.id.nav_left_tv:
				case R.id.nav_left_bt:
					onBackPressed();
					break;
				case R.id.nav_right_bt:
					Intent tSearch = new Intent(TopicListActivity.this, TopicSearchResultActivity.class);
					startActivity(tSearch);
					break;
				case R.id.nav_right_bt2:
					Intent tIntent = new Intent(TopicListActivity.this, TopicAddActivity.class);
					startActivityForResult(tIntent, 17);
					break;
				case R.id.nav_right_tv:
					// The first click (editMode 0) turns on sorting and changes the right side of
					// the bar into a btn_done text. The next click turns sorting off, saves the
					// order and sets editMode back to 0.
					SubjectListFragment f = (SubjectListFragment) fragmentManager.findFragmentByTag("subject");
					// 精选话题 fragment
					if(editMode == 0) {
						f.setEditMode(true);
						navBar.setRightMode(NavBar.RightMode.TEXT);
						navBar.setOnClickListener(this);
						navBar.setRightText(getString(R.string.btn_done));
						editMode = 1;
					}else {
						editMode = 0;
						f.setEditMode(false);
						f.saveSort();
						return;
					}
					break;
			}
		}
	};

	/**
	 * Admins get a feed_order text plus an add icon when datas is non-null, or only the add icon
	 * when datas is null. Everyone else gets a disabled right side.
	 */
	public void updateRightNav(List<TopicInfo> datas) {
		topicList = datas;
		if(UserInfoManager.getInstance().isAdmin()) {
			if(datas != null) {
				navBar.setRightMode(NavBar.RightMode.TEXTBUTTON);
				navBar.setRightText(getString(R.string.feed_order));
				navBar.setRightDrawable(R.drawable.icon_add);
			}else {
				navBar.setRightMode(NavBar.RightMode.BUTTON);
				navBar.setRightDrawable(R.drawable.icon_add);
			}
		}else {
			navBar.setRightMode(NavBar.RightMode.DISABLED);
		}
	}

	/**
	 * The animation most recently loaded by hideView or showHeadBar.
	 */
	private Animation animation = null;

	/**
	 * Type 1 animates headerLayout and every other type animates topicTabs; the call does nothing
	 * while an animation is running.
	 */
	public void toggleHeader(boolean isShow) {
		if(!animating) {
			if(topicType == 1) {
				if(isShow) {
					showHeadBar(headerLayout);
				}else {
					hideView(headerLayout);
				}
			}else {
				if(isShow) {
					showHeadBar(topicTabs);
				}else {
					hideView(topicTabs);
				}
			}
		}
	}

	/**
	 * Acts only on a visible view, so repeated hide calls do not restart the slide-out.
	 */
	private void hideView(final View view) {
		if (view != null) {
			if(view.getVisibility() == View.VISIBLE) {
				animation = AnimationUtils.loadAnimation(this, R.anim.list_scorll_out);
				view.startAnimation(animation);
				// The listener is attached after startAnimation, but the animation begins on the
				// next draw, so onAnimationStart still reaches this listener.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The view is marked GONE as soon as the animation starts, and animating
						// stays true until onAnimationEnd resets it.
						view.setVisibility(View.GONE);
						animating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animating = false;
					}
				});
			}
		}
	}

	/**
	 * Mirrors hideView: it acts only on a GONE view and makes the view visible when the slide-in
	 * starts.
	 */
	public void showHeadBar(final View view) {
		if (view != null) {
			if(view.getVisibility() == View.GONE) {
				animation = AnimationUtils.loadAnimation(this, R.anim.list_scorll_in);
				view.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						view.setVisibility(View.VISIBLE);
						animating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animating = false;
					}
				});
			}
		}

	}
}

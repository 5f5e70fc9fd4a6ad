/*
 * A tab strip over a paged fragment area. The constructor reads styled attributes, falling back to
 * defaults, and init inflates the layout into this view and finds the pager, strip, right icon,
 * container and underline. initTab fills the parallel tabList and ids lists, either from the given
 * data or, when that is null or empty, from a remote list, and then calls initPageAndSlidingTab to
 * attach an inner adapter and style the strip. The adapter asks the TabCallBack for each page's
 * fragment by position and id, and caches fragments and saved states in two position-indexed lists
 * on the outer view, which updateTab and destroy also clear or walk. The strip reports page
 * changes to this view, which forwards them to an optional listener.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.TabViewFragment;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TabHorizontalScrollView extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;

	private PagerSlidingTabStrip slidingTab;
	private ImageView categoryIv;
	private RelativeLayout mRlIconCategory;
	private LinearLayout tabContainer;
	private View underlineView;
	private RelativeLayout mRlTab;
	private LinkedList<? extends TabViewFragment> fragments;

	private Context context;

	public TabHorizontalScrollView(Context context) {
		this(context, null);
	}

	public TabHorizontalScrollView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Field initializers run after the superclass constructor returns and before the constructor
	 * body, so getResources works here and these colors are ready as fallbacks for the attribute
	 * reads.
	 */
	private int defaultTabColor = this.getResources().getColor(R.color.tab_normal);
	private int defaultTabSelectColor = this.getResources().getColor(R.color.tab_select);
	/**
	 * A drawable resource id rather than a color, matching the getResourceId read of tabBg.
	 */
	private int defaultTabBackground = R.drawable.bg_white;
	private int defaultTabSelectBackground = this.getResources().getColor(R.color.tab_select_background);
	private int defaultIndicatorColor = this.getResources().getColor(R.color.tab_indicator_color);
	private int defaultRightBgColor = 0;

	private int defaultTabSize = 14;
	private int defaultTabHeight = 46;
	private int defaultIndicatorHeight = 2;
	private int defaultRightDrawable = 0;
	private int defaultRightBg = 0;
	private float defaultRightAlpha = 0;

	private float defaultLastItemPaddingRight = 0;

	private float defaultUnderlineHeight = 0.5f;
	private int defaultUnderlineColor = this.getResources().getColor(R.color.main_divider_color);

	private int textColor;
	private int textSelectColor;
	private int tabBackground;
	private int tabSelectBg;
	private int indicatorColor;

	private int indicatorHeight;
	private int tabHeight;
	private int tabSize;
	private int rightDrawable;
	private int rightBg;
	private float underlineHeight;
	private float lastItemPaddingRight;
	private int underlineColor;
	private boolean showRightCover;
	private boolean isSetLastItemPaddingRight;

	public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// 44 dp in pixels; used only when tabLastItemPaddingRight is absent from the attributes.
		defaultLastItemPaddingRight = DensityUtils.dipTopx(context, 44f);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
		textColor = a.getColor(R.styleable.TabView_tabColor, defaultTabColor);
		textSelectColor = a.getColor(R.styleable.TabView_tabSelectColor, defaultTabSelectColor);
		tabBackground = a.getResourceId(R.styleable.TabView_tabBg, defaultTabBackground);
		tabSelectBg = a.getColor(R.styleable.TabView_tabSelectBg, defaultTabSelectBackground);
		indicatorColor = a.getColor(R.styleable.TabView_indicatorColor, defaultIndicatorColor);
		// The defaults of indicatorHeight and tabSize are scaled as dp and sp. At density 2 the
		// default tabSize of 14 becomes 28 px.
		indicatorHeight = (int) a.getDimension(R.styleable.TabView_indicatorHeight, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultIndicatorHeight, getResources().getDisplayMetrics()));
		tabHeight = (int) a.getDimension(R.styleable.TabView_tabHeight, defaultTabHeight);
		tabSize = (int) a.getDimension(R.styleable.TabView_tabSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, defaultTabSize, getResources().getDisplayMetrics()));
		rightDrawable = a.getResourceId(R.styleable.TabView_rightDrawable, defaultRightDrawable);
		rightBg = a.getColor(R.styleable.TabView_indicatorColor, defaultRightBgColor);
		underlineHeight = a.getDimension(R.styleable.TabView_underlineHeight, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultUnderlineHeight, getResources().getDisplayMetrics()));
		lastItemPaddingRight = a.getDimension(R.styleable.TabView_tabLastItemPaddingRight,
				defaultLastItemPaddingRight);
		underlineColor = a.getColor(R.styleable.TabView_underlineColor, defaultUnderlineColor);
		showRightCover = a.getBoolean(R.styleable.TabView_showRightCover, false);
		isSetLastItemPaddingRight = a.getBoolean(R.styleable.TabView_tabIsSetLastItemPaddingRight, false);
		// The TypedArray must not be read after recycle, so every attribute is read above first.
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's children to this view and returns
		// this, so findViewById on either searches the same tree.
		View fragmentUpdownView = inflater.inflate(R.layout.tab_listview, this);
		viewPager = (ViewPager) fragmentUpdownView.findViewById(R.id.pager);
		slidingTab = (PagerSlidingTabStrip) fragmentUpdownView.findViewById(R.id.tabs);
		categoryIv = (ImageView) fragmentUpdownView.findViewById(R.id.icon_category);
		mRlIconCategory = (RelativeLayout) findViewById(R.id.rl_icon_category);
		tabContainer = (LinearLayout) fragmentUpdownView.findViewById(R.id.tab_container);
		underlineView = (View) findViewById(R.id.underline);
		mRlTab = (RelativeLayout) findViewById(R.id.rl_tab);
	}

	public void initTab(@Nullable List<ItabData> tabList, @NonNull FragmentManager fragmentManager,
			@NonNull TabCallBack tabCallBack) {
		initTab(tabList, -1, fragmentManager, tabCallBack);
	}

	/**
	 * showId -1 selects nothing; a non-matching id leaves currentItem at its earlier value, which
	 * starts at 0. With tab ids 7, 9, 12 and showId 9, currentItem becomes 1; if an id repeats,
	 * the last match wins.
	 */
	public void initTab(@Nullable List<ItabData> tabData, int showId, @NonNull FragmentManager fragmentManager,
			@NonNull TabCallBack tabCallBack) {
		// Without a manager or callback no page can be built, so the call does nothing and keeps
		// the previous tabs.
		if (fragmentManager == null || tabCallBack == null) {
			return;
		}
		try {
			this.tabCallBack = tabCallBack;
			this.manager = fragmentManager;
			if (tabData != null && tabData.size() != 0) {
				resetData();
				for (int i = 0; i < tabData.size(); i++) {
					ItabData tab = tabData.get(i);
					tabList.add(tab.getName());
					ids.add(tab.getId());
					if (showId > -1 && showId == tab.getId()) {
						currentItem = i;
					}
				}
				initPageAndSlidingTab();
			} else {
				// A null or empty list switches to the asynchronous request, which fills the tabs
				// later in its callback.
				requestQzList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private FragmentManager manager;

	/**
	 * A fresh adapter is built on every call, using the manager stored by initTab. The padding
	 * flags are pushed before setViewPager, styling comes after it, and the current item is
	 * applied last.
	 */
	private void initPageAndSlidingTab() {
		tabPagerAdapter = new TabPagerAdapter(manager);
		viewPager.setAdapter(tabPagerAdapter);
		setLastItemPaddingRight();
		slidingTab.setViewPager(viewPager);
		setTabsValue();
		slidingTab.setFadeEnabled(false);
		slidingTab.setCurrentItem(currentItem);
	}
	private void setLastItemPaddingRight() {
		slidingTab.setIsSetLastItemPaddingRight(isSetLastItemPaddingRight);
		slidingTab.setLastItemPaddingRight((int) lastItemPaddingRight);
	}

	/**
	 * The result arrives through the callback. A status check and a null result end it silently;
	 * any error_code but "0" shows an error instead.
	 */
	private void requestQzList() {
		QzAPIManager.getInstance().getQzList(new RequestCallback<Jmodel>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResult(int code, Jmodel t) {
				if (!ResultUtil.checkStatus(context, code)) {
					return;
				}
				if (t == null) {
					return;
				}
				if ("0".equals(t.getError_code())) {
					List<Quanzi> list = (List<Quanzi>) t.getData();
					List<Quanzi> tempList = new ArrayList<>();
					// The current name is updated from the raw list before the empty check, so a
					// null or empty list is passed on as well.
					UserInfoManager.getInstance().updateCurrentQzName(list);
					// An empty result returns before resetData, so any existing tabs stay as they
					// are.
					if (list == null || list.size() == 0) {
						return;
					}
					// Flattens one level of sub-children after each parent. With A holding A1 and
					// A2, then B, the tabs are A, A1, A2, B.
					for (int i = 0; i < list.size(); i++) {
						Quanzi quan = list.get(i);
						tempList.add(quan);
						if (quan.getSubChildren() != null && quan.getSubChildren().size() > 0) {
							tempList.addAll(quan.getSubChildren());
						}
					}
					resetData();
					for (int i = 0; i < tempList.size(); i++) {
						tabList.add(tempList.get(i).getShortName());
                        ids.add(tempList.get(i).getQzId());
						// Selects the tab whose id equals the user's current id. If none matches,
						// currentItem keeps its earlier value.
						if (tempList.get(i).getQzId() == UserInfoManager.getInstance().getQzId()) {
							currentItem = i;
						}
					}
					initPageAndSlidingTab();
				} else {
					HttpResultUtil.showErrorByTipLevel(context, t);
				}
			}

		});
	}

	private List<String> tabList = new ArrayList<String>();
	private List<Integer> ids = new ArrayList<Integer>();
	private TabPagerAdapter tabPagerAdapter;
	private int currentItem = 0;

	/**
	 * Clears only titles and ids; cached fragments and saved states are cleared only in updateTab.
	 */
	private void resetData() {
		tabList.clear();
		ids.clear();
	}

	private ViewPager.OnPageChangeListener pageChangeListener;

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	private void setTabsValue() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		slidingTab.setShouldExpand(false);
		slidingTab.setDividerColor(Color.TRANSPARENT);
		slidingTab.setIndicatorHeight(indicatorHeight);
		slidingTab.setTextSize(tabSize);
		slidingTab.setIndicatorColor(indicatorColor);
		slidingTab.setSelectedTextColor(textSelectColor);
		slidingTab.setTextColor(textColor);
		slidingTab.setTabBackground(0);
		slidingTab.setIndicatorPadding(35);
		slidingTab.setOnPageChangeListener(this);

		// Rounds the underline height to whole pixels. 0.5 dp at density 3 is 1.5 px and becomes
		// 2; at density 1, 0.5 px becomes 1.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (underlineHeight + 0.5f));
		underlineView.setLayoutParams(params);
		underlineView.setBackgroundColor(underlineColor);

		// Any of the three settings shows the right area. A nonzero rightBg color is applied last
		// and replaces the showRightCover background.
		if (rightDrawable != 0) {
			mRlIconCategory.setVisibility(VISIBLE);
			categoryIv.setImageResource(rightDrawable);
		}
		if (showRightCover) {
			mRlIconCategory.setVisibility(VISIBLE);
			categoryIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab));
		}
		if (rightBg != 0) {
			mRlIconCategory.setVisibility(VISIBLE);
			categoryIv.setBackgroundColor(rightBg);
		}

		// The strip's own background is set to 0 above, and the configured background goes on the
		// enclosing container.
		tabContainer.setBackgroundResource(tabBackground);
	}

	public void showMaxLength(boolean flag) {
		slidingTab.showMaxLength(flag);
	}

	public void setMaxEms(int length) {
		slidingTab.setMaxEms(length);
	}

	/**
	 * The currentItem field is not updated, so a later setCurrentItemById that finds no match
	 * falls back to the older value.
	 */
	public void setCurrentItem(int position) {
		slidingTab.setCurrentItem(position);
	}

	/**
	 * Looks up the first tab with this id. An unknown id re-selects the previous currentItem.
	 */
	public void setCurrentItemById(int id) {
		for (int i = 0; i < ids.size(); i++) {
			if (id == ids.get(i)) {
				currentItem = i;
				break;
			}
		}
		slidingTab.setCurrentItem(currentItem);
	}

	public void setPreloadCount(int pageCount) {
		viewPager.setOffscreenPageLimit(pageCount);
	}

	/**
	 * Needs an adapter from an earlier initPageAndSlidingTab, since tabPagerAdapter is reattached
	 * as is. A null or empty list changes nothing.
	 */
	public void updateTab(List<ItabData> tabData, int position) {
		if (tabData != null && tabData.size() > 0) {
			tabList.clear();
			ids.clear();
			for (ItabData tab : tabData) {
				tabList.add(tab.getName());
				ids.add(tab.getId());
			}

			// Detaching the adapter makes the pager destroy its pages through destroyItem, which
			// writes saved states and empty slots. Clearing both lists afterwards discards them,
			// so every page is rebuilt from the callback with the new ids.
			viewPager.setAdapter(null);
			mSavedState.clear();
			mFragments.clear();
			viewPager.setAdapter(tabPagerAdapter);
			setLastItemPaddingRight();

			slidingTab.setViewPager(viewPager);

			// The position is applied before styling; setTabsValue then re-registers this view as
			// the strip's page listener.
			slidingTab.resetOldPosition(position);
			slidingTab.setCurrentItem(position);
			setTabsValue();
		}
	}

	public void hideTab() {
		slidingTab.setVisibility(View.GONE);
		underlineView.setVisibility(View.GONE);
		mRlTab.setVisibility(View.GONE);
	}

	public void showTab() {
		slidingTab.setVisibility(View.VISIBLE);
		underlineView.setVisibility(View.VISIBLE);
		mRlTab.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps its own fragment and saved-state lists on the outer view, indexed by position, instead
	 * of the base class's. All fragment adds and removals are batched in one transaction that
	 * finishUpdate commits.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentManager mFragmentManager;
		private FragmentTransaction mCurTransaction = null;
		private Fragment mCurrentPrimaryItem = null;

		private TabPagerAdapter(FragmentManager fm) {
			super(fm);
			this.mFragmentManager = fm;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A cached fragment is returned without a transaction, so pages restored by
			// restoreState are reused rather than added twice.
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}


			Fragment fragment = getItem(position);
			if (fragment == null) {
				// A null from the callback leaves the slot empty and adds nothing.
				return null;
			}
			if (mSavedState.size() > position) {
				Fragment.SavedState fss = mSavedState.get(position);
				if (fss != null) {
					// Saved state must be set before the fragment is added, so it restores its
					// earlier state.
					fragment.setInitialSavedState(fss);
				}
			}
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}
			// Every new page starts hidden; only setPrimaryItem marks one as visible.
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			mFragments.set(position, fragment);
			mCurTransaction.add(container.getId(), fragment);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;

			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}

			while (mSavedState.size() <= position) {
				mSavedState.add(null);
			}
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}
			// State is saved only for added fragments. The slot is cleared so a later
			// instantiateItem builds a new fragment from that saved state.
			mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
			mFragments.set(position, null);

			mCurTransaction.remove(fragment);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			// Hands the menu and visibility hints from the previous primary fragment to the new
			// one, doing nothing when it is unchanged.
			if (fragment != mCurrentPrimaryItem) {
				if (mCurrentPrimaryItem != null) {
					mCurrentPrimaryItem.setMenuVisibility(false);
					mCurrentPrimaryItem.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				mCurrentPrimaryItem = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mCurTransaction != null) {
				// commitAllowingStateLoss avoids an exception when this runs after the host has
				// saved its state. Executing pending transactions right away attaches the
				// fragments' views before the pager checks them.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		/**
		 * The Bundle holds the saved-state array under "states" and each added fragment under "f"
		 * plus its position. The result is null when there is nothing to save or when saving
		 * throws.
		 */
		@Override
		public Parcelable saveState() {
			try {
				Bundle state = null;
				if (mSavedState.size() > 0) {
					state = new Bundle();
					Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
					mSavedState.toArray(fss);
					state.putParcelableArray("states", fss);
				}
				for (int i = 0; i < mFragments.size(); i++) {
					Fragment f = mFragments.get(i);
					if (f != null && f.isAdded()) {
						if (state == null) {
							state = new Bundle();
						}
						String key = "f" + i;
						mFragmentManager.putFragment(state, key, f);
					}
				}
				return state;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			if (state != null) {
				try {
					Bundle bundle = (Bundle) state;
					bundle.setClassLoader(loader);
					Parcelable[] fss = bundle.getParcelableArray("states");
					mSavedState.clear();
					mFragments.clear();
					if (fss != null) {
						for (int i = 0; i < fss.length; i++) {
							mSavedState.add((Fragment.SavedState) fss[i]);
						}
					}
					Iterable<String> keys = bundle.keySet();
					for (String key : keys) {
						if (key.startsWith("f")) {
							// "f3" gives index 3. The "states" key does not start with "f", so it
							// is skipped here.
							int index = Integer.parseInt(key.substring(1));
							Fragment f = mFragmentManager.getFragment(bundle, key);
							if (f != null) {
								while (mFragments.size() <= index) {
									mFragments.add(null);
								}
								f.setMenuVisibility(false);
								mFragments.set(index, f);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabList.get(position);
		}

		@Override
		public int getCount() {
			return tabList != null ? tabList.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			// Passes id 0 when ids has no entry for this position.
			return tabCallBack.initFragment(position, ids != null && ids.size() > position ?  ids.get(position) : 0);

		}
	}

	private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	private TabCallBack tabCallBack;

	/**
	 * The listener goes on the surrounding container, not the returned image, so the whole area is
	 * clickable.
	 */
	public View showRightButton(AntiFastClickListener listener) {
		resetTabView();
		mRlIconCategory.setVisibility(VISIBLE);
		categoryIv.setImageResource(R.drawable.ic_category_expand);
		categoryIv.setBackgroundResource(R.drawable.bg_tab);
		if (listener != null) {
			mRlIconCategory.setOnClickListener(listener);
		}
		return categoryIv;
	}

	public void showRightCover(int resId) {
		categoryIv.setBackgroundResource(resId);
	}

	/**
	 * The value is used as a drawable resource id.
	 */
	public void setTabBackground(int Color) {
		tabContainer.setBackgroundResource(Color);
	}

	/**
	 * Unlike the other overload, only the image is made visible; the container keeps its current
	 * visibility.
	 */
	public View showRightButton(int resId, AntiFastClickListener listener) {
		resetTabView();
		categoryIv.setVisibility(VISIBLE);
		categoryIv.setImageDrawable(this.getResources().getDrawable(resId));
		if (listener != null)
			mRlIconCategory.setOnClickListener(listener);
		return categoryIv;
	}

	public void getRightButtonCallBack(AntiFastClickListener listener) {
		if (listener != null) {
			mRlIconCategory.setOnClickListener(listener);
		}
	}

	private void resetTabView() {
	}

	/**
	 * This and the two methods below forward strip events to the listener from
	 * setOnPageChangeListener, if one is set.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	public void setContentHeight(int contentHeight) {
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, which avoids a needless layout pass.
		if (lp.height != contentHeight) {
			lp.height = contentHeight;
			viewPager.setLayoutParams(lp);
		}
	}



	public Fragment getCurrentFragment() {
		// Null before the first initPageAndSlidingTab; afterwards, the fragment last passed to
		// setPrimaryItem.
		return tabPagerAdapter == null ? null : tabPagerAdapter.mCurrentPrimaryItem;
	}




	/**
	 * For each cached fragment, destroyItem saves its state and queues its removal, then a single
	 * finishUpdate commits them. A null container is safe because destroyItem never reads it; a
	 * non-empty cache implies the adapter exists.
	 */
	public void destroy() {
		if (mFragments == null || mFragments.size() <= 0) {
			return;
		}
		try {

			for (int i = 0; i < mFragments.size(); i++) {
				if (mFragments.get(i) != null) {
					tabPagerAdapter.destroyItem(null, i, mFragments.get(i));
				}
			}
			tabPagerAdapter.finishUpdate(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect only at the next initPageAndSlidingTab or updateTab, which push it to the
	 * strip; the same applies to the setter below.
	 */
	public void setIsSetLastItemPaddingRight(boolean setLastItemPadingtRight) {
		this.isSetLastItemPaddingRight = setLastItemPadingtRight;
	}

	public void setLastItemPaddingRight(float padRight) {
		this.lastItemPaddingRight = padRight;
	}

}

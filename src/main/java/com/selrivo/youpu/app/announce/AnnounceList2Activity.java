/*
 * Lists announcements grouped by category in swipeable tabs. init sets up the nav bar and views
 * and requests up to 50 categories. The response builds one pager page for an "all" tab with
 * category id 0, plus one page per category. Each page is an AnnounceListFragment given its
 * category id as "cid". Tab titles in the adapter and ids in classIds are filled in the same
 * order, so position i in one matches position i in the other. The nav bar handles back and opens
 * AnnounceSearchActivity.
 */
package com.selrivo.youpu.app.announce;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.AnnounceClassData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 公告类别列表
 */
public class AnnounceList2Activity extends MFragmentActivity2 implements MAsyncTask.OnTaskListener {

    private NavBar navBar;
    private DisplayMetrics displayMetrics;
    private ViewPager viewPager;
    private AnnounceList2Activity.TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Category id for each pager position, parallel to TabPagerAdapter's titles; 0 stands for the
     * "all" tab.
     */
    private List<Integer> classIds;

    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page titles. Their count defines getCount, so titles and classIds must be filled
         * together.
         */
        private List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<String> getTitles() {
            return titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // Makes a new fragment for a position, with the category id at the same index in
            // classIds. FragmentPagerAdapter calls this only when it has no fragment for that
            // position yet.
            Fragment frag = new AnnounceListFragment();
            Bundle args = new Bundle();
            args.putInt("cid", classIds.get(position));
            frag.setArguments(args);
            return frag;
        }

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_announcement_list2);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(getString(R.string.app_announcement));
        navBar.setOnClickListener(navClickListener);
        navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.announce_red));
        navBar.setAllTextColor(getResources().getColor(R.color.color_white));
        displayMetrics = getResources().getDisplayMetrics();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        classIds = new ArrayList<>();
        loadClasses();

    }

    /**
     * Asks for the first page of categories, 50 at most, so the tabs show at most 51 entries
     * including "all".
     */
    private void loadClasses() {
        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("page", String.valueOf(1));
        maps.put("count", String.valueOf(50));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.ANNOUNCE, ESNConstants.RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCE_CLASS_LIST, maps, this);
    }

    /**
     * Converts dp and sp values to pixels with the screen's display metrics and truncates them to
     * ints. For example, at density 2.0 the 4dp indicator becomes 8 pixels. The 0dp underline
     * stays 0, which hides it.
     */
    private void styleTabs() {
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
        tabStrip.setIndicatorColor(Color.parseColor("#fd746e"));
        tabStrip.setSelectedTextColor(Color.parseColor("#fd746e"));
        tabStrip.setTextColor(Color.parseColor("#666666"));
        tabStrip.setTabBackground(Color.TRANSPARENT);
    }

    /**
     * Back button leaves the screen; the right nav button opens announcement search.
     */
    private AntiFastClickListener navClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_bt:     //公告搜索
                    Intent intent = new Intent(AnnounceList2Activity.this, AnnounceSearchActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface request, String data) {
        try {
            switch (request) {
                case INVOKE_ANNOUNCE_GET_ANNOUNCE_CLASS_LIST:
                    List<AnnounceClassData> dataList = new ArrayList<AnnounceClassData>();
                    // The response body is expected to be a bare JSON array, and each element
                    // becomes an AnnounceClassData.
                    final JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AnnounceClassData classData = new AnnounceClassData(jsonArray.optJSONObject(i));
                        dataList.add(classData);
                    }

                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                    // The "all" title and id 0 are added first so that position 0 lines up in both
                    // lists. Each category then adds its name and id at the same index.
                    pagerAdapter.getTitles().add(getString(R.string.all));
                    classIds.add(0);
                    for (AnnounceClassData classData : dataList) {
                        pagerAdapter.getTitles().add(classData.getName());
                        classIds.add(classData.getId());
                    }
                    // The tab strip is attached only after the pager has its adapter, so it can
                    // read the page titles. Styling is applied after attaching.
                    viewPager.setAdapter(pagerAdapter);
                    tabStrip.setViewPager(viewPager);
                    styleTabs();
                    tabStrip.setFadeEnabled(true);
                    viewPager.setCurrentItem(0);
                    break;
                default:
                    break;
            }


        } catch (Exception e) {
            Log.d("AnnounceList2", e.toString());
        }

    }
}

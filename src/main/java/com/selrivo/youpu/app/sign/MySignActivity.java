/*
 * Shows the user's own sign-in summary as three swipeable pages (sign age with start date, monthly
 * count, provinces covered) under a row of three tabs. init inflates the pages, keeps references
 * to their text views, wires the pager and tabs to selectTab, and starts one asynchronous request;
 * onPostExecute later fills those text views from the reply. Tab taps only move the pager, and the
 * page-change callback then calls selectTab, so the tab styling and the index text track the
 * current page. The nav bar's right action opens the sign record list.
 */
package com.selrivo.youpu.app.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.MySignInfo;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySignActivity extends MFragmentActivity2 {

    /**
     * The page text view fields below are found once in init from the inflated pages and are
     * written only in onPostExecute. The adapter keeps the same view objects, so these references
     * stay valid while pages are removed and re-added.
     */
    private ViewPager pager;
    private TextView monthSignText;
    private LinearLayout tabsContainer;
    private TextView indexText;
    private TextView ageText;
    private TextView dateText;
    private TextView monthCountText;
    private TextView provinceCountText;
    private TextView provinceText;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_sign_mine);

        pager = (ViewPager) findViewById(R.id.pager);
        tabsContainer = (LinearLayout) findViewById(R.id.tabs_container);
        indexText = (TextView) findViewById(R.id.tv_index);

        // List order is page order: 0 age, 1 monthly count, 2 area. This matches the tab indices
        // used in selectTab and in the click listener.
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        View firstView = inflater.inflate(R.layout.layout_sign_age, null);
        View second = inflater.inflate(R.layout.layout_sign_count, null);
        View third = inflater.inflate(R.layout.layout_sign_area, null);

        ageText = (TextView) firstView.findViewById(R.id.tv_sign_age);
        dateText = (TextView) firstView.findViewById(R.id.tv_date);
        monthCountText = (TextView) second.findViewById(R.id.tv_month_sign_count);
        monthSignText = (TextView) second.findViewById(R.id.tv_month_sign);
        provinceCountText = (TextView) third.findViewById(R.id.tv_province_count);
        provinceText = (TextView) third.findViewById(R.id.tv_province);

        views.add(firstView);
        views.add(second);
        views.add(third);
        SignPagerAdapter adapter = new SignPagerAdapter(views);
        pager.setAdapter(adapter);
        // The page listener is attached only after this, so the initial tab styling and index text
        // have to be applied by hand.
        pager.setCurrentItem(0);
        selectTab(0);

        // Swipes and the setCurrentItem calls from tab clicks both arrive here, which makes
        // selectTab the single place that restyles the tabs.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        // Every child of the tab row shares one listener, and the click handler maps the three tab
        // ids to pages 0 to 2.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setOnClickListener(clickListener);
        }
        loadSignDetail();
    }

    /**
     * Sends an empty parameter map. The reply comes back through onPostExecute, tagged with this
     * same request interface.
     */
    private void loadSignDetail() {
        Map<String, String> params = new HashMap<String, String>();
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SIGN,
                ESNConstants.RequestInterface.INVOK_SIGN_GET_MY_SIGN_DETAIL,
                params, MySignActivity.this);

    }

    /**
     * Pages are the three pre-inflated views. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject compares by identity and destroyItem can remove the view
     * by position.
     */
    private class SignPagerAdapter extends PagerAdapter {
        public List<View> views;

        public SignPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }


    }

    /**
     * Tab cases only change the pager page. Restyling follows from onPageSelected when the page
     * actually changes.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    Intent intent = new Intent(MySignActivity.this, MySignRecordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_sign_age:
                    pager.setCurrentItem(0);
                    break;
                case R.id.tv_sign_count:
                    pager.setCurrentItem(1);
                    break;
                case R.id.tv_sign_area:
                    pager.setCurrentItem(2);
                    break;
            }
        }
    };

    // Enlarges the selected tab and shrinks or hides its neighbours
    @SuppressWarnings("deprecation")
    public void selectTab(int i) {
        // Every child is cast to TextView, and the non-selected styling only handles indices 0 to
        // 2. The selected tab becomes 92x30dp at 18sp. The others become 62x18dp at 12sp, with a
        // 21dp margin on the side facing the selected tab. For i = 0: tab 0 is large, tab 1 sits
        // 21dp to its right, and tab 2 is gone.
        for (int j = 0; j < tabsContainer.getChildCount(); j++) {
            TextView target = (TextView) tabsContainer.getChildAt(j);
            if (i == j) {
                pager.setCurrentItem(j);
                target.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(this, 92), Util.dip2px(this, 30));
                params.gravity = Gravity.CENTER;
                // Both helpers read the freshly created params, whose margins are still 0. So a
                // selected first tab gets an 83dp left margin, a selected last tab gets an 83dp
                // right margin, and the middle tab gets neither.
                params.leftMargin = getLeftMargin(j, params);
                params.rightMargin = getRightMargin(j, params);
                target.setLayoutParams(params);
                target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // For the second of three tabs this yields "2/3".
                String content = (j + 1) + "/" + tabsContainer.getChildCount();
                indexText.setText(content);
            } else {
                // When an edge tab is selected, the tab at the far edge is hidden, so only two
                // tabs show; selecting the middle tab shows all three. A hidden tab keeps its old
                // layout params until a later call shows it again.
                switch (i) {
                    case 0:
                        if (j == 2) {
                            target.setVisibility(View.GONE);
                        } else if (j == 1) {
                            target.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(this, 62), Util.dip2px(this, 18));
                            params.leftMargin = Util.dip2px(this, 21);
                            params.gravity = Gravity.CENTER;
                            target.setLayoutParams(params);
                            target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        }
                        break;
                    case 1:
                        target.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(this, 62), Util.dip2px(this, 18));
                        if (j == 0) {
                            params.rightMargin = Util.dip2px(this, 21);
                        } else if (j == 2) {
                            params.leftMargin = Util.dip2px(this, 21);
                        }
                        params.gravity = Gravity.CENTER;
                        target.setLayoutParams(params);
                        target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 2:
                        if (j == 0) {
                            target.setVisibility(View.GONE);
                        } else if (j == 1) {
                            target.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams paramsTwo = new LinearLayout.LayoutParams(Util.dip2px(this, 62), Util.dip2px(this, 18));
                            paramsTwo.rightMargin = Util.dip2px(this, 21);
                            paramsTwo.gravity = Gravity.CENTER;
                            target.setLayoutParams(paramsTwo);
                            target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        }
                        break;
                }
            }
        }
    }

    private int getRightMargin(int j, LinearLayout.LayoutParams params) {
        return j == 2 ? params.leftMargin + Util.dip2px(this, 83) : 0;
    }

    private int getLeftMargin(int j, LinearLayout.LayoutParams params) {
        return j == 0 ? params.leftMargin + Util.dip2px(this, 83) : 0;
    }

    /**
     * A reply whose error_code is not "0" goes to the shared error display and leaves the texts
     * unchanged. Any exception while parsing or binding, such as a missing data object, is caught
     * and shown as the generic interface error toast.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, String result) {
        try {
            switch (ri) {
                case INVOK_SIGN_GET_MY_SIGN_DETAIL:
                    Jmodel<MySignInfo> jmodel = GsonUtils.getJmodel(result, MySignInfo.class);
                    if ("0".equals(jmodel.getError_code())) {
                        MySignInfo signInfo = jmodel.getData();
                        // String.valueOf makes sure setText receives text. An int passed directly
                        // would select TextView's resource-id overload.
                        ageText.setText(String.valueOf(signInfo.getSign_age()));
                        provinceCountText.setText(String.valueOf(signInfo.getArea_count()));
                        monthCountText.setText(String.valueOf(signInfo.getMonth_sign_count()));
                        dateText.setText(signInfo.getStart_day());
                        // Html.fromHtml renders the font tag, so the monthly count appears in the
                        // highlight colour after the localized tip text.
                        monthSignText.setText(Html.fromHtml(getString(R.string.sign_count_tip) + "<font color=\"#fea638\">" + signInfo.getMonth_sign_count() + "</>次"));
                        // The province count and the percentage are both highlighted. The
                        // percentage is inserted exactly as returned, with no formatting here.
                        provinceText.setText(Html.fromHtml("足迹已遍布<font color=\"#fea638\">" + signInfo.getProvince_count() + "</>个省，覆盖<font color=\"#fea638\">" + signInfo.getProvince_percent() + "</>的中国"));
                    } else {
                        HttpResultUtil.showErrorByTipLevel(MySignActivity.this, jmodel);
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast(MySignActivity.this, getString(R.string.interface_error));
        }
    }

}

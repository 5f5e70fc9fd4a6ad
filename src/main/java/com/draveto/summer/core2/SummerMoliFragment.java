/*
 * Hosts a bottom tab bar with one child fragment per tab, switches between them with the child
 * fragment manager, and loads each tab's start page once. initView builds one child for each entry
 * of SummerRes.navigations, registers it in SummerRes.moliFragmentsMap under the matching sheet's
 * frame id, and picks the start tab from appConfig's sheetTheme.sheetActive. initTabBar adds the
 * bar below the body and shows the start fragment. Its click listener hides the current child and
 * then adds or shows the chosen one. navigations and sheets are read by the same index, so sheets
 * needs at least as many entries as navigations.
 */
package com.draveto.summer.core2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draveto.summer.control.molibar.MLTabbarButton;
import com.draveto.summer.control.molibar.MoliTabBar;
import com.draveto.summer.control.molibar.model.Navigation;
import com.draveto.summer.control.molibar.model.Sheet;
import com.draveto.summer.core.R;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * MOLI页面框架
 */
public class SummerMoliFragment extends SuperSummerFragment {
    /**
     * Sheet type values compared in loadTabUrl: summer and actionBar start pages get the personal
     * url prefix, while link pages are used as written.
     */
    public static final String SHEET_TYPE_SUMMER = "summer";
    public static final String SHEET_TYPE_NATIVE = "native";
    public static final String SHEET_TYPE_LINK = "link";
    public static final String SHEET_TYPE_ACTION_BAR = "actionBar";
    public static final String APP_ASSETS_PATH = "file:///android_asset/www/";

    private LayoutInflater mLayoutInflater;
    private LinearLayout mainLayout;
    private RelativeLayout frame;
    private MoliTabBar tabbarView;
    private ImageView bgImage;
    private List<Navigation> navigations;
    private List<Sheet> sheets;
    private List<SuperSummerFragment> tabFragments;
    private AlphaAnimation mHideAnimation = null;

    /**
     * The visible child fragment and its tab index; the click handler compares taps against
     * mCurrentPosition to ignore the tab already shown.
     */
    private SuperSummerFragment mCurrentFragment;
    private int mCurrentPosition;

    public static SummerMoliFragment newInstance() {
        Bundle args = new Bundle();
        SummerMoliFragment fragment = new SummerMoliFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(getActivity(), mRootView);
    }

    private View initView(Activity activity, FrameLayout webframe) {
        // The first tab is the default unless the config names another.
        int initPosition = 0;
        mLayoutInflater = LayoutInflater.from(activity);
        mainLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.summer_molibar, null);
        frame = (RelativeLayout) mainLayout.findViewById(R.id.rl_ml_body);
        // The frame must lose its old parent before being added to the body, since a view can have
        // only one parent.
        if (webframe.getParent() != null) {
            ((ViewGroup) webframe.getParent()).removeAllViews();
        }
        navigations = SummerRes.navigations;
        sheets = SummerRes.sheets;
        tabFragments = new ArrayList<SuperSummerFragment>();
        SuperSummerFragment fragment;
        for (int i = 0; i < navigations.size(); i++) {
            Navigation nav = SummerRes.navigations.get(i);
            // A navigation of type normal gets a bare SuperSummerFragment; any other type gets a
            // SummerTopBarFragment built from that navigation.
            if (nav.getType().equals("normal")) {
                fragment = SuperSummerFragment.newInstance();
            } else {
                fragment = SummerTopBarFragment.newInstance(nav);
            }
            SummerRes.moliFragmentsMap.put(sheets.get(i).getFrameId(), fragment);
            tabFragments.add(fragment);
        }
        // The base frame is added before bgImage, so the image is drawn on top and covers the
        // frame until loadFinish fades it out.
        frame.addView(webframe, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgImage = new ImageView(activity);
        frame.addView(bgImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (SummerRes.appConfig != null) {
            JSONObject sheetTheme = SummerRes.appConfig.optJSONObject("sheetTheme");
            if (sheetTheme != null) {
                String sheet = sheetTheme.optString("sheetActive");
                if (!TextUtils.isEmpty(sheet)) {
                    // sheetActive is parsed as a decimal string, and an index past the last sheet
                    // is ignored; for example, with 3 sheets a value of 5 leaves the start at 0.
                    int index = Integer.parseInt(sheet);
                    if (index <= (sheets.size() - 1)) {
                        initPosition = index;
                    }
                }
            }
        }

        initTabBar(initPosition);
        // Recording the start tab lets the click listener treat a tap on it as no change.
        mCurrentPosition = initPosition;
        return mainLayout;
    }

    private void initTabBar(int index) {
        // The inherited frameView is hidden, so content comes from the tab fragments.
        if (frameView != null) {
            frameView.setVisibility(View.GONE);
        }
        View barFrame = View.inflate(getActivity(), R.layout.summer_tab_view, null);
        FrameLayout bottomFrame = (FrameLayout) barFrame.findViewById(R.id.rl_tab);
        View viewLine = new View(getActivity());
        viewLine.setBackgroundColor(getResources().getColor(R.color.summer_divider));
        FrameLayout.LayoutParams viewLineP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        viewLineP.gravity = Gravity.TOP;
        tabbarView = new MoliTabBar(getActivity(), SummerRes.appConfig, SummerRes.themeConfig);
        tabbarView.toIndexPage(index);
        // The bar is pinned to the bottom, and its frame is one pixel taller so the 1 px divider
        // at the top fits above it; for a 50 px bar the frame is 51 px.
        FrameLayout.LayoutParams barParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabbarView.getTabbarView().getDefaultHeight());
        barParam.gravity = Gravity.BOTTOM;
        bottomFrame.addView(tabbarView.getTabbarView(), barParam);
        bottomFrame.addView(viewLine, viewLineP);
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabbarView.getTabbarView().getDefaultHeight() + 1);
        lParam.gravity = Gravity.BOTTOM;
        mainLayout.addView(bottomFrame, lParam);
        //初始化选中位置
        if (sheets != null && sheets.size() > 0 && sheets.get(index) != null) {
            if (mCurrentFragment instanceof SummerTopBarFragment) {
                ((SummerTopBarFragment)mCurrentFragment).notifyTopBarChange();
            }
            mCurrentFragment = tabFragments.get(index);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.rl_ml_body, mCurrentFragment, "" + index);
            fragmentTransaction.show(mCurrentFragment);
            mCurrentFragment.setMoliTab(true);
            mCurrentFragment.setMoliFrameId(sheets.get(index).getFrameId());
            fragmentTransaction.commit();
            // commit runs asynchronously, so loadAdress may find no frame view yet and store the
            // address for later instead of loading it.
            loadTabUrl(sheets.get(index), mCurrentFragment);
        }

        tabbarView.setOnTabbarClickListener(new MLTabbarButton.OnTabbarClickListener() {
            @Override
            public void onTabbarClick(int position) {
                Log.d("moli", "position = = " + position);
                if (mCurrentPosition != position) {
                    mCurrentPosition = position;
                    if (sheets != null && sheets.size() > 0 && sheets.get(mCurrentPosition) != null) {
                        Sheet sheet = sheets.get(mCurrentPosition);
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        if (mCurrentFragment != null) {
                            fragmentTransaction.hide(mCurrentFragment);
                        }
                        // A fragment already added is found by its index tag and only shown,
                        // keeping its state; otherwise the prebuilt one from tabFragments is added
                        // and configured.
                        SuperSummerFragment fragment = (SuperSummerFragment) getChildFragmentManager().findFragmentByTag("" + mCurrentPosition);
                        if (fragment == null) {
                            fragment = tabFragments.get(mCurrentPosition);
                        }
                        mCurrentFragment = fragment;
                        if (!fragment.isAdded()) {
                            fragmentTransaction.add(R.id.rl_ml_body, fragment, "" + mCurrentPosition);
                            fragment.setMoliTab(true);
                            fragment.setMoliFrameId(sheets.get(mCurrentPosition).getFrameId());
                        } else {
                            fragmentTransaction.show(fragment);
                        }
                        fragmentTransaction.commit();
                        // loadTabUrl runs on every switch, but loadAdress does nothing once a
                        // page's url-loaded flag is set, so each tab loads its start page once.
                        loadTabUrl(sheet, mCurrentFragment);
                    }
                }
            }
        });
    }

    @Override
    public void loadFinish() {
        // Fades the covering bgImage out over 600 ms once loading finishes.
        setHideAnimation(bgImage, 600);
    }

    private void setHideAnimation(View friendLogo, int duration) {
        // A null view or a negative duration makes this a no-op.
        if (null == friendLogo || duration < 0) {
            return;
        }

        // Cancelling the running fade leaves the shared mHideAnimation field driving a single
        // animation.
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }

        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        //动画停留在结束位置
        mHideAnimation.setFillAfter(true);
        friendLogo.startAnimation(mHideAnimation);
    }


    private void loadTabUrl(Sheet sheet, SuperSummerFragment page) {
        // summer and actionBar start pages are relative and get the personal url prefix; link
        // start pages are loaded as written; other types load nothing here.
        if (sheet.getType().equals(SHEET_TYPE_SUMMER) || sheet.getType().equals(SHEET_TYPE_ACTION_BAR)) {
            String startPageUrl = FileUtils.getPersonalPath(getActivity(), "url") + sheet.getStartPage();
            loadAdress(sheet, startPageUrl, page);
        } else if (sheet.getType().equals(SHEET_TYPE_LINK)) {
            loadAdress(sheet, sheet.getStartPage(), page);
        } else if (sheet.equals(SHEET_TYPE_NATIVE)) {
        }
    }

    private void loadAdress(Sheet sheet, String address, SuperSummerFragment page) {
        // Nothing happens without a start page or once the page has loaded. A page with no frame
        // view keeps the address for later, and otherwise it loads now; either way the page is
        // marked loaded.
        if (!TextUtils.isEmpty(sheet.getStartPage()) && !page.isUrlLoaded()) {
            if (page.getFrameView() == null) {
                page.setMoliTabUrl(address);
            } else {
                page.loadUrl(address);
            }
            page.setUrlLoaded(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Re-sends a shown notification to the current tab, relying on initTabBar having set
     * mCurrentFragment.
     */
    public void reOpen() {
        Log.v("reOpen", "id :" + getTag() + ", url " + getWindowId());
        mCurrentFragment.onHiddenChanged(false);
    }

    /**
     * Forwards badge text for the tab at index; it is ignored until the bar exists.
     */
    public void setTabbarItemBadge(int index, String num) {
        if (tabbarView != null) {
            tabbarView.setTabbarNum(index, num);
        }
    }
}

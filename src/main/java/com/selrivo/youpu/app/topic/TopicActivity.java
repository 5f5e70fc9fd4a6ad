/*
 * Shows a topic home screen: a pull-to-refresh list of topics under a header that holds four
 * category shortcuts and an auto-scrolling banner of recommended topics with radio-button page
 * indicators. init builds the header and the list, then starts both loads. The paged list request
 * comes back through onPostExecute, and a fresh first page triggers another recommended-topic
 * load, whose callback fills topicList and rebuilds the banner through showRecommend. Banner taps
 * map the pager's current item back into topicList, so topicList and the banner pages must be
 * built from the same filtered list. Auto-scroll follows the activity's resume, pause and destroy.
 */
package com.selrivo.youpu.app.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.feed.BannerPagerAdapter;
import com.selrivo.youpu.view.AutoScrollViewPager;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list item click and pull-to-refresh listener, and receives the paged topic
 * response through the inherited onPostExecute because loadTopicPage passes this as the task
 * listener.
 */
public class TopicActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listRefresh;
    private TopicItemAdapter topicAdapter;
    private RelativeLayout recommendLayout;
    private RadioGroup recommendRadioGroup;
    private BannerPagerAdapter bannerAdapter;

    private AutoScrollViewPager recommendPager;

    /**
     * Recommended topics behind the banner, replaced whole by each successful recommended-topic
     * response; the list rows live separately in topicAdapter.
     */
    private List<TopicInfo> topicList = new ArrayList<>();

    /**
     * The selected drawable is tinted with this color once in init; the normal drawable stays
     * untinted.
     */
    private int indicatorColor;
    private Drawable normalIndicatorDrawable;
    private Drawable selectedIndicatorDrawable;

    /**
     * Adds the header to the inner ListView before the adapter is set, because older platform
     * versions reject headers added after setAdapter. Since the header takes the first rows, click
     * positions include it. Both the banner load and the first page load start here.
     */
    @Override protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topic);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setDividerVisibility(View.GONE);
        navBar.setOnClickListener(clickListener);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.list_header_topic, null);
        recommendLayout = (RelativeLayout) headView.findViewById(R.id.item_recommend_layout);
        recommendPager = (AutoScrollViewPager) headView.findViewById(R.id.recommend_viewPager);
        recommendPager.setBorderAnimation(false);
        recommendPager.setInterval(30000);
        recommendRadioGroup = (RadioGroup) headView.findViewById(R.id.recommend_radioGroup);
        headView.findViewById(R.id.ll_subject).setOnClickListener(clickListener);
        headView.findViewById(R.id.ll_topic_hot).setOnClickListener(clickListener);
        headView.findViewById(R.id.ll_topic_new).setOnClickListener(clickListener);
        headView.findViewById(R.id.ll_topic_mine).setOnClickListener(clickListener);
        listRefresh = (PullToRefreshListView) findViewById(R.id.list_refresh);
        listRefresh.getRefreshableView().addHeaderView(headView);
        topicAdapter = new TopicItemAdapter(this);
        listRefresh.setAdapter(topicAdapter);
        listRefresh.setOnItemClickListener(this);
        listRefresh.setOnRefreshListener(this);

        indicatorColor = getResources().getColor(R.color.grey_blue);
        normalIndicatorDrawable = Util.getMDrawable(getResources(), R.drawable.radiobutton_normal);
        selectedIndicatorDrawable = Util.getMDrawable(getResources(), R.drawable.radiobutton_selected);
        // This tinted drawable is shared by every selection change in onPageSelected;
        // addIndicators tints its own copy for the first button.
        selectedIndicatorDrawable.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);

        loadTopics();
        loadTopicPage(0);
    }

    /**
     * Shared by the nav bar, the four header shortcuts and every banner image. A shortcut id sets
     * a type code and title that are forwarded to TopicListActivity as "topic_type" and "title";
     * the back, search and banner branches leave type at -1, so no list screen opens for them.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override public void onValidClick(View v) {
            int type = -1;
            String title = "";
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.nav_right_bt:
                    Intent searchIntent = new Intent(TopicActivity.this, TopicSearchResultActivity.class);
                    startActivity(searchIntent);
                    break;
                case R.id.ll_topic_hot:
                    type = 1;
                    title = getString(R.string.app_topic_hotest);
                    break;
                case R.id.ll_topic_new:
                    type = 2;
                    title = getString(R.string.app_topic_newest);
                    break;
                case R.id.ll_topic_mine:
                    type = 7;
                    title = getString(R.string.app_topic_mine);
                    break;
                case R.id.ll_subject:
                    type = 6;
                    title = getString(R.string.app_topic_subject);
                    break;
                case R.id.topic_logo:
                    if (topicList != null && topicList.size() > 0) {
                        // The current pager item is reduced modulo the topic count, e.g. item 5
                        // with 3 topics opens topicList.get(2). The trailing 1 is the same value
                        // onActivityResult checks as a request code before reloading the banner.
                        TopicInfo recommendInfo = topicList.get(recommendPager.getCurrentItem() % topicList.size());
                        TopicDetailActivity.startTopicDetailForResult(TopicActivity.this,
                                recommendInfo.getId(),
                                recommendInfo.getName(),recommendInfo.getIs_subject() == 1,1);
                    }
                    break;
            }
            if (type != -1) {
                Intent intent = new Intent(TopicActivity.this, TopicListActivity.class);
                intent.putExtra("topic_type", type);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    };


    /**
     * Requests recommended topics with the CACHE_AND_NET policy. A passing status with error_code
     * 0 replaces topicList with the parsed data.topicList and rebuilds the banner. A failed status
     * check, a non-zero or absent error_code (optInt falls back to -1) or a JSON error leaves the
     * current banner as it is.
     */
    private void loadTopics() {
        TopicApi.getInstance()
                .getRecommendTopics(HttpManager.RequestPolicy.CACHE_AND_NET, new RequestCallback() {
                    @Override public void onStart() {
                    }

                    @Override public void onResult(int status, Object result) {
                        // Ends any pull-to-refresh animation before the status check, so a failed
                        // request still stops the spinner.
                        listRefresh.onRefreshComplete();
                        if (!ResultUtil.checkStatus(TopicActivity.this, status)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject((String) result);
                            if (object.optInt("error_code", -1) == 0) {
                                object = object.getJSONObject("data");
                                String topicStr = object.optString("topicList");
                                // showRecommend removes type-40 entries from this same list
                                // object, so afterward topicList matches the banner pages index
                                // for index.
                                topicList = GsonUtils.toObject(topicStr, new TypeToken<List<TopicInfo>>() {
                                }.getType());
                                showRecommend(topicList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the item through the inner ListView's adapter, which wraps topicAdapter and counts
     * header rows, so position needs no header offset; a header row yields null and is ignored.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicInfo topic = (TopicInfo) listRefresh.getRefreshableView().getAdapter().getItem(position);
        if (topic != null) {
            TopicDetailActivity.startTopicDetailForResult(TopicActivity.this, topic.getId(), topic.getName(), topic.getIs_subject() > 0,1);
        }
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadTopicPage(0);
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The number of topics already shown becomes the offset, which loadTopicPage turns into
        // the next page number.
        loadTopicPage(topicAdapter.getCount());
    }

    /**
     * Pages hold 30 topics each and are numbered from 1: page = ceil(offset / 30) + 1, so offset 0
     * gives page 1 and offset 30 gives page 2, while an uneven offset such as 45 rounds up to page
     * 3. The offset is passed into the TaskMessage, and onPostExecute compares msg.what with 0 to
     * choose between replacing and appending.
     */
    private void loadTopicPage(int offset) {
        HashMap<String, String> formMap = new HashMap<>();
        int page = (int) Math.ceil((float) offset / 30) + 1;
        formMap.put("page", String.valueOf(page));
        formMap.put("count", String.valueOf(30));
        formMap.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset, null),
                ESNConstants.InvokeRequestCategory.TOPIC,
                ESNConstants.RequestInterface.INVOKE_TOPIC_GET_MORE_TOPIC, formMap, this);
    }

    /**
     * Ends the refresh animation for every response, then handles only the paged topic request.
     * With error_code "0", a first page replaces the adapter data and also reloads the banner,
     * which is how a pull-down refresh updates the recommendations; later pages are appended. Any
     * other code leaves the list unchanged.
     */
    @Override public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface apiCommand, String result) {
        super.onPostExecute(msg, apiCommand, result);
        listRefresh.onRefreshComplete();
        switch (apiCommand) {
            case INVOKE_TOPIC_GET_MORE_TOPIC:
                Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<List<TopicInfo>>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    List<TopicInfo> data = (List<TopicInfo>) jmodel.getData();
                    if (msg.what == 0) {
                        topicAdapter.setData(data);
                        loadTopics();
                    } else {
                        topicAdapter.addData(data);
                    }
                }
                break;
        }
    }

    /**
     * Row adapter over item_topic; CommonAdapter calls convert once per row with a ViewHolder for
     * that row's views.
     */
    private class TopicItemAdapter extends CommonAdapter<TopicInfo> {

        public TopicItemAdapter(Context context) {
            super(context, R.layout.item_topic);
        }

        @Override public void convert(ViewHolder holder, TopicInfo t, int position) {
            bindItem(holder, t, position);
        }

        /**
         * Wraps the name in # marks, e.g. "music" shows as "#music#". The description view is
         * hidden when the text is null or empty and made visible again otherwise, which matters
         * because rows are recycled. Feed and read counts are formatted by Util.formatCount.
         */
        public void bindItem(ViewHolder holder, TopicInfo info, int position) {
            holder.setImageByUrl(R.id.item_topic_search_icon,
                    info.getLogo(),
                    ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
            holder.setText(R.id.item_topic_search_title, "#" + info.getName() + "#");
            if (!TextUtils.isEmpty(info.getDesc())) {
                holder.getView(R.id.item_topic_search_content).setVisibility(View.VISIBLE);
                holder.setText(R.id.item_topic_search_content, info.getDesc());
            } else {
                holder.getView(R.id.item_topic_search_content).setVisibility(View.GONE);
            }
            holder.setText(R.id.item_topic_search_speech, Util.formatCount(info.getFeed_count()));
            holder.setText(R.id.item_topic_search_read, Util.formatCount(info.getRead_count()));
        }
    }

    /**
     * Indicator index that onPageSelected last marked as selected, stored modulo the topic count.
     */
    private int currentBannerIndex = 1;
    /**
     * True only when the last banner build had two or more pages; onResume restarts auto-scroll
     * only in that case.
     */
    private boolean isMultiBanner;

    /**
     * Filters the list in place, hides the banner block when nothing is left, and otherwise
     * rebuilds the pages, indicators and page listener from scratch. One topic stops auto-scroll
     * and puts the pager in single-page mode; two or more start auto-scroll. The filtering runs
     * before the null check on recommendPager, so topicList is still trimmed after onDestroy has
     * cleared the pager.
     */
    private void showRecommend(final List<TopicInfo> topics) {
        // recommend type 40 entries are not shown in the banner
        Iterator<TopicInfo> iterator = topics != null ? topics.iterator() : null;
        while (iterator != null && iterator.hasNext()) {
            TopicInfo topicInfo = iterator.next();
            int type = topicInfo.getRecommend_type();
            if (type == 40) {
                iterator.remove();
            }
        }
        if (recommendPager == null) {
            return;
        }
        if(topics == null || topics.size() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
        }
        if (topics != null && topics.size() > 0) {
            if (topics.size() == 1) {
                recommendPager.stopAutoScroll();
                recommendPager.setSinglePage(true);
                isMultiBanner = false;
            } else {
                recommendPager.startAutoScroll();
                recommendPager.setSinglePage(false);
                isMultiBanner = true;
            }
            ArrayList<View> images = new ArrayList<>();
            for (int i = 0; i < topics.size(); i++) {
                TopicInfo banner = topics.get(i);
                // Every page gets the same topic_logo id and shared listener, so a tap picks its
                // topic from the pager's current item rather than from the view.
                ImageView imageView = new ImageView(TopicActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setId(R.id.topic_logo);
                imageView.setOnClickListener(clickListener);
                ImageLoader.getInstance().displayImage(banner.getLogo(), imageView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                images.add(imageView);
            }

            bannerAdapter = new BannerPagerAdapter(images);
            recommendPager.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();
            addIndicators(topics);
            recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Pager positions are reduced modulo the topic count before they index the
                // indicators, e.g. position 7 with 3 topics marks indicator 1 and clears indicator
                // 0 as the one before it. The stored index is cleared first, then the new one is
                // marked and saved for the next change.
                @Override public void onPageSelected(int position) {
                    // The listener keeps the filtered list, and an empty list would make the
                    // modulo operations below divide by zero.
                    if (topics.size() == 0) return;
                    RadioButton old = (RadioButton) recommendRadioGroup.getChildAt(currentBannerIndex);
                    if (old != null) {
                        old.setButtonDrawable(normalIndicatorDrawable);
                    }
                    RadioButton current = (RadioButton) recommendRadioGroup.getChildAt(position % topics.size());
                    if (current != null) {
                        current.setButtonDrawable(selectedIndicatorDrawable);
                    }
                    if (position > 0) {
                        RadioButton last = (RadioButton) recommendRadioGroup.getChildAt((position - 1) % topics.size());
                        if (last != null) {
                            last.setButtonDrawable(normalIndicatorDrawable);
                        }
                    }
                    currentBannerIndex = position % topics.size();
                }

                @Override public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Replaces all radio buttons with one per topic, each with a left margin of margin_8. The
     * first starts selected with its own tinted drawable and the rest get fresh normal drawables,
     * so the shared drawables from init take over only after the first page change.
     */
    private void addIndicators(List<TopicInfo> topics) {
        recommendRadioGroup.removeAllViews();
        for (int i = 0; i < topics.size(); i++) {
            RadioButton button = new RadioButton(this);
            if (i == 0) {
                Drawable drawable = Util.getMDrawable(getResources(), R.drawable.radiobutton_selected);
                drawable.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
                button.setButtonDrawable(drawable);
            } else {
                button.setButtonDrawable(Util.getMDrawable(getResources(), R.drawable.radiobutton_normal));
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_8);
            button.setLayoutParams(layoutParams);
            recommendRadioGroup.addView(button);
        }
    }

    /**
     * Only an OK result for request code 1 reloads the recommended topics; any other code or
     * result is ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadTopics();
                    break;
            }
        }
    }

    /**
     * Restarts auto-scroll only for a multi-page banner, matching showRecommend, so a single page
     * stays still.
     */
    @Override protected void onResume() {
        super.onResume();
        if (isMultiBanner) {
            if (recommendPager != null)
                recommendPager.startAutoScroll();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (recommendPager != null)
            recommendPager.stopAutoScroll();
    }

    /**
     * Stops auto-scroll and drops the pager before the base teardown; showRecommend returns early
     * once the field is null, so a late recommended-topic response does not rebuild the banner.
     */
    @Override public void onDestroy() {
        if (recommendPager != null) {
            recommendPager.stopAutoScroll();
            recommendPager = null;
        }
        super.onDestroy();
    }

}

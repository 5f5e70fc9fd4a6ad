/*
 * Shows up to two pinned feed items as one header view, each text prefixed by a coloured tag.
 * setFeeds hides the whole view for a null or empty list and otherwise fills one or two lines from
 * the first items. computeNewFlags marks an item with "[新]" in red unless its id appears in a list
 * cached under the current qz id and user id; found items get "[顶]" in amber.
 */
package com.selrivo.youpu.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

public class TopMergeView extends LinearLayout {

    private TextView firstContent, secondContent;
    private ImageView topIcon;
    /**
     * Starts empty, so the setFeeds call in initViews hides the view until real data arrives.
     */
    private List<BaseJob> feeds = new ArrayList<>();

    public TopMergeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.feed_top_merge_view, this);
        firstContent = findViewById(R.id.top_content1);
        secondContent = findViewById(R.id.top_content2);
        topIcon = findViewById(R.id.feed_top_icon);

        setFeeds(feeds);
    }

    public void setFeeds(List<BaseJob> feed) {
        if (feed == null || feed.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.feeds = feed;

        boolean[] showNew = computeNewFlags(feed);

        // Items after the second are never shown.
        if (feed.size() == 1) {
            firstContent.setVisibility(VISIBLE);
            secondContent.setVisibility(GONE);
            firstContent.setText(buildTopText(feed.get(0), showNew[0]));
        } else {
            firstContent.setVisibility(VISIBLE);
            secondContent.setVisibility(VISIBLE);
            firstContent.setText(buildTopText(feed.get(0), showNew[0]));
            secondContent.setText(buildTopText(feed.get(1), showNew[1]));
        }
    }

    private SpannableStringBuilder buildTopText(BaseJob baseJob, boolean showNew) {
        String content = IMHelper.getFeedContent(baseJob);
        String newContent = showNew ? "[新]" : "[顶]";
        int color = showNew ? Color.parseColor("#FF5E5E") : Color.parseColor("#FEC107");

        // Null content is replaced by an empty string before parsing, so the tag still shows.
        CharSequence builder = ContentParser.getInstance().parsorContent(content == null ? "" : content,
                getContext(), true, null, null, null);
        // The styled tag is followed by the parsed content, so spans added by ContentParser
        // are kept.
        SpannableStringBuilder result = YMStringUtils.initStyle(newContent, newContent, color);
        result.append(" ").append(builder);
        return result;
    }

    private boolean[] computeNewFlags(List<BaseJob> feed) {
        boolean[] showNew = new boolean[feed.size()];

        List<BaseJob> saveObject = null;
        try {
            // The cache key joins the prefix, the qz id and the user id with no separator. Any
            // failure while reading or casting leaves saveObject null, and then every item stays
            // flagged new.
            saveObject = (List<BaseJob>) CacheUtil.newInstance(getContext()).getAsObject("show_merge_feed_data" + UserInfoManager.getInstance().getQzId() + UserInfoManager.getInstance().getMuserId());
        } catch (Exception e) {
        }

        // Defaults to new, so an empty or missing cache flags every item.
        for (int i = 0; i < showNew.length; i++) {
            showNew[i] = true;
        }

        if (saveObject != null && saveObject.size() > 0) {
            for (int i = 0; i < feed.size(); i++) {
                BaseJob data = feed.get(i);
                for (BaseJob jobData : saveObject) {
                    // Matches on getId alone, Vote items included. Example: cached ids 5 and 9
                    // with feed ids 9 and 12 give the flags false and true.
                    if (data.getId() == jobData.getId()) {
                        showNew[i] = false;
                        break;
                    }
                }
            }
        }


        return showNew;
    }

}

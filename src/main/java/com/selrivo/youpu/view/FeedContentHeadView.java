/*
 * Shows the header of one feed item (avatar, name, relative time, group range, pinned marker, and
 * send state) and handles the actions a user can take on that feed. It inflates feed_content_head
 * into itself, and bindFeed copies a FeedData into the child views. Clicks from its own views and
 * from the bottom action sheet built by OperationDialog all go to one dispatcher,
 * contentClickListener, which switches on the view id. That dispatcher reads feedData before
 * anything else, so a feed must be bound before any click arrives. The dialog's authorization
 * callback fills authorizeInfo, and openHonourPage later reads it.
 */
package com.selrivo.youpu.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.youpu.AppResources;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.GroupNameResolver;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.feed.FeedAdapter.FeedClickListener;
import com.selrivo.youpu.feed.FeedAdapter.FeedTopListener;
import com.selrivo.youpu.feed.FeedAdapter.ScrollCallback;
import com.selrivo.youpu.map.MapShowActivity;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.DeleteFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.interfaces.CommonResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.jobs.AsyncAddJobCallback;
import com.galnovex.chaoke.base.esn.jobs.PostFeedOrMemailJob;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.activity.PubAccountInfoActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FeedContentHeadView extends RelativeLayout implements OnItemClickListener {
    /**
     * Replaced on every bindFeed call. Every click case and every async callback reads this field
     * when it runs, not when it was created, so each one acts on whatever feed is bound at that
     * moment.
     */
    private FeedData feedData;
    private ImageView avatarView;
    private ImageView moreView;
    private TextView nameView, timeView, sendingView, resendView, draftDeleteView, rangeView, deletedContentView;
    private Context context;
    /**
     * Mode 0 looks up the sending, resend and draft-delete views and drives them from the feed
     * status. Mode 1 makes feed_content_tv clickable. initViews and bindFeed read it, and setMode
     * changes it and rebuilds the views.
     */
    private int mode;
    private FeedClickListener feedClickListener;
    private AvatarManager avatarManager;
    /**
     * A new dialog is created on each tap of the more button. The dialog_* cases call
     * dismissDialog on it, which needs those buttons to come from the dialog this field holds.
     */
    private OperationDialog operationDialog;
    /**
     * Both can be absent from the layout; bindFeed only touches them when neither is null.
     */
    private View topTextView, topIndicator;
    private View topIconView;
    /**
     * When set, it takes over the pin action completely, so this view makes no set-top API call of
     * its own.
     */
    private FeedTopListener feedTopListener;

    public void setOnFeedTopListener(FeedTopListener feedTopListener) {
        this.feedTopListener = feedTopListener;
    }

    /**
     * Builds the view in code with an explicit mode, then inflates and wires the children right
     * away.
     */
    public FeedContentHeadView(Context context, int mode) {
        super(context);
        this.mode = mode;
        initViews(context);
    }

    public FeedContentHeadView(Context context, int mode, boolean isNotifyFeed) {
        super(context);
        this.mode = mode;
        initViews(context);
    }

    /**
     * Constructor used by XML inflation. The mode comes from the first attribute of the
     * FeedContentView styleable and defaults to 0. The finally block recycles the typed array even
     * if initViews throws.
     */
    public FeedContentHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                AppResources.Styleable.FeedContentView, 0, 0);
        try {
            this.mode = typedArray.getInteger(0, 0);
            initViews(context);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this view and
     * the findViewById calls below search this view. The avatar corner radius is the avatar_width
     * dimension. Most listeners are attached only when the view exists, because a layout may leave
     * it out. In mode 0, the resend and draft-delete views are dereferenced without a check.
     */
    private void initViews(Context context) {
        this.context = context;
        avatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
        LayoutInflater.from(context).inflate(R.layout.feed_content_head, this,
                true);
        // Only in mode 1 does a tap on the content text open the detail through the listener.
        if (mode == 1) {
            findViewById(R.id.feed_content_tv).setOnClickListener(contentClickListener);
        }
        topTextView = findViewById(R.id.top_tv);
        topIndicator = findViewById(R.id.top_indicator);
        avatarView = (ImageView) findViewById(R.id.avatar);
        if (avatarView != null)
            avatarView.setOnClickListener(contentClickListener);
        nameView = (TextView) findViewById(R.id.name);
        moreView = (ImageView) findViewById(R.id.more_operation);
        if (moreView != null)
            moreView.setOnClickListener(contentClickListener);
        topIconView = findViewById(R.id.iv_top);
        timeView = (TextView) findViewById(R.id.feed_time_tv);
        rangeView = (TextView) findViewById(R.id.tv_feed_range);
        // These three views are looked up only in mode 0. bindFeed uses them only under the same
        // mode check.
        if (mode == 0) {
            sendingView = (TextView) findViewById(R.id.tv_feed_sending);
            resendView = (TextView) findViewById(R.id.tv_feed_resend);
            draftDeleteView = (TextView) findViewById(R.id.tv_feed_draft_del);
            resendView.setOnClickListener(contentClickListener);
            draftDeleteView.setOnClickListener(contentClickListener);
        }
        deletedContentView = (TextView) findViewById(R.id.feed_del_content_tv);
    }

    public void setOnFeedClickedListener(FeedClickListener feedClickListener) {
        this.feedClickListener = feedClickListener;
    }

    /**
     * A single dispatcher for the header's own views and for every button in OperationDialog,
     * which receives this listener. Each case reads feedData and reports through feedClickListener
     * when that listener is set.
     */
    private OnClickListener contentClickListener = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // Only resend and draft delete get past this check while the status is non-zero. For
            // example, on a feed with status 2, tapping the avatar shows feed_not_publish_success
            // and stops, while tapping resend goes on to the switch.
            if (v.getId() != R.id.tv_feed_resend && v.getId() != R.id.tv_feed_draft_del && feedData.getStatus() != 0) {
                ToastUtil.showToast(context, R.string.feed_not_publish_success);
                return;
            }
            switch (v.getId()) {
                case R.id.feed_content_tv:
                    // An id of -1 marks a deleted feed. bindFeed uses the same value to show the
                    // deleted placeholder.
                    if (feedData.getId() == -1) {
                        ToastUtil.showToast(context, context.getString(R.string.feed_is_deleted));
                    } else {
                        if (feedClickListener != null)
                            feedClickListener.onJobDetailClicked(feedData);
                    }
                    break;
                case R.id.feed_child_fl:
                    // The same deleted check, applied to the embedded shared feed before its
                    // detail opens.
                    if (feedData.getSFeed() != null && feedData.getSFeed().getId() == -1) {
                        ToastUtil.showToast(context, context.getString(R.string.feed_is_deleted));
                    } else {
                        if (feedClickListener != null)
                            feedClickListener.onJobDetailClicked(feedData.getSFeed());
                    }
                    break;
                case R.id.avatar:
                    // An author id of -1 opens the "spaceassistant" public account page instead of
                    // a member profile.
                    if (feedData.getMuid() == -1) {
                        PubAccountInfoActivity.start(getContext(), "spaceassistant");
                    } else {
                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                        intent.putExtra("member_id", feedData.getMuid());
                        // CLEAR_TOP means that if UserInfoActivity is already in the task, the
                        // activities above it are closed instead of stacking a second copy.
                        // startIfAllowed decides whether the profile actually opens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UserInfoActivity.startIfAllowed(context, intent);
                    }
                    break;
                case R.id.more_operation:
                    // This listener is passed in, so taps on the sheet's buttons come back into
                    // this same switch.
                    operationDialog = new OperationDialog(context, this);
                    operationDialog.showDialog();
                    break;
                case R.id.choose_address:
                    if (feedData.getSignGps() != null) {
                        MapShowActivity.start(context, feedData.getSignGps().getLat(), feedData.getSignGps().getLon(),
                                feedData.getSignGps().getAddress(), 0);
                    }
                    break;

                case R.id.dialog_cancel:
                    operationDialog.dismissDialog();
                    break;
                // Starts the async code request first and then dismisses the sheet. The page URL
                // comes from authorizeInfo, which the dialog's callback set when it made this
                // option visible.
                case R.id.dialog_honour:
                    openHonourPage();
                    operationDialog.dismissDialog();
                    break;
                // Closes the sheet, then asks for confirmation. Only the OK button calls
                // deleteFeed, which makes the server request.
                case R.id.dialog_delete:
                    operationDialog.dismissDialog();
                    new CustomDialog.Builder(getContext())
                            .setMessage(R.string.feed_delete_title)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteFeed();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show();
                    break;
                // Builds an ACTION_SEND intent aimed directly at ShareActivity, with the custom
                // type "share". It carries the content, a "from" label using the current qz name,
                // a title with the author's name, the first image path when the feed has at least
                // one image, and a link and id built from the feed id.
                case R.id.dialog_share:
                    operationDialog.dismissDialog();
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(context, ShareActivity.class);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("share");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, feedData.getContent());
                    shareIntent.putExtra("extra_from_name", context.getString(R.string.feed_from) + UserInfoManager.getInstance().getQzName());
                    shareIntent.putExtra(Intent.EXTRA_TITLE,
                            String.format(getContext().getString(R.string.feed_content_view_share), feedData.getUname()));
                    if (feedData.getFiles() != null && feedData.getFiles().getImage() != null && feedData.getFiles().getImage().size() > 0) {
                        shareIntent.putExtra("EXTRA_IMG", feedData.getFiles().getImage().get(0).getFilepath());
                    }
                    shareIntent.putExtra("EXTRA_URL", "esn://app.example/feedDetail?id=" + feedData.getId());
                    shareIntent.putExtra("extra_from_id", String.valueOf(feedData.getId()));
                    context.startActivity(shareIntent);
                    break;
                // Pinning either goes to feedTopListener, or calls the set-top API. The API path
                // runs only when feedClickListener exists, because the topicId parameter comes
                // from its getFeedType; with neither listener set, the tap only dismisses the
                // sheet.
                case R.id.dialog_top:
                    operationDialog.dismissDialog();
                    if (feedTopListener != null) {
                        feedTopListener.onTopChanged(feedData);
                    } else {
                        Map<String, String> topParams = new HashMap<String, String>();
                        topParams.put("fid", String.valueOf(feedData.getId()));
                        if (feedClickListener != null) {
                            topParams.put("topicId", String.valueOf(feedClickListener.getFeedType()));
                            MAsyncTask.invokeApi(InvokeRequestCategory.AGGREGATION, RequestInterface.INVOKE_FEED_SET_TOP, topParams, new OnTaskListener() {

                                @Override
                                public void onPreExecute(TaskMessage msg, RequestInterface type) {

                                }

                                @Override
                                public void onPostExecute(TaskMessage msg, RequestInterface type, String response) {
                                    // On error_code "0", the top flag flips: a pinned feed gets 0
                                    // and an unpinned one gets 1. Then onJobHidden tells the list.
                                    // Any other code shows the server's error_description in a
                                    // toast.
                                    Jmodel jmodel = GsonUtils.getJmodel(response, null);
                                    if (jmodel.getError_code().equals("0")) {
                                        feedData.setTop(feedData.isTop() ? 0 : 1);
                                        if (feedClickListener != null)
                                            feedClickListener.onJobHidden(feedData);
                                    } else {
                                        ToastUtil.showToast(context, jmodel.getError_description());
                                    }
                                }
                            });
                        }
                    }
                    break;
                // Asks for the opposite of the current state: status 0 when already a favorite, 1
                // otherwise. The local state changes only after the server reports success.
                case R.id.dialog_fav:
                    operationDialog.dismissDialog();
                    Map<String, String> favParams = new HashMap<String, String>();
                    favParams.put("fid", String.valueOf(feedData.getId()));
                    favParams.put("status", String.valueOf(feedData.isFav() ? 0 : 1));
                    MAsyncTask.invokeApi(InvokeRequestCategory.FEED, RequestInterface.INVOKE_FEED_FAVORITE, favParams, new OnTaskListener() {

                        @Override
                        public void onPreExecute(TaskMessage msg, RequestInterface type) {

                        }

                        @Override
                        public void onPostExecute(TaskMessage msg, RequestInterface type, String response) {
                            try {
                                JSONObject jobj = new JSONObject(response);
                                // optInt falls back to -1, so a response with no error_code counts
                                // as a failure and leaves the favorite state unchanged without any
                                // message.
                                int errorCode = jobj.optInt("error_code", -1);
                                if (errorCode == 0) {
                                    boolean isFav = feedData.isFav();
                                    // Keeps the counter in step without a reload. For example,
                                    // favNum 5 with isFav true becomes 4 and isFav false; 5 with
                                    // isFav false becomes 6 and isFav true.
                                    int favNum = feedData.getFavNum();
                                    if (isFav) {
                                        feedData.setFavNum(--favNum);
                                    } else {
                                        feedData.setFavNum(++favNum);
                                    }
                                    feedData.setIsFav(!isFav);
                                    if (feedClickListener != null)
                                        feedClickListener.onFavToggled(feedData);
                                }
                            } catch (JSONException e) {
                                //ignore
                            }
                        }
                    });
                    break;
                // Copies the headline when it is not empty, otherwise the full content. ClipData
                // needs API 11, hence the version check. The confirmation toast appears only when
                // the context is an MFragmentActivity.
                case R.id.dialog_copy:
                    operationDialog.dismissDialog();
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", TextUtils.isEmpty(feedData.getHeadLineContent()) ? feedData.getContent() : feedData.getHeadLineContent());
                        cmb.setPrimaryClip(clip);
                        if (getContext() instanceof MFragmentActivity) {
                            new CustomToast(getContext()).show(getContext().getString(R.string.feed_copy_success), 0);
                        }
                    }
                    break;
                // Only status 2 leads to a resend. Any other status shows a "sending, please wait"
                // toast instead.
                case R.id.tv_feed_resend:
                    // 重新发送
                    if (feedData.getStatus() == 2) {
                        String ukey = feedData.getuKey();
                        Draft draft = DraftInfo.getDraftByUkey(ukey);
                        // The draft state is set to 0 before the connectivity check. When offline,
                        // it goes back to 1 and a FailedFeedOrMemailEvent is posted so the list
                        // shows the item as failed again.
                        DraftInfo.updateDraftByUkey(ukey, 0);
                        if (!NetWorkUtils.isConnectivity(getContext())) {
                            DraftInfo.updateDraftByUkey(ukey, 1);
                            EventBus.getDefault().post(
                                    new FailedFeedOrMemailEvent(ukey, draft.getType(), draft.getId()));// 调整界面
                            return;
                        }
                        // Queues a PostFeedOrMemailJob in the background built from the stored
                        // draft: its type, a group name derived from that type, uuid, id, URL and
                        // params. The callback is keyed by the draft id.
                        AsyncAddJobCallback callback = new AsyncAddJobCallback(draft.getId());
                        String strParams = draft.getUrl();
                        JobManagerWrapper.getInstance().getJobManager()
                                .addJobInBackground(new PostFeedOrMemailJob(draft.getType(), Draft.getJobGroupName(draft.getType()),
                                        draft.getUuid(), draft.getId(), strParams, draft.getParams(), 0), callback);
                    } else {
                        ToastUtil.showToast(getContext(), "正在发送，请稍后...");
                    }
                    break;
                // After confirmation, removes only local data: the feed row and the draft by uKey.
                // It then posts a DeleteFeedOrMemailEvent and calls onJobDeleted. No server
                // request is made, because the feed was never published.
                case R.id.tv_feed_draft_del:
                    new CustomDialog.Builder(getContext())
                            .setMessage(R.string.feed_delete_title)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 1 删除数据库 2 删除draft 3 发事件更新动态列表Item
                                    FeedInfo.deleteFeedLocal(feedData.getuKey());
                                    DraftInfo.removeDraftByUkey(feedData.getuKey());
                                    EventBus.getDefault().post(
                                            new DeleteFeedOrMemailEvent(feedData.getuKey(), 1, feedData
                                                    .getId()));// 调整界面
                                    if (feedClickListener != null)
                                        feedClickListener.onJobDeleted(feedData);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show();
                    break;
                // When the feed embeds a shared feed that has been deleted (id -1), sharing is
                // blocked with a toast. In every other case the share goes to the listener.
                case R.id.feed_share_count_tv:
                    if (feedData.getSFeed() != null) {
                        if (feedData.getSFeed().getId() == -1) {
                            ToastUtil.showToast(context, context.getString(R.string.feed_is_deleted));
                        } else {
                            if (feedClickListener != null)
                                feedClickListener.onShareClicked(feedData);
                        }
                    } else {
                        if (feedClickListener != null)
                            feedClickListener.onShareClicked(feedData);
                    }
                    break;
                case R.id.feed_reply_count_tv:
                    if (feedClickListener != null)
                        feedClickListener.onReplyClicked(feedData, null);
                    break;
            }

        }
    };

    /**
     * The empty body means item clicks from any adapter view this is registered with have no
     * effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Removes every child and inflates again for the new mode. Nothing is rebound, so the caller
     * has to call bindFeed again to fill the new views.
     */
    public void setMode(int mode) {
        this.mode = mode;
        removeAllViews();
        initViews(getContext());
    }

    /**
     * Binds with list position 0 and no scroll callback, for use outside a scrolling list.
     */
    public void setFeed(FeedData feed) {
        bindFeed(feed, 0, null);
    }

    /**
     * The feed is stored even when it is null; a null feed then returns and leaves the views as
     * they were. A deleted feed (id -1) hides the author, time and range, shows the placeholder,
     * and returns before the pin and send states are touched.
     */
    public void bindFeed(FeedData feed, int listViewPos, ScrollCallback scrollCallback) {
        this.feedData = feed;
        if (feed == null)
            return;

        if (feed.getId() == -1) {
            if (avatarView != null)
                avatarView.setVisibility(GONE);
            if (nameView != null)
                nameView.setVisibility(GONE);
            if (timeView != null)
                timeView.setVisibility(GONE);
            if (rangeView != null)
                rangeView.setVisibility(GONE);
            if (deletedContentView != null)
                deletedContentView.setVisibility(VISIBLE);
            return;
        } else {
            if (deletedContentView != null)
                deletedContentView.setVisibility(GONE);
        }

        // The pinned banner shows only when the feed is pinned and the listener reports
        // isShowFooter. With no listener, a pinned feed shows no banner.
        if (topTextView != null && topIndicator != null) {
            if (feedData.isTop()) {
                if (feedClickListener != null && feedClickListener.isShowFooter()) {
                    topTextView.setVisibility(VISIBLE);
                    topIndicator.setVisibility(VISIBLE);
                } else {
                    topTextView.setVisibility(GONE);
                    topIndicator.setVisibility(GONE);
                }
            } else {
                topTextView.setVisibility(GONE);
                topIndicator.setVisibility(GONE);
            }
        }

        // The pin icon is updated only while the listener reports isShowTopJobs; otherwise its
        // visibility is left as it was.
        if (feedClickListener != null && feedClickListener.isShowTopJobs()) {
            if (topIconView != null) {
                if (feedData.isTop()) {
                    topIconView.setVisibility(VISIBLE);
                } else {
                    topIconView.setVisibility(GONE);
                }
            }
        }

        // These views are set back to VISIBLE because an earlier bind of a deleted feed may have
        // hidden them on this same view.
        if (avatarView != null) {
            avatarView.setVisibility(VISIBLE);
            avatarManager.loadAvatar(feed.getUname(), feed.getAvatar(), avatarView);
        }
        if (nameView != null) {
            nameView.setVisibility(VISIBLE);
            nameView.setText(feed.getUname());
        }
        if (timeView != null) {
            timeView.setVisibility(VISIBLE);
            timeView.setText(RelativeDateFormat.format(feed.getCreated()));
        }
        // The range row shows only when the group name is not empty. When gid is above 0, the
        // stored name is used directly. Otherwise GroupNameResolver fills in gname asynchronously,
        // and the callback sets whatever name feedData holds when it finishes.
        if (rangeView != null) {
            if (!TextUtils.isEmpty(feedData.getGname())) {
                rangeView.setVisibility(VISIBLE);
                if (feedData.getGid() > 0) {
                    rangeView.setText(feedData.getGname());
                } else {
                    GroupNameResolver.getInstance().resolveGroupName(feedData, new CommonResultCallback() {

                        @Override
                        public void onSuccess() {
                            rangeView.setText(feedData.getGname());
                        }
                    });
                }
            } else {
                rangeView.setVisibility(GONE);
            }
        }
        // In mode 0, status 1 hides the time and range and shows the sending label. Status 2 hides
        // them and shows resend and delete. Any other status hides all three state views but
        // leaves the time and range as bound above.
        if (mode == 0) {
            if (feed.getStatus() == 1) { // 正在发送
                if (timeView != null) {
                    timeView.setVisibility(GONE);
                }
                rangeView.setVisibility(GONE);
                sendingView.setVisibility(VISIBLE);
                draftDeleteView.setVisibility(GONE);
                resendView.setVisibility(GONE);
            } else if (feed.getStatus() == 2) { // 发送失败
                if (timeView != null) {
                    timeView.setVisibility(GONE);
                }
                rangeView.setVisibility(GONE);
                sendingView.setVisibility(GONE);
                draftDeleteView.setVisibility(VISIBLE);
                resendView.setVisibility(VISIBLE);
            } else {
                sendingView.setVisibility(GONE);
                draftDeleteView.setVisibility(GONE);
                resendView.setVisibility(GONE);
            }
        }
    }

    /**
     * A full-width bottom action sheet with wrap-content height and the action_sheet theme and
     * animation. As an inner class, it reads the outer feedData and listeners when its content is
     * built, and every button goes to the listener passed in.
     */
    class OperationDialog extends DialogAdapter {
        private View.OnClickListener clickListener;

        public OperationDialog(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            // The sheet is inflated fresh each time, so the text and visibility set below start
            // from the layout defaults.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feed_operation, null);
            TextView topView = (TextView) contentView.findViewById(R.id.dialog_top);
            topView.setOnClickListener(clickListener);
            TextView favView = (TextView) contentView.findViewById(R.id.dialog_fav);
            favView.setOnClickListener(clickListener);
            contentView.findViewById(R.id.dialog_copy).setOnClickListener(clickListener);
            TextView deleteView = (TextView) contentView.findViewById(R.id.dialog_delete);
            final TextView honour = (TextView) contentView.findViewById(R.id.dialog_honour);

            deleteView.setOnClickListener(clickListener);
            contentView.findViewById(R.id.dialog_share).setOnClickListener(clickListener);
            contentView.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);
            // The share option is hidden unless getGpub returns true for the feed.
            if (!feedData.getGpub()) {
                contentView.findViewById(R.id.dialog_share).setVisibility(GONE);
            }

            // Fetches the HONOR_COIN authorization asynchronously. When ResultUtil accepts the
            // result, it caches the unit under "honour_tip" plus the qz id and stores the info in
            // the outer authorizeInfo. The honour option is shown only when hasPower is true and
            // the feed's author is not the current user. Exceptions are swallowed, so a failed
            // call leaves the option at its layout default.
            UserInfoApiManager.getAppAuthorizeInfo(context, ESNConstants.HONOR_COIN, false, new ResultCallback() {
                @Override
                public void onResult(int status, Object data) {
                    handleAuthorizeResult(status, (AppAuthorizeData) data);
                }

                public void handleAuthorizeResult(int status, AppAuthorizeData respVo) {
                    try {
                        if (ResultUtil.checkStatusAndResponse(getContext(), status, respVo, true)) {
                            try {
                                CacheUtil.newInstance(getContext()).put(
                                        "honour_tip" + UserInfoManager.getInstance().getQzId(),
                                        respVo.getData().getUnit());
                            } catch (Exception e) {
                            }

                            authorizeInfo = respVo.getData();
                            if ((authorizeInfo != null && authorizeInfo.getHasPower()) && (feedData.getMuid() != UserInfoManager.getInstance().getMuserId())) {
                                // 授权成功
                                honour.setVisibility(VISIBLE);
                                honour.setOnClickListener(clickListener);
                            } else {
                                honour.setVisibility(GONE);
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            });

            // The pin option appears only when the listener reports isShowActions. Its label
            // changes to the cancel text when the feed is already pinned.
            if (feedClickListener != null && feedClickListener.isShowActions()) {
                topView.setVisibility(VISIBLE);
                if (feedData.isTop()) {
                    topView.setText(R.string.feed_cancel_top);
                }
            }
            // The label changes to "cancel favorite" when the feed is already a favorite.
            if (feedData.isFav()) {
                favView.setText(R.string.feed_cancel_fav);
            }
            // Delete is shown to admins of the feed's parsed qz_id and to the feed's own author.
            if (QzCacheManager.getInstance().isQzAdmin(
                    JUMPHelper.safeParseInt(feedData.getQz_id())) || UserInfoManager.getInstance().getMuserId() == feedData.getMuid()) {
                deleteView.setVisibility(VISIBLE);
            }

            return contentView;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }
    }

    /**
     * Sends the delete request by feed id. On error_code 0, it removes the local record with the
     * same id and calls onJobDeleted. Any other code shows the server's error_description in a
     * toast. A response that fails to parse as JSON is ignored.
     */
    private void deleteFeed() {
        Map<String, String> delParams = new HashMap<String, String>();
        delParams.put("fid", feedData.getId() + "");
        MAsyncTask.invokeApi(InvokeRequestCategory.FEED, RequestInterface.INVOKE_FEED_DELETE_FEED, delParams, new OnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage msg, RequestInterface type) {

            }

            @Override
            public void onPostExecute(TaskMessage msg, RequestInterface type, String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int errorCode = jobj.optInt("error_code", -1);
                    if (errorCode == 0) {
                        FeedInfo.deleteFeed(feedData.getId());
                        if (feedClickListener != null)
                            feedClickListener.onJobDeleted(feedData);
                    } else {
                        String error_description = jobj.optString("error_description");
                        Toast.makeText(getContext(), error_description, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    //ignore
                }
            }
        });
    }

    /**
     * Null until the dialog's authorization callback succeeds. openHonourPage reads it to get the
     * send_user URL.
     */
    private AppAuthorizeData.AppAuthorizeInfo authorizeInfo;

    /**
     * Requests a code for the feed's qz_id. Both the success and error paths post to the main
     * looper before touching the UI.
     */
    private void openHonourPage() {
        ESNApiHandler.getInstacne().getCode(feedData.getQz_id(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object obj) {
                handleToken((YYEsnTokenResult) obj);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }

            @Override
            public void onError(int errorCode, final String errorMsg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        com.galnovex.sns.im.util.common.ToastUtil.showShort(getContext(), errorMsg);
                    }
                });
            }

            // Builds the target from authorizeInfo's send_user URL and adds toid (the author id),
            // code (empty when the result has no data) and qzId. It then opens the result in the
            // web browser helper.
            public void handleToken(final YYEsnTokenResult result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String url = authorizeInfo.getSend_user();
                        Map<String, String> param = new HashMap<>();
                        param.put("toid", feedData.getMuid() + "");
                        param.put("code", result.getData() != null ? result.getData().getCode() : "");
                        param.put("qzId", feedData.getQz_id());
                        RedirectHelper.startWebBrowser(context, UrlUtils.plusExtendUrlParam(url, param), false);
                    }
                });
            }
        });

    }
}

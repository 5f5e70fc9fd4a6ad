/*
 * Renders one feed item as a RelativeLayout whose layout and behaviour depend on a mode fixed when
 * views are built: PARENT_MODE inflates the full item with send-status controls, and CHILD_MODE
 * inflates the compact layout used for a reposted original. setFeed copies a FeedData into the
 * header, text, attachments, address and like, share and reply counters. For a repost it builds or
 * reuses a nested CHILD_MODE instance and recurses into it. One shared click listener dispatches
 * on view id for every tappable view, including the entries of the bottom action sheet built by
 * the inner dialog class, and most handlers send an MAsyncTask request and change the FeedData in
 * place when the reply carries error_code 0. Handlers read the feed field at click time, and some
 * capture it before their request so a later rebinding does not redirect the result.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.youpu.R;
import com.selrivo.youpu.AppResources;
import com.selrivo.youpu.app.topic.TopicDetailActivity;
import com.selrivo.youpu.feed.FeedAdapter;
import com.selrivo.youpu.feed.FeedMarker;
import com.selrivo.youpu.cache2.GroupNameResolver;
import com.selrivo.youpu.map.MapShowActivity;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.DeleteFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.interfaces.CommonResultCallback;
import com.galnovex.chaoke.base.esn.jobs.AsyncAddJobCallback;
import com.galnovex.chaoke.base.esn.jobs.PostFeedOrMemailJob;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.view.ExpandableTextView;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MakerRespBean;
import com.galnovex.sns.im.activity.PubAccountInfoActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态内容视图：mode 为 0 时作为父项展示，为 1 时作为被转发的子项展示
 */
@SuppressLint("NewApi")
public class FeedContentView extends RelativeLayout implements AdapterView.OnItemClickListener {
    /**
     * Assigned in initViews and used by the click handlers for toasts, string lookups and starting
     * activities.
     */
    private Context         context;
    /**
     * When true, setFeed fills the range label with the feed's short circle name (getQzShortName)
     * instead of its group name; it takes effect on the next setFeed call.
     */
    private boolean         showQzName;
    /**
     * Loaded from the feed_client_type string array each time initViews runs.
     */
    private String[]        clientTypes;
    /**
     * Mode values read by initViews: 0 inflates R.layout.feed_content and 1 inflates
     * R.layout.feed_child_content.
     */
    public static final int PARENT_MODE = 0;
    public static final int CHILD_MODE  = 1;
    /**
     * Current mode; changing it after construction needs setMode so the layout is inflated again.
     */
    private int             mode;
    /**
     * When true, initViews makes the option bar and its divider visible; when false their
     * visibility stays as the layout defines it. The XML constructor defaults it to true, the
     * two-argument constructor leaves it false.
     */
    private boolean         showOptions;

    /**
     * Only stores the flag; the range label is redrawn on the next setFeed call.
     */
    public void setShowQzName(boolean showQzName) {
        this.showQzName = showQzName;
    }

    /**
     * Feed bound by the last setFeed call; null before the first call or after setFeed(null), in
     * which case every click is ignored.
     */
    private FeedData                        feed;
    /**
     * Nested CHILD_MODE view that shows the original of a repost; created lazily by setFeed,
     * reused for later feeds, and dropped by setMode.
     */
    private FeedContentView                 childView;

    /**
     * Pinned label, shown only when the feed is pinned and the listener reports isShowFooter; null
     * when the inflated layout lacks R.id.top_tv.
     */
    private View                            topView;
    private View                            topIndicator;
    /**
     * Container for the feed marker stamp; shown with stampText only while the feed's marker text
     * is non-empty.
     */
    private View                            stampContainer;
    private ImageView                       avatarView;
    /**
     * Overlay drawn over the avatar when AvatarPlusImgCache holds an image URL for the author's
     * id.
     */
    private ImageView                       avatarMaskView;
    private TextView                        nameView;
    /**
     * Pin icon whose visibility setFeed changes only when the listener reports isShowTopJobs.
     */
    private View                            topIcon;
    private TextView                        timeView;
    private TextView                        rangeView;
    /**
     * Send-status views are looked up only in PARENT_MODE, so they stay null in CHILD_MODE and
     * setFeed touches them only in PARENT_MODE.
     */
    private TextView                        sendingView;
    private TextView                        resendView;
    private TextView                        draftDeleteView;
    /**
     * Main text; setFeed hides it when the assembled content is empty or a single space.
     */
    private ExpandableTextView              contentView;
    /**
     * Placeholder shown instead of the content when the feed counts as deleted.
     */
    private TextView                        deletedContentView;
    private ContentWithMutliAttachmentView  attachmentView;
    private TextViewPlus                    addressView;
    /**
     * Holds childView for a reposted feed; tapping it opens the original's detail.
     */
    private RelativeLayout                  childContainer;
    private TextView                        likeCountView;
    private ImageView                       likeIconView;
    /**
     * Receives clicks, counters and refresh requests; setFeed copies it into a newly created
     * childView, so set it before the first setFeed.
     */
    private FeedAdapter.FeedClickListener   feedEventListener;
    private LinearLayout                    likeContainer;
    private TextView                        shareCountView;
    private TextView                        replyCountView;
    private ImageView moreOperationView;
    /**
     * Single listener shared by every clickable view and, through FeedOperationDialog, by every
     * action-sheet entry; it dispatches on the clicked view's id.
     */
    private final View.OnClickListener      clickListener = new View.OnClickListener() {

                                                              @Override
                                                              public void onClick(View view) {
                                                                  // Clicks on a view with no bound feed do nothing.
                                                                  if (feed == null) {
                                                                      return;
                                                                  }
                                                                  // Resend and draft delete act on feeds that are not
                                                                  // yet published, so only they skip the status check
                                                                  // below.
                                                                  if (view.getId() != R.id.tv_feed_resend
                                                                          && view.getId() != R.id.tv_feed_draft_del) {
                                                                      // Any status other than 0 blocks every other action
                                                                      // with a toast; for example a feed with status 1
                                                                      // cannot be liked, shared or opened.
                                                                      if (feed.getStatus() != 0) {
                                                                          ToastUtil.showToast(context,
                                                                                  context.getString(R.string.feed_no_pub_success));
                                                                          return;
                                                                      }
                                                                  }
                                                                  switch (view.getId()) {
                                                                      // A new action sheet is built on every tap and kept
                                                                      // in operationDialog so the entry cases below can
                                                                      // dismiss it.
                                                                      case R.id.more_operation:
                                                                          operationDialog = new FeedOperationDialog(context, this);
                                                                          operationDialog.showDialog();
                                                                          break;
                                                                      // Opens the honour page built by openCodeLink, then
                                                                      // closes the sheet.
                                                                      case R.id.dialog_honour:// 荣誉勋章
                                                                          openCodeLink();
                                                                          operationDialog.dismissDialog();
                                                                          break;
                                                                      case R.id.avatar://头像 点击进用户详情
                                                                          // An author id of -1 opens the public-account page
                                                                          // for "spaceassistant" instead of a user profile.
                                                                          if (feed.getMuid() == -1) {
                                                                              // 空间助理
                                                                              PubAccountInfoActivity.start(getContext(), "spaceassistant");
                                                                          } else {
                                                                              // Profile intent carries the author id as
                                                                              // "member_id" with FLAG_ACTIVITY_CLEAR_TOP;
                                                                              // startIfAllowed decides whether it is actually
                                                                              // launched.
                                                                              Intent intent = new Intent(getContext(),
                                                                                      UserInfoActivity.class);
                                                                              intent.putExtra("member_id", feed.getMuid());
                                                                              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                              UserInfoActivity.startIfAllowed(context, intent);
                                                                          }
                                                                          break;
                                                                      case R.id.choose_address://地址
                                                                          // Only a feed with sign-in GPS data opens the map,
                                                                          // passing its latitude, longitude and address.
                                                                          if (feed.getSignGps() != null) {
                                                                              MapShowActivity.start(context, feed.getSignGps().getLat(),
                                                                                      feed.getSignGps().getLon(), feed.getSignGps().getAddress(), 0);
                                                                          }
                                                                          break;
                                                                      // The sheet closes first, then a confirmation dialog
                                                                      // runs deleteFeed on OK; the cancel button has no
                                                                      // listener and only closes the dialog.
                                                                      case R.id.dialog_delete:
                                                                          operationDialog.dismissDialog();
                                                                          new CustomDialog.Builder(getContext()).setMessage(R.string.feed_delete_title)
                                                                                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                      public void onClick(DialogInterface dialog, int which) {
                                                                                          deleteFeed();
                                                                                      }
                                                                                  }).setNegativeButton(android.R.string.cancel, null).create().show();
                                                                          break;
                                                                      // Builds an explicit ACTION_SEND intent aimed at
                                                                      // ShareActivity with type "share", carrying the
                                                                      // content, sender label, title, first image, deep
                                                                      // link and feed id.
                                                                      case R.id.dialog_share://转发
                                                                          operationDialog.dismissDialog();
                                                                          Intent intent = new Intent();
                                                                          intent.setClass(context,
                                                                                  ShareActivity.class);
                                                                          intent.setAction(Intent.ACTION_SEND);
                                                                          intent.setType("share");
                                                                          intent.putExtra(Intent.EXTRA_TEXT, feed.getContent());
                                                                          intent.putExtra("extra_from_name",
                                                                                  "来自" + feed.getQzShortName());
                                                                          intent.putExtra(Intent.EXTRA_TITLE, String.format(
                                                                                  getContext().getString(R.string.feed_content_view_share),
                                                                                  feed.getUname()));
                                                                          // Only the first image's path is passed, and only
                                                                          // when the image list exists and is non-empty.
                                                                          if (feed.getFiles() != null && feed.getFiles().getImage() != null
                                                                                  && feed.getFiles().getImage().size() > 0) {
                                                                              intent.putExtra("EXTRA_IMG",
                                                                                      feed.getFiles().getImage().get(0).getFilepath());
                                                                          }
                                                                          // Deep link ends with the feed id, for example id 42
                                                                          // gives a URL ending in "?id=42".
                                                                          intent.putExtra("EXTRA_URL", "esn://app.example/feedDetail?id=" + feed.getId());
                                                                          intent.putExtra("extra_from_id",
                                                                                  String.valueOf(feed.getId()));
                                                                          context.startActivity(intent);
                                                                          break;
                                                                      case R.id.dialog_copy://复制
                                                                          operationDialog.dismissDialog();
                                                                          // On API levels below 11 nothing is copied and no
                                                                          // toast is shown.
                                                                          if (Build.VERSION.SDK_INT >= 11) {
                                                                              // The copied text is the headline when it is
                                                                              // non-empty, otherwise the text currently displayed,
                                                                              // which in CHILD_MODE includes the author prefix
                                                                              // added by setFeed.
                                                                              ClipboardManager cmb = (ClipboardManager)getContext()
                                                                                      .getSystemService(Context.CLIPBOARD_SERVICE);
                                                                              // 将文本内容放到系统剪贴板里。
                                                                              cmb.setPrimaryClip(ClipData.newPlainText(
                                                                                      "simple text",
                                                                                      TextUtils.isEmpty(feed.getHeadLineContent()) ? contentView.getText() : feed.getHeadLineContent()));
                                                                              // The copy toast is shown only when the view lives
                                                                              // inside an MFragmentActivity.
                                                                              if (getContext() instanceof MFragmentActivity) {
                                                                                  CustomToast toast = new CustomToast(getContext());
                                                                                  toast.show(context.getString(R.string.feed_copy_success),
                                                                                          Toast.LENGTH_SHORT);
                                                                              }
                                                                          }
                                                                          break;
                                                                      case R.id.dialog_fav:
                                                                          operationDialog.dismissDialog();
                                                                          // Favourite toggle: "status" is 0 when the feed is
                                                                          // already a favourite (remove) and 1 otherwise
                                                                          // (add).
                                                                          Map<String,String > map = new HashMap<>();
                                                                          map.put("fid", String.valueOf(feed.getId()));
                                                                          map.put("status",String.valueOf(feed.isFav()?0:1));
                                                                          MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED, ESNConstants.RequestInterface.INVOKE_FEED_FAVORITE, map, new MAsyncTask.OnTaskListener() {
                                                                              @Override
                                                                              public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {

                                                                              }

                                                                              @Override
                                                                              public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, String jsonStr) {
                                                                                  try {

                                                                                      JSONObject  obj = new JSONObject(jsonStr);
                                                                                      // A missing error_code reads as -1 and leaves the
                                                                                      // feed unchanged; unparsable replies are swallowed
                                                                                      // by the catch.
                                                                                      if (obj.optInt("error_code", -1) == 0) {
                                                                                          // Toggles the count and flag together: a favourite
                                                                                          // with favNum 5 becomes favNum 4 and not a
                                                                                          // favourite, a non-favourite with 5 becomes 6 and a
                                                                                          // favourite.
                                                                                          boolean isFav =feed.isFav();
                                                                                          int favNum = feed.getFavNum();
                                                                                          if (isFav) {
                                                                                              feed.setFavNum(--favNum);
                                                                                          } else {
                                                                                              feed.setFavNum(++favNum);
                                                                                          }
                                                                                          feed.setIsFav(!isFav);
                                                                                          // Counter views are not redrawn here; the listener
                                                                                          // is told so it can refresh the item.
                                                                                          if (feedEventListener != null) {
                                                                                              feedEventListener.onFavToggled(feed);
                                                                                          }
                                                                                      }
                                                                                  } catch (JSONException e) {
                                                                                  }
                                                                              }
                                                                          });
                                                                          break;
                                                                      case R.id.dialog_mark://印记
                                                                          operationDialog.dismissDialog();
                                                                          // Marker toggle: the second argument is 1 when the
                                                                          // feed already carries a marker (remove) and 0 when
                                                                          // it has none (add).
                                                                          FeedMarker.getInstance().markFeed(feed.getId(), !TextUtils.isEmpty(feed.getFeedMarker()) ? 1 : 0, new YYIMSimpleCallBack() {
                                                                              @Override
                                                                              public void onSuccess(Object data) {
                                                                                  // The callback result is cast to MakerRespBean; a
                                                                                  // null result or missing data yields an empty marker
                                                                                  // text below.
                                                                                  MakerRespBean respBean = (MakerRespBean)data;
                                                                                  super.onSuccess(respBean);
                                                                                  String markText = "";
                                                                                  // With no current marker the response's marker text
                                                                                  // is stored; with a marker present it is cleared.
                                                                                  if (TextUtils.isEmpty(feed.getFeedMarker())) {
                                                                                      markText = (respBean != null && respBean.getData() != null && !TextUtils.isEmpty(respBean.getData().getFeedMarkerText())) ? respBean.getData().getFeedMarkerText() : "";
                                                                                      feed.setFeedMarker(markText);
                                                                                  } else {
                                                                                      feed.setFeedMarker("");
                                                                                  }
                                                                                  // The new marker text is written to the local feed
                                                                                  // store so cached lists show it too.
                                                                                  FeedInfo.updateFeedMarker(feed.getId(),feed.getFeedMarker());
                                                                                  // Redraws the stamp with the same rule as setFeed,
                                                                                  // so the change shows without rebinding.
                                                                                  if (!TextUtils.isEmpty(feed.getFeedMarker()) && stampContainer != null) {
                                                                                      stampContainer.setVisibility(View.VISIBLE);
                                                                                      stampText.setText(feed.getFeedMarker());
                                                                                  } else if (stampContainer != null) {
                                                                                      stampContainer.setVisibility(View.GONE);
                                                                                  }
                                                                              }
                                                                          });
                                                                          break;
                                                                      case R.id.dialog_top:
                                                                          operationDialog.dismissDialog();
                                                                          // A registered FeedTopListener takes over pinning
                                                                          // entirely and no request is sent here.
                                                                          if (topListener != null) {
                                                                              topListener.onTopChanged(feed);
                                                                          } else {
                                                                              Map<String, String> params = new HashMap<String, String>();
                                                                              params.put("fid", String.valueOf(feed.getId()));
                                                                              // Without a FeedClickListener no request is made,
                                                                              // since the topicId parameter comes from its
                                                                              // getFeedType.
                                                                              if (feedEventListener != null) {
                                                                                  params.put("topicId", String.valueOf(feedEventListener.getFeedType()));
                                                                                  MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AGGREGATION, ESNConstants.RequestInterface.INVOKE_FEED_SET_TOP, params, new MAsyncTask.OnTaskListener() {

                                                                                      @Override
                                                                                      public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface m) {
                                                                                      }

                                                                                      @Override
                                                                                      public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface m, String result) {
                                                                                          // A result whose error_code is "0" flips the pin
                                                                                          // flag, 1 to 0 or 0 to 1, and asks the listener to
                                                                                          // refresh; anything else shows the server's error
                                                                                          // description.
                                                                                          Jmodel model = GsonUtils.getJmodel(result, null);
                                                                                          if (model.getError_code().equals("0")) {
                                                                                              feed.setTop(feed.isTop() ? 0 : 1);
                                                                                              if (feedEventListener != null) {
                                                                                                  feedEventListener.onJobHidden(feed);
                                                                                              }
                                                                                          } else {
                                                                                              ToastUtil.showToast(context, model.getError_description());
                                                                                          }

                                                                                      }
                                                                                  });
                                                                              }
                                                                          }
                                                                          break;
                                                                      case R.id.dialog_cancel:
                                                                          operationDialog.dismissDialog();
                                                                          break;
                                                                      // The listener hears about the tap before the like
                                                                      // request is sent, independent of its outcome.
                                                                      case R.id.feed_like_container://点赞
                                                                          if (feedEventListener != null) {
                                                                              feedEventListener.onPraiseClicked(feed);
                                                                          }
                                                                          Map<String,String > map1 = new HashMap<>();
                                                                          map1.put("fid", String.valueOf(feed.getId()));
                                                                          // "status" is 0 when the feed is already liked
                                                                          // (unlike) and 1 otherwise (like).
                                                                          map1.put("status", String.valueOf(feed.isLike() ? 0 : 1));
                                                                          // The feed is captured now so the response updates
                                                                          // the object that was tapped even if this view is
                                                                          // rebound to another feed first.
                                                                          final FeedData liked = feed;
                                                                          MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED, ESNConstants.RequestInterface.INVOKE_FEED_LIKE, map1, new MAsyncTask.OnTaskListener() {
                                                                              @Override
                                                                              public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {

                                                                              }

                                                                              @Override
                                                                              public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, String jsonStr) {
                                                                                  try {
                                                                                      JSONObject obj = new JSONObject(jsonStr);

                                                                                      if (obj.optInt("error_code", -1) == 0) {
                                                                                          // Toggles count and flag together: a liked feed with
                                                                                          // 3 likes becomes 2 and unliked, an unliked feed
                                                                                          // with 3 becomes 4 and liked.
                                                                                          boolean isLike = liked.isLike();
                                                                                          int num;
                                                                                          num = liked.getLikeNum();
                                                                                          if (isLike) {
                                                                                              liked.setLikeNum(--num);
                                                                                          } else {
                                                                                              liked.setLikeNum(++num);
                                                                                          }
                                                                                          liked.setIsLike(!isLike);
                                                                                          // Counters are redrawn only when the view still
                                                                                          // shows the tapped feed, so a recycled view never
                                                                                          // shows another item's like state.
                                                                                          if (liked == feed) {
                                                                                          // A count of zero or below shows the plain "like"
                                                                                          // label instead of a number.
                                                                                          if (feed.getLikeNum() <= 0) {
                                                                                              likeCountView.setText(getResources().getString(R.string.like));
                                                                                          } else {
                                                                                              likeCountView.setText(String.valueOf(feed.getLikeNum()));
                                                                                          }
                                                                                          // Liked feeds get the selected text colour and
                                                                                          // highlighted icon; others get the default colour
                                                                                          // and plain icon.
                                                                                          if (feed.isLike()) {
                                                                                              likeCountView.setTextColor(getResources().getColor(R.color.main_tab_text_selected));
                                                                                              likeIconView.setImageResource(R.drawable.feed_like_highlight);
                                                                                          } else {
                                                                                              likeCountView.setTextColor(getResources().getColor(R.color.segment_title));
                                                                                              likeIconView.setImageResource(R.drawable.feed_like);
                                                                                          }
                                                                                          }
                                                                                          // The like flag and count are stored locally for the
                                                                                          // captured feed whether or not it is still
                                                                                          // displayed.
                                                                                          FeedInfo.updateLikeNum(liked.getId(), liked.getLike(), liked.getLikeNum());
                                                                                      } else {
                                                                                          // A non-zero error_code shows the server's
                                                                                          // error_description as a toast and leaves the feed
                                                                                          // unchanged.
                                                                                          ToastUtil.showToast(getContext(), obj.optString("error_description"));
                                                                                      }
                                                                                  } catch (JSONException e) {

                                                                                  }
                                                                              }
                                                                          });
                                                                          break;
                                                                      case R.id.feed_reply_count_tv://回复
                                                                          if (feedEventListener != null) {
                                                                              // The second argument is null when replying to the
                                                                              // feed itself.
                                                                              feedEventListener.onReplyClicked(feed, null);
                                                                          }
                                                                          break;
                                                                      case R.id.feed_share_count_tv://转发
                                                                          // An original with id -1 or 0 counts as deleted, so
                                                                          // sharing is refused with a toast.
                                                                          if (feed.getSFeed() != null && (feed.getSFeed().getId() == -1 || feed.getSFeed().getId() == 0)) {
                                                                              ToastUtil.showToast(context, context.getString(R.string.feed_is_deleted));
                                                                              return;
                                                                          }
                                                                          if (feedEventListener != null) {
                                                                              feedEventListener.onShareClicked(feed);
                                                                          }
                                                                          break;
                                                                      case R.id.feed_child_fl:
                                                                          // Tapping the original of a repost opens its detail
                                                                          // unless it has id -1 or 0.
                                                                          if (feed.getSFeed() != null && (feed.getSFeed().getId() == -1 || feed.getSFeed().getId() == 0)) {
                                                                              ToastUtil.showToast(context, context.getString(R.string.feed_is_deleted));
                                                                              return;
                                                                          }
                                                                          if (feedEventListener != null) {
                                                                              feedEventListener.onJobDetailClicked(feed.getSFeed());
                                                                          }
                                                                          break;
                                                                      case R.id.feed_content_tv:
                                                                          // Only wired in CHILD_MODE by initViews; a feed with
                                                                          // id -1 is refused as deleted.
                                                                          if (feed.getId() == -1) {
                                                                              ToastUtil.showToast(context, context.getString(R.string.feed_is_deleted));
                                                                              return;
                                                                          }
                                                                          if (feedEventListener != null) {
                                                                              feedEventListener.onJobDetailClicked(feed);
                                                                          }
                                                                          break;
                                                                      case R.id.tv_feed_resend:
                                                                          // Resend works only for status 2; any other status
                                                                          // shows a "please wait" toast.
                                                                          if (feed.getStatus() == 2) {
                                                                              final String ukey = feed.getuKey();
                                                                              // The draft row is updated with 0 before the draft
                                                                              // is checked, and reset to 1 with a
                                                                              // FailedFeedOrMemailEvent when there is no network,
                                                                              // so a missing network never starts a job.
                                                                              Draft draft = DraftInfo.getDraftByUkey(ukey);
                                                                              DraftInfo.updateDraftByUkey(ukey, 0);
                                                                              if (draft != null) {
                                                                                  if (!NetWorkUtils.isConnectivity(getContext())) {
                                                                                      DraftInfo.updateDraftByUkey(ukey, 1);
                                                                                      EventBus.getDefault().post(new FailedFeedOrMemailEvent(ukey, draft.getType(), draft.getId()));
                                                                                      return;
                                                                                  }
                                                                                  // The post job is queued in the background with a
                                                                                  // callback keyed by the draft id, reusing the
                                                                                  // draft's type, job group, uuid, URL and parameters.
                                                                                  AsyncAddJobCallback data = new AsyncAddJobCallback(draft.getId());
                                                                                  String url = draft.getUrl();
                                                                                  JobManagerWrapper.getInstance().getJobManager().addJobInBackground(new PostFeedOrMemailJob(draft.getType(), Draft.getJobGroupName(draft.getType()), draft.getUuid(), draft.getId(), url, draft.getParams(), 0), data);
                                                                              }
                                                                          } else {
                                                                              ToastUtil.showToast(getContext(), context.getString(R.string.feed_sendding_wait));
                                                                          }
                                                                          break;
                                                                      case R.id.tv_feed_draft_del:
                                                                          // After confirmation the feed and its draft are
                                                                          // removed locally by ukey, a DeleteFeedOrMemailEvent
                                                                          // with type 1 is posted, and the listener is told;
                                                                          // no server request is made.
                                                                          new CustomDialog.Builder(
                                                                                  getContext()).setMessage(R.string.feed_delete_title)
                                                                                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                      public void onClick(DialogInterface dialog, int which) {
                                                                                          FeedInfo.deleteFeedLocal(feed.getuKey());
                                                                                          DraftInfo.removeDraftByUkey(feed.getuKey());
                                                                                          EventBus.getDefault().post(
                                                                                                  new DeleteFeedOrMemailEvent(feed.getuKey(), 1, feed.getId()));
                                                                                          if (feedEventListener != null) {
                                                                                              feedEventListener.onJobDeleted(feed);
                                                                                          }
                                                                                      }
                                                                                  }).setNegativeButton(android.R.string.cancel, null).create().show();
                                                                          break;
                                                                  }
                                                              }
                                                          };
    /**
     * Text inside stampContainer; set together with its visibility.
     */
    private TextView                        stampText;

    /**
     * When set, the pin entry of the action sheet calls this listener instead of sending the pin
     * request.
     */
    public void setOnFeedTopListener(FeedAdapter.FeedTopListener topListener) {
        this.topListener = topListener;
    }

    private FeedAdapter.FeedTopListener topListener;
    /**
     * Last action sheet opened by the more-operation button; set only there.
     */
    private FeedOperationDialog         operationDialog;
    /**
     * Built in initViews with a corner radius taken from the avatar_width dimension.
     */
    private AvatarManager               avatarLoader;
    /**
     * Headline block shown only when the feed has headline content.
     */
    private FeedHeadLineView            headLineView;
    /**
     * Holds the send_user URL that openCodeLink extends with query parameters.
     */
    private AppAuthorizeData.AppAuthorizeInfo authorizeInfo;

    /**
     * Code-built view; showOptions stays false, so the option bar keeps the layout's visibility.
     */
    public FeedContentView(Context context, int mode) {
        super(context);
        this.mode = mode;
        initViews(context);
    }

    public FeedContentView(Context context, int mode, boolean showOptions) {
        super(context);
        this.mode = mode;
        this.showOptions = showOptions;
        initViews(context);
    }

    /**
     * XML constructor reads attribute 0 as the mode (default 0) and attribute 1 as showOptions
     * (default true) before inflating.
     */
    public FeedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                AppResources.Styleable.FeedContentView, 0, 0);
        try {
            mode = a.getInteger(0, 0);
            showOptions = a.getBoolean(1, true);
            initViews(context);
        } finally {
            // Recycled in finally so the TypedArray is released even when initViews throws.
            a.recycle();
        }
    }

    /**
     * Looks both ids up on each call, so the current layout must contain option_container and
     * option_divider_header.
     */
    public void setOptionsHidden(boolean hidden) {
        if (!hidden) {
            findViewById(R.id.option_container).setVisibility(View.VISIBLE);
            findViewById(R.id.option_divider_header).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.option_container).setVisibility(View.GONE);
            findViewById(R.id.option_divider_header).setVisibility(View.GONE);
        }
    }

    /**
     * Must run after mode and showOptions are set, since both decide which layout is inflated and
     * which views are wired; it only builds views and never draws a feed.
     */
    private void initViews(Context context) {
        this.context = context;
        // Radius is the avatar_width dimension truncated to whole pixels.
        avatarLoader = new AvatarBuild(context)
                .setAvatarRadius((int)context.getResources().getDimension(R.dimen.avatar_width)).build();
        clientTypes = context.getResources().getStringArray(R.array.feed_client_type);
        // Inflates straight into this view with attachToRoot true, so the layout root becomes a
        // child of this RelativeLayout.
        if (mode == PARENT_MODE) {
            LayoutInflater.from(context).inflate(R.layout.feed_content, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.feed_child_content, this, true);
        }
        // Only the child layout's content is tappable for opening the detail; in PARENT_MODE the
        // content text gets no click listener here.
        if (mode == CHILD_MODE) {
            findViewById(R.id.feed_content_tv).setOnClickListener(clickListener);
        }
        stampContainer = findViewById(R.id.stamp_container);
        stampText = (TextView) findViewById(R.id.stamp_text);
        topView = findViewById(R.id.top_tv);
        topIndicator = findViewById(R.id.top_indicator);
        avatarView = (ImageView)findViewById(R.id.avatar);
        avatarMaskView = (ImageView) findViewById(R.id.avatar_mask);
        // Optional views are null-checked because the parent and child layouts do not share every
        // id.
        if (avatarView != null) {
            avatarView.setOnClickListener(clickListener);
        }
        nameView = (TextView)findViewById(R.id.name);

        moreOperationView = (ImageView)findViewById(R.id.more_operation);
        if (moreOperationView!=null){
            moreOperationView.setOnClickListener(clickListener);
        }
        topIcon=findViewById(R.id.iv_top);

        timeView = (TextView)findViewById(R.id.feed_time_tv);
        rangeView = (TextView)findViewById(R.id.tv_feed_range);
        if (mode == PARENT_MODE) {
            // Parent-only views get listeners without null checks, so feed_content must contain
            // all three ids.
            sendingView = (TextView)findViewById(R.id.tv_feed_sending);
            resendView = (TextView)findViewById(R.id.tv_feed_resend);
            draftDeleteView = (TextView)findViewById(R.id.tv_feed_draft_del);
            resendView.setOnClickListener(clickListener);
            draftDeleteView.setOnClickListener(clickListener);
        }

        deletedContentView = (TextView)findViewById(R.id.feed_del_content_tv);
        contentView = (ExpandableTextView)findViewById(R.id.feed_content_tv);
        attachmentView = (ContentWithMutliAttachmentView)findViewById(R.id.content_with_attachment);
        headLineView = (FeedHeadLineView)findViewById(R.id.headline);

        // 被转发的原动态容器
        childContainer = (RelativeLayout)findViewById(R.id.feed_child_fl);
        if (childContainer!=null){
            childContainer.setOnClickListener(clickListener);
        }

        // Wired without a null check, so both layouts must contain choose_address.
        addressView = (TextViewPlus)findViewById(R.id.choose_address);
        addressView.setOnClickListener(clickListener);
        // 点赞分享回复部分
        if (showOptions) {
            // Forces the option bar visible when showOptions is true; false leaves it as inflated.
            findViewById(R.id.option_container).setVisibility(View.VISIBLE);
            findViewById(R.id.option_divider_header).setVisibility(View.VISIBLE);
        }
        shareCountView = (TextView)findViewById(R.id.feed_share_count_tv);
        if (shareCountView!=null){
            shareCountView.setOnClickListener(clickListener);
        }

        likeContainer = (LinearLayout)findViewById(R.id.feed_like_container);
        if (likeContainer!=null){
            likeContainer.setOnClickListener(clickListener);
        }
        likeIconView = (ImageView)findViewById(R.id.feed_like_iv);
        likeCountView = (TextView)findViewById(R.id.feed_like_count_tv);
        replyCountView = (TextView)findViewById(R.id.feed_reply_count_tv);
        if (replyCountView!=null){
            replyCountView.setOnClickListener(clickListener);
        }
    }

    /**
     * Also copied into childView when setFeed first creates it; a later call does not reach an
     * existing childView.
     */
    public void setOnFeedClickedListener(FeedAdapter.FeedClickListener listener) {
        this.feedEventListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 设置视图的显示模式
     * 
     * @param mode 0 作为父节点, 1 作为子节点
     */
    public void setMode(int mode) {
        // Drops every inflated view and the nested child, then inflates the layout for the new
        // mode; the feed is not redrawn, so call setFeed afterwards.
        this.mode = mode;
        removeAllViews();
        childView = null;
        initViews(getContext());
    }

    public void setFeed(FeedData feed) {
        // Binds at position 0 with no scroll callback, so collapsing the text does not scroll the
        // list.
        setFeed(feed, 0, null);
    }

    /**
     * 根据 feed 内容刷新视图
     */
    public void setFeed(final FeedData feed, final int position, final
    FeedAdapter.ScrollCallback scrollCallback) {
        // Stored before the null check, so setFeed(null) clears the bound feed but leaves the
        // widgets showing the previous one.
        this.feed = feed;
        if (this.feed == null) {
            return;
        }
        //印记
        if (!TextUtils.isEmpty(feed.getFeedMarker()) && stampContainer != null) {
            // Stamp shown only for a non-empty marker text.
            stampContainer.setVisibility(View.VISIBLE);
            stampText.setText(feed.getFeedMarker());
        } else if (stampContainer != null) {
            stampContainer.setVisibility(View.GONE);
        }

        // Deleted placeholder rule: id -1, or both id and author id at most 0; for example id 0
        // and author 0 shows the placeholder, id 0 and author 12 draws normally. The early return
        // leaves counters and the child view as they were.
        if (feed.getId() == -1 || (feed.getId()<=0 && feed.getMuid()<=0)) {
            if (avatarView != null) {
                avatarView.setVisibility(View.GONE);
            }
            if (nameView != null) {
                nameView.setVisibility(View.GONE);
            }
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
            if (rangeView != null) {
                rangeView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);
            if (deletedContentView != null) {
                deletedContentView.setVisibility(View.VISIBLE);
            }
            attachmentView.setVisibility(GONE);
            addressView.setVisibility(View.GONE);
            if (headLineView != null) {
                headLineView.setVisibility(View.GONE);
            }
            return;
        } else {
            // A normal feed hides the placeholder left over from a deleted feed bound earlier to
            // this recycled view.
            if (deletedContentView != null) {
                deletedContentView.setVisibility(View.GONE);
            }
        }

        //====是否置顶=======
        if (topView != null && topIndicator != null) {
            // The pinned label needs three things: the feed is pinned, a listener exists, and it
            // reports isShowFooter.
            if (feed.isTop() && feedEventListener != null && feedEventListener.isShowFooter()) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }
        }
        //点亮置顶
        if (feedEventListener!=null&&feedEventListener.isShowTopJobs()&&topIcon!=null){
            // Only updated while the listener reports isShowTopJobs; otherwise the icon keeps its
            // previous visibility.
            if (feed.isTop()){
                topIcon.setVisibility(VISIBLE);
            }else {
                topIcon.setVisibility(GONE);
            }
        }

        if (avatarMaskView != null) {
            // The overlay URL is looked up by the author id as a string; an empty or missing URL
            // hides the overlay.
            if (!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(String.valueOf(feed
                    .getMuid())))) {
                String avatarPlusImgUrl = AvatarPlusImgCache.getInstance().getImgUrl
                        (String.valueOf(feed.getMuid()));
                avatarMaskView.setVisibility(View.VISIBLE);
                ImageLoaderUtil.setProfilePhotoImageByUrl(avatarPlusImgUrl, avatarMaskView,
                        contentView.getResources().getColor(R.color.transparent), 0, null);
            } else {
                avatarMaskView.setVisibility(View.GONE);
            }
        }
        if (avatarView != null) {
            // Made visible again because the deleted-feed path may have hidden it on an earlier
            // bind.
            avatarView.setVisibility(View.VISIBLE);
            avatarLoader.loadAvatar(feed.getUname(), feed.getAvatar(), avatarView);
        }
        if (nameView != null) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(feed.getUname());
        }
        if (timeView != null) {
            timeView.setVisibility(View.VISIBLE);
            // Creation time is shown in relative form through RelativeDateFormat.
            timeView.setText(RelativeDateFormat.format(feed.getCreated()));
        }
        if (rangeView != null) {
            // Range label priority: short circle name when showQzName is set, else the group name
            // when non-empty, else hidden.
            if (showQzName) {
                rangeView.setVisibility(View.VISIBLE);
                rangeView.setText(feed.getQzShortName());
            } else if (!TextUtils.isEmpty(feed.getGname())) {
                rangeView.setVisibility(View.VISIBLE);
                // A positive group id shows the stored name at once; otherwise the name is
                // resolved asynchronously.
                if (feed.getGid() > 0) {
                    rangeView.setText(feed.getGname());
                } else {
                    GroupNameResolver.getInstance().resolveGroupName(feed, new CommonResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Reads the feed field when the callback runs rather than the
                            // argument, so it shows the group name of whichever feed is bound at
                            // that moment.
                            rangeView.setText(FeedContentView.this.feed.getGname());
                        }
                    });
                }
            } else {
                rangeView.setVisibility(View.GONE);
            }
        }
        //发送状态
        if (mode == PARENT_MODE) {
            // Status 1 shows only the sending label; status 2 shows the draft-delete and resend
            // buttons; any other status hides all three. Time and range are hidden in the first
            // two cases.
            if (feed.getStatus() == 1) {// 正在发布
                if (timeView != null) {
                    timeView.setVisibility(View.GONE);
                }
                rangeView.setVisibility(View.GONE);
                sendingView.setVisibility(View.VISIBLE);
                draftDeleteView.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
            } else if (feed.getStatus() == 2) {
                if (timeView != null) {
                    timeView.setVisibility(View.GONE);
                }
                rangeView.setVisibility(View.GONE);
                sendingView.setVisibility(View.GONE);
                draftDeleteView.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.VISIBLE);
            } else {
                sendingView.setVisibility(View.GONE);
                draftDeleteView.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
            }
        }
        //拼接内容
        StringBuffer contentBuffer = new StringBuffer();
        // CHILD_MODE prefixes the author: with author id 12 and name Ann the text starts
        // "@12@@Ann: ", without a positive id it starts "@Ann: ".
        if (mode == CHILD_MODE) {
            if (feed.getMuid() > 0) {
                contentBuffer.append("@").append(feed.getMuid()).append("@@").append(feed.getUname()).append(":").append(" ");
            } else {
                contentBuffer.append("@").append(feed.getUname()).append(":").append(" ");
            }
        }
        // Headline content, when present, replaces the ordinary content.
        if (TextUtils.isEmpty(feed.getHeadLineContent())) {
            contentBuffer.append(feed.getContent());
        } else {
            contentBuffer.append(feed.getHeadLineContent());
        }
        // The text view is hidden when nothing was assembled or the result is exactly one space.
        if (TextUtils.isEmpty(contentBuffer.toString()) || contentBuffer.toString().equals(" ")) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            ContentParser.MClickableSpan.onTextClickedListener mListener = null;
            // Topic tags are clickable only for feeds from the user's current circle; otherwise
            // the topic listener stays null.
            if (UserInfoManager.getInstance().isCurrentQz(feed.getQz_id())) {
                mListener = new TopicClickListener();
            }

            // ContentParser builds the displayed text, getting mention, topic and URL listeners
            // for its clickable parts.
            CharSequence charSequence = ContentParser.getInstance().parsorContent(contentBuffer.toString(), getContext(), true, new ContentParser.AtOnTextClcikedListener(), mListener, new ContentParser.RULClickedListener());
            contentView.setText(charSequence, TextView.BufferType.NORMAL);
            // SpanTouchListener forwards taps on clickable spans, because a plain TextView does
            // not dispatch span clicks without a movement method.
            contentView.setOnTouchListener(new SpanTouchListener());
            // The expanded state lives on FeedData, so a recycled view restores each feed's own
            // state.
            contentView.setExpanded(feed.isExpanded());
            contentView.setOnToggleListener(new ExpandableTextView.OnToggleListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    feed.setExpanded(true);
                }

                @Override
                public void onCollapse(ExpandableTextView view) {
                    feed.setExpanded(false);
                }

                @Override
                public void onClickCollapse(ExpandableTextView view) {
                    // Collapsing by tap also scrolls the list back to this item's position when a
                    // scroll callback was given.
                    feed.setExpanded(false);
                    if (scrollCallback != null) {
                        scrollCallback.scrollTo(position);
                    }
                }
            });
        }
        //附件
        if (attachmentView != null) {
            Files files = feed.getFiles();
            // Attachments are shown only when the files object reports hasFile.
            if (files != null && files.hasFile()) {
                attachmentView.setVisibility(View.VISIBLE);
                attachmentView.setAllFile(files);
                // The circle id is passed only when it is non-empty and not the literal text
                // "null"; safeParseInt converts it.
                if (StringUtil.isNotEmptyOrNull(feed.getQz_id()) && !"null".equals(feed.getQz_id())) {
                    attachmentView.setQz_id(JUMPHelper.safeParseInt(feed.getQz_id()));
                }
            } else {
                attachmentView.setVisibility(View.GONE);
            }
        }
        if (headLineView != null) {
            // Headline block follows the same rule as the text choice above: shown only for
            // non-empty headline content.
            if (!TextUtils.isEmpty(feed.getHeadLineContent())) {
                headLineView.setVisibility(View.VISIBLE);
                headLineView.setFeed(feed);
            } else {
                headLineView.setVisibility(View.GONE);
            }
        }

        //地址
        if (feed.getSignGps() != null && !TextUtils.isEmpty(feed.getSignGps().getAddress())) {
            // The address is shown trimmed, and only when GPS data has a non-empty address.
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(feed.getSignGps().getAddress().trim());
        } else {
            addressView.setVisibility(View.GONE);
        }
        //点赞评论分享
        if (shareCountView != null) {
            // Each counter shows its label for zero or below and the number otherwise; for example
            // 0 shares shows the share label, 7 shows "7".
            if (feed.getSNum() <= 0) {
                shareCountView.setText(getResources().getString(R.string.feed_share));
            } else {
                shareCountView.setText(String.valueOf(feed.getSNum()));
            }
        }
        if (likeCountView != null) {
            if (feed.getLikeNum() <= 0) {
                likeCountView.setText(getResources().getString(R.string.like));
            } else {
                likeCountView.setText(String.valueOf(feed.getLikeNum()));
            }
        }
        if (replyCountView != null) {
            if (feed.getReplyNum() <= 0) {
                replyCountView.setText(getResources().getString(R.string.feed_reply));
            } else {
                replyCountView.setText(String.valueOf(feed.getReplyNum()));
            }
        }
        if (likeIconView!=null){
            // Same like styling as the like-click handler uses after a successful toggle.
            if (feed.isLike()) {
                likeCountView.setTextColor(getResources().getColor(R.color.main_tab_text_selected));
                likeIconView.setImageResource(R.drawable.feed_like_highlight);
            } else {
                likeCountView.setTextColor(getResources().getColor(R.color.segment_title));
                likeIconView.setImageResource(R.drawable.feed_like);
            }
        }

        // A positive share id marks a repost whose original is drawn in childView.
        if (feed.getShareId() > 0) {// 转发的动态
            // The child is created once and attached to the container; later binds reuse it.
            if (childView == null && childContainer != null) {
                childView = new FeedContentView(getContext(),
                        FeedContentView.CHILD_MODE);
                childView.setOnFeedClickedListener(feedEventListener);
                childContainer.addView(childView, LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                childContainer.setVisibility(View.VISIBLE);
            } else {
                // Without a container the child is still created but never added to the hierarchy.
                if (childView == null) {
                    childView = new FeedContentView(getContext(),
                            FeedContentView.CHILD_MODE);
                }
                if (childContainer != null) {
                    childContainer.setVisibility(View.VISIBLE);
                }
            }
            // The repost's source id is copied to an original with a positive id before binding
            // it.
            FeedData feedData = feed.getSFeed();
            if (feedData != null && feedData.getId() > 0) {
                feedData.setSourceId(feed.getSourceId());
            }
            // Recurses with the same position and scroll callback; a null original makes the child
            // clear its feed and return.
            childView.setFeed(feedData, position, scrollCallback);
        } else {
            // For a plain feed the container is hidden but childView is kept for reuse.
            if (childContainer != null) {
                childContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * childView exists only after setFeed has bound a feed with a positive share id.
     */
    public void setChildContentCilickedListener(OnClickListener listener) {
        childView.setOnClickListener(listener);
    }

    /**
     * 删除feed
     */
    private void deleteFeed() {
        // Sends the delete request for the bound feed; the feed is captured so the result applies
        // to it even if the view is rebound.
        HashMap<String, String> params = new HashMap<String, String>();
        final FeedData target = feed;
        params.put("fid", "" + feed.getId());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED,
                ESNConstants.RequestInterface.INVOKE_FEED_DELETE_FEED, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface request, String jsonStr) {
                        try {

                            JSONObject obj = new JSONObject(jsonStr);
                            // Success removes the feed from the local store and tells the
                            // listener; failure shows the server's error_description; JSON errors
                            // are swallowed.
                            if (obj.optInt("error_code", -1) == 0) {
                                FeedInfo.deleteFeed(target.getId());
                                if (feedEventListener != null) {
                                    feedEventListener.onJobDeleted(target);
                                }
                            } else {
                                String errMsg = obj.optString("error_description");
                                Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    /**
     * Bottom action sheet for the bound feed; every entry forwards clicks to the listener passed
     * in, which is the outer clickListener, so entry ids are handled there.
     */
    class FeedOperationDialog extends DialogAdapter {

        private View.OnClickListener clickListener;

        public FeedOperationDialog(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            // Built fresh on each call from dialog_feed_operation, with visibility and labels
            // chosen from the bound feed.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feed_operation, null);
            TextView markTv = (TextView)contentView.findViewById(R.id.dialog_mark);
            markTv.setOnClickListener(clickListener);
            String qzId = feed.getQz_id();
            // Circle id for the marker check is the feed's own, or the current user's circle when
            // the feed has none.
            String targetId = TextUtils.isEmpty(qzId) ? String.valueOf(UserInfoManager.getInstance().getQzId()) : qzId;
            // The marker entry is shown only when the circle's feed-mark setting allows marking
            // and the current user wrote the feed; its label offers to add or remove the marker.
            if (QzCacheManager.getInstance().getFeedMark(JUMPHelper.safeParseInt(targetId)).isIsMarker()
                    && feed.getMuid() == UserInfoManager.getInstance().getMuserId()) {
                markTv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(feed.getFeedMarker())) {
                    markTv.setText(R.string.dialog_feed_opt_mark);
                } else {
                    markTv.setText(R.string.dialog_feed_opt_mark_cancel);
                }
            } else {
                markTv.setVisibility(View.GONE);
            }
            TextView topTv = (TextView)contentView.findViewById(R.id.dialog_top);
            topTv.setOnClickListener(clickListener);

            TextView favTv = (TextView)contentView.findViewById(R.id.dialog_fav);
            favTv.setOnClickListener(clickListener);

            View copyTv = contentView.findViewById(R.id.dialog_copy);
            copyTv.setOnClickListener(clickListener);
            TextView deleteTv = (TextView)contentView.findViewById(R.id.dialog_delete);
            TextView honourTv = (TextView)contentView.findViewById(R.id.dialog_honour);

            deleteTv.setOnClickListener(clickListener);
            View shareTv = contentView.findViewById(R.id.dialog_share);
            shareTv.setOnClickListener(clickListener);
            View cancelTv = contentView.findViewById(R.id.dialog_cancel);
            cancelTv.setOnClickListener(clickListener);

            // Feeds whose getGpub is false cannot be shared from the sheet.
            if (!feed.getGpub()) {
                shareTv.setVisibility(View.GONE);
            }
            //荣誉勋章
            honourTv.setVisibility(View.GONE);
            // The pin entry is made visible only when a listener reports isShowActions, and then
            // reads "cancel pin" for a pinned feed.
            if (feedEventListener != null) {
                if (feedEventListener.isShowActions()) {
                    topTv.setVisibility(View.VISIBLE);
                    if (feed.isTop()) {
                        topTv.setText(R.string.feed_cancel_top);
                    }
                }
            }
            // Favourite entry reads "cancel favourite" when the feed already is one.
            if (feed.isFav()) {
                favTv.setText(R.string.feed_cancel_fav);
            }
            // Delete is shown to admins of the feed's circle, falling back to the current user's
            // circle, and to the feed's author.
            int qzId1 = UserInfoManager.getInstance().getQzId();
            if (StringUtil.isNotEmptyOrNull(feed.getQz_id())) {
                qzId1 = JUMPHelper.safeParseInt(feed.getQz_id());
            }
            if (QzCacheManager.getInstance().isQzAdmin(qzId1) || (UserInfoManager.getInstance().getMuserId() == feed.getMuid())) {
                deleteTv.setVisibility(View.VISIBLE);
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
     * Fetches a code for the feed's circle and opens a web page built from authorizeInfo's
     * send_user URL; both callbacks post to a main-looper Handler so UI work runs on the main
     * thread.
     */
    private void openCodeLink() {
        ESNApiHandler.getInstacne()
                .getCode(feed.getQz_id(), new YYIMCallBack(){

                    @Override
                    public void onSuccess(Object result) {
                        final YYEsnTokenResult data = (YYEsnTokenResult) result;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                // The URL gets toid (author id), code (empty when the result has
                                // no data) and qzId appended as extra parameters.
                                String send_user = authorizeInfo.getSend_user();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("toid", feed.getMuid() + "");
                                map.put("code", data.getData() != null ? data.getData().getCode() : "");
                                map.put("qzId", feed.getQz_id());
                                RedirectHelper.startWebBrowser(context, UrlUtils.plusExtendUrlParam(send_user, map),
                                                               false);
                            }
                        });

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int errorCode, final String error) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Errors are shown as a short toast with the message from the
                                // callback.
                                com.galnovex.sns.im.util.common.ToastUtil.showShort(getContext(), error);
                            }
                        });
                    }
                });
    }

    /**
     * 将触摸事件分发给文本中的可点击 span
     */
    public static class SpanTouchListener implements OnTouchListener {

        /**
         * Maps a touch to a character offset and triggers the first ClickableSpan there; the
         * ExpandableTextView branch uses its inner description view because that view owns the
         * text layout.
         */
        @Override
        public boolean onTouch(View widget, MotionEvent event) {
            CharSequence text;
            TextView tv;
            if (widget instanceof ExpandableTextView) {
                text = ((ExpandableTextView)widget).getText();
                tv = ((ExpandableTextView)widget).getDescView();
            } else {
                text = ((TextView)widget).getText();
                tv = (TextView)widget;
            }
            // Wrapping the text as a Spannable lets getSpans run even when the text is a plain
            // CharSequence.
            Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
            int action = event.getAction();

            // Only down and up events are examined; returning true on down over a span keeps the
            // up event coming here, and the click fires only on up.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int)event.getX();
                int y = (int)event.getY();
                // Before the first layout pass there is no Layout to measure against, so the touch
                // is not consumed.
                if (tv.getLayout() == null) {
                    return false;
                }
                // Converts to text coordinates: a touch at x 50 with 16 pixels total left padding
                // and no scroll becomes 34.
                x -= tv.getTotalPaddingLeft();
                y -= tv.getTotalPaddingTop();

                x += tv.getScrollX();
                y += tv.getScrollY();

                Layout layout = tv.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Spans that cover the touched offset; when several overlap, only the first one
                // returned is clicked.
                ClickableSpan[] links = stext.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(tv);
                    }
                    return true;
                }
            }
            // Touches outside any span are not consumed, so the parent's own click handling still
            // runs.
            return false;
        }
    }



    /**
     * Opens TopicDetailActivity for a tapped topic, passing its text as "topic_name" and
     * "show_header" true; textType is ignored.
     */
    public static class TopicClickListener implements
            ContentParser.MClickableSpan.onTextClickedListener {

        @Override
        public void onClick(View owner, String textType, String textContent) {
            Intent intent = new Intent(owner.getContext(), TopicDetailActivity.class);
            Bundle args = new Bundle();
            args.putString("topic_name", textContent);
            args.putBoolean("show_header", true);
            intent.putExtras(args);
            // Started from the tapped view's own context, so the activity opens from wherever that
            // view lives.
            owner.getContext().startActivity(intent);
        }

    }
}

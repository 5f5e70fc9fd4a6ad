/*
 * Shows one feed post with a tabbed list beneath it of likers, shares or replies, and lets the
 * user like, share, reply to, copy and delete from it. init reads the feed id, and optionally a
 * serialized feed, from the intent, builds the list with two header views and asks the server for
 * the aggregated detail. onPostExecute handles the results of the requests made here by
 * RequestInterface, binds the feed and starts loader 0 (replies) and loader 1 (shares), which read
 * the local database. Network pages are filtered, batch-inserted into the database, and then the
 * matching loader is restarted, so the list shows rows read back from storage. The adapter's mode
 * (0 like, 1 share, 2 reply) selects which of its three lists is counted, drawn and checked for
 * emptiness.
 */
package com.selrivo.youpu.feed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedAdapter.FeedClickListener;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.view.FeedContentView;
import com.selrivo.youpu.vo.LikeUser;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.PostingFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.JobQueueAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.ExpandableTextView;
import com.galnovex.chaoke.base.esn.view.ExpandableTextView.OnToggleListener;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.NavBar.RightMode;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.BaseFeedStatus;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.FeedShareData;
import com.galnovex.chaoke.base.esn.vo.FeedSrl;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.util.JUMPHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader callbacks, the row click handler, the tab change handler, the pull-to-refresh
 * listener, the click listener for the embedded feed view, and the listener for every API task
 * started here.
 */
public class FeedDetailActivity extends
		MFragmentActivity2 implements LoaderCallbacks<Object>,
		OnItemClickListener, OnCheckedChangeListener,
		OnRefreshListener2<ListView>, FeedClickListener, OnTaskListener {

	private PullToRefreshListView refreshList;
	private RadioButton likeButton;
	private RadioButton shareButton;
	private RadioButton replyButton;
	private FeedDetailAdapter adapter;
	private AvatarManager avatarManager;
	private FeedContentView feedContentView;
	private ImageView likeIcon;
	/**
	 * Written once from the list's height on its first global layout.
	 */
	private int listHeight;

	private FeedData feed;
	/**
	 * Stays -1 when the intent has neither "feed_id" nor a serialized feed.
	 */
	private int feedId;

	/**
	 * Set by an EventBus event that arrives while the screen is hidden; onResume clears it and
	 * runs a pull-down refresh.
	 */
	private boolean pendingRefresh;

	/**
	 * likeMode and shareMode are constant so they can serve as switch labels; the reply mode is
	 * written as the literal 2 throughout.
	 */
	private final int likeMode = 0;
	private final int shareMode = 1;
	/**
	 * Read from the "model" extra, default 1. Value 3 makes the first bindFeed open the reply
	 * composer, value 2 makes the first full reply load scroll to the list, and both paths then
	 * reset it to 1.
	 */
	private int viewMode;
	/**
	 * Played on a reply's like icon when the user likes that reply.
	 */
	private Animation applaudAnimation;
	private NavBar navBar;
	/**
	 * Created on first need and added as an extra list header whenever the current tab's list is
	 * empty.
	 */
	private EmptyView emptyView;

	/**
	 * Order matters here: feed and viewMode must be set before initViews, because initViews may
	 * call bindFeed, which reads both. EventBus registration comes last and is matched by the
	 * unregister in onDestroy.
	 */
	@Override
	protected void init(Bundle arg0) {
		avatarManager = new AvatarBuild(context).setAvatarRadius(
				(int) context.getResources().getDimension(R.dimen.avatar_width))
				.build();
		setContentView(R.layout.activity_feed_detail);
		feedId = getIntent().getIntExtra("feed_id", -1);
		// Two collection records are queued, each with the action "view" and the feed id as a
		// string.
		DataCollectionManager.getInstance().batchCollectionData(
				"-110",
				"view", feedId + "");
		DataCollectionManager.getInstance().batchCollectionData(
				"-103",
				"view", feedId + "");
		// A serialized feed from the caller overrides feedId with its own id, so the detail
		// request and the loaders use the id of that object.
		if (getIntent().getStringExtra("KEY_FEED_DETAIL") != null) {
			feed = GsonUtils.toObject(
					getIntent().getStringExtra("KEY_FEED_DETAIL"),
					FeedData.class);
			feedId = feed.getId();
		}
		viewMode = getIntent().getIntExtra("model", 1);
		initViews();
		EventBus.getDefault().register(this);
	}

	/**
	 * Adds two header views in order, the feed content and then the tab bar, so list positions
	 * count these headers before any adapter row.
	 */
	private void initViews() {
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(clickListener);
		applaudAnimation = AnimationUtils.loadAnimation(context,
				R.anim.applaud_animation);
		refreshList = (PullToRefreshListView) findViewById(R.id.refresh_list);
		View feedContent = LayoutInflater.from(this).inflate(
				R.layout.feed_detail_content_view,
				refreshList.getRefreshableView(), false);
		feedContentView = (FeedContentView) feedContent
				.findViewById(R.id.feed_content);
		feedContentView.setOnFeedClickedListener(this);
		refreshList.getRefreshableView().addHeaderView(feedContent);
		// The listener is removed only on API 16 and above; on older devices it keeps running on
		// every layout and rewrites listHeight each time.
		refreshList.getRefreshableView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						listHeight = refreshList.getRefreshableView()
								.getHeight();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							refreshList.getRefreshableView()
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
		View header = LayoutInflater.from(this).inflate(
				R.layout.feed_detail_tab, refreshList.getRefreshableView(),
				false);
		RadioGroup radioGroup = (RadioGroup) header
				.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		likeButton = (RadioButton) header.findViewById(R.id.like_button);
		shareButton = (RadioButton) header.findViewById(R.id.share_button);
		replyButton = (RadioButton) header.findViewById(R.id.reply_button);
		refreshList.getRefreshableView().addHeaderView(header);
		// Mode 2 makes the reply list the one shown first.
		adapter = new FeedDetailAdapter(this);
		refreshList.setAdapter(adapter);
		refreshList.setOnItemClickListener(this);
		refreshList.setOnRefreshListener(this);
		adapter.setMode(2);
		likeIcon = (ImageView) findViewById(R.id.like_iv);
		findViewById(R.id.like_container).setOnClickListener(clickListener);
		findViewById(R.id.share_container).setOnClickListener(clickListener);
		findViewById(R.id.reply_container).setOnClickListener(clickListener);
		// With a feed from the intent, binding happens at once with refresh=true, which starts the
		// loaders, and the detail fetch passes false so its later bind does not start them again.
		// Without one, the fetch passes true, so the loaders start only after the detail arrives.
		if (feed != null) {
			bindFeed(feed, true);
			loadFeedDetail(feedId, false);
		} else {
			loadFeedDetail(feedId, true);
		}
	}

	/**
	 * These four overrides set how the embedded feed view behaves: no footer, no top jobs, no
	 * action row, feed type 0.
	 */
	@Override
	public boolean isShowFooter() {
		return false;
	}

	@Override
	public boolean isShowTopJobs() {
		return false;
	}

	@Override
	public boolean isShowActions() {
		return false;
	}

	@Override
	public int getFeedType() {
		return 0;
	}

	@Override
	public void onJobHidden(BaseJob job) {

	}

	/**
	 * The toast reflects the state after the toggle, read from the job itself.
	 */
	@Override
	public void onFavToggled(BaseJob job) {
		if (job instanceof FeedData) {
			if (((FeedData) job).isFav()) {
				new CustomToast(this).show(
						getString(R.string.feed_fav_success), 0);
			} else {
				new CustomToast(this).show(
						getString(R.string.feed_cancel_fav_success), 0);
			}
		}
	}

	/**
	 * The result, code 258 carrying the deleted id, is sent and the activity finished 1000 ms
	 * later, through a Handler on the calling thread's looper.
	 */
	@Override
	public void onJobDeleted(final BaseJob job) {
		new CustomToast(this).show(getString(R.string.feed_del_success), 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("id", job.getId());
				setResult(258, intent);
				finish();
			}
		}, 1000);
	}

	/**
	 * Uses the field feed and not the passed job. Request 8209 makes onActivityResult raise the
	 * share count.
	 */
	@Override
	public void onShareClicked(BaseJob job) {
		Intent intent = new Intent(this, FeedOperateActivity.class);
		intent.putExtra("KEY_SHARE_INFO", feed.toString());
		intent.putExtra("crossSpaceId",
				JUMPHelper.safeParseInt(feed.getQz_id()));
		intent.putExtra("KEY_VIEW_MODE", 2);
		startActivityForResult(intent, 8209);
	}

	/**
	 * Stores likeNum + 1 for this feed in the local record and marks the result as OK without
	 * data.
	 */
	@Override
	public void onPraiseClicked(BaseJob job) {
		if (job instanceof FeedData) {
			FeedData feed = (FeedData) job;
			FeedInfo.updateLikeNum(feed.getId(), feed.getLikeNum() + 1);
			setResult(Activity.RESULT_OK);
		}
	}

	/**
	 * A null reply does nothing. rname is left empty when the reply belongs to the current user,
	 * so the composer does not address the user. Request 8210 makes onActivityResult restart the
	 * reply loader.
	 */
	@Override
	public void onReplyClicked(BaseJob job, ReplyData reply) {
		if (reply != null) {
			Intent intent = new Intent(this, FeedOperateActivity.class);
			intent.putExtra("KEY_SHARE_INFO", feed.toString());
			if (StringUtil.isNotEmptyOrNull(feed.getQz_id())) {
				intent.putExtra("crossSpaceId",
						JUMPHelper.safeParseInt(feed.getQz_id()));
			}
			intent.putExtra("rname", reply.getMuid() == UserInfoManager
					.getInstance().getMuserId() ? "" : reply.getUname());
			intent.putExtra("rid", reply.getId());
			intent.putExtra("KEY_VIEW_MODE", 3);
			startActivityForResult(intent, 8210);
		}
	}

	/**
	 * Opens another instance of this screen from the job's serialized form. 8208 has no case in
	 * onActivityResult, so a result that is not cancelled only passes the mfeed result on.
	 */
	@Override
	public void onJobDetailClicked(BaseJob job) {
		Intent intent = new Intent(this, FeedDetailActivity.class);
		intent.putExtra("KEY_FEED_DETAIL", job.toString());
        startActivityForResult(intent,
                8208);
	}

	@Override
	public void onFeedLogClicked(FeedLog feedlog) {

	}

	/**
	 * Callers pass the field itself, so the null check guards this.feed, which every read below
	 * uses. Tab labels, the like icon and the share button state are refreshed from it.
	 */
	private void bindFeed(FeedData feed, boolean refresh) {
		if (feed != null) {
			feedContentView.setFeed(this.feed);
			likeButton.setText(String.format(getString(R.string.like_num),
					String.valueOf(this.feed.getLikeNum())));
			shareButton.setText(String.format(getString(R.string.s_num),
					String.valueOf(this.feed.getSNum())));
			replyButton.setText(String.format(getString(R.string.reply_num),
					String.valueOf(this.feed.getReplyNum())));
			if (this.feed.isLike()) {
				likeIcon.setImageResource(R.drawable.feed_liked_big);
			} else {
				likeIcon.setImageResource(R.drawable.feed_like_big);
			}
			// A feed whose getGpub is false disables the nav bar's right button, the one that
			// shares the feed outside the app.
			if (!this.feed.getGpub()) {
				navBar.setRightMode(RightMode.DISABLED);
			}
			// In viewMode 3 the reply composer is opened with request 8211 instead of starting the
			// loaders. onActivityResult starts them when the result is not cancelled and finishes
			// the screen when it is. Resetting to 1 stops later binds from reopening the composer.
			if (viewMode == 3) {
				if (this.feed != null) {
					Intent intent = new Intent(this, FeedOperateActivity.class);
					intent.putExtra("KEY_SHARE_INFO", this.feed.toString());
					if (StringUtil.isNotEmptyOrNull(this.feed.getQz_id())) {
						intent.putExtra("crossSpaceId",
								JUMPHelper.safeParseInt(this.feed.getQz_id()));
					}
					intent.putExtra("KEY_VIEW_MODE", 3);
					startActivityForResult(intent, 8211);
					viewMode = 1;
				}
			} else {
				// initLoader reuses an existing loader with the same id and then ignores the new
				// args, so need_refresh only affects the first creation. need_refresh makes
				// onLoadFinished follow the database page with a network fetch.
				if (refresh) {
					Bundle args = new Bundle();
					args.putBoolean("need_refresh", true);
					try {
						getSupportLoaderManager().initLoader(0, args, this);
						getSupportLoaderManager().initLoader(1, args, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * These three helpers write a count into the matching tab label through its format string.
	 */
	private void updateLikeCount(int count) {
		likeButton.setText(String.format(getString(R.string.like_num),
				String.valueOf(count)));
	}

	private void updateReplyCount(int count) {
		replyButton.setText(String.format(getString(R.string.reply_num),
				String.valueOf(count)));
	}

	private void updateShareCount(int count) {
		shareButton.setText(String.format(getString(R.string.s_num),
				String.valueOf(count)));
	}

	/**
	 * Posted to the list's message queue so that onRefreshComplete runs on the UI thread. Both
	 * onPostExecute and onLoadFinished call it at their end.
	 */
	private void stopRefresh() {
		if (refreshList != null) {
			refreshList.post(new Runnable() {

				@Override
				public void run() {
					refreshList.onRefreshComplete();
				}

			});
		}
	}

	/**
	 * The refresh flag travels as the TaskMessage obj and is read back in onPostExecute as
	 * bindFeed's refresh argument. The what value is 0.
	 */
	private void loadFeedDetail(int feedId, boolean refresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", String.valueOf(feedId));
		params.put("reply", String.valueOf(1));
		MAsyncTask.invokeApi(new TaskMessage(0, refresh),
				InvokeRequestCategory.AGGREGATION,
				RequestInterface.INVOKE_AGGREGATION_DETAIL, params, this);
	}

	/**
	 * The like tab reloads its first page only when no list exists or its size differs from the
	 * feed's like count. For example, 10 loaded against a likeNum of 12 reloads from cursor 0. The
	 * share and reply tabs switch the list to pulling at both ends.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.like_button:
			adapter.setMode(likeMode);
			if (adapter.getLikeUsers() == null
					|| (adapter.getLikeUsers().size() != feed.getLikeNum())) {
				loadLikeList(0);
			}
			break;

		case R.id.share_button:
			refreshList.setMode(Mode.BOTH);
			adapter.setMode(shareMode);
			break;

		case R.id.reply_button:
			refreshList.setMode(Mode.BOTH);
			adapter.setMode(2);
			break;
		}

	}

	/**
	 * likeId is the paging cursor and is also sent as TaskMessage.what. The result handler
	 * replaces the list when it is 0 and appends otherwise. The page size is 10.
	 */
	private void loadLikeList(int likeId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", String.valueOf(feedId));
		params.put("likeId", String.valueOf(likeId));
		params.put("count", String.valueOf(10));
		MAsyncTask.invokeApi(new TaskMessage(likeId, null),
				InvokeRequestCategory.AGGREGATION,
				RequestInterface.INVOKE_FEED_GET_LIKE_LIST, params, this);
	}

	/**
	 * The server receives only max_id and count. minId and start_time travel in the Bundle obj:
	 * onPostExecute keeps rows with ids above minId and restarts loader 1 with this same bundle.
	 */
	private void loadShareList(int minId, int maxId, long time) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", String.valueOf(feedId));
		params.put("max_id", String.valueOf(maxId));
		params.put("count", String.valueOf(10));
		Bundle args = new Bundle();
		args.putInt("min_id", minId);
		args.putInt("max_id", maxId);
		args.putLong("start_time", time);
		MAsyncTask.invokeApi(new TaskMessage(0, args),
				InvokeRequestCategory.FEED,
				RequestInterface.INVOKE_FEED_GET_SHARE_LIST, params, this);
	}

	/**
	 * The list's own adapter wraps the header views, whose items are null, and the empty
	 * placeholder row also yields null, so neither reacts to a tap. A share with fid 0 or a reply
	 * with id 0 is treated as not yet published.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getAdapter().getItem(position) != null) {
			switch (adapter.getMode()) {
			case likeMode:
				LikeUser user = (LikeUser) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("member_id", user.getMemberId());
				UserInfoActivity.startIfAllowed(this, intent);
				break;

			case shareMode:
				FeedShareData share = (FeedShareData) parent.getAdapter()
						.getItem(position);
				if (share != null && share.getFid() != 0) {
					new ShareOperationDialog(this, share).showDialog();
				} else {
					ToastUtil
							.showToast(this, getString(R.string.feed_no_pub_success));
				}
				break;
			case 2:
				ReplyData reply = (ReplyData) parent.getAdapter().getItem(
						position);
				if (reply != null && reply.getId() != 0) {
					new ReplyOperationDialog(this, reply, view).showDialog();
				} else {
					ToastUtil
							.showToast(this, getString(R.string.feed_no_pub_success));
				}
				break;
			}
		}
	}

	/**
	 * Holds the three lists side by side and shows only the one that matches mode. Each setter
	 * notifies the view only when its list is the one on screen.
	 */
	class FeedDetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<LikeUser> likeUsers;
		private List<FeedShareData> shares;
		private List<ReplyData> replies;

		private final int viewTypeCount = 3;
		/**
		 * A single holder field that the share and reply branches of getView reassign on each
		 * call.
		 */
		private ViewHolder2 holder = null;

		private int mode = 0;

		public FeedDetailAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setLikeUsers(List<LikeUser> likeUsers) {
			this.likeUsers = likeUsers;
			if (mode == 0) {
				notifyDataSetChanged();
			}
		}

		/**
		 * A null page is ignored.
		 */
		public void appendLikeUsers(List<LikeUser> likeUsers) {
			if (likeUsers != null) {
				this.likeUsers.addAll(likeUsers);
				if (mode == 0) {
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Inserted at index 0 so the current user appears first; the list is created if none
		 * exists yet.
		 */
		public void addLikeUser(LikeUser user) {
			if (likeUsers == null) {
				likeUsers = new ArrayList<LikeUser>();
			}
			likeUsers.add(0, user);
			if (mode == 0) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Removes every entry with that member id. The like handler calls it before addLikeUser,
		 * so the user appears at most once.
		 */
		public void removeLikeUser(int userId) {
			if (likeUsers != null) {
				Iterator<LikeUser> iterator = likeUsers.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getMemberId() == userId) {
						iterator.remove();
					}
				}
				if (mode == 0) {
					notifyDataSetChanged();
				}
			}
		}

		public List<LikeUser> getLikeUsers() {
			return likeUsers;
		}

		public void setShares(List<FeedShareData> shares) {
			this.shares = shares;
			if (mode == 1) {
				notifyDataSetChanged();
			}
		}

		/**
		 * The first page adopts the passed list object itself; later pages are added to it.
		 */
		public void appendShares(List<FeedShareData> shares) {
			if (shares != null) {
				if (this.shares == null) {
					this.shares = shares;
				} else {
					this.shares.addAll(shares);
				}
				if (mode == 1) {
					notifyDataSetChanged();
				}
			}
		}

		public List<FeedShareData> getShares() {
			return shares;
		}

		public void setReplies(List<ReplyData> replies) {
			this.replies = replies;
			if (mode == 2) {
				notifyDataSetChanged();
			}
		}

		public void appendReplies(List<ReplyData> replies) {
			if (replies != null) {
				if (this.replies == null) {
					this.replies = replies;
				} else {
					this.replies.addAll(replies);
				}
				if (mode == 2) {
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Gives every reply whose uKey equals key the server id delivered by the posted-reply
		 * event.
		 */
		public void updateReplyId(String key, int id) {
			for (ReplyData reply : replies) {
				if (reply.getuKey().equals(key)) {
					reply.setId(id);
				}
			}
		}

		public List<ReplyData> getReplies() {
			return replies;
		}

		/**
		 * Removes only the first match and notifies whatever the mode is.
		 */
		public void removeReply(int replyId) {
			Iterator<ReplyData> iterator = replies.iterator();
			while (iterator.hasNext()) {
				ReplyData reply = iterator.next();
				if (reply.getId() == replyId) {
					iterator.remove();
					notifyDataSetChanged();
					break;
				}
			}
		}

		/**
		 * The empty-view header is updated before the list is redrawn.
		 */
		public void setMode(int mode) {
			this.mode = mode;
			updateEmptyView(mode);
			notifyDataSetChanged();
		}

		public int getMode() {
			return mode;
		}

		/**
		 * Returns null for any position past the end of the current list, which includes row 0 of
		 * an empty tab.
		 */
		@Override
		public Object getItem(int position) {
			Object item = null;
			switch (mode) {
			case likeMode:
				if (likeUsers != null && likeUsers.size() > position) {
					item = likeUsers.get(position);
				}
				break;

			case shareMode:
				if (shares != null && shares.size() > position) {
					item = shares.get(position);
				}
				break;

			case 2:
				if (replies != null && replies.size() > position) {
					item = replies.get(position);
				}
				break;
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return viewTypeCount;
		}

		/**
		 * All rows in one mode share a view type, so recycled views always come from the same
		 * mode's layout. The type count of 3 covers mode values 0 to 2.
		 */
		@Override
		public int getItemViewType(int position) {
			return mode;
		}

		/**
		 * An empty list still reports one row, for example no replies gives a count of 1 with
		 * getItem(0) null, and getView draws that row with its widgets invisible.
		 */
		@Override
		public int getCount() {
			int count = 0;
			switch (mode) {
			case likeMode:
				if (likeUsers != null) {
					count = likeUsers.size();
				}
				break;

			case shareMode:
				if (shares != null) {
					count = shares.size();
				}
				break;

			case 2:
				if (replies != null) {
					count = replies.size();
				}
				break;
			}
			return count == 0 ? 1 : count;
		}

		/**
		 * Each mode binds its own holder. The share and reply branches inflate the same layout:
		 * the share branch hides the attachment view and never fills likeLayout or attachments.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case likeMode:
				LikeViewHolder likeHolder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.feed_detail_like_item, parent, false);
					likeHolder = new LikeViewHolder();
					likeHolder.avatar = (ImageView) convertView
							.findViewById(R.id.avatar);
					likeHolder.name = (TextView) convertView.findViewById(R.id.name);
					likeHolder.footerDivider = convertView
							.findViewById(R.id.footer_divider);
					convertView.setTag(likeHolder);
				} else {
					likeHolder = (LikeViewHolder) convertView.getTag();
				}
				// A null item keeps the row's height but hides its content, since INVISIBLE still
				// reserves space.
				Object item = getItem(position);
				if (item != null) {
					likeHolder.avatar.setVisibility(View.VISIBLE);
					likeHolder.name.setVisibility(View.VISIBLE);
					likeHolder.footerDivider.setVisibility(View.VISIBLE);
					LikeUser user = (LikeUser) item;
					String avatar = user.getAvatar();
					avatarManager.loadAvatar(user.getUserName(), avatar,
							likeHolder.avatar);
					likeHolder.name.setText(user.getUserName());
				} else {
					likeHolder.avatar.setVisibility(View.INVISIBLE);
					likeHolder.name.setVisibility(View.INVISIBLE);
					likeHolder.footerDivider.setVisibility(View.INVISIBLE);
				}
				break;

			case shareMode:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.ckp_reply_item,
							parent, false);
					holder = new ViewHolder2();
					holder.avatar = (ImageView) convertView
							.findViewById(R.id.avatar);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.likeCount = (TextView) convertView
							.findViewById(R.id.like_text);
					holder.likeIcon = (ImageView) convertView
							.findViewById(R.id.like);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.content = (ExpandableTextView) convertView
							.findViewById(R.id.content);
					holder.content
							.setOnTouchListener(new FeedContentView.SpanTouchListener());
					convertView.findViewById(R.id.attachment).setVisibility(
							View.GONE);
					holder.footerDivider = convertView
							.findViewById(R.id.footer_divider);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder2) convertView.getTag();
				}

				item = getItem(position);
				if (item != null) {
					holder.avatar.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					holder.time.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.VISIBLE);
					holder.footerDivider.setVisibility(View.VISIBLE);
					final FeedShareData share = (FeedShareData) item;
					// Tapping the avatar opens that user's profile when
					// UserInfoActivity.startIfAllowed allows it.
					holder.avatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							intent.putExtra("member_id", share.getMuid());
							UserInfoActivity.startIfAllowed(context, intent);
						}
					});
					avatarManager.loadAvatar(share.getUname(),
							share.getAvatar(), holder.avatar);
					holder.name.setText(share.getUname());
					holder.time
							.setText(RelativeDateFormat.format(share.getCreated()));
					// Builds styled text with click handlers for @-mentions and URLs from the raw
					// content.
					CharSequence content = ContentParser.getInstance().parsorContent(
							share.getContent(),
							FeedDetailActivity.this,true,
							new ContentParser.AtOnTextClcikedListener(), null, new ContentParser.RULClickedListener());

					holder.content.setText(content, BufferType.NORMAL);
					// The expanded state lives on the data object, so a recycled row restores the
					// right state for whatever item it now shows.
					holder.content.setExpanded(share.isExpand());
					holder.content
							.setOnToggleListener(new OnToggleListener() {

								@Override
								public void onExpand(ExpandableTextView view) {
									share.setExpand(true);
								}

								@Override
								public void onCollapse(ExpandableTextView view) {
									share.setExpand(false);
								}

								@Override
								public void onClickCollapse(
										ExpandableTextView view) {
									share.setExpand(false);
								}
							});
				} else {
					holder.avatar.setVisibility(View.INVISIBLE);
					holder.name.setVisibility(View.INVISIBLE);
					holder.likeIcon.setVisibility(View.INVISIBLE);
					holder.likeCount.setVisibility(View.INVISIBLE);
					holder.time.setVisibility(View.INVISIBLE);
					holder.content.setVisibility(View.INVISIBLE);
					holder.footerDivider.setVisibility(View.INVISIBLE);
				}
				break;

			case 2:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.ckp_reply_item,
							parent, false);
					holder = new ViewHolder2();
					holder.avatar = (ImageView) convertView
							.findViewById(R.id.avatar);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.likeIcon = (ImageView) convertView
							.findViewById(R.id.like);
					holder.likeLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_like);
					holder.likeCount = (TextView) convertView
							.findViewById(R.id.like_text);
					holder.content = (ExpandableTextView) convertView
							.findViewById(R.id.content);
					holder.content
							.setOnTouchListener(new FeedContentView.SpanTouchListener());
					holder.attachments = (ContentWithMutliAttachmentView) convertView
							.findViewById(R.id.attachment);
					holder.footerDivider = convertView
							.findViewById(R.id.footer_divider);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder2) convertView.getTag();
				}
				item = getItem(position);
				if (item != null) {
					holder.avatar.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					holder.time.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.VISIBLE);
					holder.attachments.setVisibility(View.VISIBLE);
					holder.footerDivider.setVisibility(View.VISIBLE);
					holder.likeLayout.setVisibility(View.VISIBLE);
					final ReplyData reply = (ReplyData) item;
					if (reply.getPraise() == 1) {
						holder.likeIcon.setImageResource(R.drawable.liked);
					} else {
						holder.likeIcon.setImageResource(R.drawable.like);
					}
					if (reply.getPraiseNum() == 0) {
						holder.likeCount.setText("");
					} else {
						holder.likeCount.setText(String.valueOf(reply
								.getPraiseNum()));
					}
					// The row position is stored as the icon's tag; the click handler parses it
					// back into an index into replies, and the two match because the adapter adds
					// no offset.
					holder.likeIcon.setTag(String.valueOf(position));
					convertView.findViewById(R.id.iv_reply_reply)
							.setOnClickListener(new AntiFastClickListener() {

								@Override
								protected void onValidClick(View v) {
									onReplyClicked(feed, reply);
								}
							});
					holder.likeIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(final View v) {
							// A reply with id 0 has not reached the server yet, so it cannot be
							// liked.
							if (reply.getId() == 0) {
								ToastUtil
										.showToast(FeedDetailActivity.this,
												getString(R.string.feed_no_pub_success));
							} else {
								// The views and data change before the request is sent. Liking
								// sets praise to 1, adds 1 to the count, plays the animation and
								// sends opType 1. Unliking sets praise to 0 and sends opType 0; a
								// count of 0 stays 0 and the label is blanked, while 3 becomes 2.
								int likeType = 0;
								int index = Integer
										.parseInt(String.valueOf(v.getTag()));
								if (replies.get(index).getPraise() == 0) {
									replies.get(index).setPraise(1);
									View parent = (View) v.getParent();
									ImageView icon = (ImageView) v;
									icon.setImageResource(R.drawable.liked);
									replies.get(index).setPraiseNum(
											replies.get(index).getPraiseNum() + 1);
									TextView countView = (TextView) parent
											.findViewById(R.id.like_text);
									countView.setText(String.valueOf(replies
											.get(index).getPraiseNum()));
									icon.startAnimation(applaudAnimation);
									likeType = 1;
								} else {
									View parent = (View) v.getParent();
									int count = 0;
									replies.get(index).setPraise(0);
									ImageView view = (ImageView) v;
									view.setImageResource(R.drawable.like);
									TextView countView = (TextView) parent
											.findViewById(R.id.like_text);
									if (replies.get(index).getPraiseNum() > 0) {
										replies.get(index).setPraiseNum(
												replies.get(index)
														.getPraiseNum() - 1);
										count = replies.get(index)
												.getPraiseNum();
									} else {
										count = 0;
									}
									if (count > 0) {
										countView.setText(String.valueOf(replies
												.get(index).getPraiseNum()));
									} else {
										countView.setText("");
									}
								}
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair(
										"fid", String.valueOf(replies
												.get(index).getFid())));
								nameValuePairs.add(new BasicNameValuePair(
										"rid", String.valueOf(replies
												.get(index).getId())));
								nameValuePairs.add(new BasicNameValuePair(
										"opType", String.valueOf(likeType)));
								// The request carries the reply's fid, its id and opType; its
								// TaskMessage what is the fid.
								MAsyncTask.actionApi(
										new TaskMessage(replies.get(index)
												.getFid(), null),
										InvokeRequestCategory.FEED,
										RequestInterface.ACTION_PRAISE_REPLY,
										true, false, FeedDetailActivity.this,
										nameValuePairs);
							}
						}
					});
					holder.avatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							intent.putExtra("member_id", reply.getMuid());
							UserInfoActivity.startIfAllowed(context, intent);
						}
					});
					avatarManager.loadAvatar(reply.getUname(),
							reply.getAvatar(), holder.avatar);
					holder.name.setText(reply.getUname());
					holder.time
							.setText(RelativeDateFormat.format(reply.getCreated()));
					CharSequence content = ContentParser.getInstance().parsorContent(
							reply.getContent(),
							FeedDetailActivity.this,true,
							new ContentParser.AtOnTextClcikedListener(), null, new ContentParser.RULClickedListener());

					holder.content.setText(content, BufferType.NORMAL);
					holder.content.setExpanded(reply.isExpand());
					holder.content
							.setOnToggleListener(new OnToggleListener() {

								@Override
								public void onExpand(ExpandableTextView view) {
									reply.setExpand(true);
								}

								@Override
								public void onCollapse(ExpandableTextView view) {
									reply.setExpand(false);
								}

								@Override
								public void onClickCollapse(
										ExpandableTextView view) {
									// Scrolls so the collapsed reply is back in view, offsetting
									// its adapter position by the header count.
									reply.setExpand(false);
									refreshList
											.getRefreshableView()
											.setSelection(refreshList
													.getRefreshableView()
													.getHeaderViewsCount()
													+ position);
								}
							});
					// The space id is passed to the attachment view only when the feed's qz id is
					// not empty.
					holder.attachments.setAllFile(reply.getFiles());
					if (StringUtil.isNotEmptyOrNull(feed.getQz_id())) {
						holder.attachments.setQz_id(JUMPHelper
								.safeParseInt(feed.getQz_id()));
					}
				} else {
					holder.avatar.setVisibility(View.INVISIBLE);
					holder.name.setVisibility(View.INVISIBLE);
					holder.likeLayout.setVisibility(View.INVISIBLE);
					holder.time.setVisibility(View.INVISIBLE);
					holder.content.setVisibility(View.INVISIBLE);
					holder.attachments.setVisibility(View.GONE);
					holder.footerDivider.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				convertView = null;
				break;
			}
			return convertView;
		}

		class LikeViewHolder {
			public ImageView avatar;
			public TextView name;
			public View footerDivider;
		}

		/**
		 * Shared by share and reply rows; only reply rows fill likeLayout and attachments.
		 */
		class ViewHolder2 {
			public ImageView avatar;
			public LinearLayout likeLayout;
			public TextView name;
			public TextView time;
			public ExpandableTextView content;
			public ImageView likeIcon;
			public TextView likeCount;
			public ContentWithMutliAttachmentView attachments;
			public View footerDivider;
		}
	}

	/**
	 * Refreshes the feed detail without rebinding the loaders, then fetches the current tab's
	 * first page from the network. For shares and replies, the highest id already stored locally
	 * becomes minId, so onPostExecute inserts only newer rows.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadFeedDetail(feedId, false);
		switch (adapter.getMode()) {
		case likeMode:
			loadLikeList(0);
			break;

		case shareMode:
			loadShareList(
					FeedInfo.queryShareMaxId(feedId, 7,
							Integer.MAX_VALUE), Integer.MAX_VALUE,
					Long.MAX_VALUE);
			break;

		case 2:
			loadReplyList(DbInfo.Reply.getMaxId(feedId, 16,
					Integer.MAX_VALUE), Integer.MAX_VALUE, Long.MAX_VALUE);
			break;
		}
	}

	/**
	 * Likes page with the last liker's likeId as the cursor, or 0 when the list is empty. For
	 * shares and replies, a last row with moreId above -1 triggers a network fetch below its id.
	 * onPostExecute sets moreId 0 on the last row of a network page none of whose rows were at or
	 * below minId. Otherwise the next page is read from the database by restarting the loader at
	 * that row's id and time.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (adapter.getMode()) {
		case likeMode:
			loadLikeList(adapter.getLikeUsers() != null
					&& adapter.getLikeUsers().size() > 0 ? adapter
					.getLikeUsers().get(adapter.getLikeUsers().size() - 1)
					.getLikeId() : 0);
			break;

		case shareMode:
			if (adapter.getShares() == null || adapter.getShares().size() == 0) {
				loadShareList(FeedInfo.queryShareMaxId(feedId,
						7, Integer.MAX_VALUE),
						Integer.MAX_VALUE, Long.MAX_VALUE);
			} else {
				FeedShareData lastItem = adapter.getShares().get(
						adapter.getShares().size() - 1);
				if (lastItem.getMoreId() > -1) {
					loadShareList(FeedInfo.queryShareMaxId(feedId,
							7, lastItem.getId()),
							lastItem.getId(), lastItem.getCreated());
				} else {
					Bundle args = new Bundle();
					args.putInt("max_id", lastItem.getId());
					args.putLong("start_time", lastItem.getCreated());
					getSupportLoaderManager().restartLoader(1, args, this);
				}
			}
			break;

		case 2:
			if (adapter.getReplies() == null
					|| adapter.getReplies().size() == 0) {
				loadReplyList(DbInfo.Reply.getMaxId(feedId, 16,
						Integer.MAX_VALUE), Integer.MAX_VALUE, Long.MAX_VALUE);
			} else {
				ReplyData lastReply = adapter.getReplies().get(
						adapter.getReplies().size() - 1);
				if (lastReply.getMoreId() > -1) {
					loadReplyList(DbInfo.Reply.getMaxId(feedId,
							16, lastReply.getId()), lastReply
							.getId(), lastReply.getCreated());
				} else {
					Bundle args = new Bundle();
					args.putInt("max_id", lastReply.getId());
					args.putLong("start_time", lastReply.getCreated());
					getSupportLoaderManager().restartLoader(0, args, this);
				}
			}
			break;
		}
	}

	/**
	 * Shows a progress dialog for four request kinds; onPostExecute dismisses it first thing.
	 */
	@Override
	public void onPreExecute(TaskMessage message,
			RequestInterface requestInterface) {
		switch (requestInterface) {
		case INVOKE_FEED_REPLY:
			showProgressDialog(R.string.reply);
			break;

		case INVOKE_FEED_DELETE_FEED:
			showProgressDialog(R.string.feed_deleting_feed);
			break;

		case INVOKE_AGGREGATION_DETAIL:
			showProgressDialog(R.string.feed_get_feed_info);
			break;

		case INVOKE_FEED_LIKE:
			showProgressDialog(R.string.load_data);
			break;

		default:
			break;
		}
	}

	/**
	 * The early returns in the srl and user-info cases skip the closing updateEmptyView and
	 * stopRefresh; every other path runs both.
	 */
	@Override
	public void onPostExecute(TaskMessage message,
			RequestInterface requestInterface, String result) {
		dismissProgressDialog();
		try {
			switch (requestInterface) {
			case INVOKE_AGGREGATION_DETAIL:
				// Error code "0" means success; anything else shows the server error and closes
				// the screen.
				Jmodel jModel = GsonUtils.getJmodel(result, FeedData.class);
				if ("0".equals(jModel.getError_code())) {
					FeedData newFeed = (FeedData) jModel.getData();
					// A changed group name is written back to the local feed record when
					// isCurrentQz holds, or to the cached qz name otherwise. RESULT_OK tells
					// the caller something changed.
					if (feed != null && feed.getGname() != null
							&& !feed.getGname().equals(newFeed.getGname())) {
						if (feed.getGid() > 0) {
							if (UserInfoManager.getInstance().isCurrentQz(
									newFeed.getQz_id())) {
								FeedInfo.updateJobGInfo(newFeed.getGid(),
										newFeed.getGname(), newFeed.getGpub());
							} else {
								UserInfoManager.getInstance().setQzName(
										newFeed.getGname());
							}
						}
						setResult(Activity.RESULT_OK);
					}
					// Like, share and reply counts are written to the local feed record only when
					// the feed belongs to the current space.
					if (newFeed != null) {
						if (UserInfoManager.getInstance().isCurrentQz(
								newFeed.getQz_id())) {
							FeedInfo.updateNum(newFeed.getId(),
									newFeed.getLikeNum(), newFeed.getSNum(),
									newFeed.getReplyNum());
						}
						// A source feed that comes back with id 0 gets -1, and the share button
						// checks for -1 to show a deleted-feed toast instead of opening the
						// composer.
						if (newFeed.getSFeed() != null
								&& newFeed.getSFeed().getId() == 0) {
							newFeed.getSFeed().setId(-1);
						}
						feed = newFeed;
					}
					// message.obj is the refresh flag set in loadFeedDetail; a null flag counts as
					// false.
					bindFeed(feed, message.obj != null ? (Boolean) message.obj
							: false);
				} else {
					HttpResultUtil.showErrorByTipLevel(this, jModel);
					finish();
				}
				break;

			// On success the local like state flips. Not liked with likeNum 4 becomes liked with
			// 5, and the current user is moved to the top of the likers; unliking lowers the count
			// and removes the user. The result intent carries the updated feed.
			case INVOKE_FEED_LIKE:
				JSONObject jobj = new JSONObject(result);
				if (jobj.optInt("error_code", -1) == 0) {
					boolean isLike = feed.isLike();
					feed.setIsLike(isLike ? false : true);
					if (feed.isLike()) {
						feed.setLikeNum(feed.getLikeNum() + 1);
						likeIcon.setImageResource(R.drawable.feed_liked_big);
						adapter.removeLikeUser(UserInfoManager.getInstance()
								.getMuserId());
						LikeUser likeUser = new LikeUser();
						likeUser.setMemberId(UserInfoManager.getInstance()
								.getMuserId());
						likeUser.setUserName(UserInfoManager.getInstance()
								.getUserName());
						likeUser.setAvatar(UserInfoManager.getInstance()
								.getAvatar());
						adapter.addLikeUser(likeUser);
					} else {
						feed.setLikeNum(feed.getLikeNum() - 1);
						likeIcon.setImageResource(R.drawable.feed_like_big);
						adapter.removeLikeUser(UserInfoManager.getInstance()
								.getMuserId());
					}
					Intent resultIntent = new Intent();
					resultIntent.putExtra("mfeed", feed);
					setResult(Activity.RESULT_OK, resultIntent);
					updateLikeCount(feed.getLikeNum());
				} else {
					ToastUtil.showToast(this,
							jobj.optString("error_description"));
				}
				break;

			// message.what is the likeId cursor from loadLikeList: 0 replaces the list, anything
			// else appends.
			case INVOKE_FEED_GET_LIKE_LIST:
				jModel = GsonUtils.getJmodel(result,
						new TypeToken<List<LikeUser>>() {
						}.getType());
				if (jModel.getError_code().equals("0")) {
					List<LikeUser> likeUsers = (List<LikeUser>) jModel.getData();
					if (message.what == 0) {
						adapter.setLikeUsers(likeUsers);
					} else {
						adapter.appendLikeUsers(likeUsers);
					}
				}

				break;

			// The share response is parsed straight into a list, with no error-code envelope. With
			// minId 50 and page ids 60, 55, 48, only 60 and 55 are stored, and because 2 of 3 rows
			// were kept the page joins stored data. If all rows exceed minId, the last gets moreId
			// 0. Loader 1 is then restarted with the request's bundle so the list shows stored
			// rows.
			case INVOKE_FEED_GET_SHARE_LIST:
				List<FeedShareData> shares = (List<FeedShareData>) GsonUtils
						.toObject(result,
								new TypeToken<List<FeedShareData>>() {
								}.getType());
				Bundle args = (Bundle) message.obj;
				int minId = args.getInt("min_id");
				int maxId = args.getInt("max_id");
				if (maxId != Integer.MAX_VALUE) {
					FeedInfo.updateShareMorid(feedId, maxId);
				}
				if (shares != null && shares.size() > 0) {
					List<FeedShareData> newShares = new ArrayList<FeedShareData>();
					for (FeedShareData share : shares) {
						if (share.getId() > minId) {
							newShares.add(share);
						}
					}

					if (newShares.size() > 0) {
						if (newShares.size() == shares.size()) {// 前后没有衔接
							newShares.get(newShares.size() - 1).setMoreId(0);
						}
						FeedInfo.batchInsert(feedId, newShares);
					}
				}
				try {
					getSupportLoaderManager().restartLoader(1, args, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Applies fresh praise state to the shown replies with matching ids and removes those
			// flagged deleted. Each update takes the shown row's moreId so the background database
			// update stores it along with the praise state.
			case INVOKE_FEED_GET_REPLY_PRAISE:
				jModel = GsonUtils.getJmodel(result,
						new TypeToken<List<ReplyData>>() {
						}.getType());
				if ("0".equals(jModel.getError_code())) {
					List<ReplyData> updates = (List<ReplyData>) jModel
							.getData();
					if (updates != null) {
						Iterator<ReplyData> iterator = adapter.getReplies()
								.iterator();
						while (iterator.hasNext()) {
							ReplyData reply = iterator.next();
							for (ReplyData update : updates) {
								if (reply.getId() == update.getId()) {
									update.setMoreId(reply.getMoreId());
									if (update.isDelete()) {
										iterator.remove();
									} else {
										reply.setPraise(update.getPraise());
										reply.setPraiseNum(update
												.getPraiseNum());
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
						final List<ReplyData> list = updates;
						CommonThreadPoolExecutor.getInstance().execute(
								new Runnable() {
									@Override
									public void run() {
										DbInfo.Reply.batchUpdateReplyState(
												feedId, 16,
												list);
									}
								});

					}
				}
				break;

			// message.what is the reply id and obj its uKey, both set in deleteReply. The tab
			// label shows the new count clamped at 0.
			case INVOKE_FEED_DELETE_REPLY:
				JSONObject jo = new JSONObject(result);
				if (jo.optInt("error_code", -1) == 0) {
					adapter.removeReply(message.what);
					DbInfo.Reply.deleteReply(feedId, 16, message.what,
							(String) message.obj);
					int replyNum = feed.getReplyNum() - 1;
					FeedInfo.updateReplyNum(feed.getId(), replyNum);
					String text = getString(R.string.feed_reply_space)
							+ Math.max(0, replyNum);
					replyButton.setText(text);
					feed.setRNum(replyNum);
				} else {
					Toast.makeText(FeedDetailActivity.this,
							jo.optString("error_description"), Toast.LENGTH_SHORT)
							.show();
				}
				break;

			// The database work runs on a pool thread. Replies at or below rMinId only get their
			// praise state updated; newer ones are inserted, and when the whole page is new, the
			// list mode change is posted back to the list's thread. The loader restart goes
			// through runOnUiThread.
			case INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ:
				jModel = GsonUtils.getJmodel(result,
						new TypeToken<List<ReplyData>>() {
						}.getType());
				if ("0".equals(jModel.getError_code())) {
					args = (Bundle) message.obj;
					final int rMinId = args.getInt("min_id");
					final int rMaxId = args.getInt("max_id");
					final Bundle fArgs = args;
					final Jmodel replyJModel = jModel;
					CommonThreadPoolExecutor.getInstance().execute(
							new Runnable() {

								@Override
								public void run() {
									if (rMaxId != Integer.MAX_VALUE) {
										DbInfo.Reply.updateReply(feedId,
												16, rMaxId);
									}

									List<ReplyData> replies = (List<ReplyData>) replyJModel
											.getData();
									List<ReplyData> newReplies = new ArrayList<ReplyData>();
									if (replies != null && replies.size() > 0) {
										for (ReplyData reply : replies) {
											if (reply.getId() > rMinId) {
												newReplies.add(reply);
											} else {
												// 更新点赞状态
												DbInfo.Reply
														.updateReplyPraise(
																reply.getId(),
																reply.getPraise(),
																reply.getPraiseNum());
											}
										}
										if (newReplies.size() > 0) {
											if (newReplies.size() == replies
													.size()) {// 前后没有衔接
												newReplies
														.get(newReplies.size() - 1)
														.setMoreId(0);
												refreshList.post(new Runnable() {
													@Override
													public void run() {
														refreshList
																.setMode(Mode.BOTH);
													}
												});
											}
											DbInfo.Reply.batchInsertReply(
													feedId, 16,
													newReplies);
										}
									}
									runOnUiThread(new Runnable() { // the loader manager is the main thread's
										@Override
										public void run() {
											getSupportLoaderManager().restartLoader(0, fArgs,
													FeedDetailActivity.this);
										}
									});
								}

							});

				}
				break;

			// After a successful delete, the feed is fetched again by id with reply=1.
			case INVOKE_FEED_DELETE_FEED:
				Toast.makeText(FeedDetailActivity.this, R.string.feed_del_success,
						Toast.LENGTH_SHORT).show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", String.valueOf(feed.getId()));
				params.put("reply", String.valueOf(1));
				MAsyncTask.invokeApi(InvokeRequestCategory.FEED,
						RequestInterface.INVOKE_FEED_GET_FEED_IN_QZ, params,
						FeedDetailActivity.this);
				break;

			// After a successful reply, the reply list is fetched again for this feed.
			case INVOKE_FEED_REPLY:
				Toast.makeText(FeedDetailActivity.this, R.string.feed_reply_success,
						Toast.LENGTH_SHORT).show();
				params = new HashMap<String, String>();
				params.put("fid", String.valueOf(feed.getId()));
				params.put("reply", String.valueOf(1));
				MAsyncTask.invokeApi(InvokeRequestCategory.FEED,
						RequestInterface.INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ,
						params, FeedDetailActivity.this);
				break;

			// Status rows are saved to the database, and each share whose fid matches a status
			// flagged deleted is removed from the list. A matched status is dropped from the
			// iteration, so it can match only one share.
			case INVOKE_FEED_GETSRL_24:
				jModel = GsonUtils.getJmodel(result,
						new TypeToken<List<FeedSrl>>() {
						}.getType());
				List<FeedSrl> srls = (List<FeedSrl>) jModel.getData();
				if (srls != null) {
					List<BaseFeedStatus> statusList = new ArrayList<BaseFeedStatus>();
					for (BaseFeedStatus feedStatus : srls) {
						statusList.add(feedStatus);
					}
					FeedInfo.updateSrl(statusList);
					if (adapter.getShares() != null) {
						Iterator<FeedShareData> feedIterator = adapter
								.getShares().iterator();
						while (feedIterator.hasNext()) {
							FeedShareData share = feedIterator.next();
							Iterator<FeedSrl> iterator = srls.iterator();
							while (iterator.hasNext()) {
								FeedSrl srl = iterator.next();
								if (share.getFid() == srl.getId()) {
									if (srl.getDelete() == 1) {
										feedIterator.remove();
									}
									iterator.remove();
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						return;
					}
				}
				break;
			// Fresh user records are cached, and each shown share or reply takes the newer name
			// and avatar when its stored user time is older. An empty user list returns early.
			case INVOKE_USER_GET_USER_INFOS_IN_QZ:
				JSONObject jObj = new JSONObject(result);
				if (jObj.optInt("error_code", -1) == 0) {
					JSONArray jarr = jObj.getJSONArray("data");
					List<UserData> users = new ArrayList<UserData>();
					for (int i = 0; i < jarr.length(); i++) {
						users.add(UserData.newInstance(jarr.getJSONObject(i)));
					}
					if (users.size() == 0) {
						return;
					}
					ESNContactsInfo.addOrUpdateUsers(users);

					List<FeedShareData> updateShares = adapter.getShares();
					if (updateShares != null) {
						for (FeedShareData share : updateShares) {
							for (UserData user : users) {
								if (share.getMuid() == user.getMuid()) {
									if (share.getUserUpdateTime() < user
											.getUpdateTime()) {
										share.setUname(user.getName());
										share.setAvatar(user.getAvatar());
									}
								}
							}
						}
					}
					List<ReplyData> updateReplies = adapter.getReplies();
					if (updateReplies != null) {
						for (ReplyData reply : updateReplies) {
							for (UserData user : users) {
								if (reply.getMuid() == user.getMuid()) {
									if (reply.getUserUpdateTime() < user
											.getUpdateTime()) {
										reply.setUname(user.getName());
										reply.setAvatar(user.getAvatar());
									}
								}
							}
						}
					}

					adapter.notifyDataSetChanged();
				}

				break;
			}
			updateEmptyView(adapter.mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		stopRefresh();
	}

	/**
	 * The server is always sent min_id "0"; the local minId travels in the bundle and filters the
	 * response in onPostExecute.
	 */
	private void loadReplyList(int minId, int maxId, long time) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", String.valueOf(feedId));
		params.put("count", String.valueOf(10));
		params.put("min_id", String.valueOf(0));
		params.put("max_id", String.valueOf(maxId));
		Bundle args = new Bundle();
		args.putInt("min_id", minId);
		args.putInt("max_id", maxId);
		args.putLong("start_time", time);
		MAsyncTask.invokeApi(new TaskMessage(0, args),
				InvokeRequestCategory.FEED,
				RequestInterface.INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ, params,
				this);
	}

	/**
	 * A cancelled reply composer opened from viewMode 3 (request 8211) closes this screen. Other
	 * cancelled results do nothing. Every result that is not cancelled ends by returning RESULT_OK
	 * with the current feed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8211 && resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else if (resultCode != Activity.RESULT_CANCELED) {
			Bundle args;
			switch (requestCode) {
			// Null args make onCreateLoader read the newest reply page from the database.
			case 8210:
				getSupportLoaderManager().restartLoader(
						0, null, this);
				break;
			case 8209:
				// Raises the share count in the database and on the feed, rewrites the label,
				// reloads the newest shares and scrolls to the top.
				FeedInfo.updateShareNum(feed.getId(), feed.getSNum() + 1);
				feed.setSNum(feed.getSNum() + 1);
				String text = getString(R.string.feed_share) + " "
						+ feed.getSNum();
				shareButton.setText(text);
				getSupportLoaderManager().restartLoader(
						1, null, this);
				refreshList.getRefreshableView().setSelection(0);
				break;

			// Starts the loaders with need_refresh, which bindFeed skipped in viewMode 3.
			case 8211:
				args = new Bundle();
				args.putBoolean("need_refresh", true);
				try {
					getSupportLoaderManager().initLoader(0, args, this);
					getSupportLoaderManager().initLoader(1, args, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("mfeed", feed);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * Null args mean the newest page from the database with no network follow-up: max id and time
	 * default to their maximum values. For shares, the source id is passed only when the feed is
	 * not itself a reshare, otherwise 0; feed must already be set for loader 1.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		int maxId = Integer.MAX_VALUE;
		long time = Long.MAX_VALUE;
		boolean refresh = false;
		if (args != null) {
			maxId = args.getInt("max_id", Integer.MAX_VALUE);
			time = args.getLong("start_time", Long.MAX_VALUE);
			refresh = args.getBoolean("need_refresh");
		}
		JobQueueAsyncTaskLoader loader = null;
		switch (id) {
		case 0:
			loader = new FeedReplyListLoader(this, maxId, time, refresh,
					feedId);
			break;

		case 1:
			loader = new FeedShareListLoader(this, maxId, time, refresh,
					feedId, feed.getSFeed() == null ? feed.getSourceId() : 0);
			break;
		}
		return loader;
	}

	/**
	 * A page read at Long.MAX_VALUE time replaces the list, any other appends. A loader created
	 * with need_refresh then fetches the first network page; that fetch restarts the loader
	 * without the flag, and the second pass fetches reply praise or share status and user info for
	 * the rows just loaded.
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object result) {
		JobQueueAsyncTaskLoader jobQueueLoader = (JobQueueAsyncTaskLoader) loader;
		int maxId = jobQueueLoader.getMaxId();
		long time = jobQueueLoader.getStartTime();
		switch (loader.getId()) {
		case 0: {
			List<ReplyData> replies = (List<ReplyData>) result;
			// With default args, maxId and time are both at their maximum, so every existing row
			// is removed before the replacement.
			if (maxId > 0 && adapter.getReplies() != null) {// 下拉的时候，把未与本次衔接的删除掉
				Iterator<ReplyData> iterator = adapter.getReplies().iterator();
				while (iterator.hasNext()) {
					ReplyData reply = iterator.next();
					if (reply.getCreated() < time) {
						iterator.remove();
					}
				}
			}
			if (time == Long.MAX_VALUE) {
				adapter.setReplies(replies);
				// viewMode 2 scrolls to list position 2, counted with the headers, once, and is
				// then reset.
				if (viewMode == 2) {
					if (refreshList.getRefreshableView().getHeaderViewsCount() > 0) {
						refreshList.getRefreshableView().setSelection(2);
					}
					viewMode = 1;
				}
			} else {
				adapter.appendReplies(replies);
			}
			// The tab label is raised when more rows are loaded than the feed's stored count; it
			// is never lowered here.
			if (adapter.getReplies() != null
					&& adapter.getReplies().size() > feed.getReplyNum()) {
				updateReplyCount(adapter.getReplies().size());
			}
			if (jobQueueLoader.needRefresh()) {
				loadReplyList(DbInfo.Reply.getMaxId(feedId,
						16, Integer.MAX_VALUE), Integer.MAX_VALUE,
						Long.MAX_VALUE);
			} else {
				if (replies != null && replies.size() > 0) {
					fetchReplyPraise(replies);
					fetchUserInfos(replies);
				}
			}
			updateEmptyView(adapter.getMode());
		}
			break;

		case 1: {
			List<FeedShareData> shares = (List<FeedShareData>) result;
			if (maxId > 0 && adapter.getShares() != null) {// 下拉的时候，把未与本次衔接的删除掉
				Iterator<FeedShareData> iterator = adapter.getShares()
						.iterator();
				while (iterator.hasNext()) {
					FeedShareData share = iterator.next();
					if (share.getCreated() < time) {
						iterator.remove();
					}
				}
			}
			if (time == Long.MAX_VALUE) {
				adapter.setShares(shares);
			} else {
				adapter.appendShares(shares);
			}
			if (adapter.getShares() != null
					&& adapter.getShares().size() > feed.getSNum()) {
				updateShareCount(adapter.getShares().size());
			}
			if (jobQueueLoader.needRefresh()) {
				loadShareList(
						FeedInfo.queryShareMaxId(feedId, 7,
								Integer.MAX_VALUE), Integer.MAX_VALUE,
						Long.MAX_VALUE);
			} else {
				if (shares != null && shares.size() > 0) {
					fetchShareStatus(shares);
					fetchUserInfos(shares);
				}
			}

		}
			break;
		}
		stopRefresh();
	}

	/**
	 * Joins the non-zero fids with commas, for example fids 12, 0, 15 give "12,15"; no request is
	 * sent when none remain.
	 */
	private void fetchShareStatus(List<FeedShareData> shares) {
		Map<String, String> params = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		for (FeedShareData share : shares) {
			if (share.getFid() != 0) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(share.getFid());
			}
		}
		if (sb.toString().length() != 0) {
			params.put("ids", sb.toString());
			params.put("crossSpaceId", feed.getQz_id());
			MAsyncTask.invokeApi(InvokeRequestCategory.AGGREGATION,
					RequestInterface.INVOKE_FEED_GETSRL_24, params, this);
		}
	}

	/**
	 * Same joining as for shares, with reply ids; replies with id 0 are left out.
	 */
	private void fetchReplyPraise(List<ReplyData> replies) {
		StringBuilder sb = new StringBuilder();
		for (ReplyData reply : replies) {
			if (reply.getId() != 0) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(reply.getId());
			}
		}
		if (sb.toString().length() != 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("fid", String.valueOf(feedId));
			params.put("rid", sb.toString());
			MAsyncTask.invokeApi(InvokeRequestCategory.FEED,
					RequestInterface.INVOKE_FEED_GET_REPLY_PRAISE, params, this);
		}
	}

	/**
	 * The SparseArray keeps one entry per user id, the last job's update time winning. The sent
	 * string has the form "7|1000,9|2000," with a trailing comma.
	 */
	private void fetchUserInfos(List<? extends BaseJob> jobs) {
		SparseArray<Long> uMap = new SparseArray<Long>();
		for (BaseJob job : jobs) {
			uMap.put(job.getMuid(), job.getUserUpdateTime());
		}
		StringBuilder sb = new StringBuilder();
		if (uMap.size() > 0) {
			for (int i = 0; i < uMap.size(); i++) {
				sb.append(uMap.keyAt(i))
						.append("|").append(uMap.valueAt(i)).append(",");
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("update_ids", sb.toString());
		params.put("qz_id", feed.getQz_id());
		MAsyncTask.invokeApi(InvokeRequestCategory.USER,
				RequestInterface.INVOKE_USER_GET_USER_INFOS_IN_QZ, params, this);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	/**
	 * Reads up to 10 replies for the feed from the database, from mMaxId and mStartTime.
	 */
	static class FeedReplyListLoader extends JobQueueAsyncTaskLoader {
		private int feedId;

		public FeedReplyListLoader(Context context, int maxId, long time,
				boolean requestData, int feedId) {
			super(context, maxId, time, requestData);
			this.feedId = feedId;
		}

		@Override
		public Object loadInBackground() {
			return queryReplies();
		}

		public List<ReplyData> queryReplies() {
			return DbInfo.Reply.queryReplyList(feedId, 16, mMaxId,
					mStartTime, 10);
		}

	}

	/**
	 * Reads shares for the feed, and for sourceId when it is non-zero, from the database, using
	 * mStartTime and mMaxId.
	 */
	static class FeedShareListLoader extends JobQueueAsyncTaskLoader {
		private int feedId;
		private int sourceId;

		public FeedShareListLoader(Context context, int maxId, long time,
				boolean requestData, int feedId, int sourceId) {
			super(context, maxId, time, requestData);
			this.feedId = feedId;
			this.sourceId = sourceId;
		}

		@Override
		public Object loadInBackground() {
			return queryShares();
		}

		public List<FeedShareData> queryShares() {
			return FeedInfo.queryFeedShareList(feedId, sourceId, mStartTime,
					mMaxId);
		}

	}

	/**
	 * The empty view is removed and added again, so it appears once and after the other headers.
	 * It is shown only when the given mode's list is null or empty, with a 73 dp top padding.
	 */
	private void updateEmptyView(int mode) {
		String tip = "";
		boolean show = false;
		switch (mode) {
		case 0:
			if (adapter.likeUsers == null || adapter.likeUsers.size() == 0) {
				tip = getString(R.string.feed_detail_empty_like);
				show = true;
			}
			break;

		case 1:
			if (adapter.shares == null || adapter.shares.size() == 0) {
				tip = getString(R.string.feed_detail_empty_share);
				show = true;
			}
			break;

		case 2:
			if (adapter.replies == null || adapter.replies.size() == 0) {
				tip = getString(R.string.feed_detail_empty_reply);
				show = true;
			}
			break;
		}
		if (show) {
			if (emptyView == null) {
				emptyView = new EmptyView(context, tip);
			} else {
				refreshList.getRefreshableView().removeHeaderView(emptyView);
			}
			emptyView.setTipText(tip);
			emptyView.setPadding(0, Util.dip2px(context, 73), 0, 0);
			refreshList.getRefreshableView().addHeaderView(emptyView);
		} else {
			if (emptyView != null) {
				refreshList.getRefreshableView().removeHeaderView(emptyView);
			}
		}
	}

	/**
	 * Bottom action sheet for a tapped reply. Delete is visible only to the reply's author or a
	 * space admin.
	 */
	class ReplyOperationDialog extends DialogAdapter {
		private ReplyData reply;
		private View anchorView;

		public ReplyOperationDialog(Context context, ReplyData reply,
				View anchorView) {
			super(context);
			this.reply = reply;
			this.anchorView = anchorView;
		}

		@Override
		public View getContentView() {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_feed_reply_operation, null);
			view.findViewById(R.id.tv_reply).setOnClickListener(clickListener);
			view.findViewById(R.id.tv_copy).setOnClickListener(clickListener);
			TextView delete = (TextView) view.findViewById(R.id.tv_delete);
			delete.setOnClickListener(clickListener);
			view.findViewById(R.id.tv_cancle).setOnClickListener(clickListener);

			if (reply.getMuid() == UserInfoManager.getInstance().getMuserId()
					|| QzCacheManager.getInstance().isQzAdmin(
							JUMPHelper.safeParseInt(feed.getQz_id()))) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {
			return LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {
			return LayoutParams.WRAP_CONTENT;
		}

		@Override
		public int getGravity() {
			return Gravity.BOTTOM;
		}

		private AntiFastClickListener clickListener = new AntiFastClickListener() {

			@Override
			protected void onValidClick(View view) {
				dismissDialog();
				switch (view.getId()) {
				case R.id.tv_copy:
					// 得到内容
					String content = ((ExpandableTextView) anchorView
							.findViewById(R.id.content)).getText().toString();
					//如果SDK的builder version不低于honeycomb，则执行copy操作
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager clipboard = (ClipboardManager) FeedDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text",
								content);
						clipboard.setPrimaryClip(clip);
						CustomToast toast = new CustomToast(FeedDetailActivity.this);
						toast.show(getString(R.string.feed_copy_success), Toast.LENGTH_SHORT);
					}
					break;
				case R.id.tv_reply:
					onReplyClicked(feed, reply);
					break;

				case R.id.tv_delete:
					// Deletion runs only after the user confirms in the dialog.
					CustomDialog.Builder builder = new CustomDialog.Builder(
							FeedDetailActivity.this);
					builder.setMessage(
							getString(R.string.feed_if_delete_this_feed_reply))
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteReply(reply.getId(),
													reply.getuKey());
										}
									})
							.setNegativeButton(android.R.string.cancel, null)
							.create().show();
					break;

				case R.id.tv_cancle:
					dismissDialog();
					break;
				}

			}
		};
	}

	/**
	 * The reply id goes in TaskMessage.what and its uKey in obj, and both are read back by the
	 * delete-reply result case.
	 */
	private void deleteReply(int replyId, String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", String.valueOf(replyId));
		MAsyncTask.invokeApi(new TaskMessage(replyId, key),
				InvokeRequestCategory.FEED,
				RequestInterface.INVOKE_FEED_DELETE_REPLY, params,
				FeedDetailActivity.this);
	}

	/**
	 * Bottom action sheet for a tapped share. "Look" and "comment" both open this screen for the
	 * shared feed's id with request 8208.
	 */
	class ShareOperationDialog extends DialogAdapter {
		private FeedShareData share;

		public ShareOperationDialog(Context context, FeedShareData share) {
			super(context);
			this.share = share;
		}

		@Override
		public View getContentView() {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_feed_share_operation, null);
			view.findViewById(R.id.tv_look).setOnClickListener(clickListener);
			view.findViewById(R.id.tv_share)
					.setOnClickListener(clickListener);
			view.findViewById(R.id.tv_comment).setOnClickListener(
					clickListener);
			view.findViewById(R.id.tv_cancle).setOnClickListener(clickListener);
			return view;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {
			return LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {
			return LayoutParams.WRAP_CONTENT;
		}

		@Override
		public int getGravity() {
			return Gravity.BOTTOM;
		}

		private AntiFastClickListener clickListener = new AntiFastClickListener() {

			@Override
			protected void onValidClick(View view) {
				dismissDialog();
				Intent intent;
				switch (view.getId()) {
				case R.id.tv_share:
					intent = new Intent(FeedDetailActivity.this,
							FeedOperateActivity.class);
					// Builds a feed object from the share record, with the share's fid as the id
					// and its fromid as the source id, for the share composer with request 8209.
					FeedData shareData = new FeedData();
					shareData.setId(share.getFid());
					shareData.setContent(share.getContent());
					shareData.setClientType(share.getClientType());
					shareData.setCreated(share.getCreated());
					shareData.setShareId(share.getId());
					shareData.setSourceId(share.getFromid());
					shareData.setMuid(share.getMuid());
					shareData.setUname(share.getUname());
					shareData.setAvatar(share.getAvatar());
					intent.putExtra("KEY_SHARE_INFO",
							GsonUtils.toJson(shareData));
					intent.putExtra("KEY_VIEW_MODE", 2);
					startActivityForResult(intent, 8209);
					break;

				case R.id.tv_look:
					intent = new Intent(FeedDetailActivity.this,
							FeedDetailActivity.class);
					intent.putExtra("feed_id", share.getFid());
					startActivityForResult(intent, 8208);
					break;
				case R.id.tv_comment:
					intent = new Intent(FeedDetailActivity.this,
							FeedDetailActivity.class);
					intent.putExtra("feed_id", share.getFid());
					startActivityForResult(intent, 8208);
					break;
				case R.id.tv_cancle:
					dismissDialog();
					break;
				}

			}

		};
	}

	/**
	 * Events are handled only while visible; otherwise the screen refreshes on its next resume.
	 * Mode 3 reads ukey and data.fid.replyid from the result, updates the stored reply and its
	 * files, raises the reply count and gives the matching adapter row its new id. Mode 2 reloads
	 * the newest shares from the database.
	 */
	public void onEventMainThread(PostedFeedOrMemailEvent event) {
		MLog.i("UrlManager", "PostedFeedOrMemailEvent");
		if (this.isVisible()) {
			switch (event.getMode()) {
			case 3:
				String result = event.getResult();
				try {
					JSONObject jObject = new JSONObject(result);
					String key = jObject.optString("ukey");
					int replyId = jObject.optJSONObject("data")
							.optJSONObject("fid").optInt("replyid");
					DbInfo.Reply.updateReplySendStatus(feedId,
							16, event.getUkey(), replyId, 0,
							event.getFileId());
					DbInfo.File.updateFiles(event.getFileId(), replyId,
							key);
					int replyNum = feed.getReplyNum() + 1;
					FeedInfo.updateReplyNum(feed.getId(), replyNum);
					feed.setRNum(replyNum);
					String text = getString(R.string.feed_reply_space)
							+ feed.getReplyNum();
					replyButton.setText(text);
					refreshList.getRefreshableView().setSelection(0);
					adapter.updateReplyId(key, replyId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				getSupportLoaderManager().restartLoader(
						1, null, this);
				break;
			}
		} else {
			pendingRefresh = true;
		}
	}

	/**
	 * Handles no mode while visible; when hidden it only marks the screen for a refresh.
	 */
	public void onEventMainThread(PostingFeedOrMemailEvent event) {
		MLog.i("UrlManager", "PostingFeedOrMemailEvent");
		if (this.isVisible()) {
			switch (event.getMode()) {
			default:
				break;
			}
		} else {
			pendingRefresh = true;
		}
	}

	/**
	 * A failure in mode 2 reloads the newest shares from the database.
	 */
	public void onEventMainThread(FailedFeedOrMemailEvent event) {
		MLog.i("UrlManager", "FailedFeedOrMemailEvent");
		if (this.isVisible()) {
			switch (event.getMode()) {
			case 2:
				getSupportLoaderManager().restartLoader(
						1, null, this);
				break;
			}
		} else {
			pendingRefresh = true;
		}
	}

	/**
	 * Runs the refresh deferred by events that arrived while the screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (pendingRefresh) {
			pendingRefresh = false;
			onPullDownToRefresh(refreshList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any Throwable from unregistering is caught and printed so teardown continues.
			EventBus.getDefault().unregister(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener for the nav bar and the three bottom action containers. AntiFastClickListener
	 * routes taps to onValidClick.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		protected void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.nav_left_bt:
				feedContentView.setFeed(feed);
				finishWithResult();
				break;
			// Sends the feed's content, a sender label, a title, the first image path if any and a
			// link built from the feed id to ShareActivity.
			case R.id.nav_right_bt:
				Intent intent = new Intent();
				intent.setClass(context, ShareActivity.class);
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("share");
				intent.putExtra(Intent.EXTRA_TEXT, feed.getContent());
				intent.putExtra("extra_from_name",
						getString(R.string.feed_from)
								+ UserInfoManager.getInstance().getQzName());
				intent.putExtra(Intent.EXTRA_TITLE,
						String.format(
								getString(R.string.feed_content_view_share),
								feed.getUname()));
				if (feed.getFiles() != null
						&& feed.getFiles().getImage() != null
						&& feed.getFiles().getImage().size() > 0) {
					intent.putExtra("EXTRA_IMG",
							feed.getFiles().getImage().get(0).getFilepath());
				}
                intent.putExtra("EXTRA_URL",
                        "esn://app.example/feedDetail?id=" + feed.getId());
				context.startActivity(intent);
				break;
			// Sends status 0 to unlike when already liked, 1 otherwise. The local state changes
			// only when the server's success arrives in onPostExecute.
			case R.id.like_container:
				if (feed != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("fid", String.valueOf(feed.getId()));
					params.put("status", String.valueOf(feed.isLike() ? 0 : 1));
					MAsyncTask.invokeApi(InvokeRequestCategory.FEED,
							RequestInterface.INVOKE_FEED_LIKE, params,
							FeedDetailActivity.this);
				}
				break;

			case R.id.share_container:
				if (feed != null) {
					// A source feed id of -1 was set in onPostExecute when the server returned 0
					// for it, and stands for a deleted source.
					if(feed.getSFeed() != null && feed.getSFeed().getId() == -1){
						ToastUtil.showToast(context, getString(R.string.feed_is_deleted));
					}else{
						intent = new Intent(FeedDetailActivity.this,
								FeedOperateActivity.class);
						intent.putExtra("KEY_SHARE_INFO", feed.toString());
						if (StringUtil.isNotEmptyOrNull(feed.getQz_id())) {
							intent.putExtra("crossSpaceId",
									JUMPHelper.safeParseInt(feed.getQz_id()));
						}
						intent.putExtra("KEY_VIEW_MODE", 2);
						startActivityForResult(intent, 8209);
					}
				}
				break;

			case R.id.reply_container:
				if (feed != null) {
					intent = new Intent(FeedDetailActivity.this,
							FeedOperateActivity.class);
					intent.putExtra("KEY_SHARE_INFO", feed.toString());
					if (StringUtil.isNotEmptyOrNull(feed.getQz_id())) {
						intent.putExtra("crossSpaceId",
								JUMPHelper.safeParseInt(feed.getQz_id()));
					}
					intent.putExtra("KEY_VIEW_MODE", 3);
					startActivityForResult(intent, 8210);
				}
				break;
			// Reads the content from a child of the tapped view, whether it is an
			// ExpandableTextView or a plain TextView; only API 11 and above copies.
			case R.id.tv_copy:
				// 得到内容
				View contentView = view.findViewById(R.id.content);
				String content = null;
				if (contentView instanceof ExpandableTextView) {
					content = ((ExpandableTextView) contentView).getText()
							.toString();
				} else {
					content = ((TextView) contentView).getText().toString();
				}
				//如果SDK的builder version不低于honeycomb，则执行copy操作
				if (Build.VERSION.SDK_INT >= 11) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("simple text", content);
					clipboard.setPrimaryClip(clip);
					CustomToast toast = new CustomToast(FeedDetailActivity.this);
					toast.show(getString(R.string.feed_copy_success), Toast.LENGTH_SHORT);
				}
				break;

			}
		}
	};

	/**
	 * The back key first sets the result with the current feed, then still passes the event to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns RESULT_OK with the current feed under "mfeed" before leaving through onBackPressed.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("mfeed", feed);
		setResult(MFragmentActivity2.RESULT_OK, intent);
		onBackPressed();
	}
}

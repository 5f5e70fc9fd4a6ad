/*
 * Shows one feed log entry as a list row and handles every tap on it. setFeed fills the views
 * inflated in initView from the bound item, which it casts to FeedLog. The single
 * actionClickListener serves both the row's own views and the buttons of the operation sheet, and
 * it dispatches on the tapped view's id. Favourite, like, unlike and delete taps send asynchronous
 * API calls through MAsyncTask. When a call succeeds, the code updates the in-memory feed, the
 * local FeedInfo store and the optional FeedAdapter.FeedClickListener, and it refreshes the
 * affected views. TextLinkTouchListener routes taps on link spans in the content text.
 */
package com.selrivo.youpu.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.selrivo.youpu.cache2.GroupNameResolver;
import com.selrivo.youpu.feed.FeedAdapter;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.DiaryContentInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.interfaces.CommonResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.BaseFeed;
import com.galnovex.chaoke.base.esn.vo.FeedLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compound row view that inflates its own layout. The layout must contain the content, attachment,
 * diary title, time, address and content-controller views, because these are used without null
 * checks; the avatar, name, time, group, top and count views are optional.
 */
@SuppressLint("NewApi")
public class FeedView<T extends BaseFeed> extends RelativeLayout implements
		AdapterView.OnItemClickListener {

	/**
	 * Optional callback target; every branch that uses it checks for null first, and the top badge
	 * and the unlike action need it to be set.
	 */
	private FeedAdapter.FeedClickListener feedClickedListener;

	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private ImageView avatarView;
	private TextView likeCountView;
	private TextView unlikeCountView;
	private TextView replyCountView;
	private ImageView likeIconView;
	private LinearLayout likeContainer;

	private ImageView moreOperationView;
	private TextView groupView;
	private View topView;
	private View topIndicator;
	private int mode;
	private Context context;
	private RelativeLayout childLayout;
	private ContentWithMutliAttachmentView attachmentView;

	private TextView diaryTitleView;
	private TextView diaryTimeView;
	private TextView diaryAddressView;
	private TextView contentControllerView;
	/**
	 * True while the content text is shown without a line limit. setFeed resets it to false
	 * whenever it binds non-empty content, and the content-controller tap flips it.
	 */
	private boolean contentExpanded = false;

	private String[] clientTypes;

	/**
	 * The item currently bound. setFeed and several tap branches cast it to FeedLog, so any
	 * non-deleted feed passed in must be a FeedLog. Every tap reads it, so it must be set before
	 * the row can be tapped.
	 */
	private T feed;
	/**
	 * A new sheet is created on each tap of the more-operation button. The sheet's buttons call
	 * dismissDialog on it, so they depend on that tap having come first.
	 */
	private FeedOperationDialog operationDialog;
	private boolean showOperations;

	public FeedView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Inflates the layout only when this view has no children yet, so a later call from setMode
	 * looks up the existing views again and reattaches listeners without inflating twice. Views
	 * that a layout may omit are null-checked before a listener is set.
	 */
	private void initView(Context context) {
		this.context = context;
		clientTypes = context.getResources().getStringArray(
				R.array.feed_client_type);

		if (getChildCount() == 0)
			LayoutInflater.from(context).inflate(R.layout.feed_log, this, true);
		topView = findViewById(R.id.top_tv);
		topIndicator = findViewById(R.id.top_indicator);
		avatarView = (ImageView) findViewById(R.id.avatar);
		if (null != avatarView)
			avatarView.setOnClickListener(actionClickListener);
		nameView = (TextView) findViewById(R.id.name);
		moreOperationView = ((ImageView) findViewById(R.id.more_operation));
		attachmentView = (ContentWithMutliAttachmentView) findViewById(R.id.content_with_attachment);
		if (null != moreOperationView) {
			moreOperationView.setOnClickListener(actionClickListener);
		}
		timeView = ((TextView) findViewById(R.id.feed_time_tv));

		groupView = ((TextView) findViewById(R.id.tv_feed_range));

		contentView = ((TextView) findViewById(R.id.feed_content_tv));

		diaryTitleView = (TextView) findViewById(R.id.feed_diary_title);
		diaryTimeView = (TextView) findViewById(R.id.feed_diary_time);
		contentControllerView = (TextView) findViewById(R.id.feed_diary_content_controller);
		contentControllerView.setOnClickListener(actionClickListener);

		diaryAddressView = (TextView) findViewById(R.id.diary_address);
		childLayout = ((RelativeLayout) findViewById(R.id.feed_child_fl));

		if (null != childLayout) {
			childLayout.setOnClickListener(actionClickListener);
		}

		if (showOperations) {
			findViewById(R.id.option_container).setVisibility(View.VISIBLE);
			findViewById(R.id.option_divider_header).setVisibility(
					View.VISIBLE);
		}

		unlikeCountView = (TextView) findViewById(R.id.feed_share_count_tv);

		if (unlikeCountView != null) {
			unlikeCountView.setOnClickListener(actionClickListener);
		}
		likeContainer = (LinearLayout) findViewById(R.id.feed_like_container);
		if (likeContainer != null) {
			likeContainer.setOnClickListener(actionClickListener);
		}
		likeIconView = (ImageView) findViewById(R.id.feed_like_iv);
		likeCountView = ((TextView) findViewById(R.id.feed_like_count_tv));
		replyCountView = ((TextView) findViewById(R.id.feed_reply_count_tv));
		if (replyCountView != null) {
			replyCountView.setOnClickListener(actionClickListener);
		}
	}

	public void setOnFeedClickedListener(
			FeedAdapter.FeedClickListener feedClickedListener) {
		this.feedClickedListener = feedClickedListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Stores the mode and reruns initView; because the children already exist, nothing is
	 * re-inflated.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		initView(getContext());
	}

	/**
	 * Binds every visible field from the feed. A null feed is stored, but the views keep whatever
	 * the previous binding showed. Views are reused across items, so each branch sets both the
	 * shown and the hidden state rather than only one of them.
	 */
	public void setFeed(final T feed) {
		this.feed = feed;
		if (feed != null) {
			// An id of -1 marks a deleted entry: the header views are hidden, the delete tip
			// replaces the content, and attachments are hidden. The method returns early, so the
			// counts, icons and diary fields keep their previous values.
			if (feed.getId() == -1) {
				if (avatarView != null) {
					avatarView.setVisibility(GONE);
				}
				if (nameView != null) {
					nameView.setVisibility(GONE);
				}
				if (timeView != null) {
					timeView.setVisibility(GONE);
				}
				if (groupView != null) {
					groupView.setVisibility(GONE);
				}
				contentView.setText(R.string.feed_delete_tip);
				attachmentView.setVisibility(GONE);
				return;
			}


			// The top badge appears only when three conditions all hold: the feed is pinned, a
			// listener is set, and that listener reports isShowFooter. Otherwise the badge is
			// hidden.
			if (null != topView && null != topIndicator) {
				if (this.feed.isTop() && null != feedClickedListener && feedClickedListener.isShowFooter()) {
					topView.setVisibility(View.VISIBLE);
				} else {
					topView.setVisibility(View.GONE);
				}
			}

			// Visibility depends only on whether the file list is null, so a non-null empty list
			// still shows the attachment view.
			if (null == this.feed.getFiles()) {
				attachmentView.setVisibility(View.GONE);
			} else {
				attachmentView.setVisibility(View.VISIBLE);
			}


			if (avatarView != null) {
				avatarView.setVisibility(View.VISIBLE);
				LoadImageUtils.getInstance().loadAvatar(this.feed.getUname(),
						this.feed.getAvatar(), this.avatarView);
			}

			if (nameView != null) {
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(this.feed.getUname());
			}
			if (timeView != null) {
				timeView.setVisibility(View.VISIBLE);
				// The relative time shown here comes from the FeedLog's created value.
				FeedLog log = (FeedLog) this.feed;
				timeView.setText(RelativeDateFormat.format(log.getCreated()));
			}

			if (groupView != null) {
				String groupName = this.feed.getGname();
				if (!TextUtils.isEmpty(groupName)) {
					groupView.setVisibility(View.VISIBLE);

					// When the group id is positive, the stored name is shown directly. Otherwise
					// GroupNameResolver fills in the name asynchronously, and the callback reads
					// the name from whichever feed is bound to this view when it fires.
					if (this.feed.getGid() > 0) {
						groupView.setText(this.feed.getGname());
					} else {

						GroupNameResolver.getInstance().resolveGroupName(
								this.feed, new CommonResultCallback() {

									@Override
									public void onSuccess() {
										groupView
												.setText(FeedView.this.feed
														.getGname());
									}

								});

					}
				} else {
					groupView.setVisibility(View.GONE);
				}
			}

			// The diary header uses a different format for the same created value than the
			// relative time above.
			FeedLog log = (FeedLog) this.feed;
			diaryTitleView.setText(log.getTitle());
			diaryTimeView.setText(DateUtil.getDateFormat2(this.feed.getCreated()));

			// The address line is shown only when the log carries a sign.
			if (log.getSign() == null) {
				diaryAddressView.setVisibility(View.GONE);
			} else {
				diaryAddressView.setVisibility(View.VISIBLE);
				diaryAddressView.setText(log.getSign().getAddress());
			}

			if (null != attachmentView) {
				attachmentView.setAllFile(this.feed.getFiles());
			}

			// The content is parsed into spannable text with mention, topic and URL click handlers
			// only when the list is non-empty. With an empty or null list, the content text and
			// the controller keep their previous state.
			ArrayList<DiaryContentInfo> list = log.getContentList();
			if (null != list && list.size() > 0) {
				CharSequence charSequence = ContentParser.getInstance()
						.parsorContent(
								list,
								getContext(),
								true,
								new ContentParser.AtOnTextClcikedListener(),
								new FeedContentView.TopicClickListener(),
								new ContentParser.RULClickedListener());
				contentView.setText(charSequence);
				contentView.setOnTouchListener(new TextLinkTouchListener());

				// Every new binding starts collapsed to seven lines with an end ellipsis and a
				// "read all" label, which matches contentExpanded being false.
				contentControllerView.setVisibility(View.VISIBLE);
				contentView.setMaxLines(7);
				contentExpanded = false;
				contentView.setEllipsize(TextUtils.TruncateAt.END);
				contentControllerView.setText(getResources().getString(
						R.string.feed_content_read_all));
				contentView.invalidate();
				contentView.setOnTouchListener(new TextLinkTouchListener());
			}

			// The unlike icon reflects isUnLike, and the count is shown as the raw number,
			// including zero.
			if (null != unlikeCountView) {
				if (log.isUnLike()) {
					Util.setDrawableLeft(context, unlikeCountView,
							R.drawable.icon_unlike_click);
				} else {
					Util.setDrawableLeft(context, unlikeCountView,
							R.drawable.icon_unlike_unclick);
				}
				unlikeCountView.setText(String.valueOf(log.getUnlikeNum()));
			}

			if (null != likeCountView) {
				// A count of zero or less shows the word label instead of a number. For example,
				// likeNum 0 shows the "like" string and likeNum 3 shows "3".
				if (this.feed.getLikeNum() <= 0) {
					likeCountView.setText(getResources().getString(
							R.string.like));
				} else {
					likeCountView.setText(String.valueOf(this.feed.getLikeNum()));
				}
			}

			if (null != replyCountView) {
				if (this.feed.getReplyNum() <= 0) {
					replyCountView.setText(getResources().getString(
							R.string.feed_reply));
				} else {
					replyCountView.setText(String.valueOf(this.feed
							.getReplyNum()));
				}
			}

			// A highlighted icon marks a feed the current user already likes.
			if (null != likeIconView) {

				if (this.feed.isLike()) {
					likeIconView.setImageResource(R.drawable.feed_like_highlight);
				} else {
					likeIconView.setImageResource(R.drawable.feed_like);
				}
			}
		}
	}

	/**
	 * Sends the delete request for the bound feed. The feed is captured in target so that the
	 * callback removes that item even if the view is rebound while the request runs. A missing
	 * error_code defaults to -1 and counts as failure. On failure the server's error_description
	 * is shown in a toast, and a reply that is not valid JSON is ignored.
	 */
	private void deleteFeed() {
		Map<String, String> params = new HashMap<String, String>();
		final T target = feed;
		params.put("fid", "" + feed.getId());
		MAsyncTask.invokeApi(InvokeRequestCategory.FEED,
				RequestInterface.INVOKE_FEED_DELETE_FEED, params,
				new OnTaskListener() {
					@Override
					public void onPreExecute(TaskMessage taskMessage,
							RequestInterface requestInterface) {

					}

					@Override
					public void onPostExecute(TaskMessage taskMessage,
							RequestInterface requestInterface, String result) {

						try {
							JSONObject r = new JSONObject(result);
							if (r.optInt("error_code", -1) == 0) {
								// Only after the server confirms is the local record removed and
								// the listener told, so the list can drop the row.
								FeedInfo.deleteFeed(target.getId());

								if (null != feedClickedListener) {

									feedClickedListener.onJobDeleted(target);
								}

							} else {
								String message = r.optString("error_description");
								Toast.makeText(getContext(), message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

						}

					}
				});
	}

	/**
	 * A single listener for all row views and sheet buttons. Any tap on a feed whose status is not
	 * 0 shows the "not published" toast and stops, including taps on the sheet's cancel button.
	 */
	private OnClickListener actionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (feed.getStatus() != 0) {
				ToastUtil.showToast(context,
						context.getString(R.string.feed_no_pub_success));
				return;
			}
			switch (v.getId()) {

			// The sheet gets this same listener, so its buttons come back through the switch
			// below.
			case R.id.more_operation:

				operationDialog = new FeedOperationDialog(
						context, this);
				operationDialog.showDialog();
				break;

			// The sheet is dismissed before the confirm dialog opens. After confirmation, a
			// getIsDelete value of 1 shows the no-permission toast instead of sending the request.
			case R.id.dialog_delete:
				operationDialog.dismissDialog();
				new CustomDialog.Builder(getContext())
						.setMessage(R.string.feed_delete_title)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (((FeedLog) feed).getIsDelete() == 1) {
											ToastUtil
													.showToast(
															context,
															getContext()
																	.getString(
																			R.string.no_power_delete_log));
										} else {
											deleteFeed();
										}

									}
								})
						.setNegativeButton(android.R.string.cancel, null)
						.create().show();
				break;

			case R.id.dialog_cancel:
				operationDialog.dismissDialog();
				break;
			case R.id.dialog_fav:
				operationDialog.dismissDialog();
				Map<String, String> p = new HashMap<String, String>();
				p.put("fid", String.valueOf(feed.getId()));
				// Asks for the opposite of the current state: status 1 when the feed is not yet a
				// favourite, and 0 when it is.
				p.put("status", String.valueOf(!feed.isFav() ? 1 : 0));
				MAsyncTask.invokeApi(InvokeRequestCategory.FEED,
						RequestInterface.INVOKE_FEED_FAVORITE, p,
						new OnTaskListener() {
							@Override
							public void onPreExecute(TaskMessage taskMessage,
									RequestInterface requestInterface) {
							}

							@Override
							public void onPostExecute(
									TaskMessage taskMessage,
									RequestInterface requestInterface,
									String result) {

								try {
									JSONObject r = new JSONObject(result);
									int error = r.optInt("error_code", -1);
									// Local state changes only after the server confirms. For
									// example, isFav true with favNum 5 becomes favNum 4 and isFav
									// false, with the "cancel favourite" toast. A non-zero
									// error_code leaves the state unchanged and shows nothing.
									if (error == 0) {
										boolean isFav = feed.isFav();
										int favNum = feed.getFavNum();
										if (isFav) {
											feed.setFavNum(--favNum);
											new CustomToast(getContext())
													.show(getContext()
															.getString(
																	R.string.feed_cancel_fav_success),
															Toast.LENGTH_SHORT);
										} else {
											feed.setFavNum(++favNum);
											new CustomToast(getContext())
													.show(getContext()
															.getString(
																	R.string.feed_fav_success),
															Toast.LENGTH_SHORT);
										}
										feed.setIsFav(!isFav);
										if (null != feedClickedListener) {
											feedClickedListener
													.onFavToggled(feed);
										}
									}
								} catch (JSONException e) {

								}
							}
						});
				break;

			// Opens the author's profile by member id with CLEAR_TOP set;
			// UserInfoActivity.startIfAllowed makes the final decision to start it.
			case R.id.avatar:
				Intent intent = new Intent(getContext(),
						UserInfoActivity.class);
				intent.putExtra("member_id", feed.getMuid());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UserInfoActivity.startIfAllowed(context, intent);
				break;

			// Switches between unlimited lines and the seven-line ellipsized view, then flips the
			// flag. For example, with the flag false, the limit is lifted, the label becomes "read
			// part" and the flag becomes true. The next tap restores seven lines and "read all".
			case R.id.feed_diary_content_controller:
				if (feed instanceof FeedLog) {

				}
				if (!contentExpanded) {
					contentView.setMaxLines(Integer.MAX_VALUE);
					contentView.requestLayout();
					contentControllerView.setText(getResources().getString(
							R.string.feed_content_read_part));
				} else {
					contentView.setMaxLines(7);
					contentView.setEllipsize(TextUtils.TruncateAt.END);

					contentControllerView.setText(getResources().getString(
							R.string.feed_content_read_all));
				}
				contentView.invalidate();

				contentExpanded = !contentExpanded;
				break;

			// Copies the displayed content as a plain-text clip. ClipData needs API level 11, so
			// on older versions the copy does nothing and the sheet still closes. The confirmation
			// toast appears only when the context is an MFragmentActivity.
			case R.id.dialog_copy:
				if (feed instanceof FeedLog) {
					operationDialog.dismissDialog();
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager temp = (ClipboardManager) getContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData data = ClipData.newPlainText("simple text",
								contentView.getText());
						temp.setPrimaryClip(data);
						if (getContext() instanceof MFragmentActivity)
							new CustomToast(getContext())
									.show(getContext().getString(
											R.string.feed_copy_success),
											Toast.LENGTH_SHORT);
					}
				}
				break;

			// The listener hears about the tap before the request is sent. The request uses status
			// "1" with the circle id, the diary resource id and the current member id. On success,
			// the like flag and count are flipped in memory and saved with
			// FeedInfo.updateLogLikeNum.
			case R.id.feed_like_container:
				if (feed instanceof FeedLog) {
					final FeedLog share = (FeedLog) feed;
					if (feedClickedListener != null) {
						feedClickedListener.onPraiseClicked(feed);
					}
					Map<String, String> reportParams = new HashMap<String, String>();
					reportParams.put("status", "1");

					reportParams.put("qzId", ""
							+ UserInfoManager.getInstance().getQzId());
					reportParams.put("diaryid",
							String.valueOf(share.getResourceId()));
					reportParams.put("memberId", ""
							+ UserInfoManager.getInstance().getMuserId());
					MAsyncTask.invokeApi(InvokeRequestCategory.DIARY,
							RequestInterface.INVOKE_DIARY_LIKE, reportParams,
							new OnTaskListener() {
								@Override
								public void onPreExecute(
										TaskMessage taskMessage,
										RequestInterface requestInterface) {
								}

								@Override
								public void onPostExecute(
										TaskMessage taskMessage,
										RequestInterface requestInterface,
										String result) {

									try {
										JSONObject r = new JSONObject(result);
										int errorCode = r.optInt("error_code",
												-1);
										if (errorCode == 0) {
											boolean isLike = share.isLike();
											int likeNum = share.getLikeNum();
											if (isLike) {
												share.setLikeNum(--likeNum);
											} else {
												share.setLikeNum(++likeNum);
											}
											share.setIsLike(!isLike);
											// Refreshes the like views only if this view still
											// shows the same object, because a recycled row may
											// have been rebound to another feed while the request
											// was running.
											if (share == feed) {
											if (feed.getLikeNum() <= 0) {

												likeCountView
														.setText(getResources()
																.getString(
																		R.string.like));
											} else {
												likeCountView.setText(String
														.valueOf(feed
																.getLikeNum()));
											}

											if (feed.isLike()) {
												likeIconView
														.setImageResource(R.drawable.feed_like_highlight);
											} else {
												likeIconView
														.setImageResource(R.drawable.feed_like);
											}
											}
											FeedInfo.updateLogLikeNum(share
													.getId(), share.getLike(),
													share.getLikeNum());
										} else {
											String errorDescription = r
													.optString("error_description");
											ToastUtil.showToast(getContext(),
													errorDescription);
										}
									} catch (JSONException e) {

									}
								}
							});
				}
				break;
			// Sends the same diary-like API with status "2" and only runs when a listener is set.
			// The listener is told about the tap before the request goes out.
			case R.id.feed_share_count_tv:
				if (feedClickedListener != null) {

					final FeedLog share = (FeedLog) feed;

					feedClickedListener.onFeedLogClicked(share);

					Map<String, String> reportParams = new HashMap<String, String>();

					reportParams.put("diaryid",
							String.valueOf(share.getResourceId()));
					reportParams.put("status", "2");

					reportParams.put("qzId", ""
							+ UserInfoManager.getInstance().getQzId());
					reportParams.put("memberId", ""
							+ UserInfoManager.getInstance().getMuserId());

					MAsyncTask.invokeApi(InvokeRequestCategory.DIARY,
							RequestInterface.INVOKE_DIARY_LIKE, reportParams,
							new OnTaskListener() {
								@Override
								public void onPreExecute(
										TaskMessage taskMessage,
										RequestInterface requestInterface) {
								}

								@Override
								public void onPostExecute(
										TaskMessage taskMessage,
										RequestInterface requestInterface,
										String result) {

									try {
										JSONObject r = new JSONObject(result);
										int errorCode = r.optInt("error_code",
												-1);
										if (errorCode == 0) {

											boolean isUnLike = share.isUnLike();
											int unlikeNum = share
													.getUnlikeNum();

											// For example, an unliked entry with 2 unlikes becomes
											// 3. The flag is set to true afterwards, so the icon
											// check below sees the new state and shows the clicked
											// icon.
											if (isUnLike) {
												share.setUnlikeNum(--unlikeNum);
											} else {
												share.setUnlikeNum(++unlikeNum);
											}

											unlikeCountView.setText(String
													.valueOf(share
															.getUnlikeNum()));

											share.setIsUnLike(!isUnLike);

											if (share.isUnLike()) {
												Util.setDrawableLeft(context,
														unlikeCountView,
														R.drawable.icon_unlike_click);
											} else {
												Util.setDrawableLeft(context,
														unlikeCountView,
														R.drawable.icon_unlike_unclick);
											}

											// Saves the new unlike state and count to the local
											// store so a later rebind from the cache matches the
											// screen.
											FeedInfo.updateLogUnLikeNum(share
													.getId(), share
													.getHasUnLike(), share
													.getUnlikeNum());

										} else {
											String errorDescription = r
													.optString("error_description");
											ToastUtil.showToast(getContext(),
													errorDescription);
										}
									} catch (JSONException e) {

									}

								}
							});

				}
				break;

			case R.id.feed_content_tv:
				if (feedClickedListener != null) {
					feedClickedListener.onJobDetailClicked(feed);
				}
				break;

			// Passes null as the second argument to onReplyClicked.
			case R.id.feed_reply_count_tv:
				if (feed instanceof FeedLog) {
				}
				if (feedClickedListener != null) {
					feedClickedListener.onReplyClicked(feed, null);
				}
				break;
			}

		}
	};

	/**
	 * Bottom action sheet with the full screen width and wrapped height. Its buttons send taps to
	 * the listener passed in, which for FeedView is actionClickListener.
	 */
	class FeedOperationDialog extends DialogAdapter {

		private OnClickListener clickListener;

		public FeedOperationDialog(Context context,
				OnClickListener onClickListener) {
			super(context);
			this.clickListener = onClickListener;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public View getContentView() {
			View content = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_feed_operation, null);
			TextView fav = (TextView) content.findViewById(R.id.dialog_fav);
			fav.setOnClickListener(clickListener);
			TextView copy = (TextView) content.findViewById(R.id.dialog_copy);
			copy.setOnClickListener(clickListener);
			TextView delete = (TextView) content
					.findViewById(R.id.dialog_delete);
			delete.setOnClickListener(clickListener);

			View cancel = content.findViewById(R.id.dialog_cancel);
			cancel.setOnClickListener(clickListener);
			// The share entry is always hidden. The favourite label changes to "cancel" for an
			// entry that is already a favourite. Delete is made visible for admins and for the
			// feed's author; for anyone else it keeps the visibility set in the layout.
			content.findViewById(R.id.dialog_share).setVisibility(View.GONE);
			if (feed.isFav()) {
				fav.setText(R.string.feed_cancel_fav);
			}

			if (UserInfoManager.getInstance().isAdmin()
					|| (UserInfoManager.getInstance().getMuserId() == feed
							.getMuid())) {
				delete.setVisibility(View.VISIBLE);
			}

			return content;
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
	 * Turns a touch point into a character offset in the text. It subtracts the total left and top
	 * padding, adds the scroll, finds the line from y and then the offset on that line from x. For
	 * example, a touch at x 50 with 10 left padding and no scroll tests x 40. On DOWN over a link
	 * it consumes the event so that the UP arrives, and on UP it fires the first span found. Every
	 * other touch returns false, so the TextView handles it normally.
	 */
	public static class TextLinkTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			CharSequence text = ((TextView) v).getText();
			Spannable stext = Spannable.Factory.getInstance().newSpannable(
					text);
			TextView widget = (TextView) v;
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = stext.getSpans(off, off,
						ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					}
					return true;
				}
			}
			return false;
		}
	}

}

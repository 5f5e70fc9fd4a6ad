/*
 * Renders one vote card in a feed: the author header, participant count, time and group range,
 * title, a status line, description, attachments, and the options, which are handed to
 * VoteOptionView. A "more" button opens a bottom action sheet with delete, share and cancel.
 * Delete appears only for the creator or an admin of the vote's circle. Every click from the card
 * and the sheet passes through one listener that switches on the view id. Delete and vote requests
 * report back through onPostExecute, which updates the held Vote, redraws, updates the local
 * FeedInfo store and notifies the VoteActionListener. Call setVote before the menu is used, since
 * the handlers read the stored vote.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.HashMap;
import java.util.Map;

public class VoteView extends LinearLayout implements MAsyncTask.OnTaskListener{

	private Context context;
	/**
	 * Set only by setVote; bindVote renders its argument without storing it, so menu actions and
	 * task results use whatever setVote last stored.
	 */
	private Vote vote;

	private ImageView avatar;
	private TextView name;
	private TextView joinNum;
	private TextView feedTime;
	
	private TextView range;
	private TextView title;
	private TextView voteLeft;
	private TextView voteContent;
	private ContentWithMutliAttachmentView attachmentView;
	private VoteOptionView optionsView;

	private View topIcon;
	private View dividerFooter;
	
	/**
	 * A new sheet is built on each "more" click; the dismiss calls below act on the most recent
	 * one.
	 */
	private VoteOperationDialog operationDialog;

	/**
	 * Optional; each use is null-checked.
	 */
	private VoteActionListener voteListener;
	public static enum DelState{SUCCESS,ERROR};
	
	public VoteView(Context context){
		super(context);
		this.context = context;
		initViews();
	}
	
	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	private void initViews(){
		// Inflated with attachToRoot true, so the lookups below search this layout's own children.
		LayoutInflater.from(getContext()).inflate(R.layout.app_vote_view,this, true);
		avatar = (ImageView)findViewById(R.id.avatar);
		name = (TextView)findViewById(R.id.name);
		joinNum = (TextView)findViewById(R.id.tv_join_num);
		feedTime = (TextView)findViewById(R.id.feed_time_tv);
		range = (TextView)findViewById(R.id.tv_feed_range);

		title = (TextView)findViewById(R.id.vote_title);
		voteLeft = (TextView)findViewById(R.id.vote_left);
		voteContent = (TextView)findViewById(R.id.vote_content);
		attachmentView = (ContentWithMutliAttachmentView)findViewById(R.id.attachment_view);
		optionsView = (VoteOptionView)findViewById(R.id.vote_options);
		
		// Only the "more" button is wired here; the sheet's buttons receive the same listener
		// inside VoteOperationDialog.
		findViewById(R.id.more_operation).setOnClickListener(clickListener);

		dividerFooter = findViewById(R.id.divider_footer);
		topIcon = findViewById(R.id.iv_top);
	}

	public void setVote(Vote vote){
		this.vote = vote;
		bindVote(vote);
	}

	/**
	 * The avatar click handler captures this parameter, not the field, so it keeps the vote that
	 * was bound at that moment.
	 */
	public void bindVote(final Vote vote){
		LoadImageUtils.getInstance().loadAvatar(vote.getUname(), vote.getAvatar(), avatar);
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),UserInfoActivity.class);
					// Integer.valueOf throws NumberFormatException when the member id is not
					// numeric.
					intent.putExtra("member_id", Integer.valueOf(vote.getMuid()));
					UserInfoActivity.startIfAllowed(getContext(),intent);
			}
		});
		name.setText(vote.getUname());
		joinNum.setText(Html.fromHtml(String.format(getContext().getString(R.string.vote_join_str),vote.getJoinNum())));
		// The formatted count is replaced by a dedicated zero text when the count is exactly "0".
		if("0".equals(vote.getJoinNum()))joinNum.setText(R.string.feed_zero_voted);
		// The creation time is parsed with Long.valueOf, so a non-numeric value throws here.
		feedTime.setText(RelativeDateFormat.format(Long.valueOf(vote.getCreated())));
		if(TextUtils.isEmpty(vote.getGname())){
			range.setVisibility(View.GONE);
		}else{
			range.setVisibility(View.VISIBLE);
			range.setText(vote.getGname());
		}
		title.setText(vote.getTitle());
		
		String color = "#29B6F6";
		String voteState = "";
		// isover 1 means finished and is shown grey with a finished label. 2 is shown green with
		// the time until start. Any other value keeps blue with the time left.
		if(vote.getIsover() ==1){
			color = "#9e9e9e";
			voteState = getContext().getString(R.string.feed_vote_finished);
		}else if(vote.getIsover() ==2){
			color = "#81c684";
			voteState = getContext().getString(R.string.feed_vote_from_start)+ vote.getStart_time_left_str();
		}else{
			voteState = getContext().getString(R.string.feed_vote_from_end)+vote.getTimeleftStr();
		}

		String checkBox_str = getContext().getString(R.string.feed_vote_muti_check);
		// Only "0" selects the single-choice label; any other value, null included, shows the
		// multiple-choice label.
		if("0".equals(vote.getIs_checkbox())){
			checkBox_str = getContext().getString(R.string.feed_vote_radio);
		}

		// For example, is_checkbox "0" with isover 1 shows the single-choice label followed by the
		// finished text in grey.
		voteLeft.setText(Html.fromHtml(checkBox_str+"<font color='"+color+"'>"+voteState+"</font>"));
		voteContent.setText(vote.getVote_des());
		// Attachments are shown only when a file set exists and its total size is positive;
		// otherwise the view is hidden, which clears any earlier binding.
		if(vote.getFiles() !=null && vote.getFiles().getTotalSize() >0){
			attachmentView.setAllFile(vote.getFiles());
			if(!StringUtil.isEmptyOrNull(vote.getQz_id()))
				attachmentView.setQz_id(JUMPHelper.safeParseInt(vote.getQz_id()));
			attachmentView.setVisibility(VISIBLE);
		}else{
			attachmentView.setVisibility(GONE);
		}

		// Passes this view as the task listener, so results of requests made there can arrive in
		// onPostExecute.
		optionsView.bindVote(vote,null,this);
		if(vote.isTop()){
			topIcon.setVisibility(View.VISIBLE);
		}else{
			topIcon.setVisibility(View.GONE);
		}

	}
	
	public void setDividerFooterVisibility(int visibility){
		dividerFooter.setVisibility(visibility);
	}
	public void setOnVoteClickListener(VoteActionListener voteActionListener){
		this.voteListener = voteActionListener;
	}
	
	
	/**
	 * An inner class that reads the outer vote field when building its content, to decide whether
	 * delete is offered.
	 */
	class VoteOperationDialog extends DialogAdapter {
		private View.OnClickListener listener;

		public VoteOperationDialog(Context context,
		View.OnClickListener listener) {
			super(context);
			this.listener = listener;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public View getContentView() {
			View convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_vote_operation, null);
			TextView deleteView = (TextView) convertView
					.findViewById(R.id.dialog_delete);
			deleteView.setOnClickListener(listener);
			convertView.findViewById(R.id.dialog_cancel).setOnClickListener(
					listener);
			convertView.findViewById(R.id.dialog_share).setOnClickListener(
					listener);

			// Delete is visible when the creator flag is "1" or the current user administers the
			// vote's circle; a null vote hides it.
			if (vote != null
					&& ("1".equals(vote.getIscreator()) || QzCacheManager
							.getInstance().isQzAdmin(
									JUMPHelper.safeParseInt(vote.getQz_id())))) {
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(GONE);
			}
			return convertView;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {
			return LinearLayout.LayoutParams.MATCH_PARENT;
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
	 * The one handler for the "more" button and the three sheet buttons; each sheet action first
	 * dismisses the sheet.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.more_operation:
				operationDialog = new VoteOperationDialog(getContext(),clickListener);
				operationDialog.showDialog();
				break;
			case R.id.dialog_delete:
				operationDialog.dismissDialog();
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setMessage(R.string.feed_vote_delete_title);
				builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								Map<String, String> map = new HashMap<String, String>();
								// Only the feed id is sent; the result arrives in onPostExecute as
								// INVOKE_VOTE_DELETE.
								map.put("fid", String.valueOf(vote.getFid()));
								MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AGGREGATION,ESNConstants.RequestInterface.INVOKE_VOTE_DELETE,map,VoteView.this);
							}
						});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
				break;
			case R.id.dialog_cancel:
				operationDialog.dismissDialog();
				break;
			case R.id.dialog_share:
				operationDialog.dismissDialog();
				// A positive group id asks for confirmation and then posts into that IM group;
				// otherwise the system share screen opens with title, source, optional image and a
				// deep link.
				if (vote.getGid() > 0) {
					CustomDialog.Builder builder1 = new CustomDialog.Builder(getContext());
					builder1.setMessage(getContext().getString(R.string.feed_can_share_vote_to_group));
					builder1.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									shareToGroup();
								}
							});
					builder1.setNegativeButton(android.R.string.cancel, null);
					builder1.create().show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ShareActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("share");
					intent.putExtra(Intent.EXTRA_TEXT, vote.getTitle());
					intent.putExtra("extra_from_name", getContext().getString(R.string.feed_from) + vote.getQzShortName());
					intent.putExtra(Intent.EXTRA_TITLE, String.format(getContext().getString(R.string.vote_content_view_share), vote.getUname()));
					// Only the first attached image is used as the share thumbnail.
					if (vote.getFiles() != null && vote.getFiles().getImage() != null && vote.getFiles().getImage().size() > 0) {
						intent.putExtra("EXTRA_IMG", vote.getFiles().getImage().get(0).getFilepath());
					}
					intent.putExtra("EXTRA_URL", "esn://upesn.com/voteDetail?id=" + vote.getFid());
					intent.putExtra("extra_from_id", String.valueOf(vote.getFid()));
					context.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface ifs) {
		
	}
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface id, String result) {
		switch (id) {
		case INVOKE_VOTE_VOTE:
			// Recorded before the response is checked, so it is logged whatever the outcome.
			DataCollectionManager.getInstance().batchCollectionData("-110","vote_add",vote.getFid()+"");
			Jmodel<Vote> jmodel1 = GsonUtils.getJmodel(result, Vote.class);
			if ("0".equals(jmodel1.getError_code())) {
				Vote v = jmodel1.getData();
				if(v!=null){
					// Only these four fields are copied into the held vote; the rest keep their
					// current values before the card is redrawn.
					vote.setVote_total(v.getVote_total());
					vote.setIsjoined(v.getIsjoined());
					vote.setJoinNum(v.getJoinNum());
					vote.setOptionlist(v.getOptionlist());
					bindVote(vote);
					// The local store is updated from the server's copy, not the merged one.
					FeedInfo.updateVote(v);
					if(voteListener!=null)
						voteListener.onVoteUpdated(v);
				}
			}
			break;

		case INVOKE_VOTE_DELETE:
			Jmodel<Object> jmodel = GsonUtils.getJmodel(result, Object.class);
			// On success the listener is told before the local feed entry is removed.
			if ("0".equals(jmodel.getError_code())) {
				if(voteListener!=null){
					voteListener.onVoteDeleted(vote);
				}
				FeedInfo.deleteFeed(vote.getFid());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Lets the host react after a successful vote or delete.
	 */
	public interface VoteActionListener{
		public void onVoteUpdated(Vote v);
		public void onVoteDeleted(Vote v);
	}
	/**
	 * 分享投票到群
	 */
	private void shareToGroup() {
		// Builds a scheme message that links to the vote's detail page and sends it to the vote's
		// IM group.
		YYAppBusinessEntity message = new YYAppBusinessEntity();
		message.setExtend_type("schemeMessage");
		message.setUrl("esn://upesn.com/voteDetail?id="+vote.getFid());
		if (vote.getFiles() !=null && vote.getFiles().getImage() !=null &&  vote.getFiles().getImage().size() > 0) {
			message.setIcon(vote.getFiles().getImage().get(0).getFilepath());
		}
		// Marks the message so recipients cannot forward it.
		message.setForbid_forward(true);
		message.setTitle(String.format(getContext().getString(R.string.vote_content_view_share), vote.getUname()));
		message.setContent(vote.getTitle());
		message.setQz_id(String.valueOf(vote.getQz_id()));
		message.setFrom_id(vote.getFid() + "");
		message.setFrom_type("0");
		message.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
		// The group id combines the vote's gid with its parsed circle id; the same id is used for
		// the chat opened on success.
		YYIMChatManager.getInstance().sendBussinessMessage(JUMPHelper.buildImGroupIdWithQz(vote.getGid(), JUMPHelper.safeParseInt(vote.getQz_id())),
														   "groupchat", message, new YYIMCallBack() {
					@Override
					public void onSuccess(Object object) {
						// Callback results are posted to the main looper so the toast and Activity
						// start run on the UI thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(getContext(), getContext().getString(R.string.feed_fenxiang_success));
								Intent intent = new Intent(context, ChatActivity.class);
								intent.putExtra("EXTRA_CHAT_GROUP_ID",
												JUMPHelper.buildImGroupIdWithQz(vote.getGid(), JUMPHelper.safeParseInt(vote.getQz_id())));
								intent.putExtra("EXTRA_CHAT_GROUP_TYPE",
												"groupchat");
								context.startActivity(intent);
							}
						});
					}

					@Override
					public void onProgress(int i, String s) {

					}

					@Override
					public void onError(int i, final String s) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// The error text from the callback is appended to the failure
								// message.
								ToastUtil.showToast(getContext(), getContext().getString(R.string.share_fail_alert) + s);
							}
						});
					}
				});
	}
	
}

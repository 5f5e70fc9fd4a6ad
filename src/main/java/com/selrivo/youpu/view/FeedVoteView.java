/*
 * Renders one vote item in the home feed and handles its share and delete actions. setVote stores
 * the vote and then binds it. bindVote fills the author, join count, time, group range, status
 * line, description, pinned marker and option-image grid. It also works out whether the current
 * user may delete the vote. A single click listener drives the bottom action sheet
 * (OperationDialog). Delete goes through MAsyncTask with this view as the task listener, so the
 * server reply comes back in onPostExecute. onPostExecute also merges vote results, rebinds the
 * view and tells the registered VoteActionListener.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.GroupNameResolver;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.interfaces.CommonResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.RectImageView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.chaoke.base.esn.vo.VoteOption;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页 feed vote
 */

public class FeedVoteView extends LinearLayout implements MAsyncTask.OnTaskListener {

    public enum DelState {
        SUCCESS, ERROR
    }

    private View topView;
    private Vote vote;
    private Context context;
    private TextView nameView, joinNumView, feedTimeView, rangeView, titleView, leftView,
            contentView;

    /**
     * Optional callback that is told after a vote update or a delete succeeds. It is checked for
     * null before each use.
     */
    private VoteView.VoteActionListener voteClickListener;

    /**
     * The "more" button and all three action-sheet buttons share this listener and are told apart
     * by view id. The same instance is handed to OperationDialog so that taps in the sheet come
     * back here.
     */
    private OnClickListener clickListener = new AntiFastClickListener() {
        public void onValidClick(final View v) {
            switch (v.getId()) {
                case R.id.more_operation:
                    // The dialog is kept in a field so the delete, cancel and share cases can
                    // dismiss it. Those cases assume the "more" button was tapped first, because
                    // this is the only place the field is set.
                    operationDialog = new OperationDialog(getContext(), clickListener);
                    operationDialog.showDialog();
                    break;
                case R.id.dialog_delete:
                    operationDialog.dismissDialog();
                    new CustomDialog.Builder(getContext())
                            .setMessage(R.string.feed_vote_delete_title)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The request carries only the feed id. Passing
                                            // FeedVoteView.this routes the reply to onPostExecute
                                            // under INVOKE_VOTE_DELETE.
                                            final Map<String, String> params = new HashMap<String, String>();
                                            params.put("fid", String.valueOf(vote.getFid()));
                                            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AGGREGATION,
                                                    ESNConstants.RequestInterface.INVOKE_VOTE_DELETE,
                                                    params, FeedVoteView.this);
                                        }
                                    }).setNegativeButton(android.R.string.cancel, null).create()
                            .show();
                    break;
                case R.id.dialog_cancel:
                    operationDialog.dismissDialog();
                    break;
                case R.id.dialog_share:
                    operationDialog.dismissDialog();
                    // A positive gid means the vote belongs to a group. After the user confirms,
                    // shareToGroup posts it into that group's chat. Any other vote goes to the
                    // general ShareActivity instead.
                    if (vote.getGid() > 0) {
                        new CustomDialog.Builder(getContext())
                                .setMessage(
                                        getContext().getString(R.string.feed_can_share_vote_to_group))
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                shareToGroup();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel, null).create().show();

                    } else {
                        // Builds a send intent for ShareActivity. It carries the vote title as
                        // text, a "from" label, a title formatted with the author name, the first
                        // attached image if there is one, the voteDetail deep link and the feed
                        // id.
                        final Intent intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("share");
                        intent.putExtra(Intent.EXTRA_TEXT, vote.getTitle());
                        intent.putExtra("extra_from_name",
                                getContext().getString(R.string.feed_from) + vote.getQzShortName());

                        intent.putExtra(
                                Intent.EXTRA_TITLE,
                                String.format(
                                        getContext().getString(
                                                R.string.vote_content_view_share), vote.getUname()));

                        // Checks each level (files, image list, non-empty) before taking the first
                        // image, so a vote without pictures still shares.
                        if (vote.getFiles() != null && vote.getFiles().getImage() != null
                                && vote.getFiles().getImage().size() > 0) {
                            intent.putExtra("EXTRA_IMG", vote.getFiles().getImage()
                                    .get(0).getFilepath());
                        }

                        intent.putExtra("EXTRA_URL",
                                "esn://upesn.com/voteDetail?id=" + vote.getFid());

                        intent.putExtra("extra_from_id", String.valueOf(vote.getFid()));
                        context.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public FeedVoteView(final Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private ImageView avatarView;
    private ImageView avatarMaskView;
    private GridView imageGrid;

    /**
     * Caches the child views once. Only the "more" button gets its listener here, because the
     * avatar listener depends on the bound vote and is set in bindVote.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.feed_vote_view, this, true);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarMaskView = (ImageView) findViewById(R.id.avatar_mask);
        nameView = (TextView) findViewById(R.id.name);
        joinNumView = (TextView) findViewById(R.id.tv_join_num);
        feedTimeView = (TextView) findViewById(R.id.feed_time_tv);
        rangeView = (TextView) findViewById(R.id.tv_feed_range);
        imageGrid = (GridView) findViewById(R.id.gv_vote_img);
        titleView = (TextView) findViewById(R.id.vote_title);
        leftView = (TextView) findViewById(R.id.vote_left);
        contentView = (TextView) findViewById(R.id.vote_content);
        findViewById(R.id.more_operation).setOnClickListener(clickListener);
        topView = findViewById(R.id.iv_top);
    }

    /**
     * The field must be set before binding, because bindVote reads this.vote rather than its
     * argument for the creator check.
     */
    public void setVote(final Vote vote) {
        this.vote = vote;
        bindVote(vote);
    }

    private OperationDialog operationDialog;

    private boolean isAdmin;

    /**
     * isAdmin is true when the current user created the vote ("1") or is an admin of the vote's
     * community; the community id is parsed with safeParseInt. OperationDialog reads this flag to
     * decide whether to show delete. Every visibility below is set in both branches, so rebinding
     * after a vote update leaves nothing stale.
     */
    public void bindVote(final Vote vote) {
        if ("1".equals(this.vote.getIscreator())
                || QzCacheManager.getInstance().isQzAdmin(JUMPHelper.safeParseInt(vote.getQz_id()))) {
            isAdmin = true;
        } else {
            isAdmin = false;
        }
        // 显示vote头像
        LoadImageUtils.getInstance().loadAvatar(vote.getUname(), vote.getAvatar(), avatarView);

        // 显示插件头像
        if (!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(
                String.valueOf(vote.getMuid())))) {
            String imgUrl = AvatarPlusImgCache.getInstance().getImgUrl(
                    String.valueOf(vote.getMuid()));
            avatarMaskView.setVisibility(View.VISIBLE);
            ImageLoaderUtil.setProfilePhotoImageByUrl(imgUrl, avatarMaskView,
                    getContext().getResources().getColor(R.color.transparent), 0, null);

        } else {
            avatarMaskView.setVisibility(View.GONE);
        }

        // Set again on each bind so the profile screen opens for this vote's member id.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("member_id", vote.getMuid());

                UserInfoActivity.startIfAllowed(getContext(), intent);
            }
        });

        nameView.setText(vote.getUname());
        // The join count is formatted into an HTML string resource. A count of exactly "0" then
        // replaces it with fixed plain text.
        final String joinText = String.format(getContext().getString(R.string.vote_join_str),
                vote.getJoinNum());
        joinNumView.setText(Html.fromHtml(joinText));

        // 如果当前计数字符串为 0
        if ("0".equals(vote.getJoinNum())) {
            joinNumView.setText("0人参与");
        }

        // The creation time is parsed with Long.valueOf, so it must be a numeric string.
        feedTimeView.setText(RelativeDateFormat.format(Long.valueOf(vote.getCreated())));
        // The range label shows only when the vote has a group name. With a positive gid the name
        // is used directly. Otherwise GroupNameResolver is asked, and its success callback reads
        // the name from the vote again.
        if (!TextUtils.isEmpty(vote.getGname())) {
            rangeView.setVisibility(View.VISIBLE);
            if (vote.getGid() > 0) {
                rangeView.setText(vote.getGname());
            } else {
                GroupNameResolver.getInstance().resolveGroupName(vote, new CommonResultCallback() {

                    @Override
                    public void onSuccess() {
                        rangeView.setText(vote.getGname());
                    }
                });
            }
        } else {
            rangeView.setVisibility(View.GONE);
        }
        titleView.setText(vote.getTitle());
        // The status colour and text depend on isover. With 1 the text is grey "finished". With 2
        // it is green with the time until start_time. Any other value, such as 0, gives light blue
        // with the time until end_time.
        String color = "#29B6F6"; // light blue;
        String state = "";
        // 投票结束
        if (vote.getIsover() == 1) {
            color = "#9e9e9e"; // grey
            state = getContext().getString(R.string.feed_vote_finished);
        } else {
            if (vote.getIsover() == 2) {
                state = getContext().getString(R.string.feed_vote_from_start)
                        + RelativeDateFormat.formatTimeByCurrentTime(Long.valueOf(vote
                        .getStart_time()));
                color = "#81c684";
            } else {
                state = getContext().getString(R.string.feed_vote_from_end)
                        + RelativeDateFormat.formatTimeByCurrentTime(Long.valueOf(vote
                        .getEnd_time()));
            }
        }
        // Colours the status text by wrapping it in a font tag rendered through Html.fromHtml.
        leftView.setText(Html.fromHtml("<font color='" + color + "'>" + state + "</font>"));
        contentView.setText(vote.getVote_des());

        if (vote.isTop()) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }

        /** 显示图片列表 **/
        final List<VoteOption> optionlist = vote.getOptionlist();
        // Assumes the option list has at least one entry. The grid appears only when the first
        // option has an image.
        if (TextUtils.isEmpty(optionlist.get(0).getImage())) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            imageAdapter = new ImageAdapter();
            imageAdapter.setItems(optionlist);
            imageGrid.setAdapter(imageAdapter);
            // Posted so the grid has been laid out and getWidth returns its real width. Under 4
            // options the grid uses one full-width column, matching the single cell ImageAdapter
            // returns. From 4 options up it uses two columns of (w - 1dp) / 2. For example, w =
            // 720 px with 1dp = 2 px gives two 359 px columns.
            imageGrid.post(new Runnable() {

                @Override
                public void run() {
                    final int w = imageGrid.getWidth();
                    if (optionlist.size() < 4) {
                        imageGrid.setColumnWidth(w);
                        imageGrid.setNumColumns(1);
                    } else {
                        int closeW = DensityUtils.dipTopx(getContext(), 1);
                        imageGrid.setColumnWidth((w - closeW) / 2);
                        imageGrid.setNumColumns(2);
                    }
                }
            });
        }
    }

    ImageAdapter imageAdapter;

    /**
     * Shows option images for the grid. It builds a new RectImageView for every position instead
     * of reusing convertView.
     */
    class ImageAdapter extends BaseAdapter {
        private List<VoteOption> items;

        public void setItems(final List<VoteOption> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Fewer than 4 options show one cell, the first option's image. Four or more show
            // exactly 4 cells for a 2×2 layout. So 3 options give 1 cell and 6 options give 4, and
            // options past the fourth are not shown.
            return items.size() < 4 ? 1 : 4;
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final VoteOption option = (VoteOption) getItem(position);
            RectImageView rectImageView = new RectImageView(getContext());
            rectImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(option.getImage(), rectImageView,
                    ImageLoaderUtil.getCommonDisplayImageOptions());
            return rectImageView;
        }

    }

    public void setOnVoteClickListener(final VoteView.VoteActionListener listener) {
        this.voteClickListener = listener;
    }

    @Override
    public void onPreExecute(final MAsyncTask.TaskMessage taskMessage, final ESNConstants.RequestInterface r) {
    }

    /**
     * An error_code of "0" is the only response treated as success. Other codes, and request types
     * not listed here, change nothing.
     */
    @Override
    public void onPostExecute(final MAsyncTask.TaskMessage taskMessage, final ESNConstants.RequestInterface r,
            final String resultJson) {
        switch (r) {
            case INVOKE_VOTE_VOTE:
                /**
                 * 投票后, 更新自己的数据
                 */
                final Jmodel<Vote> jmodelVote = GsonUtils.getJmodel(resultJson, Vote.class);
                if ("0".equals(jmodelVote.getError_code())) {
                    final Vote v = jmodelVote.getData();
                    if (v != null) {
                        vote.setVote_total(v.getVote_total());
                        vote.setIsjoined(v.getIsjoined());
                        vote.setJoinNum(v.getJoinNum());
                        vote.setOptionlist(v.getOptionlist());
                        // 更新自己的数据
                        bindVote(vote);
                        FeedInfo.updateVote(v);
                        if (voteClickListener != null) {
                            voteClickListener.onVoteUpdated(v);
                        }
                    }

                }
                break;
            case INVOKE_VOTE_DELETE:
                /**
                 * 删除投票
                 */
                final Jmodel<Object> jmodelDel = GsonUtils.getJmodel(resultJson, Object.class);
                // On success the listener hears about the deletion before the stored feed entry is
                // removed by fid.
                if ("0".equals(jmodelDel.getError_code())) {
                    if (voteClickListener != null) {
                        voteClickListener.onVoteDeleted(vote);
                    }
                    FeedInfo.deleteFeed(vote.getFid());
                }
                break;
        }
    }

    /**
     * Sends the vote into its group chat as a business message. The message carries the voteDetail
     * deep link, the first image as icon, the formatted title and the vote title as content. It
     * also carries the current user's community and member ids, with forwarding forbidden. The
     * group id is built from gid and the vote's community id.
     */
    private void shareToGroup() {
        final YYAppBusinessEntity entity = new YYAppBusinessEntity();

        entity.setExtend_type("schemeMessage");
        entity.setUrl("esn://upesn.com/voteDetail?id=" + vote.getFid());

        if (vote.getFiles() != null && vote.getFiles().getImage() != null
                && vote.getFiles().getImage().size() > 0) {
            entity.setIcon(vote.getFiles().getImage().get(0).getFilepath());
        }

        entity.setTitle(String.format(getContext().getString(R.string.vote_content_view_share),
                vote.getUname()));
        entity.setContent(vote.getTitle());
        entity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
        entity.setFrom_id(vote.getFid() + "");
        entity.setForbid_forward(true);
        entity.setFrom_type("0");
        entity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));

        YYIMChatManager
                .getInstance()
                .sendBussinessMessage(
                        JUMPHelper.buildImGroupIdWithQz(vote.getGid(),
                                JUMPHelper.safeParseInt(vote.getQz_id())),
                        "groupchat", entity, new YYIMCallBack() {

                            @Override
                            public void onSuccess(Object arg0) {
                                // Both callbacks post to the main looper, so the toast and the
                                // activity start run on the UI thread whatever thread the callback
                                // arrives on.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), getContext().getString(R.string.feed_fenxiang_success));
                                        // After a successful send, opens the same group chat,
                                        // using the same group id built from gid and community id.
                                        final Intent intent = new Intent(context, ChatActivity.class);
                                        intent.putExtra("EXTRA_CHAT_GROUP_ID", JUMPHelper.buildImGroupIdWithQz(
                                                vote.getGid(),
                                                JUMPHelper.safeParseInt(vote.getQz_id())));
                                        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "groupchat");
                                        context.startActivity(intent);
                                    }

                                });
                            }

                            @Override
                            public void onProgress(int arg0, String arg1) {
                            }

                            @Override
                            public void onError(int arg0, String arg1) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getContext(), getContext().getString(R.string.headline_share_fail));
                                    }

                                });
                            }
                        });
    }

    /**
     * Bottom action sheet with delete, cancel and share buttons, all wired to the listener passed
     * in.
     */
    class OperationDialog extends DialogAdapter {

        private OnClickListener operationClickListener;

        public OperationDialog(Context context, OnClickListener clickListener) {
            super(context);
            this.operationClickListener = clickListener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            final View contentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_vote_operation, null);
            final TextView tvDel = (TextView) contentView.findViewById(R.id.dialog_delete);
            tvDel.setOnClickListener(operationClickListener);
            contentView.findViewById(R.id.dialog_cancel).setOnClickListener(operationClickListener);
            contentView.findViewById(R.id.dialog_share).setOnClickListener(operationClickListener);
            // Read when the content view is built, so the sheet reflects the most recent bindVote.
            final boolean isAdmin = FeedVoteView.this.isAdmin;
            
            // 当没有删除权限的时候，隐藏删除按钮
            if (isAdmin) {
                tvDel.setVisibility(View.VISIBLE);
            } else {
                tvDel.setVisibility(View.GONE);
            }
            return contentView;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the sheet spans the full width.
            return -1;
        }

        @Override
        public int getHeight() {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the sheet is only as tall as its
            // buttons.
            return -2;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }
    }

}

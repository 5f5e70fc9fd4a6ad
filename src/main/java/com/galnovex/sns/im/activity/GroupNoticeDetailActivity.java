/*
 * Shows one group notice (an invitation to join a group, or a request to join one) and lets the
 * user accept or refuse it. The notice comes in as a JSON string extra, which getNotice parses on
 * first use and caches in esnSrcData; every other getter reads from that cache. init builds the
 * content text, sets the buttons from the pending state passed in, and starts an asynchronous
 * group-info fetch. A button click is routed by the notice's type_detail to a GroupHandler call.
 * On success, the screen switches to a result text and the stored message's esn_pending_state is
 * rewritten, followed by a change notification.
 */
package com.galnovex.sns.im.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNNotice;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;

public class GroupNoticeDetailActivity extends MFragmentActivity2 {
    private ImageView mLogoIv;
    private TextView mDescTv;

    private TextView mResultTv;
    private Button mOkBtn;
    private Button mRefuseBtn;

    /**
     * Intent extra keys: start writes all three, and getNotice, getExtraPid and getPendingeState
     * read them back.
     */
    public static final String EXTRA_NOTICE_CONTENT ="extra_notice_content";
    public static final String EXTRA_PID ="extra_pid";
    public static final String EXTRA_PENDING_STATE ="extra_pending_state";

    /**
     * Parsed notice payload, filled by the first getNotice call and reused afterwards; read it
     * through getNotice, because the field is null until that first call.
     */
    private ESNSrcData esnSrcData;

    /**
     * Built in init and used later by the group-info success callback to load the group logo.
     */
    private AvatarManager mAvatarManager;

    /**
     * data is the raw notice JSON whose esndata field holds the nested payload; pid identifies the
     * stored message that updateMessage later rewrites; pendingState is the 0/1/2 code handled by
     * updateOperateBtn.
     */
    public static void start(Context context, String data, String pid, int pendingState) {
        Intent intent = new Intent(context, GroupNoticeDetailActivity.class);
        intent.putExtra(EXTRA_NOTICE_CONTENT,data);
        intent.putExtra(EXTRA_PID, pid);
        intent.putExtra(EXTRA_PENDING_STATE, pendingState);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_notice_detail);

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        mLogoIv = (ImageView) findViewById(R.id.iv_logo);
        mDescTv = (TextView) findViewById(R.id.tv_group_desc);
        mResultTv = (TextView) findViewById(R.id.tv_result);
        mOkBtn = (Button) findViewById(R.id.btn_ok);
        mRefuseBtn = (Button) findViewById(R.id.btn_refuse);

        navBar.setTitle(getNotice().getTitle());

        // The text is the author's name plus a space, then the notice content, with each piece
        // passed through ContentParser in the red_fa colour; ":\n" is then inserted just before
        // the last occurrence of the highlight text in the combined string.
        if (!TextUtils.isEmpty(getNotice().getContent())) {
            YYUser user = YYIMChatManager.getInstance().queryUser(String.valueOf(getNotice().getAuthorid()));
            SpannableStringBuilder builder = ContentParser.getHighLightString2(user.getName() + " ", user.getName(), getResources().getColor(R.color.red_fa));
            // Reading the field directly works only because getNotice has already run above and
            // filled it.
            builder.append(ContentParser.getHighLightString2(esnSrcData.getContent(), esnSrcData.getHighlight(), getResources().getColor(R.color.red_fa)));
            builder.insert(builder.toString().lastIndexOf(esnSrcData.getHighlight()), ":\n");
            tvContent.setText(builder);
        }

        mOkBtn.setOnClickListener(mAntiFastClickListener);
        mRefuseBtn.setOnClickListener(mAntiFastClickListener);

        // This must be built before getGroupInfo runs, because that call's success callback uses
        // mAvatarManager.
        mAvatarManager = new AvatarBuild(context)
                .setCenterInBitmap(R.drawable.contacts_ic_my_team)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.group_logo_width))
                .build();

        // The buttons are set from the intent state right away, while the group description and
        // logo arrive later from the asynchronous fetch.
        updateOperateBtn(getPendingeState());
        getGroupInfo();
    }

    /**
     * State 0 shows both buttons and hides the result text; state 1 (agreed) and state 2 (refused)
     * hide the buttons and show a result message. Labels depend on type_detail: the invite type
     * gets join wording, and both apply types get agree wording. Any other type keeps the layout's
     * own text. States outside 0 to 2 change nothing.
     */
    private void updateOperateBtn(int pendingState) {
        switch (pendingState) {
            case 0:{
                mResultTv.setVisibility(View.GONE);
                mOkBtn.setVisibility(View.VISIBLE);
                mRefuseBtn.setVisibility(View.VISIBLE);
                if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    mOkBtn.setText(R.string.join_group);
                    mRefuseBtn.setText(R.string.dis_join_group);
                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(getNoticeTypeDetail())
                        || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    mOkBtn.setText(R.string.agree_apply);
                    mRefuseBtn.setText(R.string.disagree_apply);
                }

                break;
            }
            case 1:{
                mResultTv.setVisibility(View.VISIBLE);
                mOkBtn.setVisibility(View.GONE);
                mRefuseBtn.setVisibility(View.GONE);
                if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    mResultTv.setText(R.string.group_invite_result_join);
                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(getNoticeTypeDetail())
                        || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    mResultTv.setText(R.string.group_apply_ok);
                }

                break;
            }
            case 2:{
                mResultTv.setVisibility(View.VISIBLE);
                mOkBtn.setVisibility(View.GONE);
                mRefuseBtn.setVisibility(View.GONE);
                if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    mResultTv.setText(R.string.group_invite_result_disJoin);
                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(getNoticeTypeDetail())
                        || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    mResultTv.setText(R.string.group_apply_refuse);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shared by both buttons, it dispatches first on the view id and then on type_detail. For
     * GROUP_APPLY the applicant is the notice author, while for GROUP_NEW_APPLY it is
     * invited_member_id from the payload. Any other type_detail makes a click do nothing.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            if (v.getId() == R.id.btn_ok) {
                if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    acceptGroupInvite();
                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    acceptGroupApply(getNotice().getAuthorid());
                } else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    acceptGroupApply(getNotice().getSrcData().getInvited_member_id());
                }
            } else if (v.getId() == R.id.btn_refuse) {
                if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    refuseGroupInvite();
                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    refuseGroupApply(getNotice().getAuthorid());
                } else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(getNoticeTypeDetail())) {
                    refuseGroupApply(getNotice().getSrcData().getInvited_member_id());
                }
            }
        }
    };

    /**
     * The parse has two stages: the extra is parsed into an ESNNotice, and that notice's esndata
     * string is parsed again into ESNSrcData. The null check makes this happen once per activity
     * instance.
     */
    private ESNSrcData getNotice(){

        if (esnSrcData == null) {
            String esnContent = getIntent().getStringExtra(EXTRA_NOTICE_CONTENT);
            ESNNotice esnNotice = GsonUtils.toObject(esnContent, ESNNotice.class);
            String data = esnNotice.getEsndata();
            esnSrcData = GsonUtils.toObject(data, ESNSrcData.class);
        }
        return esnSrcData;
    }

    private String getExtraPid() {
        return getIntent().getStringExtra(EXTRA_PID);
    }

    /**
     * 获取传入的处理状态（0 待处理，1 已同意，2 已拒绝）
     * @return
     */
    private int getPendingeState() {
        // When the extra is absent, the default of 0 shows the pending buttons.
        return getIntent().getIntExtra(EXTRA_PENDING_STATE, 0);
    }

    private String getNoticeTypeDetail() {
        return getNotice().getType_detail();
    }

    private int getNoticeFromId() {
        return getNotice().getFrom_id();
    }

    /**
     * 获取群信息
     */
    private void getGroupInfo() {

        // This passes the notice's from_id and qz_id. onPreExecute and onCallback are left empty,
        // so a failed fetch simply leaves the description and logo views as they are.
        GroupHandler.getInstance().getGroupInfo(getNoticeFromId(), getNotice().getQz_id(), new YYResultCallBack<Group>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel jmodel) {

            }

            @Override
            public void onSuccess(final Group group) {
                // 显示群信息
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null group leaves both the description and the logo untouched.
                        if (group != null) {
                            // 如果群描述为空，则隐藏
                            if (!TextUtils.isEmpty(group.getDescription())) {
                                mDescTv.setVisibility(View.VISIBLE);
                                mDescTv.setText(group.getDescription());
                            } else {
                                mDescTv.setVisibility(View.GONE);
                            }

                            // 群头像
                            mAvatarManager.loadTeamAvatar(group.getGid(), group.getGroup_name(), group.getGroup_logo(), mLogoIv);
                        }
                    }
                });
            }
        });

    }

    /**
     * 同意邀请
     */
    private void acceptGroupInvite() {

        // The pid extra is sent along with from_id and qz_id. onCallback shows any error through
        // HttpResultUtil using the tip level of jmodel. On success the screen and the stored
        // message both move to state 1.
        GroupHandler.getInstance().acceptGroupInvite(getExtraPid(), getNoticeFromId(), getNotice().getQz_id(), new YYResultCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(GroupNoticeDetailActivity.this, jmodel);
            }

            @Override
            public void onSuccess(Object o) {
                // 更新按钮状态
                updateOperateBtn(1);

                // 更新数据库
                updateMessage(getExtraPid(), 1);
            }

        });
    }

    /**
     * 拒绝邀请
     */
    private void refuseGroupInvite() {
        // This mirrors acceptGroupInvite but uses state 2, so after a refusal the screen and the
        // stored message both show the refused result.
        GroupHandler.getInstance().refuseGroupInvite(getExtraPid(), getNoticeFromId(), getNotice().getQz_id(), new YYResultCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(GroupNoticeDetailActivity.this, jmodel);
            }

            @Override
            public void onSuccess(Object o) {
                // 更新按钮状态
                updateOperateBtn(2);

                updateMessage(getExtraPid(), 2);
            }

        });
    }

    /**
     * value uses the same codes as updateOperateBtn (1 agreed, 2 refused). The esn_pending_state
     * column of the message identified by pid is written first, and observers are notified
     * afterwards so that lists showing the message can reload the new state.
     */
    private void updateMessage(String pid, int value) {

        ContentValues cv = new ContentValues();
        cv.put("esn_pending_state", value);

        YYIMChatDBUtil.updateMessage(pid, cv);

        YYIMDBNotifier.getInstance().notifyMessageUpdate();
    }

    /**
     * 同意申请
     * @param from int  申请者id
     */
    private void acceptGroupApply(int from) {

        // Unlike the invite calls, the server request carries no pid; from_id, qz_id and the
        // applicant id go to the server instead. The pid extra is still used to update the local
        // message once the request succeeds.
        GroupHandler.getInstance().acceptGroupApply(getNoticeFromId(), getNotice().getQz_id(), from, new YYResultCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(GroupNoticeDetailActivity.this, jmodel);
            }

            @Override
            public void onSuccess(Object o) {
                // 更新按钮状态
                updateOperateBtn(1);

                updateMessage(getExtraPid(), 1);
            }

        });
    }

    /**
     * 拒绝申请
     * @param from int  申请者id
     */
    private void refuseGroupApply(int from) {

        // This is the refusal counterpart of acceptGroupApply, with the same arguments; on success
        // the screen and the stored message both move to state 2.
        GroupHandler.getInstance().refuseGroupApply(getNoticeFromId(), getNotice().getQz_id(), from, new YYResultCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(GroupNoticeDetailActivity.this, jmodel);
            }

            @Override
            public void onSuccess(Object o) {
                // 更新按钮状态
                updateOperateBtn(2);

                updateMessage(getExtraPid(), 2);
            }

        });
    }

}

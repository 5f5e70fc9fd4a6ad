package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.GidMemberId;
import com.galnovex.sns.im.entity.esn.YYEsnPendingResult;
import com.galnovex.sns.im.entity.todo.TodoGroupEntity;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupTodoDetailActivity extends MFragmentActivity2 {

    /**
     * Intent key for the serialized YYTodoItem; start writes it and getTodoItem reads it back, so
     * both must use this same key.
     */
    public static final String EXTRA_TODO_ITEM = "extra_todo_item";

    private ImageView mLogoIv;
    private TextView mDescTv;
    private TextView mResultTv;
    private Button mOkBtn;
    private Button mRefuseBtn;

    private AvatarManager mAvatarManager;

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            if (v.getId() == R.id.btn_ok) {
                acceptGroupApply(JUMPHelper.safeParseInt(getTodoGroup().getMemberId()));
            } else if (v.getId() == R.id.btn_refuse) {
                refuseGroupApply(JUMPHelper.safeParseInt(getTodoGroup().getMemberId()));
            }
        }
    };

    /**
     * Launch helper; the YYTodoItem travels as a Serializable extra, which getTodoItem casts back.
     */
    public static void start(Context context, YYTodoItem todoItem) {
        Intent intent = new Intent(context, GroupTodoDetailActivity.class);
        intent.putExtra(EXTRA_TODO_ITEM, todoItem);
        context.startActivity(intent);
    }

    /**
     * Reads the item from the launch intent on every call rather than caching it; init and the
     * callbacks call it many times.
     */
    private YYTodoItem getTodoItem() {
        return (YYTodoItem) getIntent().getSerializableExtra(EXTRA_TODO_ITEM);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_notice_detail);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        TextView contentTv = (TextView) findViewById(R.id.tv_content);
        mLogoIv = (ImageView) findViewById(R.id.iv_logo);
        mDescTv = (TextView) findViewById(R.id.tv_group_desc);
        mResultTv = (TextView) findViewById(R.id.tv_result);
        mOkBtn = (Button) findViewById(R.id.btn_ok);
        mRefuseBtn = (Button) findViewById(R.id.btn_refuse);

        navBar.setTitle(getTodoItem().getTitle());

        // Both values default to empty, so a missing key falls through to the plain-text branch
        // below; if reading highlight throws, applyMemberId is never read and uid stays empty.
        String highlightText = "";
        String uid = "";
        try {
            highlightText = getTodoItem().getBusinessJson().getString("highlight");
            uid = getTodoItem().getBusinessJson().getString("applyMemberId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // With a highlight, ContentParser builds text whose highlighted part opens the user page
        // for the clicked id. LinkMovementMethod is set only in this branch because the clickable
        // spans need it to receive taps.
        if (TextUtils.isEmpty(highlightText)) {
            contentTv.setText(getTodoItem().getContent());
        } else {
            contentTv.setText(ContentParser.getInstance().getHighLightString(getTodoItem().getContent(), highlightText, uid,
                    new ContentParser.MClickableSpan.onTextClickedListener() {

                        @Override
                        public void onClick(View view, String id, String name) {
                            RedirectHelper.startUserInfo(view.getContext(), JUMPHelper.safeParseInt(id));
                        }
                    }));
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mOkBtn.setOnClickListener(mAntiFastClickListener);
        mRefuseBtn.setOnClickListener(mAntiFastClickListener);

        // Avatar loader for the group logo, with the team icon as the centred placeholder and a
        // radius taken from the group logo width dimension.
        mAvatarManager = new AvatarBuild(context).setCenterInBitmap(R.drawable.contacts_ic_my_team)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.group_logo_width)).build();

        // The two requests are independent and update different views, so their callbacks may
        // arrive in either order.
        loadOptState();
        getGroupInfo();
    }

    /**
     * Asks for the pending state of exactly one (group id, member id) pair, filtered to the
     * new-apply notice type, and passes the result to updateOptStateView on the UI thread.
     */
    private void loadOptState() {
        List<GidMemberId> gidMemberIds = new ArrayList<GidMemberId>();
        GidMemberId gidMemberId = new GidMemberId();
        gidMemberId.setGid(getTodoGroup().getGroupId());
        gidMemberId.setMemberId(getTodoGroup().getMemberId());
        gidMemberIds.add(gidMemberId);

        List<String> stypes = new ArrayList<String>();
        stypes.add(ESNNoticeDetailEnum.GROUP_NEW_APPLY.toString());

        ESNApiHandler.getInstacne().getPendingGroupApplyNew(null, UserInfoManager.getInstance().getAccessToken(), gidMemberIds, stypes, new YYIMSimpleCallBack<YYEsnPendingResult>() {

            @Override
            public void onSuccess(final YYEsnPendingResult object) {
                super.onSuccess(object);
                if (object != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateOptStateView(getTodoItem().getDoneStatus() != 0 ? object.getList().get(0).getPendingState()
                                    : 0);
                        }
                    });

                }
            }
        });
    }

    /**
     * Maps a pending state to the views: 1, 2 or 3 shows the accepted text, -1 the refused text,
     * and 0 the accept and refuse buttons with their labels. Any other value leaves the views
     * unchanged.
     */
    private void updateOptStateView(int pendingState) {
        switch (pendingState) {
            case 1:
            case 2:
            case 3:
                mResultTv.setVisibility(View.VISIBLE);
                mOkBtn.setVisibility(View.GONE);
                mRefuseBtn.setVisibility(View.GONE);
                mResultTv.setText(R.string.group_apply_ok);
                break;
            case -1:
                mResultTv.setVisibility(View.VISIBLE);
                mOkBtn.setVisibility(View.GONE);
                mRefuseBtn.setVisibility(View.GONE);
                mResultTv.setText(R.string.group_apply_refuse);
                break;
            case 0:
                mResultTv.setVisibility(View.GONE);
                mOkBtn.setVisibility(View.VISIBLE);
                mRefuseBtn.setVisibility(View.VISIBLE);
                mOkBtn.setText(R.string.agree_apply);
                mRefuseBtn.setText(R.string.disagree_apply);
                break;
        }
    }

    /**
     * Fetches the group by its parsed group and qz ids. Only onSuccess does any work, posting to
     * the UI thread; a null group leaves the views as laid out.
     */
    private void getGroupInfo() {
        GroupHandler.getInstance().getGroupInfo(JUMPHelper.safeParseInt(getTodoGroup().getGroupId()), JUMPHelper.safeParseInt(getTodoGroup().getQzId()), new YYResultCallBack<Group>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel model) {

            }

            @Override
            public void onSuccess(final Group group) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (group != null) {
                            if (!TextUtils.isEmpty(group.getDescription())) {
                                mDescTv.setVisibility(View.VISIBLE);
                                mDescTv.setText(group.getDescription());
                            } else {
                                mDescTv.setVisibility(View.GONE);
                            }
                            // Loads the group logo into mLogoIv through the avatar manager
                            // configured in init.
                            mAvatarManager.loadTeamAvatar(group.getGid(),group.getGroup_name(),group.getGroup_logo(), mLogoIv);
                        }
                    }
                });
            }
        });
    }

    private TodoGroupEntity getTodoGroup() {

        TodoGroupEntity todo = null;
        try {
            todo = JSON.parseObject(getTodoItem().getBusinessData(), TodoGroupEntity.class) == null ? new TodoGroupEntity() : JSON.parseObject(getTodoItem().getBusinessData(), TodoGroupEntity.class);
        } catch (Exception e) {
            todo = new TodoGroupEntity();
        }
        return todo;

    }

    /**
     * 接受入群申请
     * 
     * @param memberId
     */
    private void acceptGroupApply(int memberId) {
        // Server errors are shown from onCallback via the tip-level helper. Success switches the
        // view to state 1, the accepted display, without querying the pending state again.
        GroupHandler.getInstance().acceptGroupApply(JUMPHelper.safeParseInt(getTodoGroup().getGroupId()), JUMPHelper.safeParseInt(getTodoGroup().getQzId()), memberId, new YYResultCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel model) {
                HttpResultUtil.showErrorByTipLevel(GroupTodoDetailActivity.this, model);
            }

            @Override
            public void onSuccess(Object result) {
                updateOptStateView(1);
            }
        });
    }

    /**
     * 拒绝入群申请
     * 
     * @param memberId
     */
    private void refuseGroupApply(int memberId) {
        // Mirrors acceptGroupApply, but success switches the view to state -1, the refused
        // display.
        GroupHandler.getInstance().refuseGroupApply(JUMPHelper.safeParseInt(getTodoGroup().getGroupId()), JUMPHelper.safeParseInt(getTodoGroup().getQzId()), memberId, new YYResultCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCallback(Jmodel model) {
                HttpResultUtil.showErrorByTipLevel(GroupTodoDetailActivity.this, model);
            }

            @Override
            public void onSuccess(Object result) {
                updateOptStateView(-1);
            }
        });
    }

}

/*
 * Shows a topic or subject passed in the launching intent and lets the current user quit or apply
 * as its host, or delete a subject. init reads the TopicInfo extra and sets titles, tag list, host
 * area and button visibility from is_subject and the host's member id. Clicks go through one
 * anti-fast-click listener, which either opens a confirm dialog or sends a request directly
 * through invokeTopicApi. onPostExecute parses the JSON reply and then either redraws the host
 * area or posts a DeleteEvent and finishes. pendingAction is set before each exit-or-apply request
 * and read when the reply arrives, because both requests share one request interface.
 */
package com.selrivo.youpu.app.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.adapter.TagAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.events.DeleteEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.FlowLayout;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.TagFlowLayout;
import com.galnovex.chaoke.base.esn.vo.HostInfo;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;
import com.galnovex.chaoke.base.esn.vo.TopicSimpleInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the tag click listener, so tapping a subject's tag opens that topic's detail page.
 */
public class DeleteSubjectActivity extends MFragmentActivity2 implements TagFlowLayout.OnTagClickListener {
    private TagFlowLayout tagLayout;
    private LinearLayout hostItem;
    private ImageView hostIcon;
    private TextView hostName;
    private TextView hostButton, deleteButton;
    /**
     * Taken from the intent extra and changed in place after a successful quit or apply, so later
     * clicks see the new host without reloading.
     */
    private TopicInfo topicInfo;
    // 主题列表
    private List<TopicSimpleInfo> topicList;
    /**
     * 0 退出; 1 申请; 2 删除
     */
    private int pendingAction;// 等待处理项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_delete_subject);
        // If the "topicInfo" extra is missing, the whole block is skipped: views keep their layout
        // defaults and no click listeners are attached.
        topicInfo = (TopicInfo) getIntent().getSerializableExtra("topicInfo");
        if (topicInfo != null) {
            NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
            navBar.setOnClickListener(clickListener);
            hostItem = (LinearLayout) findViewById(R.id.subject_delete_host_item);
            RelativeLayout topicListItem = (RelativeLayout) findViewById(R.id.delete_topic_list_item);
            TextView tv_desc = (TextView) findViewById(R.id.subject_delete_desc);
            tagLayout = (TagFlowLayout) findViewById(R.id.fl_topics);
            TextView tv_none = (TextView) findViewById(R.id.tv_topic_none);
            hostIcon = (ImageView) findViewById(R.id.subject_delete_host_icon);
            hostName = (TextView) findViewById(R.id.subject_delete_host_name);
            hostButton = (TextView) findViewById(R.id.subject_delete_host_btn);
            deleteButton = (TextView) findViewById(R.id.subject_delete_subject_btn);
            tv_desc.setText(TextUtils.isEmpty(topicInfo.getDesc()) ? getResources().getString(R.string.no_topic_desc) : topicInfo.getDesc());
            hostIcon.setOnClickListener(clickListener);
            // is_subject 0 marks a plain topic, which has no tag list; any other value is treated
            // as a subject here and gets the tag list or the empty text.
            if (topicInfo.getIs_subject() == 0) {// 是话题
                navBar.setTitle(getString(R.string.feed_topic));
                topicListItem.setVisibility(View.GONE);
            } else {
                if (topicInfo.getTopic_list() == null || topicInfo.getTopic_list().size() == 0) {// 主题tag 无
                    tv_none.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.GONE);
                } else { // 主题tag 有
                    tv_none.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.VISIBLE);
                    initTopicTags();
                }
            }
            // The delete button is shown only when is_subject is exactly 1 and the user is an
            // admin or the host; a subject viewed by anyone else keeps the button's layout
            // visibility.
            if (topicInfo.getIs_subject() == 1) {// 是主题
                if (UserInfoManager.getInstance().isAdmin() || (topicInfo.getHost() != null && topicInfo.getHost().getMuid() == UserInfoManager.getInstance().getMuserId())) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);// 话题没有删除按钮
            }
            // 头像状态的设置
            if (topicInfo.getHost() == null) {
                setNoHostState();
            } else if (topicInfo.getHost().getMuid() == UserInfoManager.getInstance().getMuserId()) {
                setHostState();
            } else {
                setOtherHostState();
            }
            // 设置头像等
            if (topicInfo.getHost() != null) {
                ImageLoader.getInstance().displayImage(topicInfo.getHost().getAvatar(), hostIcon,
                        ImageLoaderUtil.getSquareRoundedDisplayImageOptions(
                                this, R.drawable.avatar_default, R.dimen.menu_avatar_width));
                hostName.setText(topicInfo.getHost().getName());
            }
            hostButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        }
    }

    /**
     * tag 标签
     */
    private void initTopicTags() {
        // topicList is assigned only here, so for plain topics it stays null and onTagClick
        // returns false.
        topicList = topicInfo.getTopic_list();
        TagAdapter adapter = new TagAdapter<TopicSimpleInfo>(topicList) {
            @Override
            public View getView(FlowLayout parent, int position, TopicSimpleInfo t) {
                return createTagView(parent, position, t);
            }

            public View createTagView(FlowLayout parent, int position, TopicSimpleInfo t) {
                View view = getLayoutInflater().inflate(R.layout.layout_tag, parent, false);
                TextView name = (TextView) view.findViewById(R.id.tag_name);
                TextView num = (TextView) view.findViewById(R.id.tag_num);
                name.setText(t.getName());

                // Tags show only the name; the count view is always hidden.
                num.setVisibility(View.GONE);

                name.setBackgroundResource(R.drawable.user_tag_selector_bg);
                return view;
            }
        };
        tagLayout.setAdapter(adapter, false);
        tagLayout.setOnClickListener(clickListener);
        tagLayout.setOnTagClickListener(this);
    }

    /**
     * 根据Host状态来显示
     */
    public void setNoHostState() {
        // && binds tighter than ||, so this reads (subject and admin) or topic. Example: a subject
        // viewed by a non-admin gives false, so the button is not hidden and can be used to apply.
        if (this.topicInfo.getIs_subject() == 1 && UserInfoManager.getInstance().isAdmin() || this.topicInfo.getIs_subject() == 0) {
            this.hostButton.setVisibility(View.GONE);
        }
        // The text is set even when the button is hidden, so the label is already right if it is
        // shown later.
        this.hostButton.setText(R.string.be_host);
        this.hostItem.setVisibility(View.GONE);
    }

    /**
     * Used when the current user hosts, so the single host button becomes the quit action.
     */
    public void setHostState() {
        this.hostItem.setVisibility(View.VISIBLE);
        this.hostButton.setVisibility(View.VISIBLE);
        this.hostButton.setText(R.string.quit_host);
    }

    /**
     * Someone else hosts: their details are shown, but this user has no host action.
     */
    public void setOtherHostState() {
        this.hostItem.setVisibility(View.VISIBLE);
        this.hostButton.setVisibility(View.GONE);
    }

    // 重写返回事件
    @Override
    public void onBackPressed() {
        // Returns RESULT_OK on back as well, matching the nav bar's left button.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * pendingAction is stored as soon as the dialog opens, even if the user then cancels. On
     * confirm, type 2 sends a delete and type 0 sends a quit; any other type sends nothing.
     */
    public void showConfirmDialog(String tip, int type) {
        pendingAction = type;
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.notify)
                .setMessage(tip)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HashMap<String, String> params = new HashMap<String, String>();// 参数
                        if (type == 2) {// 删除主题
                            // Deleting needs only the subject id.
                            params.put("id", "" + topicInfo.getId());
                            invokeTopicApi(params, RequestInterface.INVOKE_TOPIC_DELETE_SUBJECT);
                        } else if (type == 0) {
                            {// 退出
                                // exitOrApply "0" means quit; the apply path sends "1" with the
                                // same other fields.
                                params.put("exitOrApply", "" + type);
                                params.put("id", "" + topicInfo.getId());
                                params.put("is_subject", "" + topicInfo.getIs_subject());
                                params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
                                invokeTopicApi(params, RequestInterface.INVOKE_TOPIC_EXIT_OR_APPLY_HOST);
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    public void invokeTopicApi(HashMap<String, String> params, RequestInterface requestInterface) {
        // Passing this as the callback routes the reply to onPreExecute and onPostExecute below.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOPIC, requestInterface, params, this);
    }

    @Override
    public void onPreExecute(TaskMessage taskMessage, RequestInterface requestInterface) {
        super.onPreExecute(taskMessage, requestInterface);
    }

    @Override
    public void onPostExecute(TaskMessage taskMessage, RequestInterface requestInterface, String rootValue) {
        // A null or malformed reply throws inside the try and ends in the generic interface_error
        // toast.
        super.onPostExecute(taskMessage, requestInterface, rootValue);
        try {
            JSONObject root = new JSONObject(rootValue);
            // 显示Toast提示
            switch (requestInterface) {
                case INVOKE_TOPIC_EXIT_OR_APPLY_HOST:
                    // error_code is compared as a string. A missing key yields "" from optString,
                    // so it counts as an error and shows error_description, which may be empty.
                    if ("0".equals(root.optString("error_code"))) {// 无错
                        // Any pendingAction other than 0 is treated as a successful apply.
                        if (pendingAction == 0) {// 离开
                            ToastUtil.showToast(context, getResources().getString(R.string.exit_success));

                            // The host is cleared locally. Only an admin keeps the delete button
                            // on a subject, and setNoHostState then relabels the host button for
                            // applying.
                            topicInfo.setHost(null);
                            if (topicInfo.getIs_subject() == 1 && UserInfoManager.getInstance().isAdmin()) {
                                deleteButton.setVisibility(View.VISIBLE);
                            } else {
                                deleteButton.setVisibility(View.GONE);
                            }
                            setNoHostState();
                        } else {// 申请
                            ToastUtil.showToast(context, getResources().getString(R.string.apply_success));
                            // The new host is built from the local user's id, name and avatar, not
                            // from the reply.
                            HostInfo hostInfo = new HostInfo();
                            hostInfo.setMuid(UserInfoManager.getInstance().getMuserId());
                            hostInfo.setName(UserInfoManager.getInstance().getUserName());
                            hostInfo.setAvatar(UserInfoManager.getInstance().getAvatar());
                            topicInfo.setHost(hostInfo);

                            // A new host of a subject may delete it, so the button is shown at
                            // once.
                            if (topicInfo.getIs_subject() == 1) {
                                deleteButton.setVisibility(View.VISIBLE);
                            } else {
                                deleteButton.setVisibility(View.GONE);
                            }
                            setHostState();
                            // 设置头像等
                            ImageLoader.getInstance().displayImage(topicInfo.getHost().getAvatar(), hostIcon,
                                    ImageLoaderUtil.getSquareRoundedDisplayImageOptions(
                                            this, R.drawable.avatar_default, R.dimen.menu_avatar_width));
                            hostName.setText(topicInfo.getHost().getName());
                        }
                    } else {
                        ToastUtil.showToast(context, root.optString("error_description"));
                    }
                    break;
                case INVOKE_TOPIC_DELETE_SUBJECT:
                    if ("0".equals(root.optString("error_code"))) {// 无错
                        ToastUtil.showToast(context, getResources().getString(R.string.delete_subject_success));
                        notifyDeletedAndFinish();
                    } else if ("7".equals(root.optString("error_code"))) {//已被删除
                        ToastUtil.showToast(context, getResources().getString(R.string.subject_delete__already));
                        // 已被删除 就按删除成功同等的操作
                        notifyDeletedAndFinish();
                    } else {
                        ToastUtil.showToast(context, root.optString("error_description"));
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.interface_error));
        }
    }

    /**
     * 发送删除事件并退出页面
     */
    private void notifyDeletedAndFinish() {
        // The event carries no data; subscribers only learn that a delete happened.
        EventBus.getDefault().post(new DeleteEvent());
        finish();// 退出页面
    }

    /**
     * tag 标签的点击事件
     */
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // position is used directly as the list index; the guard covers only a null or empty list.
        if (topicList != null && topicList.size() > 0) {
            topicList.get(position);
            TopicDetailActivity.startTopicDetail(context, topicList.get(position).getId(), topicList.get(position).getName(), false);
            return true;
        }
        return false;
    }

    /**
     * One listener serves the nav bar, avatar, host button and delete button, dispatching on the
     * clicked view's id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.nav_left_bt:
                    DeleteSubjectActivity.this.setResult(RESULT_OK);
                    finish();// 退出页面
                    break;
                case R.id.subject_delete_host_icon:
                    intent = new Intent(DeleteSubjectActivity.this, UserInfoActivity.class);
                    // Reads getHost() directly, so this path expects the topic to have a host at
                    // click time.
                    intent.putExtra("member_id", topicInfo.getHost().getMuid());
                    UserInfoActivity.startForResult(DeleteSubjectActivity.this, intent, 0);
                    break;
                case R.id.subject_delete_host_btn:
                    // 其他主持人状态，按钮不显示
                    if (topicInfo.getHost() != null && topicInfo.getHost().getMuid() == UserInfoManager.getInstance().getMuserId()) {// 自己是主持人
                        showConfirmDialog(getResources().getString(R.string.sure_quit), 0);
                    } else {// 申请成为主持人
                        // Applying skips the confirm dialog, so pendingAction is set here before
                        // the request so the reply is read as an apply.
                        pendingAction = 1;
                        HashMap<String, String> params = new HashMap<String, String>();// 参数
                        params.put("exitOrApply", "1");
                        params.put("id", "" + topicInfo.getId());
                        params.put("is_subject", "" + topicInfo.getIs_subject());
                        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
                        invokeTopicApi(params, RequestInterface.INVOKE_TOPIC_EXIT_OR_APPLY_HOST);
                    }
                    break;
                case R.id.subject_delete_subject_btn:// 删除
                    // Type 2 makes the confirmed dialog send the delete request with only the
                    // subject id.
                    showConfirmDialog(getResources().getString(R.string.sure_delete), 2);
                    break;
                default:
                    break;
            }
        }
    };
}

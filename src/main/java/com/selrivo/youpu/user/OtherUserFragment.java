/*
 * Shows another user's profile and lets the viewer follow, unfollow, chat, and add the user to
 * follow groups. The user id passed to newInstance is read back in onCreate, which starts a
 * profile request. onPostExecute stores the parsed UserData in user and binds it to the views
 * built in onCreateView. One click listener drives the profile controls and two bottom sheets: a
 * confirm-unfollow sheet, and a group picker that opens after a new follow. The group picker is
 * filled from DataCache and is rebuilt when loadFollowGroups brings fresh groups, while that sheet
 * is still showing.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.SubjectAdapter;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.contacts.FollowManagerActivity;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.feed.FeedActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人资料界面
 * 
 */
public class OtherUserFragment extends Fragment implements OnItemClickListener, OnTaskListener {

    /**
     * 他人用户信息
     */
    public static OtherUserFragment newInstance(int id) {
        // The id is stored under "user_id". onCreate reads it back with a default of -1 and skips
        // loading on -1, so that value can't be used as a real id.
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", id);
        OtherUserFragment userFragment = new OtherUserFragment();
        userFragment.setArguments(bundle);
        return userFragment;
    }

    /**
     * These fields stay null when the host activity doesn't implement INavBar or IProgressDialog,
     * so every use is null-checked.
     */
    private INavBar mNavBar;
    /**
     * user stays null until the profile response is parsed. Each click action that needs it
     * returns early or does nothing until then.
     */
    private UserData user;
    private IProgressDialog progressDialog;

    private ImageView avatarView;
    private TextView followNumView;
    private TextView fansNumView;
    private TextView followButton;

    /**
     * Only one sheet is tracked at a time. Each showSheet call overwrites actionSheetDialog and
     * sheetView, and dismissSheet acts on whichever is current.
     */
    private Dialog actionSheetDialog;
    private View sheetView;
    /**
     * This adapter is replaced every time the group picker is built. Its checked map therefore
     * covers only the current sheet's rows.
     */
    private FollowGroupAdapter<FollowData> groupAdapter;
    /**
     * One listener serves the profile views and both sheet layouts, and it dispatches on the
     * clicked view's id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            // Only actions that open another screen set intent. Those actions start it once, after
            // the switch.
            Intent intent = null;

            switch (v.getId()) {
                // 完整资料
                case R.id.cards_rl:
                    if (user != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), UserInfoActivity.class);
                        intent.putExtra("member_id", user.getId());
                    } else {

                        return;
                    }
                    break;
                // 日志
                case R.id.speech_rl:
                    if (user != null) {
                        intent = new Intent(getActivity(), FeedActivity.class);
                        intent.putExtra("user_info", user.toString());
                    } else {

                        return;
                    }
                    break;
                // 相册
                case R.id.photo_album_rl:
                    break;
                // 话题
                case R.id.topic_rl:
                    break;
                case R.id.chat_tv:
                    if (user != null) {
                        ContactsClickListenerUtil.chatUser(getActivity(), user.getMuid());
                    }
                    break;
                case R.id.follow_tv:
                    if (user != null) {
                        // States 1 (already followed) and 2 (mutual) mean the viewer already
                        // follows this user. Tapping then asks for confirmation on the cancel
                        // sheet instead of unfollowing at once.
                        if (user.getFollow() == 1 || user.getFollow() == 2) {
                            showSheet(true);
                        } else {
                            sendFollowRequest();
                        }
                    } else {

                        return;
                    }
                    break;
                case R.id.follow_lt:
                    if (user != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                        // The following and fans entries open the same screen. They differ only in
                        // the type extra (5 here, 6 for fans) and pass getUid, whereas the
                        // full-profile screen receives getId.
                        intent.putExtra("type", 5);
                        intent.putExtra("id", user.getUid());
                    } else {

                        return;
                    }
                    break;
                case R.id.fans_lt:
                    if (user != null) {
                        intent = new Intent();
                        intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                        intent.putExtra("type", 6);
                        intent.putExtra("id", user.getUid());
                    } else {

                        return;
                    }
                    break;

                // This confirms the unfollow. sendFollowRequest still sees state 1 or 2 here, so
                // it sends status "0".
                case R.id.follow_cancel:
                    dismissSheet();
                    sendFollowRequest();
                    break;
                case R.id.cancle_tv:
                    dismissSheet();
                    break;
                case R.id.ok_tv:
                    dismissSheet();
                    if (user != null) {
                        // For each checked row, a separate add-member request is sent. It carries
                        // that row's group id as gid and the profile's getId as mid.
                        Map<String, String> params = new HashMap<String, String>();
                        Map<Integer, Boolean> checkedMap = groupAdapter.getCheckedMap();
                        for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
                            // Entries unchecked by a second tap stay in the map with false, so the
                            // value check skips them. Keys are row positions in the filtered list
                            // the adapter holds.
                            if (entry.getKey() != null && entry.getValue()) {
                                params.put("gid", String.valueOf(groupAdapter.getItemAt(entry.getKey())
                                        .getId()));
                                params.put("mid", String.valueOf(user.getId()));
                                MAsyncTask.invokeApi(InvokeRequestCategory.USER,
                                        RequestInterface.INVOKE_USER_ADD_FOLLOW_GROUP_MEMBER, params,
                                        OtherUserFragment.this);
                            }
                        }
                    } else {

                        return;
                    }
                    break;
                case R.id.create_follow_group_tv:
                    // Request code 0 comes back to onActivityResult. That method reloads the
                    // groups if the sheet is still open, so a group created there can appear in
                    // the list.
                    Intent i = new Intent(OtherUserFragment.this.getActivity(), FollowManagerActivity.class);
                    OtherUserFragment.this.startActivityForResult(i, 0);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is cast to each optional interface only if it implements it. Otherwise
        // the matching field stays null.
        if (activity instanceof IProgressDialog) {
            // 进度条控制
            progressDialog = (IProgressDialog) activity;
        }
        if (activity instanceof INavBar) {
            mNavBar = (INavBar) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The profile request starts in onCreate, before any view exists. Its response is
            // handled in onPostExecute, which writes into the views created in onCreateView.
            int id = bundle.getInt("user_id", -1);
            if (id != -1) {
                loadUserInfo(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_other, container, false);

        avatarView = (ImageView) view.findViewById(R.id.avatar_iv);

        followNumView = (TextView) view.findViewById(R.id.follow_num_tv);
        view.findViewById(R.id.follow_lt).setOnClickListener(clickListener);

        fansNumView = (TextView) view.findViewById(R.id.fans_num_tv);
        view.findViewById(R.id.fans_lt).setOnClickListener(clickListener);

        followButton = (TextView) view.findViewById(R.id.follow_tv);
        followButton.setOnClickListener(clickListener);

        view.findViewById(R.id.chat_tv).setOnClickListener(clickListener);
        view.findViewById(R.id.speech_rl).setOnClickListener(clickListener);
        view.findViewById(R.id.photo_album_rl).setOnClickListener(clickListener);
        view.findViewById(R.id.topic_rl).setOnClickListener(clickListener);
        view.findViewById(R.id.cards_rl).setOnClickListener(clickListener);

        return view;
    }

    /**
     * 填充用户信息
     */
    private void bindUserInfo() {
        if (user != null) {
            if (mNavBar != null) {
                mNavBar.getNavBar().setTitle(user.getName());
            }

            // The image shown is the second element of the avatar array. avatar_default stands in
            // while it loads or if it fails.
            ImageLoader.getInstance().displayImage(
                    user.getAvatars()[1],
                    avatarView,
                    ImageLoaderUtil.getSquareRoundedDisplayImageOptions(getActivity(), R.drawable.avatar_default,
                            R.dimen.user_avatar_width));
            followNumView.setText(String.valueOf(user.getFlwNum()));
            fansNumView.setText(String.valueOf(user.getFannum()));

            updateFollowButton();
        }
    }

    /**
     * 更新关注按钮的文本
     */
    private void updateFollowButton() {

        // Each follow state maps to a label and a left icon: 1 already followed, 2 mutual, 3
        // followed by this user, 4 not followed. States 1 and 3 share the same icon. Any other
        // value leaves the button as it is.
        switch (user.getFollow()) {
        // 已关注
            case 1:
                // getResources needs an attached activity, so the icon is changed only while the
                // fragment is added. The text below is set either way.
                if (isAdded()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.user_info_followed);
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // are set to its minimum size first. Without this the icon would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable, null, null, null);
                }
                followButton.setText(R.string.follow_already);
                break;
            // 互相关注
            case 2:
                if (isAdded()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.user_info_follow_each);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable, null, null, null);
                }
                followButton.setText(R.string.follow_each);
                break;
            // 被关注
            case 3:
                if (isAdded()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.user_info_followed);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable, null, null, null);
                }
                followButton.setText(R.string.followed);
                break;
            // 关注
            case 4:
                if (isAdded()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.user_info_follow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable, null, null, null);
                }
                followButton.setText(R.string.follow);
                break;
            default:
                break;
        }

    }

    /**
     * 初始化数据
     */
    private void loadUserInfo(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        // The id is sent together with idtype "id", which names which kind of identifier the id
        // field holds.
        params.put("idtype", "id");
        MAsyncTask.invokeApi(
                InvokeRequestCategory.USER,
                RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ,
                params,
                this);
    }

    @Override
    public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {

        // Only the add-to-group request shows the progress dialog. The profile and follow requests
        // run without one.
        switch (requestInterface) {
            case INVOKE_USER_ADD_FOLLOW_GROUP_MEMBER:
                if (progressDialog != null) {
                    progressDialog.showProgressDialog(R.string.load_data);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String jsonData) {
        // The dialog is dismissed after every request type. This is harmless for requests that
        // never showed it.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
        try {

            switch (requestInterface) {
                case INVOKE_USER_GET_USER_INFO_IN_QZ:
                    // The user field is replaced with the parsed profile before binding, so later
                    // clicks act on the loaded data.
                    user = UserData.newInstance(jsonData);
                    bindUserInfo();
                    break;

                case INVOKE_USER_FOLLOW:
                    // 根据请求前的关注状态切换到新的状态
                    switch ((Integer) message.obj) {
                        case 4:
                            user.setFollow(1);
                            break;
                        case 3:
                            user.setFollow(2);
                            break;
                        case 2:
                            user.setFollow(3);
                            break;
                        case 1:
                            user.setFollow(4);
                            break;
                        default:
                            break;
                    }
                    updateFollowButton();
                    // The state and button are already updated at this point. Only the parts that
                    // need the activity are skipped when the fragment is detached.
                    if (!isAdded()) {
                        break;
                    }
                    // RESULT_OK tells the calling screen that the follow relation changed.
                    getActivity().setResult(Activity.RESULT_OK);

                    // After a new follow, the group picker opens at once from cached groups.
                    // loadFollowGroups then fetches fresh groups and rebuilds the sheet if it is
                    // still open.
                    if (user.getFollow() == 1 || user.getFollow() == 2) {
                        showSheet(false);
                        loadFollowGroups();
                    }
                    break;
                case INVOKE_USER_ADD_FOLLOW_GROUP_MEMBER:
                    JSONObject jo = new JSONObject(jsonData);
                    // A missing error_code reads as -1, so it counts as a failure. The server's
                    // error_description is shown when present, or else a generic network-failure
                    // message.
                    if (jo.optInt("error_code", -1) != 0) {
                        if (!TextUtils.isEmpty(jo.optString("error_description"))) {
                            ToastUtil.showToast(getActivity(), jo.optString("error_description"));
                        } else {
                            ToastUtil.showToast(getActivity(), "请求网络失败");
                        }
                    }
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            // A malformed response is only logged. user and the views keep their previous values.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果dialog正在显示, 从创建页面返回时刷新整个dialog
        if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
            loadFollowGroups();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadFollowGroups() {
        // The callback's work is done in handleResult below. onStart is left empty.
        UserInfoApiManager.getUserFollowGroup(HttpManager.RequestPolicy.CACHE_AND_NET, "1",
                new RequestCallback() {

                    @Override
                    public void onResult(int code, Object result) {
                        handleResult(code, (Jmodel) result);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void handleResult(int code, Jmodel result) {
                        // This closes any progress dialog shown for add-to-group requests while
                        // the groups load.
                        if (progressDialog != null) {
                            progressDialog.dismissProgressDialog();
                        }
                        // check http
                        if (!ResultUtil.checkStatus(ESNBaseApplication.getContext(), code)) {
                            return;
                        }
                        // 业务
                        if ("0".equals(result.getError_code())) {
                            // show followGroup info

                            try {

                                // data is parsed as a JSON array, and each element becomes one
                                // FollowData in server order.
                                String data = result.getData().toString();
                                List<FollowData> followList = new ArrayList<FollowData>();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    FollowData group = new FollowData(array.optJSONObject(i));
                                    followList.add(group);
                                }

                                // The list is cached under the current user's qz id. showSheet
                                // reads the list back from that same key.
                                DataCache.getInstance().putFollowList(UserInfoManager.getInstance().getQzId(),
                                        followList);
                                // The sheet is rebuilt only while it is still showing. It is
                                // rebuilt with a new adapter, so any checks made before the
                                // refresh are lost.
                                if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                                    // The old dialog is dismissed and dropped before
                                    // showSheet(false) builds a new one from the list just cached.
                                    actionSheetDialog.dismiss();
                                    actionSheetDialog = null;
                                    showSheet(false);
                                }
                            } catch (JSONException e) {
                            }

                        }

                        // This runs for every result that passed the HTTP status check, whatever
                        // its error_code.
                        HttpResultUtil.showErrorByTipLevel(getContext(),
                                result);

                    }
                });
    }

    /**
     * 发送关注信息
     */
    private void sendFollowRequest() {
        // Callers check that user is non-null before calling this. fuid is the profile's uid, not
        // its id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fuid", String.valueOf(user.getUid()));

        // States 4 and 3 (viewer does not follow) send status "1" to follow. States 2 and 1 send
        // "0" to unfollow. Any other state sends no status at all.
        switch (user.getFollow()) {
            case 4:
                params.put("status", "1");
                break;
            case 3:
                params.put("status", "1");
                break;
            case 2:
                params.put("status", "0");
                break;
            case 1:
                params.put("status", "0");
                break;
            default:
                break;

        }

        // The pre-request state rides in the TaskMessage. onPostExecute reads it to work out the
        // new state without another profile fetch.
        MAsyncTask.invokeApi(new TaskMessage(0, user.getFollow()), InvokeRequestCategory.USER,
                RequestInterface.INVOKE_USER_FOLLOW, params, this);

    }

    /**
     * Check state lives in checkedMap, keyed by row position, rather than in the row views.
     * Recycled rows are redrawn from the map.
     */
    class FollowGroupAdapter<T extends FollowData> extends SubjectAdapter<T> {

        private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
        private Context context;

        public FollowGroupAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectViewHolder viewHolder;
            T t = getItemAt(position);
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.main_qz_item, parent, false);
                viewHolder = new SubjectViewHolder();
                viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.qz_indicator_iv);
                // The indicator is made visible and the name is recoloured when a row is first
                // inflated. Recycled rows keep these settings.
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.qz_name_tv);
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.app_color));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SubjectViewHolder) convertView.getTag();
            }

            // An absent entry and a false entry both draw the unchecked icon.
            if (checkedMap != null && checkedMap.get(position) != null && checkedMap.get(position)) {
                viewHolder.selectedIcon.setImageResource(R.drawable.contacts_item_select);
            } else {
                viewHolder.selectedIcon.setImageResource(R.drawable.select);
            }
            viewHolder.nameText.setText(t.getName());

            return convertView;
        }

        /**
         * This returns the adapter's own map rather than a copy. onItemClick toggles entries in it
         * directly, and the OK handler reads it directly.
         */
        public HashMap<Integer, Boolean> getCheckedMap() {
            return checkedMap;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap toggles the row: an absent or false entry becomes true, and true becomes false.
        // notifyDataSetChanged then redraws the icons.
        if (groupAdapter.getCheckedMap().get(position) != null && groupAdapter.getCheckedMap().get(position)) {
            groupAdapter.getCheckedMap().put(position, false);
        } else {
            groupAdapter.getCheckedMap().put(position, true);
        }
        groupAdapter.notifyDataSetChanged();
    }

    private void showSheet(Boolean followCancel) {
        // true builds the confirm-unfollow sheet. false builds the group picker, which fills its
        // list from DataCache.
        if (followCancel) {
            sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.user_follow_cancel_sheet,
                    null);
            sheetView.findViewById(R.id.cancle_tv).setOnClickListener(clickListener);
            sheetView.findViewById(R.id.follow_cancel).setOnClickListener(clickListener);
        } else {
            sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.user_action_sheet, null);

            sheetView.findViewById(R.id.create_follow_group_tv).setOnClickListener(clickListener);

            ListView followGroup = (ListView) sheetView.findViewById(R.id.follow_group_lv);
            groupAdapter = new FollowGroupAdapter<FollowData>(getActivity());
            followGroup.setAdapter(groupAdapter);
            followGroup.setOnItemClickListener(this);

            sheetView.findViewById(R.id.cancle_tv).setOnClickListener(clickListener);

            sheetView.findViewById(R.id.ok_tv).setOnClickListener(clickListener);

            List<FollowData> followDatas = DataCache.getInstance()
                    .getFollowList(UserInfoManager.getInstance().getQzId());
            List<FollowData> tempList = new ArrayList<FollowData>();

            // When the cache has no list or an empty one, no items are set and the picker opens
            // with an empty list.
            if (followDatas != null && followDatas.size() > 0) {
                for (int i = 0; i < followDatas.size(); i++) {
                    FollowData followData = followDatas.get(i);
                    // 去除 id 为 0 的关注组
                    if (followData.getId() != 0) {
                        tempList.add(followData);
                    }
                }
                // Row positions, and so checkedMap keys, index this filtered list. getItemAt in
                // the OK handler therefore resolves against the same groups shown.
                groupAdapter.setItems(tempList);
                groupAdapter.setSelectedIndex(-1);
            }

        }

        // The sheet sits at the bottom of the window with its own style and animation. Touches
        // outside it don't close it, so closing goes through the sheet's buttons.
        actionSheetDialog = new Dialog(getActivity(), R.style.action_sheet);
        actionSheetDialog.setContentView(sheetView);
        actionSheetDialog.setCanceledOnTouchOutside(false);
        Window window = actionSheetDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.action_sheet_animation;
        window.setGravity(Gravity.BOTTOM);

        actionSheetDialog.show();
    }

    private void dismissSheet() {
        // The out-animation plays on the content view, and the dialog is dismissed 400 ms later.
        // The Runnable reads actionSheetDialog when it runs, not when it is posted.
        Animation actionSheetOut = AnimationUtils.loadAnimation(getActivity(), R.anim.action_sheet_out);
        sheetView.startAnimation(actionSheetOut);
        sheetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                actionSheetDialog.dismiss();
            }
        }, 400);
    }

}

/*
 * Shows and edits one follow group: it parses the group JSON passed in the EXTRA_FOLLOW_INFO
 * extra, shows the group's name and member count, and loads the members into a grid when the count
 * is above zero. Every server call goes through MAsyncTask with this activity as listener, so all
 * responses come back through onPostExecute, switched on the request interface. Group id 0 is
 * treated as read-only: the grid has no add/remove cells, there is no rename and no delete, and a
 * tap opens the user's profile. Adding members and renaming run through startActivityForResult and
 * finish in onActivityResult. EventBus registration in init is paired with unregistration in
 * onDestroy, and each FollowEvent reloads the members.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.FollowEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.ExpandableHeightGridView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.view.CharacterView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsGFollowSettingActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
        MAsyncTask.OnTaskListener {

    /**
     * The two request codes let onActivityResult tell the member picker apart from the rename
     * screen.
     */
    private final int REQUEST_CODE_ADD_MEMBER = 1;

    private final int REQUEST_CODE_MODIFY_NAME = 2;

    private NavBar navBar;

    private TextView mTvGroupName;

    private ContactsGFollowSettingActivity.MemberAdapter<UserData> mMemberAdapter;

    public final static String EXTRA_FOLLOW_INFO = "follow_info";

    /**
     * Built in init from the JSON extra; it stays null if parsing throws JSONException.
     */
    private FollowData mFollowData;

    /**
     * One click handler serves the nav bar, the rename row and the delete button, and routes each
     * click by view id.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.modify_name_rt:
                    Intent intent = new Intent(ContactsGFollowSettingActivity.this,
                            FollowManagerActivity.class);
                    // Mode 1 plus the group's id and name go to FollowManagerActivity; the new
                    // name comes back in the "name" extra and is applied in onActivityResult.
                    intent.putExtra("mode", 1);
                    intent.putExtra("group_id", mFollowData.getId());
                    intent.putExtra("group_name", mFollowData.getName());
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
                    break;
                case R.id.del_follow_group:
                    showConfirmDialog();
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.contacts_follow_group_setting);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);

        Button delBtn = (Button) findViewById(R.id.del_follow_group);
        delBtn.setOnClickListener(mAntiFastClickListener);

        ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.members_eg);
        gridView.setOnItemClickListener(this);

        mTvGroupName = (TextView) findViewById(R.id.tv_group_name);

        // Parsing and all group-dependent setup share one try block, so a JSONException also skips
        // adapter creation and member loading; only the stack trace is printed.
        try {
            String followData = getIntent().getStringExtra(EXTRA_FOLLOW_INFO);
            mFollowData = new FollowData(followData);

            navBar.setTitle(mFollowData.getName());
            mTvGroupName.setText(mFollowData.getName());

            // An id of 0 gets an adapter without header cells and a hidden rename row.
            if (mFollowData.getId() == 0) {
                mMemberAdapter = new MemberAdapter<UserData>(getApplicationContext(), false);
                findViewById(R.id.modify_name_rt).setVisibility(View.INVISIBLE);
            } else {
                mMemberAdapter = new MemberAdapter<UserData>(getApplicationContext(), true);
            }

            gridView.setAdapter(mMemberAdapter);

            ((TextView) findViewById(R.id.tv_memberCount)).setText(String.valueOf(mFollowData
                    .getUserNum()));

            // Members are fetched only when the group reports at least one. A read-only group with
            // none hides the grid container and shows the empty view. An editable empty group
            // keeps the grid, so its add cell stays reachable.
            if(mFollowData.getUserNum() > 0){
                requestFollowMembers();
            }
            else if(mFollowData.getId() == 0){
                findViewById(R.id.sv_manage).setVisibility(View.GONE);
                EmptyView emptyView = (EmptyView)findViewById(R.id.empty);
                emptyView.setIndicatorVisibility(View.GONE);
                emptyView.setActionBtnVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The delete button appears only when the data parsed and the group is editable.
        if (mFollowData != null && mFollowData.getId() != 0) {
            delBtn.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.modify_name_rt).setOnClickListener(mAntiFastClickListener);

        // 注册事件
        EventBus.getDefault().register(this);

        setProgressCancelable(true);
    }

    /**
     * The reply is handled in onPostExecute under INVOKE_USER_GET_USER_FOLLOW_GROUP_MEMBERS. This
     * is also called after each successful add or remove and on every FollowEvent.
     */
    private void requestFollowMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("followid", String.valueOf(mFollowData.getId()));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_USER_FOLLOW_GROUP_MEMBERS, params, this);
    }

    private void showConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_del_follow_group));
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    // Cancel runs no code of its own.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delFollowGroup();
                    }
                });
        builder.create().show();
    }

    /**
     * Sends the current user's id as member_id together with the group id. On error code "0"
     * onPostExecute closes the screen with RESULT_OK.
     */
    private void delFollowGroup() {
        int fgId = mFollowData.getId();
        // No request is sent for a group id of -1.
        if (fgId == -1) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        params.put("fg_id", String.valueOf(fgId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_DELETE_FOLLOW_GROUP, params,
                this);
    }

    /**
     * In edit mode, two header cells come before the members: position 0 adds a member and
     * position 1 toggles select mode. The count is padded to a multiple of five columns, so the
     * last row is filled with blank cells.
     */
    class MemberAdapter<E extends SubjectData> extends BaseAdapter {

        private List<E> mItems; // Normal grid items.

        private final int mColumnCount = 5;

        /**
         * Set to 2 in edit mode and 0 otherwise. Member i sits at grid position i + mHeaderCount.
         */
        private final int mHeaderCount;

        private LayoutInflater mInflater;

        private boolean mEditMode = false;

        /**
         * Toggled by header cell 1. While it is on, each member shows the red icon, and a tap on a
         * member removes it.
         */
        private boolean mSelectMode = false;

        private AvatarManager mAvatarManager;

        public MemberAdapter(Context context, boolean isEditMode) {
            mInflater = LayoutInflater.from(context);
            mEditMode = isEditMode;

            if (isEditMode) {
                mHeaderCount = 2;
            } else {
                mHeaderCount = 0;
            }

            mAvatarManager = new AvatarBuild(context).setAvatarRadius((int) context
                    .getResources().getDimension(R.dimen.contact_follow_setting_avatar_width))
                    .build();
        }

        public void setMembers(List<E> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        public void setSelectMode(boolean isSelectMode) {
            mSelectMode = isSelectMode;
            notifyDataSetChanged();
        }

        public boolean isSelectMode() {
            return mSelectMode;
        }

        /**
         * Headers plus members, without the padding. onItemClick uses it to ignore taps on padding
         * cells.
         */
        public int getRealCount() {
            int count = (mItems == null ? 0 : mItems.size());
            return count + mHeaderCount;
        }

        @Override
        public int getCount() {
            int count = (mItems == null ? 0 : mItems.size());
            count += mHeaderCount;

            // Example: 7 members plus 2 headers gives 9; 9 % 5 is 4, so the count becomes (9 / 5 +
            // 1) * 5 = 10, which adds one blank cell. A count of 10 or 0 is returned unchanged.
            if (count % mColumnCount == 0)
                return count;

            return (count / mColumnCount + 1) * mColumnCount;
        }

        @Override
        public Object getItem(int position) {

            // Converts a grid position to a list index by subtracting the header count. This is
            // valid only for member positions, so callers must exclude headers and padding cells.
            return mItems.get(position - mHeaderCount);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused through the ViewHolder2 tag. A recycled cell keeps the visibility
            // of whatever it drew before, so the branches below reset visibility for the cell
            // being drawn.
            ViewHolder2 holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_gridview_item, parent, false);
                holder = new ViewHolder2();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.redIcon = (ImageView) convertView.findViewById(R.id.redicon);
                holder.logo = (CharacterView) convertView.findViewById(R.id.cv_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // The header cells exist only in edit mode. Cell 1 shows the minus icon only when
            // there is at least one member to remove.
            if (mEditMode && (position == 0 || position == 1)) {
                holder.redIcon.setVisibility(View.INVISIBLE);
                if (position == 0) {
                    holder.avatar.setImageResource(R.drawable.selector_chatgroup_info_add_member);
                } else {
                    if (mItems == null || mItems.size() == 0) {
                        holder.title.setVisibility(View.INVISIBLE);
                        holder.avatar.setVisibility(View.INVISIBLE);
                        holder.redIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar
                                .setImageResource(R.drawable.selector_chatgroup_info_minus_member);
                    }
                }
            } else {
                // Before the members arrive, every non-header cell is drawn blank.
                if(mItems == null){
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.avatar.setVisibility(View.INVISIBLE);
                    holder.redIcon.setVisibility(View.INVISIBLE);
                }
                else if (position < mItems.size() + mHeaderCount) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    E item = (E) getItem(position);
                    holder.title.setText(item.getName());
                    mAvatarManager.loadAvatar(item.getName(),
                            AvatarManager.getAvatarThumbUrl(item.getAvatars()[0]), holder.avatar);
                    if (mSelectMode) {
                        holder.redIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.redIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.avatar.setVisibility(View.INVISIBLE);
                    holder.redIcon.setVisibility(View.INVISIBLE);
                    holder.logo.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        class ViewHolder2 {
            TextView title;

            ImageView avatar;

            ImageView redIcon;

            CharacterView logo;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on padding cells past the real count do nothing.
        if (position >= mMemberAdapter.getRealCount()) {
            return;
        }

        // A read-only group has no header cells, so any position below the real count maps
        // straight to a member.
        if (mFollowData.getId() == 0) {
            UserData data = (UserData) parent.getAdapter().getItem(position);
            gotoUserActiivty(data);
        } else {

            switch (position) {
                case 0:
                    // The picker is opened with the follow action and model 1. The chosen ids come
                    // back in the "data" extra and are sent in onActivityResult.
                    Intent i = new Intent(this, ContactsSelectActivity.class);
                    i.setAction("intent.action.follow");
                    i.putExtra("model", 1);
                    startActivityForResult(i, REQUEST_CODE_ADD_MEMBER);
                    break;
                case 1:
                    if (mMemberAdapter.isSelectMode()) {
                        mMemberAdapter.setSelectMode(false);
                    } else {
                        mMemberAdapter.setSelectMode(true);
                    }
                    break;
                default:
                    UserData data = (UserData) parent.getAdapter().getItem(position);

                    // In select mode a tap sends the remove request at once; on success the list
                    // is reloaded from the server.
                    if (mMemberAdapter.isSelectMode()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("gid", String.valueOf(mFollowData.getId()));
                        params.put("mid", String.valueOf(data.getId()));
                        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                                ESNConstants.RequestInterface.INVOKE_USER_REMOVE_FOLLOW_GROUP_MEMBER,
                                params
                                , this);
                    } else {
                        gotoUserActiivty(data);
                    }
                    break;
            }
        }
    }

    private void gotoUserActiivty(UserData data) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("member_id", data.getId());
        UserInfoActivity.startIfAllowed(this, intent);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg,
                             ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg,
                              ESNConstants.RequestInterface requestInterface, String response) {
        // The progress dialog is dismissed for every response before the switch. A JSONException
        // from any branch shows the generic interface error toast.
        dismissProgressDialog();
        try {
            JSONObject responseJson = null;
            switch (requestInterface) {
                case INVOKE_USER_GET_USER_FOLLOW_GROUP_MEMBERS:
                    List<UserData> userDataList = new ArrayList<UserData>();
                    JSONObject json = new JSONObject(response);
                    // The "data" field is read as a string and parsed as an array of users. The
                    // count label is then reset to the number actually returned, in place of the
                    // count from the extra.
                    JSONArray array = new JSONArray(json.optString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        UserData user = UserData.newInstance(temp);
                        userDataList.add(user);
                    }
                    mMemberAdapter.setMembers(userDataList);
                    ((TextView) findViewById(R.id.tv_memberCount)).setText(String.valueOf(userDataList
                            .size()));
                    break;
                case INVOKE_USER_DELETE_FOLLOW_GROUP:
                    // The delete reply is parsed with Gson into a Jmodel, and its error code is
                    // compared as the string "0". On success the screen finishes with RESULT_OK;
                    // any other code goes to batchError.
                    Type type = new TypeToken<List<Object>>() {
                    }.getType();

                    Jmodel jmodel = GsonUtils.getJmodel(response, type);
                    if ("0".equals(jmodel.getError_code())) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_USER_ADD_FOLLOW_GROUP_MEMBERS:
                case INVOKE_USER_REMOVE_FOLLOW_GROUP_MEMBER:
                    // Add and remove are handled together. A missing error_code defaults to -1 and
                    // counts as a failure. On success the members are reloaded and RESULT_OK is
                    // set, so the caller sees the change.
                    responseJson = new JSONObject(response);
                    int errorCode1 = responseJson.optInt("error_code", -1);
                    if (errorCode1 == 0) {
                        requestFollowMembers();
                        setResult(Activity.RESULT_OK);
                    } else {
                        ToastUtil.showToast(ContactsGFollowSettingActivity.this,
                                responseJson.optString("error_description"));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing data intent is ignored, so neither the add nor the
        // rename step runs.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_ADD_MEMBER:
                String memberIds = data.getStringExtra("data");
                Map<String, String> params = new HashMap<String, String>();
                params.put("gid", String.valueOf(mFollowData.getId()));
                // The id string from the picker is forwarded as "mids" without changes. The
                // progress dialog stays up until onPostExecute dismisses it.
                params.put("mids", memberIds);
                showProgressDialog("");
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                        ESNConstants.RequestInterface.INVOKE_USER_ADD_FOLLOW_GROUP_MEMBERS, params, this);
                break;
            case REQUEST_CODE_MODIFY_NAME:
                // Only the visible title and label change here; mFollowData keeps the name it had
                // when the screen opened.
                String name = data.getStringExtra("name");
                navBar.setTitle(name);
                mTvGroupName.setText(name);
                setResult(RESULT_OK);
                break;
        }
    }

    // 事件监听
    public void onEventMainThread(FollowEvent followEvent) {
        // EventBus delivers each FollowEvent here on the main thread, once init has registered the
        // activity. The member list is reloaded from the server.
        requestFollowMembers();
    }

    @Override
    protected void onDestroy() {

        // Unregistering here pairs with the registration in init, so no events reach the activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);

        super.onDestroy();

    }

}
